package org.solvelin.fmap.dal;

/**
 * Stand-in for the host's store parameters.
 */
public interface DataStoreParameters extends DataParameters {

    boolean isTheSameStore(DataStoreParameters parameters);

    boolean isTheSameExplorer(DataStoreParameters parameters);
}
