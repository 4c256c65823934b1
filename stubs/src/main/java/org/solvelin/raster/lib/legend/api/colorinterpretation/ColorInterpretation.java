package org.solvelin.raster.lib.legend.api.colorinterpretation;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the raster library's color interpretation: the role of each band.
 */
public class ColorInterpretation {

    public static final String RED_BAND = "Red";
    public static final String GREEN_BAND = "Green";
    public static final String BLUE_BAND = "Blue";
    public static final String ALPHA_BAND = "Alpha";
    public static final String GRAY_BAND = "Gray";
    public static final String PALETTE_BAND = "Palette";

    private final List<String> roles;

    public ColorInterpretation(String... roles) {
        this.roles = Arrays.asList(roles);
    }

    public boolean isRGB() {
        return roles.equals(Arrays.asList(RED_BAND, GREEN_BAND, BLUE_BAND));
    }

    public boolean isRGBA() {
        return roles.equals(Arrays.asList(RED_BAND, GREEN_BAND, BLUE_BAND, ALPHA_BAND));
    }

    public boolean isGray() {
        return roles.equals(Arrays.asList(GRAY_BAND));
    }

    public boolean isPalette() {
        return roles.equals(Arrays.asList(PALETTE_BAND));
    }
}
