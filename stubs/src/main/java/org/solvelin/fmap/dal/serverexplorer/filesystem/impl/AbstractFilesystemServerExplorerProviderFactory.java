package org.solvelin.fmap.dal.serverexplorer.filesystem.impl;

import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;

/**
 * Stand-in for the host's base explorer provider factory: its name and description.
 */
public abstract class AbstractFilesystemServerExplorerProviderFactory
        implements FilesystemServerExplorerProviderFactory {

    private final String name;
    private final String description;

    protected AbstractFilesystemServerExplorerProviderFactory(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
