package org.solvelin.fmap.dal.raster;

import org.solvelin.fmap.dal.NewDataStoreParameters;
import org.solvelin.raster.lib.buffer.api.Buffer;

/**
 * Stand-in for the host's parameters of a raster store to create: the buffer to write.
 */
public interface NewRasterStoreParameters extends NewDataStoreParameters {

    Buffer getBuffer();
}
