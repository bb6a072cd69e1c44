/*
 * Checks how StateManager drives the canvas and progress bar it is given. Truth-result review
 * shows the truth result and disables the canvas. A background task shows the progress bar and
 * disables the canvas. Switching back to painting undoes both.
 */
package com.calvevo.delineationTool.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.paint.PaintCanvas;

import javax.swing.JProgressBar;

import org.junit.Test;

public class StateManagerTest {

	@Test
	public void truthResultReviewShowsTheTruthResultUntilTheNextState() {
		PaintCanvas canvas = new PaintCanvas();
		StateManager stateManager = new StateManager(new JProgressBar(), canvas);
		stateManager.setState(StateManager.State.TRUTH_RESULT_REVIEW);
		assertTrue(canvas.isShowTruthResult());
		assertFalse(canvas.isEnabled());
		stateManager.setState(StateManager.State.PAINTING);
		assertFalse(canvas.isShowTruthResult());
		assertTrue(canvas.isEnabled());
	}

	@Test
	public void aBackgroundTaskDisablesTheCanvasUntilTheNextState() {
		JProgressBar progressBar = new JProgressBar();
		// The bar starts hidden, so becoming visible can only come from the background task state.
		progressBar.setVisible(false);
		PaintCanvas canvas = new PaintCanvas();
		StateManager stateManager = new StateManager(progressBar, canvas);
		stateManager.setState(StateManager.State.BACKGROUND_TASK);
		assertTrue(progressBar.isVisible());
		assertFalse(canvas.isEnabled());
		stateManager.setState(StateManager.State.PAINTING);
		assertFalse(progressBar.isVisible());
		assertTrue(canvas.isEnabled());
	}
}
