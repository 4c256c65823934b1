package org.solvelin.fmap.geom.primitive;

/**
 * Stand-in for the geometry library's envelope: a 2D box.
 */
public class Envelope {

    private final double[] minimum;
    private final double[] maximum;

    public Envelope(double minX, double minY, double maxX, double maxY) {
        this.minimum = new double[]{minX, minY};
        this.maximum = new double[]{maxX, maxY};
    }

    public double getMinimum(int dimension) {
        return minimum[dimension];
    }

    public double getMaximum(int dimension) {
        return maximum[dimension];
    }

    public double getLength(int dimension) {
        return maximum[dimension] - minimum[dimension];
    }
}
