package org.solvelin.crs.projection.lib;

/**
 * Stand-in for the CRS library's projection look-up: "EPSG:n" gives the projection of code n.
 */
public class ProjectionUtils {

    public static Projection getProjection(String code) {
        String[] parts = code.trim().split(":");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("EPSG") || !parts[1].matches("\\d+")) {
            throw new IllegalArgumentException("Not an EPSG code: " + code);
        }
        return new Projection(parts[1]);
    }
}
