package org.solvelin.raster.lib.buffer.api;

/**
 * Stand-in for the raster library's band description: the band's index in its buffer and name.
 */
public class BandInfo {

    private final int band;
    private final String name;

    public BandInfo(int band, String name) {
        this.band = band;
        this.name = name;
    }

    public int getBand() {
        return band;
    }

    public String getName() {
        return name;
    }
}
