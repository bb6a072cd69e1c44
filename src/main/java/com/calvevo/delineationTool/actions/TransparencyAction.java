/*
 * Sets the application context's mask transparency to one fixed value when fired; the value is
 * passed on as given, with no range check here.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that sets one fixed mask transparency in the context.
 */
public class TransparencyAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final float transparency;

	public TransparencyAction(float transparency) {
		super();
		this.transparency = transparency;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().setTransparency(transparency);
	}

}
