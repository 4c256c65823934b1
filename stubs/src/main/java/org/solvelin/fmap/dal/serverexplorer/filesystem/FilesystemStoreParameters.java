package org.solvelin.fmap.dal.serverexplorer.filesystem;

import java.io.File;

import org.solvelin.fmap.dal.DataStoreParameters;

/**
 * Stand-in for the host's parameters of a store kept in a file.
 */
public interface FilesystemStoreParameters extends DataStoreParameters {

    File getFile();

    /**
     * True when the other parameters name a file in the same folder.
     */
    static boolean isTheSameExplorer(FilesystemStoreParameters parameters, DataStoreParameters other) {
        if (!(other instanceof FilesystemStoreParameters)) {
            return false;
        }
        File file = parameters.getFile();
        File otherFile = ((FilesystemStoreParameters) other).getFile();
        return file != null && otherFile != null
                && file.getAbsoluteFile().getParentFile().equals(otherFile.getAbsoluteFile().getParentFile());
    }
}
