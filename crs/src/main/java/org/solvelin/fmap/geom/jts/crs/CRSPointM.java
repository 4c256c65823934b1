/*
 * Presents an MCoordinate as a CoordinateTransformation.Point, reading and writing components 0 to
 * 3 in place on its x, y, z and measure m. The no-argument constructor wraps a fresh MCoordinate
 * so that CRSPointsM can later rebind it.
 */
package org.solvelin.fmap.geom.jts.crs;

import org.solvelin.crs.projection.lib.CoordinateTransformation;
import org.solvelin.fmap.geom.jts.mgeom.MCoordinate;

public class CRSPointM implements CoordinateTransformation.Point {

	private MCoordinate coordinate;

	public CRSPointM(MCoordinate coordinate) {
		this.coordinate = coordinate;
	}

	public CRSPointM(){
	    this.coordinate = new MCoordinate();
	}

	public double get0() {
		return this.coordinate.x;
	}

	public double get1() {
		return coordinate.y;
	}

	public double get2() {
		return coordinate.z;
	}

	public double get3() {
		return this.coordinate.m;
	}

	public void set0(double x) {
		this.coordinate.x = x;
	}

	public void set1(double y) {
		this.coordinate.y = y;

	}

	public void set2(double z) {
		this.coordinate.z = z;

	}

	public void set3(double m) {
		this.coordinate.m = m;

	}

	/**
	 * Replaces the wrapped coordinate and returns this same instance.
	 */
	CoordinateTransformation.Point setCoordinates(MCoordinate coordinate){
		this.coordinate = coordinate;
		return this;
	}
}
