/*
 * Keeps a slider and the shared application context's brightness in two-way sync. Moving the
 * slider writes its value into the context, bounded by the context's MIN_BRIGHTNESS and
 * MAX_BRIGHTNESS. A "brightness" change reported by the context moves the slider back.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.beans.PropertyChangeListenerProxy;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BrightnessSlider extends JSlider {
	private static final long serialVersionUID = 1L;

	public BrightnessSlider() {
		super();
		this.setMaximum(ApplicationContext.MAX_BRIGHTNESS);
		this.setMinimum(ApplicationContext.MIN_BRIGHTNESS);
		this.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider) e.getSource();
				ApplicationContext.get().setBrightness(slider.getValue());
			}
		});
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("brightness", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// The slider is moved only when it differs from the context's value, so a change
				// that began at this slider is not set on it again.
				if (getValue() != evt.getSource().getBrightness()) {
					setValue(evt.getSource().getBrightness());
				}
			}
		}));
	}
	
}
