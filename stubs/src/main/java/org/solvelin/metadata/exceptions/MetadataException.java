package org.solvelin.metadata.exceptions;

/**
 * Stand-in for the host's metadata error.
 */
public class MetadataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
