package org.solvelin.fmap.dal.spi;

/**
 * Stand-in for the host's store as its provider sees it; the plug-in calls nothing on it.
 */
public interface DataStoreProviderServices {
}
