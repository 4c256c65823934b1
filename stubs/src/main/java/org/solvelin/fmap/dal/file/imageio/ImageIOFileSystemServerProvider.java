package org.solvelin.fmap.dal.file.imageio;

import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProvider;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;

/**
 * Stand-in for the host's ImageIO explorer provider; each format's subclass writes its files.
 */
public abstract class ImageIOFileSystemServerProvider implements FilesystemServerExplorerProvider {

    private final boolean canCreate;

    public ImageIOFileSystemServerProvider(FilesystemServerExplorerProviderFactory factory, String name,
            String description, String[] extensions, boolean canCreate) {
        this.canCreate = canCreate;
    }

    @Override
    public boolean canCreate() {
        return canCreate;
    }
}
