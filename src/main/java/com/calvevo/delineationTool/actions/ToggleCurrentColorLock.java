package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that locks the context's current color, or unlocks it when it is locked.
 */
public class ToggleCurrentColorLock extends AbstractAction {
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().toggleColorLock(ApplicationContext.get().getColor());
	}

}
