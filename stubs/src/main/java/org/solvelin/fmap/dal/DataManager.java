package org.solvelin.fmap.dal;

/**
 * Stand-in for the host's data manager.
 */
public interface DataManager {

    /**
     * This program has no older raster library, so its data manager answers false.
     */
    boolean isTheOldRasterRegistered();
}
