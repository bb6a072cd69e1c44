/*
 * Swing action that selects one brush stroke: running it stores the stroke in the shared
 * application context, and a listener on the context's "stroke" property keeps the action's
 * selected state in step.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;
import com.calvevo.delineationTool.paint.BrushType;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListenerProxy;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class BrushStrokeAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final Stroke stroke;
	
	public BrushStrokeAction(Stroke stroke) {
		super();
		if (stroke == null)
			throw new NullPointerException("stroke is null.");
		this.stroke = stroke;
		
		BrushType brushType = BrushType.fromStroke(stroke);
		// Icon, tooltip and label all come from BrushType; the label is the width cast to int, so
		// a width of 2.5 shows as "2".
		this.putValue(Action.LARGE_ICON_KEY, brushType.createIcon(12,Color.WHITE));
		this.putValue(Action.SHORT_DESCRIPTION, BrushType.getStrokeDescription(stroke));
		this.putValue(Action.NAME, Integer.toString((int) BrushType.getStrokeWidth(stroke)));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("stroke", new ApplicationContextPropertyListener(){
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// Compares by reference, so an equal but separate Stroke object leaves this action
				// unselected.
				putValue(Action.SELECTED_KEY, evt.getSource().getStroke() == stroke);				
			}
		}));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selected state is set by the listener above, not here.
		ApplicationContext.get().setStroke(stroke);		
	}

}
