package org.solvelin.fmap.dal.serverexplorer.filesystem.impl;

import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;

/**
 * Stand-in for the host's base explorer provider factory: its name.
 */
public abstract class AbstractFilesystemServerExplorerProviderFactory
        implements FilesystemServerExplorerProviderFactory {

    private final String name;

    protected AbstractFilesystemServerExplorerProviderFactory(String name, String description) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
