package org.solvelin.raster.lib.buffer.api;

import java.util.Objects;

/**
 * Stand-in for the raster library's nodata value: defined when it holds a value; equal by value.
 */
public class NoData {

    private final Number value;

    public NoData(Number value) {
        this.value = value;
    }

    public boolean isDefined() {
        return value != null;
    }

    public Number getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NoData && Objects.equals(value, ((NoData) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
