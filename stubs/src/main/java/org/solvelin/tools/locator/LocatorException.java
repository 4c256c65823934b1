package org.solvelin.tools.locator;

/**
 * Stand-in for the host's locator error: raised when a locator can't hand out its manager.
 */
public class LocatorException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
