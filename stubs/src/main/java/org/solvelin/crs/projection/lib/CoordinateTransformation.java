package org.solvelin.crs.projection.lib;

/**
 * Stand-in for the CRS library's coordinate transformation type: only the nested Point that the
 * program's adapters implement. No transform method is written, as nothing calls one.
 */
public interface CoordinateTransformation {

    /**
     * A point whose ordinates a transformation reads and writes back in place.
     */
    interface Point {

        double get0();

        double get1();

        double get2();

        double get3();

        void set0(double value);

        void set1(double value);

        void set2(double value);

        void set3(double value);
    }
}
