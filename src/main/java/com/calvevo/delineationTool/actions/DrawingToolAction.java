/*
 * Switches the application context to one fixed drawing tool when fired; unlike the stroke and
 * color actions, it puts no icon or tooltip and does not track a selected state.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.paint.DrawingTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that makes one drawing tool the context's current drawing tool.
 */
public class DrawingToolAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final DrawingTool drawingTool;

	public DrawingToolAction(DrawingTool drawingTool) {
		super();
		this.drawingTool = drawingTool;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().setDrawingTool(drawingTool);
	}

}
