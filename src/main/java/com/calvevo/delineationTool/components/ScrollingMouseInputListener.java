/*
 * Pans a component inside a JViewport by dragging with exactly the configured modifiers. A press
 * switches to a hand cursor and stores the pointer position and time. Each drag shifts the view by
 * the pointer's offset from that press point, clamped to the component. A release restores the
 * earlier cursor and adds a click count and the hold duration to the context's metrics. Press,
 * drag and release share lastX, lastY, lastCursor and the press time, so they depend on arriving
 * in that order.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.Metric;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

public class ScrollingMouseInputListener extends MouseInputAdapter {

	/**
	 * The cursor's hotspot is at (15, 15) in the image.
	 */
	private static final Cursor HAND_CURSOR = Utils.createCursor("/handCursor.gif", new Point(15, 15), "Hand");
	
	private int lastX, lastY;
	private Cursor lastCursor = null;
	private final int modifiers;
	private long lastMousePressedMillis = 0L;

	public ScrollingMouseInputListener(int modifiers) {
		this.modifiers = modifiers;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// The modifiers must match exactly: any extra key or a different button means no panning.
		if (e.getModifiers() == modifiers) {
			JComponent sourceComponent = (JComponent) e.getSource();
			
			Container container = sourceComponent.getParent();
			if (container instanceof JViewport) {
				JViewport viewport = (JViewport) container;
				// lastX is never updated during the drag. The event coordinates are relative to
				// the component, which moves with the view. For example, with the press at x=100
				// and the view at 0, dragging the pointer 10 left gives e.getX()=90 and newX = 0 -
				// 90 + 100 = 10. That puts component point 100 back under the pointer.
				int newX = viewport.getViewPosition().x - e.getX() + lastX;
				int newY = viewport.getViewPosition().y - e.getY() + lastY;
				
				// If the component is narrower than the viewport, maxX is negative and the zero
				// clamp, which runs last, keeps the position at 0.
				int maxX = sourceComponent.getWidth() - viewport.getWidth();
				int maxY = sourceComponent.getHeight() - viewport.getHeight();
				
				if (newX > maxX) {
					newX = maxX;
				}
				if (newX < 0) {
					newX = 0;
				}
				if (newY > maxY) {
					newY = maxY;
				}
				if (newY < 0) {
					newY = 0;
				}
				
				// After clamping, the view stays within 0 to (component size minus viewport size)
				// on each axis.
				viewport.setViewPosition(new Point(newX, newY));
			}
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getModifiers() == modifiers) {
			JComponent sourceComponent = (JComponent) e.getSource();
			// The current cursor is saved so the release can restore it. Without a saved cursor
			// the release falls back to the default cursor.
			lastCursor = sourceComponent.getCursor();

			sourceComponent.setCursor(HAND_CURSOR);

			lastX = e.getX();
			lastY = e.getY();
			// The press time in milliseconds, kept so the matching release can add the hold
			// duration to the metrics.
			lastMousePressedMillis = new Date().getTime();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getModifiers() == modifiers) {
			JComponent sourceComponent = (JComponent) e.getSource();
			if (lastCursor != null) {
				sourceComponent.setCursor(lastCursor);
			} else {
				sourceComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}	
			// Counts one adjusting click per matching release, along with the time since its press
			// when that press matched too.
			if (lastMousePressedMillis != 0L) {
				ApplicationContext.get().incrementMetric(Metric.ADJUSTING_MOUSE_HOLD_MILLIS, new Date().getTime() - lastMousePressedMillis);
			}
			ApplicationContext.get().incrementMetric(Metric.ADJUSTING_CLICK_COUNT);
		}
		// A press time serves only the release that follows it.
		lastMousePressedMillis = 0L;
	}
	
}
