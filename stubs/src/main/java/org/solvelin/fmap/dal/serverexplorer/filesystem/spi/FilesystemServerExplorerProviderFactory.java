package org.solvelin.fmap.dal.serverexplorer.filesystem.spi;

import java.io.File;

/**
 * Stand-in for the host's filesystem explorer provider factory.
 */
public interface FilesystemServerExplorerProviderFactory {

    String getName();

    FilesystemServerExplorerProvider createProvider();

    boolean accept(File pathname);

    int getMode();

    boolean isHidden();
}
