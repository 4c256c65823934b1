package org.solvelin.fmap.mapcontrol.tools;

/**
 * Raised when a map-control behavior or its listener can't handle a mouse event.
 */
public class BehaviorException extends Exception {

	/**
	 * Exception is Serializable, so the class declares its own serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	public BehaviorException(String message) {
		super(message);
	}
}
