package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Bound to "-": lowers the context zoom by one step, to at least MIN_ZOOM, so the image shrinks.
 */
public class ZoomOutAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().setZoom(Math.max(ApplicationContext.get().getZoom() - 1, ApplicationContext.MIN_ZOOM));
	}

}
