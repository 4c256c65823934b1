package org.solvelin.fmap.geom.jts.crs;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.Iterator;

import org.solvelin.crs.projection.lib.CoordinateTransformation;

/**
 * Each next() returns the same CRSPoint, so read or transform it before advancing; edits land in
 * the underlying coordinates.
 */
public class CRSPoints implements Iterator<CoordinateTransformation.Point> {

	Iterator<Coordinate> ic;
	// Single instance reused for every element; next() rebinds it to the current coordinate.
	CRSPoint point;
	public CRSPoints(Iterator<Coordinate> ic){
		this.ic = ic;
		this.point = new CRSPoint();
	}

	@Override
	public boolean hasNext() {
		return this.ic.hasNext();
	}

	@Override
	public CoordinateTransformation.Point next() {
		return this.point.setCoordinates(this.ic.next());
	}

}
