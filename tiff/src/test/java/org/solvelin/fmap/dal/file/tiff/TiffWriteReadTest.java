/*
 * Tests the TIFF store end to end: a raster buffer is written through the new-store provider found
 * by file, then read back in two ways. The JDK ImageIO TIFF reader checks pixels and tags, and
 * TiffStoreProvider checks georeferencing and projection. The helpers form one path: band and
 * buffer build the input, write creates the file, open reads it back, and tag and rawTags look at
 * tags directly. The library is set up once before any test, so the factory lookups in write and
 * open find the TIFF provider.
 */
package org.solvelin.fmap.dal.file.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvelin.basicformats.WLDFile;
import org.solvelin.crs.projection.lib.ProjectionUtils;
import org.solvelin.fmap.dal.DALFileLocator;
import org.solvelin.fmap.dal.exception.CreateException;
import org.solvelin.fmap.dal.exception.OpenException;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderParameters;
import org.solvelin.fmap.dal.spi.DALSPILocator;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.raster.lib.buffer.api.Band;
import org.solvelin.raster.lib.buffer.api.BandInfo;
import org.solvelin.raster.lib.buffer.api.Buffer;
import org.solvelin.raster.lib.buffer.api.NoData;
import org.w3c.dom.Node;

public class TiffWriteReadTest {

    /**
     * Each test gets a fresh directory, so the .tfw and .prj sidecar files written next to a TIFF
     * never carry over into another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startLibrary() throws Exception {
        // Both initialize and postInitialize run, in that order, before any write or open asks the
        // locators for the TIFF factories.
        TiffLibrary library = new TiffLibrary();
        library.initialize();
        library.postInitialize();
    }

    /** A band of rows by columns bytes, each cell row + column. */
    private static Band band(int index, int rows, int columns, Number noData) {
        // Each cell holds row + column, so a sample's expected value follows from its position;
        // for example, row 4 and column 3 hold 7.
        Band band = new Band(new BandInfo(index, "band" + index), DataBuffer.TYPE_BYTE, rows, columns, new NoData(noData));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                band.set(row, column, row + column);
            }
        }
        return band;
    }

    private static Buffer buffer(Band... bands) {
        // The envelope spans 40 by 20 units; with 20 columns and 10 rows that gives pixels of 2 by
        // 2 units, which the georeferencing checks below expect.
        return new Buffer(new Envelope(1000, 2000, 1040, 2020), ProjectionUtils.getProjection("EPSG:25830"), bands);
    }

    private File write(String name, Buffer buffer, boolean overwrite) throws CreateException {
        File file = new File(folder.getRoot(), name);
        TiffNewStoreProviderParameters parameters = new TiffNewStoreProviderParameters();
        parameters.setFile(file);
        parameters.setBuffer(buffer);
        // With overwrite false, creating over an existing file, or with no buffer, must raise
        // CreateException, as createRefusesAnExistingFileOrNoBuffer checks.
        DALFileLocator.getFilesystemServerExplorerManager().getFactory(file).createProvider().create(parameters, overwrite);
        return file;
    }

    private static TiffStoreProvider open(File file) throws Exception {
        ImageIOStoreProviderParameters parameters = new ImageIOStoreProviderParameters(TiffLibrary.NAME);
        parameters.setFile(file);
        // The store provider factory is looked up by the library's name rather than by file, and
        // the provider is opened before it is returned, so callers can read georeferencing and
        // projection at once.
        TiffStoreProvider provider = (TiffStoreProvider) DALSPILocator.getDataManagerProviderServices()
                .getStoreProviderFactory(TiffLibrary.NAME).createProvider(parameters, null);
        provider.open();
        return provider;
    }

    private static void assertGeoreferencing(WLDFile.WorldGeoreferencing georef, double... expected) {
        // The six values follow world-file order: pixel size X, the two rotation terms, pixel size
        // Y, then the centre of the upper-left pixel. Comparing the Arrays.toString forms makes a
        // failure print all six values together.
        assertEquals(Arrays.toString(expected), Arrays.toString(new double[]{georef.getPixelSizeX(),
            georef.getRotationAxisY(), georef.getRotationAxisX(), georef.getPixelSizeY(),
            georef.getUpperLeftPixelCenterCoordX(), georef.getUpperLeftPixelCenterCoordY()}));
    }

    /** The values of a tag in page 0's native metadata, or an empty list. */
    private static List<String> tag(IIOMetadata metadata, int number) {
        List<String> values = new ArrayList<>();
        // The root of the native tree has the first image directory as its first child, and that
        // directory holds one TIFFField node per tag.
        Node ifd = metadata.getAsTree(metadata.getNativeMetadataFormatName()).getFirstChild();
        for (Node field = ifd.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (String.valueOf(number).equals(((IIOMetadataNode) field).getAttribute("number"))) {
                // A field's first child is its typed value list, and each entry in that list holds
                // one value in its value attribute; a tag that appears more than once adds all its
                // values.
                for (Node value = field.getFirstChild().getFirstChild(); value != null; value = value.getNextSibling()) {
                    values.add(((IIOMetadataNode) value).getAttribute("value"));
                }
            }
        }
        return values;
    }

    private interface ReaderJob {
        void run(ImageReader reader) throws Exception;
    }

    private static void read(File file, ReaderJob job) throws Exception {
        // The reader is disposed in finally, so it is released even when a job's assertion fails.
        ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            job.run(reader);
        } finally {
            reader.dispose();
        }
    }

    /** The tags of the file's first page, each with its ASCII value when held in the entry. */
    private static Map<Integer, String> rawTags(File file) throws Exception {
        Map<Integer, String> tags = new HashMap<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // The header starts with 0x4949 for little-endian files; any other mark is read as
            // big-endian.
            in.setByteOrder(in.readShort() == 0x4949 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            in.readShort();
            // After the two-byte magic number comes a four-byte offset to the first directory,
            // which is then read as a count followed by 12-byte entries.
            in.seek(in.readUnsignedInt());
            for (int entries = in.readUnsignedShort(); entries > 0; entries--) {
                int tag = in.readUnsignedShort();
                int type = in.readUnsignedShort();
                long count = in.readUnsignedInt();
                byte[] value = new byte[4];
                in.readFully(value);
                // Type 2 is ASCII. When count is at most 4, the text sits in the four value bytes
                // and count includes the closing NUL, so count - 1 characters are kept; "7" has
                // count 2. Any other entry maps to an empty string.
                tags.put(tag, type == 2 && count <= 4 ? new String(value, 0, (int) count - 1, StandardCharsets.US_ASCII) : "");
            }
        }
        return tags;
    }

    @Test
    public void writtenRasterOpensBackWithItsGeoreferencing() throws Exception {
        // Three bands of the same size give a single three-band page, and the shared no-data value
        // 7 is expected back as tag 42113.
        File file = write("rgb.tif", buffer(band(0, 10, 20, 7), band(1, 10, 20, 7), band(2, 10, 20, 7)), false);
        read(file, reader -> {
            assertEquals(1, reader.getNumImages(true));
            BufferedImage image = reader.read(0);
            assertEquals(20, image.getWidth());
            assertEquals(10, image.getHeight());
            assertEquals(3, image.getRaster().getNumBands());
            // Sample x = 3, y = 4 in band 2 is 4 + 3 = 7.
            assertEquals(7, image.getRaster().getSample(3, 4, 2));
            IIOMetadata metadata = reader.getImageMetadata(0);
            // The writer is expected to produce compression 5, eight bits per band, photometric 2
            // (RGB), and a description that joins the band names with ", ".
            assertEquals(Arrays.asList("5"), tag(metadata, 259));
            assertEquals(Arrays.asList("8", "8", "8"), tag(metadata, 258));
            assertEquals(Arrays.asList("2"), tag(metadata, 262));
            assertEquals(Arrays.asList("band0, band1, band2"), tag(metadata, 270));
            // The 4x4 model transform maps column c and row r to x = 2c + 1000 and y = -2r + 2020,
            // so it anchors the top-left corner of the envelope.
            assertEquals(Arrays.asList("2.0", "0.0", "0.0", "1000.0", "0.0", "-2.0", "0.0", "2020.0",
                    "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "1.0"), tag(metadata, 34264));
            // The GeoKey directory header states version 1, revision 1.0 and two keys; these are
            // key 1024 set to 1 (projected) and key 3072 set to the EPSG code 25830.
            assertEquals(Arrays.asList("1", "1", "0", "2", "1024", "0", "1", "1", "3072", "0", "1", "25830"),
                    tag(metadata, 34735));
        });
        assertEquals("7", rawTags(file).get(42113));
        // The world file records pixel centres, so the corner (1000, 2020) moves half a 2-unit
        // pixel inward, giving 1001 and 2019.
        assertEquals(Arrays.asList("2.0", "0.0", "0.0", "-2.0", "1001.0", "2019.0"),
                Files.readAllLines(new File(folder.getRoot(), "rgb.tfw").toPath()));

        TiffStoreProvider store = open(file);
        assertGeoreferencing(store.getGeoreferencing(), 2, 0, 0, -2, 1001, 2019);
        assertEquals(ProjectionUtils.getProjection("EPSG:25830"), store.getProjection());

        // The GeoTIFF tags alone give the same answer.
        assertTrue(new File(folder.getRoot(), "rgb.tfw").delete());
        assertTrue(new File(folder.getRoot(), "rgb.prj").delete());
        store = open(file);
        assertGeoreferencing(store.getGeoreferencing(), 2, 0, 0, -2, 1001, 2019);
        assertEquals(ProjectionUtils.getProjection("EPSG:25830"), store.getProjection());
    }

    @Test
    public void aGeographicCodeGoesUnderTheGeographicKeyAndReadsBack() throws Exception {
        File file = write("wgs84.tif", new Buffer(new Envelope(-10, 35, 10, 45),
                ProjectionUtils.getProjection("EPSG:4326"), band(0, 2, 2, 0)), false);
        // For a geographic code, key 1024 becomes 2 and the code is stored under key 2048 instead
        // of 3072.
        read(file, reader -> assertEquals(Arrays.asList("1", "1", "0", "2", "1024", "0", "1", "2", "2048", "0", "1", "4326"),
                tag(reader.getImageMetadata(0), 34735)));
        assertTrue(new File(folder.getRoot(), "wgs84.prj").delete());
        // With the .prj file deleted, the code can only come from the GeoKey directory.
        assertEquals("4326", open(file).getProjection().getCRS().getIdentifier());
    }

    @Test
    public void bandsOfTwoSizesGiveTwoPagesAndNoWorldFile() throws Exception {
        File file = write("two.tif", buffer(band(0, 10, 20, 1), band(1, 5, 10, 1)), false);
        // Bands of 20 by 10 and 10 by 5 cannot share a page, so two pages are written. No .tfw
        // file is written, yet a .prj file still is.
        read(file, reader -> assertEquals(2, reader.getNumImages(true)));
        assertFalse(new File(folder.getRoot(), "two.tfw").exists());
        assertTrue(new File(folder.getRoot(), "two.prj").exists());
    }

    @Test
    public void noDataIsWrittenOnlyWhenEveryBandSharesIt() throws Exception {
        // Equal values 4 and 4 give the tag; values 4 and 5, or a band with no no-data value, give
        // no tag.
        assertEquals("4", rawTags(write("same.tif", buffer(band(0, 2, 2, 4), band(1, 2, 2, 4)), false)).get(42113));
        assertFalse(rawTags(write("mixed.tif", buffer(band(0, 2, 2, 4), band(1, 2, 2, 5)), false)).containsKey(42113));
        assertFalse(rawTags(write("none.tif", buffer(band(0, 2, 2, null)), false)).containsKey(42113));
    }

    @Test
    public void tiePointAndPixelScaleGiveTheGeoreferencing() throws Exception {
        File file = new File(folder.getRoot(), "tie.tif");
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), writer.getDefaultWriteParam());
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(metadata.getNativeMetadataFormatName());
        // The tie point puts pixel (0, 0) at model point (500, 800), and the pixel scale is 10 in
        // X and 5 in Y.
        root.getFirstChild().appendChild(doubles(33922, 0, 0, 0, 500, 800, 0));
        root.getFirstChild().appendChild(doubles(33550, 10, 5, 0));
        metadata.setFromTree(metadata.getNativeMetadataFormatName(), root);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, metadata));
        } finally {
            writer.dispose();
        }
        TiffStoreProvider store = open(file);
        // The centre of the first pixel lies half a pixel from the tie point: 500 + 10/2 = 505 and
        // 800 - 5/2 = 797.5. The Y size is returned negated as -5.
        assertGeoreferencing(store.getGeoreferencing(), 10, 0, 0, -5, 505, 797.5);
        // The file has pixel scale and tie point tags but no GeoKey directory, so no projection is
        // found.
        assertNull(store.getProjection());
    }

    private static IIOMetadataNode doubles(int number, double... values) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", String.valueOf(number));
        IIOMetadataNode list = new IIOMetadataNode("TIFFDoubles");
        for (double value : values) {
            IIOMetadataNode node = new IIOMetadataNode("TIFFDouble");
            node.setAttribute("value", String.valueOf(value));
            list.appendChild(node);
        }
        field.appendChild(list);
        return field;
    }

    @Test
    public void worldFileAndPrjOverrideTheTags() throws Exception {
        File file = write("over.tif", buffer(band(0, 10, 20, 0)), false);
        // These sidecar values differ from the 2-unit grid at 1001 and 2019 that the tags hold, so
        // the assertions show which source was used.
        Files.write(new File(folder.getRoot(), "over.tfw").toPath(),
                Arrays.asList("3", "0", "0", "-3", "100.5", "200.5"), StandardCharsets.UTF_8);
        Files.write(new File(folder.getRoot(), "over.prj").toPath(), "EPSG:4326".getBytes(StandardCharsets.UTF_8));
        TiffStoreProvider store = open(file);
        assertGeoreferencing(store.getGeoreferencing(), 3, 0, 0, -3, 100.5, 200.5);
        assertEquals("4326", store.getProjection().getCRS().getIdentifier());
    }

    @Test
    public void openWithoutGeoreferencingOrOfNoTiff() throws Exception {
        File plain = new File(folder.getRoot(), "plain.tif");
        // A TIFF written plainly through ImageIO has no georeferencing tags and no sidecar files,
        // so both values come back null.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY), "TIFF", plain);
        TiffStoreProvider store = open(plain);
        assertNull(store.getGeoreferencing());
        assertNull(store.getProjection());

        File text = new File(folder.getRoot(), "text.tif");
        Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        try {
            // Text with a .tif name is not a TIFF image, and opening it has to raise
            // OpenException.
            open(text);
            fail("Expected an OpenException");
        } catch (OpenException expected) {
            // expected
        }
    }

    @Test
    public void createRefusesAnExistingFileOrNoBuffer() throws Exception {
        write("exists.tif", buffer(band(0, 2, 2, 0)), false);
        // The first pass writes over exists.tif again without overwrite; the second pass gives a
        // null buffer under a new name. Both must throw.
        for (Buffer buffer : new Buffer[]{buffer(band(0, 2, 2, 0)), null}) {
            try {
                write(buffer == null ? "nobuffer.tif" : "exists.tif", buffer, false);
                fail("Expected a CreateException");
            } catch (CreateException expected) {
                // expected
            }
        }
        // A create that fails for lack of a buffer must not leave a file behind.
        assertFalse(new File(folder.getRoot(), "nobuffer.tif").exists());
    }
}
