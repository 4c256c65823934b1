package org.solvelin.fmap.dal.file.imageio;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.solvelin.fmap.dal.DataParameters;

/**
 * Stand-in for the host's ImageIO store parameters: the file and other values by name.
 */
public class ImageIOStoreProviderParameters implements DataParameters {

    public static final String FILE_PARAMETER_NAME = "file";

    private final Map<String, Object> values = new HashMap<>();

    public ImageIOStoreProviderParameters(String name) {
    }

    @Override
    public Object getDynValue(String name) {
        return values.get(name);
    }

    @Override
    public void setDynValue(String name, Object value) {
        values.put(name, value);
    }

    public File getFile() {
        return (File) getDynValue(FILE_PARAMETER_NAME);
    }

    public void setFile(File file) {
        setDynValue(FILE_PARAMETER_NAME, file);
    }
}
