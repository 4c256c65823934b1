package org.solvelin.crs.projection.lib;

/**
 * Stand-in for the CRS library's projection: keeps its EPSG code and does no coordinate maths.
 */
public class Projection {

    /**
     * The coordinate reference system, known by its EPSG code.
     */
    public static class CRS {

        private final String identifier;

        CRS(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }
    }

    private final CRS crs;

    Projection(String code) {
        this.crs = new CRS(code);
    }

    public CRS getCRS() {
        return crs;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Projection && crs.identifier.equals(((Projection) other).crs.identifier);
    }

    @Override
    public int hashCode() {
        return crs.identifier.hashCode();
    }

    @Override
    public String toString() {
        return "EPSG:" + crs.identifier;
    }
}
