/*
 * Keeps a 0 to 100 slider in sync with the context's transparency, which runs from 0.0 to 1.0. The
 * slider's value divided by 100 is written to the context. The context's value times 100 is
 * truncated, not rounded, to place the slider; for example, 0.457 becomes 45. The slider is set
 * only when that truncated value differs from its current position.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.beans.PropertyChangeListenerProxy;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TransparencySlider extends JSlider {
	
	private static final long serialVersionUID = 1L;

	public TransparencySlider() {
		super();
		this.setMinimum(0);
		this.setMaximum(100);
		this.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider) e.getSource();
				// For example, slider value 45 becomes 0.45f in the context.
				ApplicationContext.get().setTransparency(slider.getValue() / 100f);
			}
		});
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("transparency", new ApplicationContextPropertyListener() {

			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// The cast truncates toward zero, so any fraction of a percent is dropped before
				// comparing.
				if (TransparencySlider.this.getValue() != (int) (evt.getSource().getTransparency() * 100f)) {
					TransparencySlider.this.setValue((int) (evt.getSource().getTransparency() * 100f));
				}
			}
		}));
	}
}
