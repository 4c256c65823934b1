package org.solvelin.fmap.geom.exception;

/**
 * Stand-in for the geometry library's error when an envelope can't be made.
 */
public class CreateEnvelopeException extends Exception {

    private static final long serialVersionUID = 1L;
}
