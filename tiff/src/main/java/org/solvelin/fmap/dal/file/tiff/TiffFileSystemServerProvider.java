/*
 * Creates a TIFF file from a raster buffer with the javax.imageio TIFF writer. create groups the
 * buffer's bands by pixel size and dimensions and writes each group as one page of an image
 * sequence. The metadata for each page comes from createImageMetadata, and the stream metadata
 * fixes the byte order to the platform's. When there is just one group, GeoTiffGeoreferencing adds
 * GeoTIFF tags to the page and writes a world file. A PRJ file with the buffer's projection
 * follows once the pages are written.
 */
package org.solvelin.fmap.dal.file.tiff;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.solvelin.basicformats.FormatsFile;
import org.solvelin.basicformats.PRJFile;
import org.solvelin.fmap.dal.NewDataStoreParameters;
import org.solvelin.fmap.dal.exception.CreateException;
import org.solvelin.fmap.dal.file.imageio.ImageIOFileSystemServerProvider;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;
import org.solvelin.fmap.geom.exception.CreateEnvelopeException;
import org.solvelin.raster.lib.buffer.api.Band;
import org.solvelin.raster.lib.buffer.api.Buffer;
import org.solvelin.raster.lib.buffer.api.NoData;
import org.solvelin.raster.lib.legend.api.colorinterpretation.ColorInterpretation;
import org.solvelin.tools.locator.LocatorException;

public class TiffFileSystemServerProvider extends ImageIOFileSystemServerProvider {

    // Classe helper para agrupar bandas por resolucion espacial
    private static final class ResolutionKey {
        private final double pixelSizeX;
        private final double pixelSizeY;
        private final int columns;
        private final int rows;

        public ResolutionKey(double pixelSizeX, double pixelSizeY, int columns, int rows) {
            this.pixelSizeX = pixelSizeX;
            this.pixelSizeY = pixelSizeY;
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ResolutionKey that = (ResolutionKey) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode
            // below follows the same rules, because Objects.hash boxes the doubles.
            return Double.compare(that.pixelSizeX, pixelSizeX) == 0 &&
                   Double.compare(that.pixelSizeY, pixelSizeY) == 0 &&
                   columns == that.columns &&
                   rows == that.rows;
        }

        @Override
        public int hashCode() {
            return Objects.hash(pixelSizeX, pixelSizeY, columns, rows);
        }
    }

    public TiffFileSystemServerProvider(FilesystemServerExplorerProviderFactory factory) {
        super(factory, TiffLibrary.NAME, TiffLibrary.DESCRIPTION, TiffLibrary.FILE_EXTENSIONS, true);
    }

    @Override
    public void create(NewDataStoreParameters usrparams, boolean overwrite) throws CreateException {
        try {
            // A parameters object of another type fails this cast. That failure, like every other
            // one below, reaches the caller wrapped in CreateException.
            TiffNewStoreProviderParameters params = (TiffNewStoreProviderParameters) usrparams;
            if (!canCreate()) {
                throw new UnsupportedOperationException();
            }

            File outputFile = params.getFile();
            if (outputFile == null) {
                throw new IllegalArgumentException("Parameter 'file' can't be null.");
            }
            if (outputFile.exists() && !overwrite) {
                throw new RuntimeException("File " + outputFile.getAbsolutePath() + " already exists and overwrite is false.");
            }
            
            Buffer buffer = params.getBuffer();
            if (buffer == null) {
                throw new IllegalArgumentException("Parameter 'buffer' can't be null.");
            }

            // Agrupar las bandas por su resolucion espacial y dimensiones
            Map<ResolutionKey, List<Band>> groups = new HashMap<>();
            for (Band band : buffer.getBands()) {
                // Every band shares the buffer's envelope, so its pixel size follows from its own
                // grid. With a width of 1000, a 100-column band gives 10 and a 50-column band
                // gives 20, which puts them in two groups and so on two pages.
                double px = buffer.getEnvelope().getLength(0) / band.getColumns();
                double py = buffer.getEnvelope().getLength(1) / band.getRows();

                ResolutionKey key = new ResolutionKey(px, py, band.getColumns(), band.getRows());
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(band);
            }

            // La interpretacion de color solo se usa si hay una unica resolucion
            ColorInterpretation colorInterpretation = (ColorInterpretation) params.getColorInterpretation();
            // With several groups, no single interpretation fits all pages, so createImageMetadata
            // falls back to guessing from the band count.
            if (groups.size() > 1) {
                colorInterpretation = null;
            }

            ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
            if (writer == null) {
                throw new RuntimeException("No TIFF writer found.");
            }

            try (ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile)) {
                writer.setOutput(ios);
                // The stream metadata must be given before any writeToSequence call.
                writer.prepareWriteSequence(createStreamMetadata(writer));

                GeoTiffGeoreferencing georef = null;
                // Only single-group output is georeferenced. All bands then share band 0's rows
                // and columns, so band 0 stands for the whole page.
                if (groups.size() == 1) {
                    // Crear la georeferenciacion de la pagina a escribir
                    Band band = buffer.getBand(0);
                    georef = new GeoTiffGeoreferencing();
                    georef.setValue(buffer.getEnvelope(), band.getRows(), band.getColumns());
                }

                // Iterar el grupo de bandas y escribir cada grupo como una pagina
                for (List<Band> bandGroup : groups.values()) {
                    // groups is a HashMap, so page order is not tied to the order of the bands in
                    // the buffer.
                    int[] bandIndexes = bandGroup.stream()
                            .mapToInt(b -> b.getBandInfo().getBand())
                            .toArray();

                    RenderedImage renderedImage = buffer.getRenderedImage(bandIndexes);

                    IIOMetadata iioMetadata = createImageMetadata(writer, bandGroup, buffer, colorInterpretation, renderedImage).getMetadata();
                    if (georef != null) {
                        // The GeoTIFF tags go into the page's metadata before the page is written.
                        georef.populateMetadata(iioMetadata, buffer.getProjection());
                    }

                    IIOImage iioImage = new IIOImage(renderedImage, null, iioMetadata);

                    // A null write param uses the writer's defaults at write time.
                    writer.writeToSequence(iioImage, null);
                }

                writer.endWriteSequence();

                // Only single-resolution output gets the world-file companion.
                if (georef != null) {
                    georef.writeQuietly(outputFile);
                }

                // The PRJ file is written for every group count, including output without GeoTIFF
                // tags.
                PRJFile prjFile = FormatsFile.createPRJFile();
                prjFile.setCRS(buffer.getProjection());
                prjFile.writeQuietly(outputFile);

            } finally {
                // The writer is disposed even when writing fails. The stream is closed by
                // try-with-resources before this runs.
                writer.dispose();
            }
        } catch (Exception ex) {
            throw new CreateException("Can't create TIFF file", ex);
        }
    }

    private IIOMetadata createStreamMetadata(ImageWriter writer) throws IIOInvalidTreeException {
        TiffMetadata metadata = new TiffMetadata(writer.getDefaultStreamMetadata(null));
        ByteOrder nativeOrder = ByteOrder.nativeOrder();
        // Records the platform's native byte order in the stream metadata.
        String endianness = nativeOrder.equals(ByteOrder.BIG_ENDIAN) ? "BIG_ENDIAN" : "LITTLE_ENDIAN";
        metadata.setByteOrder(endianness);
        return metadata.getMetadata();
    }

    /**
     * Builds the metadata for one page from the writer's defaults for the rendered image's type,
     * with LZW compression and tiling disabled. It then sets size, sample layout, photometric
     * interpretation, band names and no-data from the group's first band.
     */
    private TiffMetadata createImageMetadata(ImageWriter writer, List<Band> bandGroup, Buffer buffer, ColorInterpretation colorInterpretation, RenderedImage image)
        throws IIOInvalidTreeException, LocatorException, CreateEnvelopeException {

        Band firstBand = bandGroup.get(0);

        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setTilingMode(ImageWriteParam.MODE_DISABLED);
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("LZW");

        ImageTypeSpecifier typeSpecifier = new ImageTypeSpecifier(image);
        TiffMetadata metadata = new TiffMetadata(writer.getDefaultImageMetadata(typeSpecifier, param));

        // Width and height come from the first band. Every band in a group has the same columns
        // and rows because ResolutionKey compares them.
        metadata.setWidth(firstBand.getColumns());
        metadata.setHeight(firstBand.getRows());
        metadata.setSamplesPerPixel(bandGroup.size());

        short bitsPerSample = 0;
        short sampleFormat = 0;
        // In sampleFormat, 1 marks unsigned integer, 2 signed integer and 3 IEEE floating point.
        // Any other data type leaves both values at 0.
        switch (firstBand.getDataType()) {
            case DataBuffer.TYPE_BYTE:   bitsPerSample = 8;  sampleFormat = 1; break;
            case DataBuffer.TYPE_USHORT: bitsPerSample = 16; sampleFormat = 1; break;
            case DataBuffer.TYPE_SHORT:  bitsPerSample = 16; sampleFormat = 2; break;
            case DataBuffer.TYPE_INT:    bitsPerSample = 32; sampleFormat = 2; break;
            case DataBuffer.TYPE_FLOAT:  bitsPerSample = 32; sampleFormat = 3; break;
            case DataBuffer.TYPE_DOUBLE: bitsPerSample = 64; sampleFormat = 3; break;
        }
        metadata.setBitsPerSample(bitsPerSample);
        metadata.setSampleFormat(sampleFormat);

        // Set Photometric Interpretation
        if (colorInterpretation != null) {
            if (colorInterpretation.isRGB() || colorInterpretation.isRGBA()) {
                metadata.setPhotometricInterpretation(2); // RGB
            } else if (colorInterpretation.isGray()) {
                metadata.setPhotometricInterpretation(1); // BlackIsZero
            } else if (colorInterpretation.isPalette()) {
                metadata.setPhotometricInterpretation(3); // Palette
            } else {
                metadata.setPhotometricInterpretation(5); // Separated
            }
        } else { // Fallback if no color interpretation is available
            // Example: a group of 2 bands without an interpretation is written as BlackIsZero, and
            // one of 4 bands as RGB.
            if (bandGroup.size() >= 3) {
                metadata.setPhotometricInterpretation(2); // RGB
            } else {
                metadata.setPhotometricInterpretation(1); // BlackIsZero
            }
        }

        // Band names for ImageDescription tag
        String descriptions = bandGroup.stream()
                .map(b -> b.getBandInfo().getName())
                .filter(name -> name != null && !name.isEmpty())
                .collect(Collectors.joining(", "));
        // Example: bands named "red", "" and "nir" give "red, nir". If no band has a name, the tag
        // is not set.
        if (!descriptions.isEmpty()) {
            metadata.setImageDescription(descriptions);
        }

        // No-Data value, write only if all bands in the group share the same value
        NoData firstNoData = firstBand.getNoData();
        if (firstNoData.isDefined()) {
            // NoData.equals decides the match, and one differing band drops the value for the
            // whole page.
            boolean allSameNoData = bandGroup.stream().allMatch(b -> b.getNoData().equals(firstNoData));
            if (allSameNoData) {
                // The value is written in its String.valueOf form.
                metadata.setGdalNoData(String.valueOf(firstNoData.getValue()));
            }
        }
        
        return metadata;
    }
}
