package org.solvelin.fmap.dal.file.imageio;

import org.solvelin.raster.lib.buffer.api.Buffer;

/**
 * Stand-in for the host's parameters of an ImageIO store to create: adds the buffer to write.
 */
public class ImageIONewStoreProviderParameters extends ImageIOStoreProviderParameters {

    public static final String BUFFER_PARAMETER_NAME = "buffer";

    public ImageIONewStoreProviderParameters(String name) {
        super(name);
    }

    public Buffer getBuffer() {
        return (Buffer) getDynValue(BUFFER_PARAMETER_NAME);
    }

    public void setBuffer(Buffer buffer) {
        setDynValue(BUFFER_PARAMETER_NAME, buffer);
    }

    public boolean isValid() {
        return getFile() != null && getBuffer() != null;
    }
}
