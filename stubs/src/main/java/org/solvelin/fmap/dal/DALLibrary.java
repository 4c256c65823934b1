package org.solvelin.fmap.dal;

import org.solvelin.fmap.dal.spi.DataManagerProviderServices;
import org.solvelin.tools.library.AbstractLibrary;

/**
 * Stand-in for the host's data access library: sets up the data manager.
 */
public class DALLibrary extends AbstractLibrary {

    @Override
    protected void doRegistration() {
    }

    @Override
    protected void doInitialize() {
        DALLocator.registerDataManager(new DataManagerProviderServices());
    }

    @Override
    protected void doPostInitialize() {
    }
}
