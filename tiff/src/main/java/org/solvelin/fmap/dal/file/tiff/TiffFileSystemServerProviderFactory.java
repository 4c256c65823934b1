package org.solvelin.fmap.dal.file.tiff;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.serverexplorer.filesystem.impl.AbstractFilesystemServerExplorerProviderFactory;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProvider;

/**
 * Explorer factory that offers TIFF files under the library's name and description.
 */
public class TiffFileSystemServerProviderFactory extends AbstractFilesystemServerExplorerProviderFactory {

    public TiffFileSystemServerProviderFactory() {
        super(TiffLibrary.NAME, TiffLibrary.DESCRIPTION);
    }

    public FilesystemServerExplorerProvider createProvider() {
        return new TiffFileSystemServerProvider(this);
    }

    /**
     * The name is lowercased before matching "tif" or "tiff", so "IMG.TIF" is accepted. Only the
     * name is checked, not whether the path is a regular file.
     */
    public boolean accept(File pathname) {
        return FilenameUtils.isExtension(pathname.getName().toLowerCase(), TiffLibrary.FILE_EXTENSIONS);
    }

    public int getMode() {
        return 4;
    }

    /**
     * Devuelve true si el server-explorer de este proveedor está oculto en el
     * explorador, es decir, si está registrado el ráster antiguo.
     *
     * @return true si el server-explorer está oculto, en el caso contrario
     * false.
     */
    public boolean isHidden() {
        return DALLocator.getDataManager().isTheOldRasterRegistered();
    }
}
