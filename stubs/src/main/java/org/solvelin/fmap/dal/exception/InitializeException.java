package org.solvelin.fmap.dal.exception;

/**
 * Stand-in for the host's data access error.
 */
public class InitializeException extends Exception {

    private static final long serialVersionUID = 1L;
}
