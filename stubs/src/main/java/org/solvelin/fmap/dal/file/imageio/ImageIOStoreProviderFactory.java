package org.solvelin.fmap.dal.file.imageio;

import org.solvelin.fmap.dal.DataParameters;
import org.solvelin.fmap.dal.exception.InitializeException;
import org.solvelin.fmap.dal.spi.DataStoreProviderServices;

/**
 * Stand-in for the host's ImageIO store provider factory, registered with the data manager by
 * name.
 */
public abstract class ImageIOStoreProviderFactory {

    private final String name;
    private final String description;

    protected ImageIOStoreProviderFactory(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public abstract ImageIOStoreProvider createProvider(DataParameters parameters,
            DataStoreProviderServices providerServices) throws InitializeException;
}
