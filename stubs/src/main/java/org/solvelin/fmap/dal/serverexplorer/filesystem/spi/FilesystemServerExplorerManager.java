package org.solvelin.fmap.dal.serverexplorer.filesystem.spi;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's filesystem explorer manager: explorer provider factories by name.
 */
public class FilesystemServerExplorerManager {

    private final Map<String, FilesystemServerExplorerProviderFactory> factories = new LinkedHashMap<>();

    public synchronized void registerProviderFactory(FilesystemServerExplorerProviderFactory factory) {
        factories.put(factory.getName(), factory);
    }

    /**
     * The registered, not hidden factory that accepts the file, or null.
     */
    public synchronized FilesystemServerExplorerProviderFactory getFactory(File file) {
        for (FilesystemServerExplorerProviderFactory factory : factories.values()) {
            if (!factory.isHidden() && factory.accept(file)) {
                return factory;
            }
        }
        return null;
    }
}
