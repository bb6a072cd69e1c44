/*
 * Switches the progress bar and paint canvas between UI modes, and undoes each mode's changes on
 * the next switch. setState first writes back the flags saved at the previous switch, then
 * snapshots them, and only then applies the overrides for the new mode, so the snapshot holds the
 * settings as they stood before any override. Its State enum is separate from
 * ApplicationContext.State.
 */
package com.calvevo.delineationTool.context;

import com.calvevo.delineationTool.paint.PaintCanvas;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JProgressBar;

public class StateManager {
	
	public enum State {PAINTING, BACKGROUND_TASK, SLICE_REVIEW, TRUTH_RESULT_REVIEW};
	
	private static final String PAINT_CANVAS_DRAWING_IMAGE_LOCKED = "paintCanvas.drawingImageLocked";
	private static final String PAINT_CANVAS_SHOW_TOOL_OVERLAY = "paintCanvas.showToolOverlay";
	private static final String PAINT_CANVAS_SHOW_DRAWING_IMAGE = "paintCanvas.showDrawingImage";
	private static final String PAINT_CANVAS_SHOW_TRUTH_RESULT = "paintCanvas.showTruthResult";
	private static final String PAINT_CANVAS_ENABLED = "paintCanvas.enabled";
	private static final String BACKGROUND_TASK_PROGRESS_BAR_VISIBLE = "backgroundTaskProgressBar.visible";
	
	private State state;
	/**
	 * Flag values saved by the previous setState call, keyed by the constants above; the map stays
	 * empty until the first call, so the first restore changes nothing.
	 */
	private Map<String, Object> lastState = new HashMap<String, Object>();
	
	private final JProgressBar backgroundTaskProgressBar;
	private final PaintCanvas paintCanvas;
	
	public StateManager(JProgressBar progressBar, PaintCanvas paintCanvas) {
		this.backgroundTaskProgressBar = progressBar;
		this.paintCanvas = paintCanvas;
	}
	
	public State getState() {
		return state;
	}
	
	/**
	 * Writes back only the keys that were saved; the casts unbox the stored Boolean values.
	 */
	private void restoreLastState() {
		if(lastState.containsKey(BACKGROUND_TASK_PROGRESS_BAR_VISIBLE)) {
			backgroundTaskProgressBar.setVisible((boolean)lastState.get(BACKGROUND_TASK_PROGRESS_BAR_VISIBLE));
		}
		
		if(lastState.containsKey(PAINT_CANVAS_ENABLED)) {
			paintCanvas.setEnabled((boolean)lastState.get(PAINT_CANVAS_ENABLED));
		}
		
		if(lastState.containsKey(PAINT_CANVAS_SHOW_TRUTH_RESULT)) {
			paintCanvas.setShowTruthResult((Boolean)lastState.get(PAINT_CANVAS_SHOW_TRUTH_RESULT));
		}
		
		if(lastState.containsKey(PAINT_CANVAS_SHOW_DRAWING_IMAGE)) {
			paintCanvas.setShowDrawingImage((boolean)lastState.get(PAINT_CANVAS_SHOW_DRAWING_IMAGE));
		}
		
		if(lastState.containsKey(PAINT_CANVAS_SHOW_TOOL_OVERLAY)) {
			paintCanvas.setShowToolOverlay((boolean)lastState.get(PAINT_CANVAS_SHOW_TOOL_OVERLAY));
		}
		
		if(lastState.containsKey(PAINT_CANVAS_DRAWING_IMAGE_LOCKED)) {
			paintCanvas.setDrawingImageLocked((boolean)lastState.get(PAINT_CANVAS_DRAWING_IMAGE_LOCKED));
		}
	}
	
	private void saveLastState() {
		lastState.put(BACKGROUND_TASK_PROGRESS_BAR_VISIBLE, backgroundTaskProgressBar.isVisible());
		
		lastState.put(PAINT_CANVAS_ENABLED, paintCanvas.isEnabled());
		lastState.put(PAINT_CANVAS_SHOW_TRUTH_RESULT, paintCanvas.isShowTruthResult());
		lastState.put(PAINT_CANVAS_SHOW_DRAWING_IMAGE, paintCanvas.isShowDrawingImage());
		lastState.put(PAINT_CANVAS_SHOW_TOOL_OVERLAY, paintCanvas.isShowToolOverlay());
		lastState.put(PAINT_CANVAS_DRAWING_IMAGE_LOCKED, paintCanvas.isDrawingImageLocked());
	}
	
	/**
	 * Example: going from PAINTING to SLICE_REVIEW saves the canvas flags, then hides the truth
	 * result, drawing image and tool overlay. A later setState(PAINTING) restores those saved
	 * flags and, having no case of its own, leaves them as restored.
	 */
	public void setState(State newState) {
		// Restore must come before save, because saving first would record the previous mode's
		// overrides and make them permanent.
		restoreLastState();
		saveLastState();
		this.state = newState;
		// A null newState is stored in the field before this switch throws NullPointerException,
		// after the restore and save have already run.
		switch(newState) {
		case BACKGROUND_TASK : 
			backgroundTaskProgressBar.setVisible(true);
			paintCanvas.setEnabled(false);
			break;
		case SLICE_REVIEW:
			paintCanvas.setShowTruthResult(false);
			paintCanvas.setShowDrawingImage(false);
			paintCanvas.setShowToolOverlay(false);
			paintCanvas.setDrawingImageLocked(true);
			paintCanvas.setEnabled(false);
			break;
		case TRUTH_RESULT_REVIEW:
			paintCanvas.setEnabled(false);
			paintCanvas.setShowTruthResult(true);
			break;
		default:
			break;
		}
	}
}
