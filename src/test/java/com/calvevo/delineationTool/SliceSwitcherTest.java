/*
 * Unit tests of SliceSwitcher without the applet. Each test builds a task of 4x4 slices, puts it
 * in the shared application context and shows its current slice on the canvas, then switches. They
 * check that nothing switches without neighbours, and that showing a neighbour locks the drawing
 * and hides the truth result until the current slice is shown again.
 */
package com.calvevo.delineationTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.DelineationTask.Slice;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContext.State;
import com.calvevo.delineationTool.paint.PaintCanvas;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

public class SliceSwitcherTest {

	private final PaintCanvas canvas = new PaintCanvas();

	private final JLabel location = new JLabel();

	private final SliceSwitcher switcher = new SliceSwitcher(canvas, location);

	private static Slice slice() {
		return new Slice(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
	}

	/**
	 * Each slice() call makes new images, so assertSame can tell the current, previous and next
	 * slices apart.
	 */
	private DelineationTask task(boolean neighbours) {
		DelineationTask task = new DelineationTask();
		task.setSlice(slice());
		if (neighbours) {
			task.setPreviousSlice(slice());
			task.setNextSlice(slice());
		}
		// The context is process-wide, so this task replaces whatever task an earlier test set.
		ApplicationContext.get().setTask(task);
		location.setPreferredSize(new Dimension(10, 10));
		canvas.setImage(task.getSlice().getImage());
		return task;
	}

	@Test
	public void withoutNeighboursNothingSwitches() {
		DelineationTask task = task(false);
		assertFalse(switcher.getShowNextSliceAction().isEnabled());
		switcher.showNextSlice();
		switcher.showPreviousSlice();
		assertEquals(SliceSwitcher.Slice.CURRENT, switcher.getShowingSlice());
		assertSame(task.getSlice().getImage(), canvas.getImage());
	}

	@Test
	public void aNeighbourIsLeftOnlyBackToTheCurrentSlice() {
		DelineationTask task = task(true);
		ApplicationContext.get().setState(State.TRUTH_RESULT_REVIEW);
		canvas.setShowTruthResult(true);
		switcher.showNextSlice();
		assertSame(task.getNextSlice().getImage(), canvas.getImage());
		assertTrue(canvas.isDrawingImageLocked());
		assertFalse(canvas.isShowTruthResult());
		// From the next slice, showPreviousSlice leaves it shown rather than stepping back to the
		// current slice.
		switcher.showPreviousSlice();
		assertEquals(SliceSwitcher.Slice.NEXT, switcher.getShowingSlice());
		assertSame(task.getNextSlice().getImage(), canvas.getImage());
		// Only showSlice returns to the current slice, restoring the drawing and the truth-result
		// view the neighbour had hidden.
		switcher.showSlice();
		assertSame(task.getSlice().getImage(), canvas.getImage());
		assertFalse(canvas.isDrawingImageLocked());
		assertTrue(canvas.isShowDrawingImage());
		assertTrue(canvas.isShowTruthResult());
	}
}
