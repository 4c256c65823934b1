/*
 * Checks how CRSPoints, CRSPointsM and CRSPoint present JTS coordinates as
 * CoordinateTransformation.Point values. Writes through a point are expected to change the
 * Coordinate objects themselves, so the edits reach the geometry that holds them. CRSPointsM is
 * expected to map the third ordinate to z and the fourth to MCoordinate.m. A plain CRSPoint is
 * expected to ignore a fourth ordinate and read it as 0. Both iterators are expected to return the
 * same Point object on every next(), re-aimed at the new coordinate.
 */
package org.solvelin.fmap.geom.jts.crs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.solvelin.crs.projection.lib.CoordinateTransformation;
import org.solvelin.fmap.geom.jts.mgeom.MCoordinate;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

public class CRSPointsTest {

	private static MCoordinate mcoordinate(double x, double y, double m) {
		MCoordinate c = new MCoordinate();
		c.x = x;
		c.y = y;
		c.m = m;
		return c;
	}

	@Test
	public void editsThroughThePointsLandInTheGeometry() {
		LineString line = new GeometryFactory().createLineString(
				new Coordinate[] { new Coordinate(1, 2), new Coordinate(3, 4) });
		// The final asserts pass only if the points edit the same Coordinate objects the line
		// reads back through getCoordinateN.
		CRSPoints points = new CRSPoints(Arrays.asList(line.getCoordinates()).iterator());
		while (points.hasNext()) {
			CoordinateTransformation.Point p = points.next();
			// Worked example: (1,2) becomes (11,4) and (3,4) becomes (13,8), since x gains 10 and
			// y is doubled.
			p.set0(p.get0() + 10);
			p.set1(p.get1() * 2);
		}
		assertEquals(new Coordinate(11, 4), line.getCoordinateN(0));
		assertEquals(new Coordinate(13, 8), line.getCoordinateN(1));
	}

	@Test
	public void measureGoesThroughTheFourthOrdinate() {
		MCoordinate c = mcoordinate(1, 2, 5);
		CRSPointsM points = new CRSPointsM(Arrays.<Coordinate> asList(c).iterator());
		CoordinateTransformation.Point p = points.next();
		assertEquals(5.0, p.get3(), 0.0);
		p.set3(7);
		p.set2(3);
		assertEquals(7.0, c.m, 0.0);
		assertEquals(3.0, c.z, 0.0);
	}

	@Test
	public void plainPointHasNoFourthOrdinate() {
		Coordinate c = new Coordinate(1, 2, 3);
		CRSPoint p = new CRSPoint(c);
		// On a plain Coordinate, setting the fourth ordinate is expected to do nothing: get3 stays
		// 0 and z keeps its 3.
		p.set3(9);
		assertEquals(0.0, p.get3(), 0.0);
		assertEquals(3.0, c.z, 0.0);
	}

	@Test
	public void iteratorsReuseOnePoint() {
		CRSPoints points = new CRSPoints(Arrays.asList(new Coordinate(1, 1), new Coordinate(2, 2)).iterator());
		CoordinateTransformation.Point first = points.next();
		// After the second next(), the first reference already reads the second coordinate, so its
		// x is 2, not 1.
		assertSame(first, points.next());
		assertEquals(2.0, first.get0(), 0.0);
		CRSPointsM pointsM = new CRSPointsM(
				Arrays.<Coordinate> asList(mcoordinate(1, 1, 1), mcoordinate(2, 2, 2)).iterator());
		CoordinateTransformation.Point firstM = pointsM.next();
		assertSame(firstM, pointsM.next());
		assertEquals(2.0, firstM.get3(), 0.0);
	}
}
