/*
 * Sends one MoveWithControlBehavior the same press, drag and release twice: first with Control on
 * every event, then with no modifier key. Going by the behavior's tests, only the first run should
 * print a pan line, from 10,20 to 110,70, and the plain drag should start no move.
 */
package org.solvelin.examples;

import java.awt.Canvas;
import java.awt.event.MouseEvent;

import org.solvelin.fmap.mapcontrol.tools.BehaviorException;
import org.solvelin.fmap.mapcontrol.tools.Listeners.MoveWithControlBehavior;

/**
 * Feeds a Control-drag and a plain drag to MoveWithControlBehavior; the listener prints each move
 * it is told of.
 */
public class MoveWithControlExample {

	public static void main(String[] args) throws BehaviorException {
		MoveWithControlBehavior behavior = new MoveWithControlBehavior(
				(from, to) -> System.out.println("pan from " + from.x + "," + from.y + " to " + to.x + "," + to.y));
		Canvas map = new Canvas();
		System.out.println("Control-drag from 10,20 to 110,70:");
		drag(behavior, map, MouseEvent.CTRL_DOWN_MASK);
		System.out.println("plain drag from 10,20 to 110,70:");
		drag(behavior, map, 0);
		System.out.println("done");
	}

	private static void drag(MoveWithControlBehavior behavior, Canvas map, int keys) throws BehaviorException {
		// BUTTON1_DOWN_MASK marks the left button as held on all three events. keys adds Control
		// or nothing to each of them.
		int modifiers = MouseEvent.BUTTON1_DOWN_MASK | keys;
		behavior.mousePressed(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, 10, 20, 1, false, MouseEvent.BUTTON1));
		// The drag point 60,45 is only a midpoint. The listener is expected to get the press point
		// and the release point.
		behavior.mouseDragged(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), modifiers, 60, 45, 0, false, MouseEvent.BUTTON1));
		behavior.mouseReleased(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiers, 110, 70, 1, false, MouseEvent.BUTTON1));
	}
}
