package org.solvelin.fmap.dal.spi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.solvelin.fmap.dal.DataManager;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderFactory;

/**
 * Stand-in for the host's data manager as providers see it: store provider factories by name.
 */
public class DataManagerProviderServices implements DataManager {

    private final Map<String, ImageIOStoreProviderFactory> storeProviderFactories = new LinkedHashMap<>();

    @Override
    public boolean isTheOldRasterRegistered() {
        return false;
    }

    public synchronized List<String> getStoreProviders() {
        return new ArrayList<>(storeProviderFactories.keySet());
    }

    public synchronized void registerStoreProviderFactory(ImageIOStoreProviderFactory factory) {
        storeProviderFactories.put(factory.getName(), factory);
    }

    public synchronized ImageIOStoreProviderFactory getStoreProviderFactory(String name) {
        return storeProviderFactories.get(name);
    }
}
