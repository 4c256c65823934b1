package org.solvelin.fmap.dal;

/**
 * Stand-in for the host's parameters: values by name.
 */
public interface DataParameters {

    Object getDynValue(String name);

    void setDynValue(String name, Object value);
}
