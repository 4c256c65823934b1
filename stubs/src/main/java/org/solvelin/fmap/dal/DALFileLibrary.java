package org.solvelin.fmap.dal;

import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerManager;
import org.solvelin.tools.library.AbstractLibrary;

/**
 * Stand-in for the host's file data access library: sets up the filesystem explorer manager.
 */
public class DALFileLibrary extends AbstractLibrary {

    @Override
    protected void doRegistration() {
        require(DALLibrary.class);
    }

    @Override
    protected void doInitialize() {
        DALFileLocator.registerFilesystemServerExplorerManager(new FilesystemServerExplorerManager());
    }

    @Override
    protected void doPostInitialize() {
    }
}
