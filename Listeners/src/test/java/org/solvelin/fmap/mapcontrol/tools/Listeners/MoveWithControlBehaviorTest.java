/*
 * Drives MoveWithControlBehavior with synthetic AWT mouse events and records each move its
 * PanListener reports as a from/to pair in a list. JUnit builds a new test object for each test,
 * so the list and the behavior start empty every time. The tests expect a move to be reported only
 * when Control is held on both the press and the release. A release without Control is expected to
 * leave the move open, so a later Control release still ends it from the first press point.
 */
package org.solvelin.fmap.mapcontrol.tools.Listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Canvas;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.solvelin.fmap.mapcontrol.tools.BehaviorException;

public class MoveWithControlBehaviorTest {

	/**
	 * MouseEvent needs a non-null source component; the Canvas is only that and is never shown.
	 */
	private final Canvas source = new Canvas();
	private final List<Point[]> moves = new ArrayList<>();
	private final MoveWithControlBehavior behavior = new MoveWithControlBehavior(
			(from, to) -> moves.add(new Point[] { from, to }));

	private MouseEvent event(int id, int x, int y, boolean control) {
		// The left button is always down. Control is added only on request, so one helper builds
		// both kinds of event.
		int modifiers = MouseEvent.BUTTON1_DOWN_MASK | (control ? MouseEvent.CTRL_DOWN_MASK : 0);
		return new MouseEvent(source, id, 0L, modifiers, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/**
	 * The press is at 10,20, the drag at 15,25 and the release at 30,40. The drag repeats the
	 * press's Control state. The tests expect the release point, not the drag point, as the end of
	 * the move.
	 */
	private void drag(boolean controlOnPress, boolean controlOnRelease) throws BehaviorException {
		behavior.mousePressed(event(MouseEvent.MOUSE_PRESSED, 10, 20, controlOnPress));
		behavior.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 15, 25, controlOnPress));
		behavior.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 30, 40, controlOnRelease));
	}

	@Test
	public void controlDragReachesTheListener() throws BehaviorException {
		drag(true, true);
		assertEquals(1, moves.size());
		assertEquals(new Point(10, 20), moves.get(0)[0]);
		assertEquals(new Point(30, 40), moves.get(0)[1]);
	}

	@Test
	public void pressWithoutControlStartsNoMove() throws BehaviorException {
		drag(false, true);
		assertTrue(moves.isEmpty());
	}

	@Test
	public void releaseWithoutControlLeavesTheMoveUnfinished() throws BehaviorException {
		drag(true, false);
		assertTrue(moves.isEmpty());
		// A second release at 50,60, this time with Control, is expected to finish the move still
		// pending from the press at 10,20.
		behavior.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 50, 60, true));
		assertEquals(new Point(10, 20), moves.get(0)[0]);
		assertEquals(new Point(50, 60), moves.get(0)[1]);
	}

	@Test
	public void listenerExceptionPassesThrough() {
		// The listener always throws. The test expects that same exception, message "refused", to
		// come out of mouseReleased unchanged.
		MoveWithControlBehavior failing = new MoveWithControlBehavior((from, to) -> {
			throw new BehaviorException("refused");
		});
		failing.mousePressed(event(MouseEvent.MOUSE_PRESSED, 1, 1, true));
		try {
			failing.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 2, 2, true));
			fail("Expected the listener's exception");
		} catch (BehaviorException e) {
			assertEquals("refused", e.getMessage());
		}
	}
}
