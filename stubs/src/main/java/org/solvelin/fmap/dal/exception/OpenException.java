package org.solvelin.fmap.dal.exception;

/**
 * Stand-in for the host's data access error.
 */
public class OpenException extends Exception {

    private static final long serialVersionUID = 1L;

    public OpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
