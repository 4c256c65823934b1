package org.solvelin.fmap.dal.serverexplorer.filesystem.spi;

import org.solvelin.fmap.dal.NewDataStoreParameters;
import org.solvelin.fmap.dal.exception.CreateException;

/**
 * Stand-in for the host's filesystem explorer provider: creates stores in files.
 */
public interface FilesystemServerExplorerProvider {

    boolean canCreate();

    void create(NewDataStoreParameters parameters, boolean overwrite) throws CreateException;
}
