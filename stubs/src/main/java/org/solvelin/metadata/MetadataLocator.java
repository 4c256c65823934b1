package org.solvelin.metadata;

/**
 * Stand-in for the host's metadata locator.
 */
public class MetadataLocator {

    private static final MetadataManager MANAGER = new MetadataManager();

    public static MetadataManager getMetadataManager() {
        return MANAGER;
    }
}
