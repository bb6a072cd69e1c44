/*
 * Event type handed to ApplicationContext listeners; it lets a listener read the event's source
 * back as an ApplicationContext without casting it itself.
 */
package com.calvevo.delineationTool.context;

import java.beans.PropertyChangeEvent;

public class ApplicationContextPropertyChangeEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 1L;
	
	public ApplicationContextPropertyChangeEvent(ApplicationContext context, String propertyName, Object oldValue, Object newValue) {
		super(context, propertyName, oldValue, newValue);
	}
	
	/**
	 * Copies the source, name and both values of any event; getSource then throws
	 * ClassCastException unless that source is an ApplicationContext.
	 */
	public ApplicationContextPropertyChangeEvent(PropertyChangeEvent event) {
		super(event.getSource(), event.getPropertyName(), event.getOldValue(), event.getNewValue());
	}

	@Override
	public ApplicationContext getSource() {
		return (ApplicationContext) super.getSource();
	}
}
