package org.solvelin.fmap.geom.jts.mgeom;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A JTS Coordinate that also carries a measure m.
 */
public class MCoordinate extends Coordinate {

	private static final long serialVersionUID = 1L;

	public double m;

	public MCoordinate() {
		super();
		// NaN means no measure, in the same way that JTS's no-argument Coordinate leaves z as NaN.
		this.m = Double.NaN;
	}
}
