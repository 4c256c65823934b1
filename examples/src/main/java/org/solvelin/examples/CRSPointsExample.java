/*
 * Two passes, each writing through the Point a cursor returns rather than keeping it, since the
 * tests show one Point reused across next() calls. The first pass moves the vertices of a
 * two-point line by +100 in x and -50 in y. The second multiplies the measures of three
 * MCoordinates by 1.5.
 */
package org.solvelin.examples;

import java.util.Arrays;

import org.solvelin.crs.projection.lib.CoordinateTransformation;
import org.solvelin.fmap.geom.jts.crs.CRSPoints;
import org.solvelin.fmap.geom.jts.crs.CRSPointsM;
import org.solvelin.fmap.geom.jts.mgeom.MCoordinate;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

/**
 * Shifts a JTS geometry in place through CRSPoints, and scales the measures of an MCoordinate
 * sequence through CRSPointsM, printing each before and after.
 */
public class CRSPointsExample {

	public static void main(String[] args) {
		LineString line = new GeometryFactory().createLineString(new Coordinate[] {
				new Coordinate(440000, 4470000), new Coordinate(441000, 4471000) });
		System.out.println("before: " + line);
		CRSPoints points = new CRSPoints(Arrays.asList(line.getCoordinates()).iterator());
		while (points.hasNext()) {
			CoordinateTransformation.Point p = points.next();
			p.set0(p.get0() + 100);
			p.set1(p.get1() - 50);
		}
		// The vertices were changed behind the geometry's back. geometryChanged() makes JTS drop
		// cached state, such as the envelope, before the line is printed again.
		line.geometryChanged();
		System.out.println("after:  " + line);

		// Typed as Coordinate[] so that Arrays.asList gives a list of Coordinate, the same element
		// type the tests pass to CRSPointsM. Every element is still an MCoordinate.
		Coordinate[] measured = new Coordinate[3];
		for (int i = 0; i < measured.length; i++) {
			MCoordinate c = new MCoordinate();
			c.x = i;
			c.y = i * 2;
			c.m = i * 10;
			measured[i] = c;
		}
		System.out.println("measures before: " + measures(measured));
		CRSPointsM pointsM = new CRSPointsM(Arrays.asList(measured).iterator());
		while (pointsM.hasNext()) {
			CoordinateTransformation.Point p = pointsM.next();
			// Worked example: measures 0, 10 and 20 become 0, 15 and 30.
			p.set3(p.get3() * 1.5);
		}
		System.out.println("measures after:  " + measures(measured));
	}

	private static String measures(Coordinate[] coordinates) {
		StringBuilder text = new StringBuilder();
		for (Coordinate c : coordinates) {
			// The cast holds only because every element was built as an MCoordinate. A plain
			// Coordinate would throw ClassCastException here.
			text.append("(").append(c.x).append(" ").append(c.y).append(" m=").append(((MCoordinate) c).m).append(") ");
		}
		return text.toString();
	}
}
