package org.solvelin.fmap.mapcontrol.tools.Listeners;

import java.awt.Point;

import org.solvelin.fmap.mapcontrol.tools.BehaviorException;

/**
 * Told of each finished move of a MoveBehavior.
 */
public interface PanListener {

	/**
	 * @param from the point where the move started (mouse pressed)
	 * @param to the point where it ended (mouse released)
	 */
	void move(Point from, Point to) throws BehaviorException;
}
