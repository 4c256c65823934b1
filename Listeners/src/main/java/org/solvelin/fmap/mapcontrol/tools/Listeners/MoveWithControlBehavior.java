/*
 * Gates a move behavior on the Control key, so presses, releases and drags reach the inherited
 * move handling only while Control is held, and are otherwise dropped.
 */
package org.solvelin.fmap.mapcontrol.tools.Listeners;

import java.awt.event.MouseEvent;

import org.solvelin.fmap.mapcontrol.tools.Behavior.MoveBehavior;
import org.solvelin.fmap.mapcontrol.tools.BehaviorException;

/**
 * Move behavior that only reacts to mouse events while the Control key is held down.
 */
public class MoveWithControlBehavior extends MoveBehavior {
	public MoveWithControlBehavior(PanListener listener) {
		super(listener);
	}

	public void mousePressed(MouseEvent e) {
		// Masking the extended modifiers tests Control alone, so other keys or mouse buttons held
		// at the same time do not block the event.
		if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
			super.mousePressed(e);
	}
	
	public void mouseReleased(MouseEvent e) throws BehaviorException {
		if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
			super.mouseReleased(e);
	}
	
	public void mouseDragged(MouseEvent e){
    	if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
    		super.mouseDragged(e);
    }         
}
