/*
 * Presents a JTS Coordinate as a CoordinateTransformation.Point, mapping components 0, 1 and 2 to
 * x, y and z and writing setter values straight into the wrapped coordinate. Component 3 has no
 * backing field.
 */
package org.solvelin.fmap.geom.jts.crs;

import com.vividsolutions.jts.geom.Coordinate;

import org.solvelin.crs.projection.lib.CoordinateTransformation;

public class CRSPoint implements CoordinateTransformation.Point {

	private Coordinate coordinate;

	public CRSPoint(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	CRSPoint(){
		this.coordinate = new Coordinate();
	}

	public double get0() {
		return coordinate.x;
	}

	public double get1() {
		return coordinate.y;
	}

	public double get2() {
		return coordinate.z;
	}

	/**
	 * No fourth ordinate exists, so reads give 0.0 and set3 discards its value.
	 */
	public double get3() {
		return 0.0;
	}

	public void set0(double value) {
		coordinate.x = value;

	}

	public void set1(double value) {
		coordinate.y = value;

	}

	public void set2(double value) {
		coordinate.z = value;

	}

	public void set3(double value) {
	}

	CoordinateTransformation.Point setCoordinates(Coordinate coordinate){
		this.coordinate = coordinate;
		return this;
	}

}
