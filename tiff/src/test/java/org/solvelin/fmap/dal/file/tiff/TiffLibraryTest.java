/*
 * Tests the TIFF plug-in's start-up, its filesystem explorer factory and its new-store parameters
 * against the stub host. The class-level setup starts the library, which fills static registries
 * that every test then reads, so each test relies on that setup having run first: the data
 * manager's store factories, the explorer manager's factories and the metadata definitions. The
 * first test checks what start-up registered, the second which file names the explorer factory
 * takes and what it hands out, and the third how parameters compare by file and by folder.
 */
package org.solvelin.fmap.dal.file.tiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.solvelin.fmap.dal.DALFileLocator;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.serverexplorer.filesystem.FilesystemStoreParameters;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;
import org.solvelin.fmap.dal.spi.DALSPILocator;
import org.solvelin.raster.lib.legend.api.colorinterpretation.ColorInterpretation;
import org.solvelin.tools.dynobject.DynClass;

public class TiffLibraryTest {

    /**
     * Start-up runs twice so the checks also cover a repeated start; the single "TIFF" entry
     * expected below shows the second run added no second store provider.
     */
    @BeforeClass
    public static void startLibraryTwice() throws Exception {
        for (int i = 0; i < 2; i++) {
            TiffLibrary library = new TiffLibrary();
            library.initialize();
            library.postInitialize();
        }
    }

    /**
     * Fresh parameters holding only a file, so the comparisons below turn on the file alone.
     */
    private static TiffNewStoreProviderParameters parameters(String path) {
        TiffNewStoreProviderParameters parameters = new TiffNewStoreProviderParameters();
        parameters.setFile(new File(path));
        return parameters;
    }

    @Test
    public void startUpRegistersTheProvidersAndDefinitions() {
        // The list must hold "TIFF" and nothing else, so no other start-up in this JVM may
        // register a store provider.
        assertEquals(Collections.singletonList("TIFF"),
                DALSPILocator.getDataManagerProviderServices().getStoreProviders());
        assertTrue(DALSPILocator.getDataManagerProviderServices().getStoreProviderFactory("TIFF")
                instanceof TiffStoreProviderFactory);
        // getFactory returns the first registered factory that is not hidden and accepts the file,
        // so this also needs the TIFF explorer factory to be visible.
        assertTrue(DALFileLocator.getFilesystemServerExplorerManager().getFactory(new File("a.tif"))
                instanceof TiffFileSystemServerProviderFactory);
        DynClass definition = TiffLibrary.getMatadataDefinition();
        assertEquals("TIFF", definition.getName());
        // Field names are compared as a list, so their order counts as well as their names.
        assertEquals(Arrays.asList("ImageDescription", "GDAL_NODATA"), definition.getFieldNames());
    }

    @Test
    public void explorerFactoryTakesTiffNamesAndGivesTheWriter() {
        FilesystemServerExplorerProviderFactory factory = new TiffFileSystemServerProviderFactory();
        // The extension check ignores case and takes either .tif or .tiff, whatever folders
        // precede the name.
        for (String name : new String[]{"a.tif", "B.TIFF", "/data/c.Tif"}) {
            assertTrue(name, factory.accept(new File(name)));
        }
        // A bare "tif" and "a.tif.prj" are rejected, so the match must be on the whole extension
        // at the end of the name.
        for (String name : new String[]{"a.tfw", "a.png", "tif", "a.tif.prj"}) {
            assertFalse(name, factory.accept(new File(name)));
        }
        assertTrue(factory.createProvider() instanceof TiffFileSystemServerProvider);
        assertTrue(factory.createProvider().canCreate());
        assertEquals(4, factory.getMode());
        assertFalse(factory.isHidden());
        // With no factory for .png, the manager answers null rather than throwing.
        assertEquals(null, DALFileLocator.getFilesystemServerExplorerManager().getFactory(new File("a.png")));
    }

    @Test
    public void newStoreParametersCompareFilesAndFolders() {
        TiffNewStoreProviderParameters parameters = parameters("/data/a.tif");
        assertTrue(parameters.isTheSameStore(parameters("/data/a.tif")));
        assertFalse(parameters.isTheSameStore(parameters("/data/b.tif")));
        // Parameters without a file never name the same store.
        assertFalse(parameters.isTheSameStore(new TiffNewStoreProviderParameters()));
        // This is false even though OtherParameters names the same file, so the store check looks
        // at the type as well as the file.
        assertFalse(parameters.isTheSameStore(new OtherParameters()));
        assertTrue(parameters.isTheSameExplorer(parameters("/data/b.tif")));
        // The explorer check needs only the same folder, whatever the other parameters' type.
        assertTrue(parameters.isTheSameExplorer(new OtherParameters()));
        assertFalse(parameters.isTheSameExplorer(parameters("/other/a.tif")));

        ColorInterpretation rgb = new ColorInterpretation(ColorInterpretation.RED_BAND,
                ColorInterpretation.GREEN_BAND, ColorInterpretation.BLUE_BAND);
        parameters.setColorInterpretation(rgb);
        // The stub ColorInterpretation does not override equals, so this passes only if the very
        // instance set is returned.
        assertEquals(rgb, parameters.getColorInterpretation());
    }

    /**
     * Parameters of another type, for the same file.
     */
    private static class OtherParameters implements FilesystemStoreParameters {

        /**
         * Names the same file as the parameters above, so these cases isolate the type check from
         * the file check.
         */
        public File getFile() {
            return new File("/data/a.tif");
        }

        /**
         * These answer false but are only passed as arguments, so the tests exercise only the TIFF
         * parameters' own comparisons.
         */
        public boolean isTheSameStore(DataStoreParameters parameters) {
            return false;
        }

        public boolean isTheSameExplorer(DataStoreParameters parameters) {
            return false;
        }

        public Object getDynValue(String name) {
            return null;
        }

        public void setDynValue(String name, Object value) {
        }
    }
}
