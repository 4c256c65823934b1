/*
 * Registers the TIFF format with the data access layer. Registration makes it a service of
 * DALLibrary and requires DALFileLibrary, so post-initialization can reach the data manager and
 * the filesystem explorer manager. Post-initialization then registers, in order, the parameters
 * definition, the metadata definition, the store provider factory and the explorer factory.
 * Failures from the metadata step and the later steps are gathered and raised together as one
 * LibraryException.
 */
package org.solvelin.fmap.dal.file.tiff;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.fmap.dal.DALFileLibrary;
import org.solvelin.fmap.dal.DALFileLocator;
import org.solvelin.fmap.dal.DALLibrary;
import org.solvelin.fmap.dal.FileHelper;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProvider;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderParameters;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerManager;
import org.solvelin.fmap.dal.spi.DALSPILocator;
import org.solvelin.fmap.dal.spi.DataManagerProviderServices;
import org.solvelin.metadata.MetadataLocator;
import org.solvelin.metadata.MetadataManager;
import org.solvelin.metadata.exceptions.MetadataException;
import org.solvelin.tools.dynobject.DynClass;
import org.solvelin.tools.library.AbstractLibrary;
import org.solvelin.tools.library.LibraryException;

public class TiffLibrary extends AbstractLibrary {

    /**
     * NAME is the key for the store provider, both definitions and their resource files, so "TIFF"
     * + "Parameters.xml" gives the resource TIFFParameters.xml.
     */
    public static String NAME = "TIFF";
    public static String DESCRIPTION = "TIFF provider";
    /**
     * Extensions are given without the dot and are checked against the lower-cased file name by
     * the explorer factory, so "map.TIF" is accepted.
     */
    public static String[] FILE_EXTENSIONS = new String[]{"tif", "tiff"};

    @Override
    public void doRegistration() {
        registerAsServiceOf(DALLibrary.class);
        require(DALFileLibrary.class);
    }

    @Override
    protected void doInitialize() throws LibraryException {
    }

    @Override
    protected void doPostInitialize() throws LibraryException {
        List<Throwable> exs = new ArrayList<>();
        // This call sits outside the try, so a failure here escapes at once and skips every later
        // registration instead of being collected.
        FileHelper.registerParametersDefinition(
                NAME + "StoreProviderParameters",
                ImageIOStoreProviderParameters.class,
                this.getClass().getClassLoader(),
                this.getClass().getResource(NAME + "Parameters.xml")
        );            
        try {
            // The inner try lets a metadata failure be recorded while the provider factories are
            // still registered.
            try {
                FileHelper.registerMetadataDefinition(
                        NAME,
                        ImageIOStoreProvider.class,
                        this.getClass().getClassLoader(),
                        this.getClass().getResource(NAME + "Metadata.xml")
                );
            } catch (MetadataException e) {
                exs.add(e);
            }
            DataManagerProviderServices datamanager
                    = (DataManagerProviderServices) DALSPILocator
                            .getDataManagerProviderServices();

            FilesystemServerExplorerManager explorerManager
                    = (FilesystemServerExplorerManager) DALFileLocator
                            .getFilesystemServerExplorerManager();

            // The store factory is added only when no provider named TIFF exists yet, so a second
            // initialization or an earlier provider of that name is not duplicated.
            if (!datamanager.getStoreProviders().contains(NAME)) {
                datamanager.registerStoreProviderFactory(new TiffStoreProviderFactory());
            }
            
            // Unlike the store factory, the explorer factory is registered unconditionally.
            explorerManager.registerProviderFactory(new TiffFileSystemServerProviderFactory());
        } catch (Exception e) {
            exs.add(e);
        }
        // All collected failures are reported together in a single exception.
        if (exs.size() > 0) {
            throw new LibraryException(getClass(), exs);
        }
    }

    /**
     * Reads the definition stored under NAME, which doPostInitialize registers from
     * TIFFMetadata.xml, so it is meant to be called after library initialization.
     */
    public static DynClass getMatadataDefinition() {
        MetadataManager metadataManager = MetadataLocator.getMetadataManager();
        return (DynClass) metadataManager.getDefinition(NAME);
    }

}
