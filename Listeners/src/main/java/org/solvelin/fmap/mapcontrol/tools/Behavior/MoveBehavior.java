package org.solvelin.fmap.mapcontrol.tools.Behavior;

import java.awt.Point;
import java.awt.event.MouseEvent;

import org.solvelin.fmap.mapcontrol.tools.BehaviorException;
import org.solvelin.fmap.mapcontrol.tools.Listeners.PanListener;

/**
 * Drags the map: a press starts a move, a drag follows the pointer and a release ends the move
 * and hands its start and end points to the listener.
 */
public class MoveBehavior {

	/**
	 * Set only by a press and cleared by a release, so a non-null start means a move is in
	 * progress.
	 */
	private final PanListener listener;
	private Point start;
	private Point current;

	public MoveBehavior(PanListener listener) {
		this.listener = listener;
	}

	public void mousePressed(MouseEvent e) {
		start = e.getPoint();
		current = start;
	}

	public void mouseDragged(MouseEvent e) {
		// Drags that come before any press, or after a release, are ignored.
		if (start != null) {
			current = e.getPoint();
		}
	}

	/**
	 * A release with no move started does nothing.
	 */
	public void mouseReleased(MouseEvent e) throws BehaviorException {
		if (start == null) {
			return;
		}
		Point from = start;
		current = e.getPoint();
		// start is cleared before the listener runs, so a listener that throws still ends the
		// move, and the next release does nothing.
		start = null;
		listener.move(from, current);
	}
}
