package com.calvevo.delineationTool;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.paint.PaintCanvas;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;

/**
 * Utility class which helps in the process of switching slices.
 */
public class SliceSwitcher {

	/**
	 * Which slice the canvas shows. Only CURRENT allows drawing; NEXT and PREVIOUS are view-only.
	 */
	public static enum Slice {
		CURRENT, NEXT, PREVIOUS
	}

	/**
	 * isEnabled is computed from the current task on every call instead of being stored, so it
	 * follows task changes without setEnabled. This override fires no enabled-change event.
	 */
	private final Action showPreviousSliceAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			showPreviousSlice();
		}

		@Override
		public boolean isEnabled() {
			return isPreviousSliceExists();
		}
	};

	private final Action showNextSliceAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			showNextSlice();
		}

		@Override
		public boolean isEnabled() {
			return isNextSliceExists();
		}
	};

	private final Action showSliceAction = new AbstractAction() {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			showSlice();
		}

		@Override
		public boolean isEnabled() {
			return isSliceExists();
		}
	};

	private final JLabel locationLabel;

	private final PaintCanvas paintCanvas;

	/**
	 * Starts at CURRENT. A neighbor can only be reached from CURRENT, and showSlice is the only
	 * way back, so it never switches directly from NEXT to PREVIOUS.
	 */
	private Slice showingSlice = Slice.CURRENT;

	public Slice getShowingSlice() {
		return showingSlice;
	}

	public void setShowingSlice(Slice showingSlice) {
		this.showingSlice = showingSlice;
	}

	/**
	 * Constructs the slice switcher.
	 *
	 * @param paintCanvas where to apply switched slices.
	 * @param locationLabel where to apply images of location of switched slices.
	 */
	public SliceSwitcher(PaintCanvas paintCanvas, JLabel locationLabel) {
		this.locationLabel = locationLabel;
		this.paintCanvas = paintCanvas;
	}

	public Action getShowNextSliceAction() {
		return showNextSliceAction;
	}

	public Action getShowPreviousSliceAction() {
		return showPreviousSliceAction;
	}

	public Action getShowSliceAction() {
		return showSliceAction;
	}

	/**
	 * Hides and locks the drawing so a neighbor slice is view-only. restoreDrawing reverses each
	 * of these settings.
	 */
	private void hideDrawing() {
		paintCanvas.setShowToolOverlay(false);
		paintCanvas.setShowDrawingImage(false);
		paintCanvas.setDrawingImageLocked(true);
		paintCanvas.setShowTruthResult(false);
	}

	/**
	 * @return {@code true} if next slice exists.
	 */
	public boolean isNextSliceExists() {
		return ApplicationContext.get().getTask() != null && ApplicationContext.get().getTask().getNextSlice() != null;
	}

	/**
	 * @return {@code true} if previous slice exists.
	 */
	public boolean isPreviousSliceExists() {
		final DelineationTask task = ApplicationContext.get().getTask();
		return task != null && task.getPreviousSlice() != null;
	}

	/**
	 * @return {@code true} if the current slice of the task exists.
	 */
	public boolean isSliceExists() {
		return ApplicationContext.get().getTask() != null && ApplicationContext.get().getTask().getSlice() != null;
	}

	/**
	 * The truth result reappears only in the review phase. Outside that phase it stays hidden
	 * after a return from a neighbor.
	 */
	private void restoreDrawing() {
		paintCanvas.setShowToolOverlay(true);
		paintCanvas.setShowDrawingImage(true);
		paintCanvas.setDrawingImageLocked(false);
		if (ApplicationContext.get().isReviewPhase()) {
			paintCanvas.setShowTruthResult(true);
		}
	}

	private void setLocationImage(BufferedImage locationImage) {
		Utils.setIconFitIn(locationLabel, locationImage);
	}

	/**
	 * Shows next slice if it exists and the current slice is showing.
	 */
	public void showNextSlice() {
		// Does nothing unless CURRENT is showing. From a neighbor view, showSlice must run first.
		if (showingSlice == Slice.CURRENT && isNextSliceExists()) {
			// The drawing is hidden and locked before the canvas image is replaced with the
			// neighbor's image.
			hideDrawing();
			final DelineationTask.Slice slice = ApplicationContext.get().getTask().getNextSlice();
			paintCanvas.setImage(slice.getImage());
			setLocationImage(slice.getLocationImage());
			showingSlice = Slice.NEXT;
		}
	}

	/**
	 * Shows previous slice if it exists and the current slice is showing.
	 */
	public void showPreviousSlice() {
		// Same guard as showNextSlice: the switch only happens from CURRENT.
		if (showingSlice == Slice.CURRENT && isPreviousSliceExists()) {
			hideDrawing();
			final DelineationTask.Slice slice = ApplicationContext.get().getTask().getPreviousSlice();
			paintCanvas.setImage(slice.getImage());
			setLocationImage(slice.getLocationImage());
			showingSlice = Slice.PREVIOUS;
		}
	}

	/**
	 * If another slice is showing and the current slice exists, shows the current slice again and
	 * restores the drawing.
	 */
	public void showSlice() {
		// Does nothing when CURRENT is already showing or the task has no slice.
		if (showingSlice != Slice.CURRENT && isSliceExists()) {
			final DelineationTask.Slice slice = ApplicationContext.get().getTask().getSlice();
			paintCanvas.setImage(slice.getImage());
			// Runs after the current image is back on the canvas, which reverses the order used
			// when leaving it.
			restoreDrawing();
			setLocationImage(slice.getLocationImage());
			showingSlice = Slice.CURRENT;
		}
	}
}
