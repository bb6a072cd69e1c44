package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Bound to "+": raises the context zoom by one step, to at most MAX_ZOOM, so the image grows.
 */
public class ZoomInAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().setZoom(Math.min(ApplicationContext.get().getZoom() + 1, ApplicationContext.MAX_ZOOM));
	}

}
