/*
 * Base listener that passes each incoming event to a typed overload that subclasses implement.
 */
package com.calvevo.delineationTool.context;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class ApplicationContextPropertyListener implements PropertyChangeListener {
	
	public abstract void propertyChange(ApplicationContextPropertyChangeEvent evt);

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// ApplicationContext wraps every event it delivers in this type; any other event fails
		// this cast.
		propertyChange((ApplicationContextPropertyChangeEvent)evt);
	}
}
