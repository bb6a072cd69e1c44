/*
 * Maps a 0 to 100 slider onto a contrast multiplier along a tangent curve and keeps it in sync
 * with the context's contrast. Slider value v gives tan(v·π/200)^2.5. For example, 50 gives
 * tan(π/4)^2.5 = 1, lower values fall toward 0 and higher ones grow steeply. The inverse takes the
 * 2.5th root, then atan, and rounds to the nearest step.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.beans.PropertyChangeListenerProxy;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContrastSlider extends JSlider {

	private static final long serialVersionUID = 1L;

	private static final double TAN_POWER = 2.5;
	private static final int MAX_CONTRAST_SLIDER_VALUE = 100;

	private static final double CONTRAST_SLIDER_VALUE_COEFF = Math.PI / (2 * MAX_CONTRAST_SLIDER_VALUE);
	public static double getContrastFromSliderValue(double sliderValue) {
		double tan;
		// At 100 or above the multiplier is set to positive infinity instead of the huge finite
		// value Math.tan gives near π/2. Negative values give tan(0) = 0.
		if (sliderValue >= MAX_CONTRAST_SLIDER_VALUE) {
			tan = Double.POSITIVE_INFINITY;
		} else if (sliderValue < 0) {
			tan = Math.tan(0);
		} else {
			tan = Math.tan(CONTRAST_SLIDER_VALUE_COEFF * sliderValue);					
		}
 		return Math.pow(tan, TAN_POWER);			
	}
	public static int getSliderValueFromContrast(double contrastMultiplier) {
		// For example, contrast 1: 1^(1/2.5) = 1, atan(1) = π/4, and (π/4)/(π/200) = 50. Infinity
		// maps to atan = π/2, which is 100.
		return (int) Math.round((Math.atan(Math.pow(contrastMultiplier, 1/TAN_POWER))) / CONTRAST_SLIDER_VALUE_COEFF);
	}
	public ContrastSlider() {
		super();

		setMaximum(MAX_CONTRAST_SLIDER_VALUE);
		setMinimum(0);
		addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider) e.getSource();
				// The double multiplier is narrowed to float for the context.
				ApplicationContext.get().setContrast((float) getContrastFromSliderValue(slider.getValue()));
			}
		});
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("contrast", new ApplicationContextPropertyListener() {
			
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				setValue(getSliderValueFromContrast(evt.getSource().getContrast()));
			}
		}));
	}

}
