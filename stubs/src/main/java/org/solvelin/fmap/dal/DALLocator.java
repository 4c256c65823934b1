package org.solvelin.fmap.dal;

/**
 * Stand-in for the host's data access locator: hands out the data manager DALLibrary sets up.
 */
public class DALLocator {

    private static DataManager dataManager;

    public static DataManager getDataManager() {
        return dataManager;
    }

    static void registerDataManager(DataManager manager) {
        dataManager = manager;
    }
}
