package org.solvelin.raster.lib.buffer.api;

import java.awt.image.BandedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the raster library's band: rows by columns cells of one java.awt.image.DataBuffer
 * type.
 */
public class Band {

    private final BandInfo bandInfo;
    private final NoData noData;
    private final WritableRaster cells;

    public Band(BandInfo bandInfo, int dataType, int rows, int columns, NoData noData) {
        this.bandInfo = bandInfo;
        this.noData = noData;
        this.cells = Raster.createWritableRaster(new BandedSampleModel(dataType, columns, rows, 1), null);
    }

    public int getColumns() {
        return cells.getWidth();
    }

    public int getRows() {
        return cells.getHeight();
    }

    public int getDataType() {
        return cells.getDataBuffer().getDataType();
    }

    public BandInfo getBandInfo() {
        return bandInfo;
    }

    public NoData getNoData() {
        return noData;
    }

    public void set(int row, int column, double value) {
        cells.setSample(column, row, 0, value);
    }

    double[] getCells() {
        return cells.getSamples(0, 0, getColumns(), getRows(), 0, (double[]) null);
    }
}
