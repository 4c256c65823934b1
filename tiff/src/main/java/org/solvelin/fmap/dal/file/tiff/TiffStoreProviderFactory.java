/*
 * Builds the TIFF store provider under TiffLibrary's name and description; TiffLibrary registers
 * this factory with the data manager.
 */
package org.solvelin.fmap.dal.file.tiff;

import org.solvelin.fmap.dal.DataParameters;
import org.solvelin.fmap.dal.exception.InitializeException;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProvider;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderFactory;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderParameters;
import org.solvelin.fmap.dal.spi.DataStoreProviderServices;

public class TiffStoreProviderFactory extends ImageIOStoreProviderFactory {

    public TiffStoreProviderFactory() {
        super(TiffLibrary.NAME, TiffLibrary.DESCRIPTION);
    }

    @Override
    public ImageIOStoreProvider createProvider(
            DataParameters parameters,
            DataStoreProviderServices providerServices)
            throws InitializeException {

        // The parameters must be ImageIOStoreProviderParameters; any other type fails the cast
        // with ClassCastException.
        return new TiffStoreProvider((ImageIOStoreProviderParameters) parameters, providerServices);
    }

}
