package org.solvelin.fmap.dal.spi;

import org.solvelin.fmap.dal.DALLocator;

/**
 * Stand-in for the host's provider-side locator: the data manager with its provider services.
 */
public class DALSPILocator {

    public static DataManagerProviderServices getDataManagerProviderServices() {
        return (DataManagerProviderServices) DALLocator.getDataManager();
    }
}
