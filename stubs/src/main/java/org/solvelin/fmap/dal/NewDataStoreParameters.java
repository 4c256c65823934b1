package org.solvelin.fmap.dal;

/**
 * Stand-in for the host's parameters of a store to create.
 */
public interface NewDataStoreParameters extends DataStoreParameters {

    boolean isValid();
}
