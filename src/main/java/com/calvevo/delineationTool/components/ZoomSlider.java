/*
 * Keeps a slider bounded by the context's MIN_ZOOM and MAX_ZOOM in sync with the context's zoom.
 * Each side compares values first, so a value already equal is not set again in either direction.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.beans.PropertyChangeListenerProxy;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomSlider extends JSlider {
	private static final long serialVersionUID = 1L;
	
	public ZoomSlider() {
		super();
		this.setMinimum(ApplicationContext.MIN_ZOOM);
		this.setMaximum(ApplicationContext.MAX_ZOOM);
		this.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Writes to the context only when the slider's value differs from the current
				// zoom, so a slider move caused by a context update is not written back.
				if (ApplicationContext.get().getZoom() != getValue()) {
					ApplicationContext.get().setZoom(getValue());
				}
			}
		});
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("zoom", new ApplicationContextPropertyListener() {

			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				if (ZoomSlider.this.getValue() != evt.getSource().getZoom()) {
					ZoomSlider.this.setValue(evt.getSource().getZoom());
				}
			}
		}));
		// With snapping on and major ticks 1 apart, every integer between the bounds is a stop.
		this.setSnapToTicks(true);
		this.setMajorTickSpacing(1);
	}
}
