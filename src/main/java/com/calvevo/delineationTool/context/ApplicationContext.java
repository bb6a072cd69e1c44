package com.calvevo.delineationTool.context;

import com.calvevo.delineationTool.BrushColor;
import com.calvevo.delineationTool.DelineationTask;
import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.paint.BrushType;
import com.calvevo.delineationTool.paint.DrawingTool;

import java.awt.Color;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to store data and configuration related to the user's current context.
 *
 */
public class ApplicationContext {
	/**
	 * The context starts in PAINTING. This enum is separate from StateManager.State, which has its
	 * own values.
	 */
	public enum State {NETWORK, PAINTING, TRUTH_RESULT_REVIEW}

	public final static int MIN_ZOOM = 1;
	public final static int MAX_ZOOM = 16;

	public final static int MIN_BRIGHTNESS = -255;
	public final static int MAX_BRIGHTNESS = 255;

	/**
	 * The minimum valid value for the contrast factor.
	 */
	public final static float MIN_CONTRAST = 0;
	/**
	 * The maximum valid value for the contrast factor.
	 */
	public final static float MAX_CONTRAST = Float.MAX_VALUE;

	public final static String TASK_PROPERTY = "task";
	public final static String STROKE_PROPERTY = "stroke";
	public final static String COLOR_PROPERTY = "color";
	public final static String LOCKED_COLORS_PROPERTY = "lockedColors";
	public final static String DRAWING_TOOL_PROPERTY = "drawingTool";
	public final static String TRANSPARENCY_PROPERTY = "transparency";
	public final static String CONTRAST_PROPERTY = "contrast";
	public final static String BRIGHTNESS_PROPERTY = "brightness";
	public final static String ZOOM_PROPERTY = "zoom";
	public final static String STATUS_MESSAGE_PROPERTY = "statusMessage";
	public final static String STATE_PROPERTY = "state";

	private static void checkValueRange(String name, float value, float minVal, float maxVal) {
		if(value > maxVal || value < minVal) {
			throw new IllegalArgumentException(String.format("%s value out of range: %f, expected: %f..%f",
				name, value, minVal, maxVal));
		}
	}

	/**
	 * Both bounds are inclusive. A value outside them throws IllegalArgumentException before any
	 * field changes.
	 */
	private static void checkValueRange(String name, int value, int minVal, int maxVal) {
		if(value > maxVal || value < minVal) {
			throw new IllegalArgumentException(String.format("%s value out of range: %d, expected: %d..%d",
				name, value, minVal, maxVal));
		}
	}

	/**
	 * Returns the singleton instance.
	 * @return The singleton instance.
	 */
	public static ApplicationContext get() {
		return context;
	}

	/**
	 * These defaults are applied by resetTools. The field initializers below do not all use them.
	 */
	private static final Stroke DEFAULT_STROKE = BrushType.SQUARE_1_X_1.getStroke();
	private static final Color DEFAULT_COLOR = BrushColor.RED.getColor();
	/**
	 * The default value for the transparency factor.
	 */
	private static final float DEFAULT_TRANSPARENCY = 0.5f;
	/**
	 * The default value for the contrast factor.
	 */
	private static final int DEFAULT_CONTRAST = 1;
	/**
	 * The default value for the brightness factor.
	 */
	private static final int DEFAULT_BRIGHTNESS = 0;
	/**
	 * The default value for the zoom factor.
	 */
	private static final int DEFAULT_ZOOM = 1;

	/**
	 * The singleton instance.
	 */
	private static final ApplicationContext context = new ApplicationContext();

	private int brightness = 0;
	private Color color = Color.RED;
	/**
	 * The current contrast factor.
	 */
	private float contrast = 1f;
	/**
	 * The current drawing tool.
	 */
	private DrawingTool drawingTool = null;
	/**
	 * Registered property change listeners.
	 */
	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	/**
	 * Set of locked colors.
	 */
	private final Set<Color> lockedColors = new HashSet<Color>();
	/**
	 * The jsession id.
	 */
	private String jSessionId;
	/**
	 * Current project id.
	 */
	private int projectId;
	/**
	 * Current region id.
	 */
	private int regionId;
	/**
	 * The current stroke.
	 */
	private Stroke stroke = DEFAULT_STROKE;
	/**
	 * The current task context.
	 */
	private DelineationTask task;
	/**
	 * The current transparency factor.
	 */
	private float transparency = 0.2f;
	/**
	 * The current zoom factor.
	 */
	private int zoom = DEFAULT_ZOOM;

	/**
	 * Stats related to the current task.
	 */
	private final Map<Metric, Long> metrics = new HashMap<Metric, Long>() {
		private static final long serialVersionUID = 1L;
		@Override
		public Long get(Object key) {
			Long superValue = super.get(key);
			if(superValue == null){
				// A metric never incremented counts as 0, so incrementMetric can add to it without
				// a null check. containsKey and size still ignore such keys.
				return 0l;
			}
			return superValue;
		}
		@Override
		public Long put(Metric key, Long value) {
			// A null value is stored as 0 so that get never returns null.
			return super.put(key, value == null ? 0l : value);
		}
	};
	private State state = State.PAINTING;
	private long timeSpent;
	private String statusMessage;
	private String serviceUrl;
	private boolean trainingMode = false;

	private ApplicationContext() {
	}

	/**
	 * Adds the specified property change listener.
	 * @param listener The listener to add.
	 */
	public synchronized void addListener(PropertyChangeListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice per event.
		listeners.add(listener);
	}

	/**
	 * Clears the locked colors set and executes the property change listeners.
	 */
	public synchronized void clearLockedColors() {
		lockedColors.clear();
		doLockedColorsChange();
	}

	/**
	 * Each listener gets the unmodifiable view of the live set with a null old value. The view
	 * reflects later changes to the set.
	 */
	private void doLockedColorsChange() {
		for(PropertyChangeListener listener: listeners) {
			executePropertyChangeListener(listener, new PropertyChangeEvent(this, LOCKED_COLORS_PROPERTY, null, getLockedColors()));
		}
	}

	private void executeListeners(PropertyChangeEvent event) {
		for(PropertyChangeListener listener : listeners) {
			executePropertyChangeListener(listener, event);
		}
	}

	/**
	 * A PropertyChangeListenerProxy only receives events whose property name equals its own. An
	 * event with a null name reaches only plain listeners. Every delivered event is rewrapped as
	 * ApplicationContextPropertyChangeEvent, which ApplicationContextPropertyListener relies on
	 * for its cast.
	 */
	private void executePropertyChangeListener(PropertyChangeListener listener, PropertyChangeEvent event) {
		if(listener instanceof PropertyChangeListenerProxy) {
			String eventPrpName = event.getPropertyName();
			String listenerPrpName = ((PropertyChangeListenerProxy) listener).getPropertyName();
			if(eventPrpName != null && eventPrpName.equals(listenerPrpName)) {
				listener.propertyChange(new ApplicationContextPropertyChangeEvent(event));
			}
		} else {
			listener.propertyChange(new ApplicationContextPropertyChangeEvent(event));
		}
	}

	/**
	 * Returns the current brightness factor.
	 * @return The current brightness factor.
	 */
	public synchronized int getBrightness() {
		return brightness;
	}

	/**
	 * Returns the current color.
	 * @return The current color.
	 */
	public synchronized Color getColor() {
		// setColor accepts null. Readers then see the first BrushColor instead of null.
		if(color == null) {
			return BrushColor.values()[0].getColor();
		}
		return color;
	}

	/**
	 * Returns the current contrast factor.
	 * @return The current contrast factor.
	 */
	public synchronized float getContrast() {
		return contrast;
	}

	/**
	 * Returns the current drawing tool.
	 * @return The current drawing tool.
	 */
	public synchronized DrawingTool getDrawingTool() {
		return drawingTool;
	}

	public synchronized String getJSessionId() {
		return jSessionId;
	}

	/**
	 * Returns an unmodifiable set of locked colors.
	 * @return The locked colors set.
	 */
	public synchronized Set<Color> getLockedColors() {
		return Collections.unmodifiableSet(lockedColors);
	}

	/**
	 * Returns the map itself, not a copy. Writes through it go straight into the counters and keep
	 * the 0 and null rules.
	 */
	public synchronized Map<Metric, Long> getMetrics() {
		return metrics;
	}

	public synchronized int getProjectId() {
		return projectId;
	}

	public synchronized int getRegionId() {
		return regionId;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public synchronized State getState() {
		return state;
	}

	public synchronized String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Returns the current drawing tool stroke.
	 * @return The current drawing tool stroke.
	 */
	public synchronized Stroke getStroke() {
		return stroke;
	}

	/**
	 * Returns the current task.
	 * @return The current task.
	 */
	public synchronized DelineationTask getTask() {
		return task;
	}

	public synchronized long getTimeSpent() {
		return timeSpent;
	}

	/**
	 * Returns the current transparency factor.
	 * @return The current transparency factor.
	 */
	public synchronized float getTransparency() {
		return transparency;
	}

	/**
	 * Returns the current zoom factor.
	 * @return The current zoom factor.
	 */
	public synchronized int getZoom() {
		return zoom;
	}

	public synchronized void incrementMetric(Metric metric) {
		incrementMetric(metric, 1);
	}

	public synchronized void incrementMetric(Metric metric, long increment) {
		metrics.put(metric, metrics.get(metric) + increment);
	}

	public synchronized boolean isCurrentColorLocked() {
		// Goes through getColor, so a null color is checked as the fallback color.
		return getLockedColors().contains(getColor());
	}


	public synchronized boolean isReviewPhase() {
		return state == State.TRUTH_RESULT_REVIEW;
	}

	public synchronized boolean isTrainingMode() {
		return trainingMode;
	}

	/**
	 * Iterates over registered listeners and notifies them of all properties current values.
	 */
	public synchronized void iterateAllListeners() {
		// Replays current values with a null old value, so a listener can initialize itself. The
		// status message is not replayed.
		for(PropertyChangeListener listener: listeners) {
			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, TASK_PROPERTY, null, getTask()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, BRIGHTNESS_PROPERTY, null, getBrightness()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, STROKE_PROPERTY, null, getStroke()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, COLOR_PROPERTY, null, getColor()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, CONTRAST_PROPERTY, null, getContrast()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, DRAWING_TOOL_PROPERTY, null, getDrawingTool()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, TRANSPARENCY_PROPERTY, null, getTransparency()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, ZOOM_PROPERTY, null, getZoom()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, LOCKED_COLORS_PROPERTY, null, getLockedColors()));

			executePropertyChangeListener(listener,
					new PropertyChangeEvent(this, STATE_PROPERTY, null, getState()));
		}
	}

	public synchronized void lockColor(Color color) {
		lockedColors.add(color);
		doLockedColorsChange();
	}

	public synchronized void resetMetric(Metric metric) {
		metrics.put(metric, 0l);
	}

	/**
	 * Each setter notifies on its own, in this order. Locked colors always notify, even when
	 * already empty. The task, drawing tool and state are left unchanged.
	 */
	public synchronized void resetTools() {
		setBrightness(DEFAULT_BRIGHTNESS);
		setContrast(DEFAULT_CONTRAST);
		setTransparency(DEFAULT_TRANSPARENCY);
		setColor(DEFAULT_COLOR);
		clearLockedColors();
		setZoom(DEFAULT_ZOOM);
		setStroke(DEFAULT_STROKE);
	}

	/**
	 * Sets brightness to a new value and notifies listeners.
	 * @param brightness The new brightness.
	 */
	public synchronized void setBrightness(int brightness) {
		// The range check runs before the equality check, so an out-of-range value throws even
		// when nothing would change.
		checkValueRange("Brightness", brightness, MIN_BRIGHTNESS, MAX_BRIGHTNESS);
		// An unchanged value sends no event.
		if(brightness != this.brightness) {
			int oldBrightness = this.brightness;
			this.brightness = brightness;
			executeListeners(new ApplicationContextPropertyChangeEvent(this, BRIGHTNESS_PROPERTY, oldBrightness, this.brightness));
		}
	}

	/**
	 * Clamps before delegating. For example, 300 becomes 255 and -400 becomes -255.
	 */
	public void setBrightnessSafe(int brightness) {
		if(brightness > MAX_BRIGHTNESS) {
			setBrightness(MAX_BRIGHTNESS);
		} else if(brightness < MIN_BRIGHTNESS) {
			setBrightness(MIN_BRIGHTNESS);
		} else {
			setBrightness(brightness);
		}
	}

	/**
	 * Sets the current color.
	 * @param color The new color.
	 */
	public synchronized void setColor(Color color) {
		// Compares by identity. A distinct Color with the same RGB still replaces the field and
		// notifies.
		if(this.color != color) {
			Color oldColor = this.color;
			this.color = color;
			executeListeners(new PropertyChangeEvent(this, COLOR_PROPERTY, oldColor, this.color));
		}
	}

	/**
	 * Sets the current contrast factor and notifies listeners.
	 * @param contrast The new contrast factor.
	 */
	public synchronized void setContrast(float contrast) {
		checkValueRange("Contrast", contrast, MIN_CONTRAST, MAX_CONTRAST);
		// NaN is never equal to itself, so setting NaN notifies on every call.
		if(this.contrast != contrast) {
			float oldContrast = this.contrast;
			this.contrast = contrast;
			executeListeners(new PropertyChangeEvent(this, CONTRAST_PROPERTY, oldContrast, contrast));
		}
	}

	/**
	 * Only positive infinity exceeds MAX_CONTRAST and is clamped to Float.MAX_VALUE. Any negative
	 * value becomes 0.
	 */
	public void setContrastSafe(float contrast) {
		if(contrast > MAX_CONTRAST) {
			setContrast(MAX_CONTRAST);
		} else if(contrast < MIN_CONTRAST) {
			setContrast(MIN_CONTRAST);
		} else {
			setContrast(contrast);
		}
	}

	/**
	 * Sets the current drawing tool and notifies listeners.
	 * @param drawingTool The drawing tool.
	 */
	public synchronized void setDrawingTool(DrawingTool drawingTool) {
		// Compares by identity, like setColor.
		if(this.drawingTool != drawingTool) {
			DrawingTool oldDrawingTool = this.drawingTool;
			this.drawingTool = drawingTool;
			executeListeners(new PropertyChangeEvent(this, DRAWING_TOOL_PROPERTY, oldDrawingTool, drawingTool));
		}
	}

	public synchronized void setJSessionId(String sessionId) {
		jSessionId = sessionId;
	}

	public synchronized void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public synchronized void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public synchronized void setState(State state) {
		// Null is rejected so that isReviewPhase and listeners always see a real state.
		if(state == null) {
			throw new NullPointerException("state is null.");
		}
		if(this.state != state) {
			State oldState = this.state;
			this.state = state;
			executeListeners(new PropertyChangeEvent(this, STATE_PROPERTY, oldState, state));
		}
	}

	public synchronized void setStatusMessage(String statusMessage) {
		// There is no equality check, so every call notifies, even with the same message.
		String oldStatusMessage = this.statusMessage;
		this.statusMessage = statusMessage;
		executeListeners(new PropertyChangeEvent(this, STATUS_MESSAGE_PROPERTY, oldStatusMessage, statusMessage));
	}

	public void setStatusMessageKey(String key) {
		setStatusMessage(Utils.getMessage(key));
	}

	/**
	 * Sets the current drawing tool stroke and notifies listeners.
	 * @param stroke The new drawing tool stroke.
	 */
	public synchronized void setStroke(Stroke stroke) {
		// Compares by identity. The default stroke is shared with resetTools.
		if(this.stroke != stroke) {
			Stroke oldStroke = this.stroke;
			this.stroke = stroke;
			executeListeners(new PropertyChangeEvent(this, STROKE_PROPERTY, oldStroke, stroke));
		}
	}

	/**
	 * Sets the current task and notifies listeners.
	 * @param task The new task.
	 */
	public synchronized void setTask(DelineationTask task) {
		if(this.task != task) {
			DelineationTask oldTask = this.task;
			this.task = task;
			executeListeners(new PropertyChangeEvent(this, TASK_PROPERTY, oldTask, task));
		}
	}

	public synchronized void setTimeSpent(long timeSpent) {
		this.timeSpent = timeSpent;
	}


	public void setTrainingMode(boolean trainingMode) {
		this.trainingMode = trainingMode;
	}

	/**
	 * Sets the transparency factor and notifies listeners.
	 * @param transparency The new transparency factor.
	 */
	public synchronized void setTransparency(float transparency) {
		// Any float is stored. Only an unchanged value is skipped.
		if(this.transparency != transparency) {
			float oldTransparency = this.transparency;
			this.transparency = transparency;
			executeListeners(new PropertyChangeEvent(this, TRANSPARENCY_PROPERTY, oldTransparency, transparency));
		}
	}

	/**
	 * Sets the zoom factor and notifies listeners.
	 * @param zoom The new zoom factor.
	 */
	public synchronized void setZoom(int zoom) {
		// Stored as given. MIN_ZOOM and MAX_ZOOM are not applied here.
		if(this.zoom != zoom) {
			int oldZoom = this.zoom;
			this.zoom = zoom;
			executeListeners(new PropertyChangeEvent(this, ZOOM_PROPERTY, oldZoom, zoom));
		}
	}

	/**
	 * Toggles the specified color lock.
	 * @param color The color to toggle.
	 */
	public synchronized void toggleColorLock(Color color) {
		// Listeners are notified after either branch.
		if(lockedColors.contains(color)) {
			lockedColors.remove(color);
		} else {
			lockedColors.add(color);
		}
		doLockedColorsChange();
	}

	/**
	 * Notifies even when the color was not locked. lockColor likewise notifies for a color already
	 * locked.
	 */
	public synchronized void unlockColor(Color color) {
		lockedColors.remove(color);
		doLockedColorsChange();
	}

}
