/*
 * Walks JTS coordinates as transformable points through one shared CRSPointM that is rebound on
 * each next(), so a returned point is valid only until the following call.
 */
package org.solvelin.fmap.geom.jts.crs;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.Iterator;

import org.solvelin.crs.projection.lib.CoordinateTransformation;
import org.solvelin.fmap.geom.jts.mgeom.MCoordinate;

public class CRSPointsM implements Iterator<CoordinateTransformation.Point> {

	Iterator<Coordinate> ic;
	CRSPointM point;
	public CRSPointsM(Iterator<Coordinate> ic){
		this.ic = ic;
		this.point = new CRSPointM();
	}

	@Override
	public boolean hasNext() {
		return this.ic.hasNext();
	}

	@Override
	public CoordinateTransformation.Point next() {
		// Throws ClassCastException if an element is not an MCoordinate.
		return this.point.setCoordinates((MCoordinate)this.ic.next());
	}

}
