package org.solvelin.fmap.dal;

import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerManager;

/**
 * Stand-in for the host's file data access locator: hands out the explorer manager
 * DALFileLibrary sets up.
 */
public class DALFileLocator {

    private static FilesystemServerExplorerManager explorerManager;

    public static FilesystemServerExplorerManager getFilesystemServerExplorerManager() {
        return explorerManager;
    }

    static void registerFilesystemServerExplorerManager(FilesystemServerExplorerManager manager) {
        explorerManager = manager;
    }
}
