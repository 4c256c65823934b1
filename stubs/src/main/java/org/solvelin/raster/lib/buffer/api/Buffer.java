package org.solvelin.raster.lib.buffer.api;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;

import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.geom.primitive.Envelope;

/**
 * Stand-in for the raster library's buffer: bands over one envelope, in one projection.
 */
public class Buffer {

    private final Envelope envelope;
    private final Projection projection;
    private final List<Band> bands;

    public Buffer(Envelope envelope, Projection projection, Band... bands) {
        this.envelope = envelope;
        this.projection = projection;
        this.bands = Arrays.asList(bands);
    }

    public List<Band> getBands() {
        return bands;
    }

    public Band getBand(int index) {
        return bands.get(index);
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * An image of the given bands' cells (all of one size and type): gray for one band, gray and
     * alpha for two, RGB for three and RGB and alpha for four.
     */
    public RenderedImage getRenderedImage(int[] bandIndexes) {
        Band first = getBand(bandIndexes[0]);
        int columns = first.getColumns();
        int rows = first.getRows();
        WritableRaster raster = Raster.createWritableRaster(
                new BandedSampleModel(first.getDataType(), columns, rows, bandIndexes.length), null);
        for (int i = 0; i < bandIndexes.length; i++) {
            raster.setSamples(0, 0, columns, rows, i, getBand(bandIndexes[i]).getCells());
        }
        boolean alpha = bandIndexes.length % 2 == 0;
        ColorSpace colorSpace = ColorSpace.getInstance(bandIndexes.length < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, first.getDataType());
        return new BufferedImage(colorModel, raster, false, null);
    }
}
