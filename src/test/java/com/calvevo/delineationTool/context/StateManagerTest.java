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
}
