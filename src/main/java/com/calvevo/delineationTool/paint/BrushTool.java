/*
 * Draws freehand with the left button: each click or drag draws a segment from the previous
 * view-space point to the current one into the drawing image. The overlay is a single stroke-sized
 * dab that is redrawn at the pointer, and the area of the previous dab is repainted to clear it. A
 * plain mouse move clears the previous point so separate strokes are not joined, and init resets
 * both stored points.
 */
package com.calvevo.delineationTool.paint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class BrushTool extends AbstractDrawingTool {

	/**
	 * Previous point in view coordinates; null makes the next matching event start a new stroke.
	 */
	private Point last;

	/**
	 * Pointer position at the previous overlay repaint, kept so that area can be cleared.
	 */
	private Point lastPreview;

	private BufferedImage overlayImage;

	private void doMouseClicked(PaintCanvas paintCanvas, MouseEvent e) {
		if (e.getModifiers() == getModifiers()) {
			// A first point is paired with itself, so a single click draws a zero-length line,
			// which is one dab.
			if (last == null) {
				last = e.getPoint();
			}
			drawLineFromLast(paintCanvas, e);
			last = e.getPoint();
		}
	}

	private void drawLineFromLast(PaintCanvas paintCanvas, MouseEvent e) {
		if (last != null) {
			drawLineZoomOut(paintCanvas, last.x, last.y, e.getPoint().x, e.getPoint().y);
			// Repaints only the segment's bounding box, which repaintZoomed widens by the stroke
			// width.
			repaintZoomed(paintCanvas,
						  Math.min(last.x, e.getPoint().x),
						  Math.min(last.y, e.getPoint().y),
						  Math.abs(last.x - e.getPoint().x),
						  Math.abs(last.y - e.getPoint().y)
			);
		}
	}

	/**
	 * Returns the cached overlay image instance (even when there is no current overlay image) with the desired size.
	 * If the current overlay image size is already correct then the current image will be returned; otherwise, a new
	 * image instance will be created, cached and returned.
	 *
	 * @return the cached overlay image instance.
	 */
	private BufferedImage getCachedOverlayImage() {
		// The width is truncated, so a 4.5 stroke gives a 4×4 image.
		final int strokeWidth = (int) BrushType.getStrokeWidth(getStroke());
		// The image is reused while the stroke width stays the same and rebuilt when it changes.
		if (overlayImage == null ||
				overlayImage.getHeight() != strokeWidth || overlayImage.getWidth() != strokeWidth) {
			overlayImage = new BufferedImage(strokeWidth, strokeWidth, BufferedImage.TYPE_INT_ARGB);
		}
		return overlayImage;
	}

	@Override
	public Cursor getCursor() {
		return super.getCursor();
	}

	@Override
	public int getModifiers() {
		return MouseEvent.BUTTON1_MASK;
	}

	@Override
	public BufferedImage getOverlayImage(PaintCanvas paintCanvas) {
		final BufferedImage overlayImage = getCachedOverlayImage();
		Graphics2D graphics = initGraphics(overlayImage.createGraphics());
		graphics.setBackground(new Color(0, true));  // Transparent
		graphics.clearRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
		// Replaces the composite set by initGraphics with Src, so the dab's pixels are written as
		// drawn onto the cleared image.
		graphics.setComposite(AlphaComposite.Src);
		final int halfStrokeWidth = (int) BrushType.getStrokeWidth(getStroke()) / 2;
		// A zero-length line at the center renders the stroke's cap as one dab; for width 8 that
		// is the point (4,4).
		graphics.drawLine(halfStrokeWidth, halfStrokeWidth, halfStrokeWidth, halfStrokeWidth);
		return overlayImage;
	}

	@Override
	public void init(PaintCanvas paintCanvas) {
		super.init(paintCanvas);
		last = null;
		lastPreview = null;
		// The overlay is refreshed only when the pointer is over the canvas.
		if (paintCanvas.getMousePosition() != null) {
			invokeRepaintOverlay(paintCanvas);
		}
	}

	private void invokeRepaintOverlay(PaintCanvas paintCanvas) {
		if (!paintCanvas.isShowToolOverlay()) {
			return;
		}
		if (lastPreview != null) {
			// Clear old overlay:
			repaintZoomed(paintCanvas, lastPreview.x, lastPreview.y, 0, 0);
		}
		final Point mousePosition = paintCanvas.getMousePosition();
		if (mousePosition != null) {
			repaintZoomed(paintCanvas, mousePosition.x, mousePosition.y, 0, 0);
		}
		// Null is stored too when the pointer is gone, so no stale area is cleared later.
		lastPreview = mousePosition;
	}

	@Override
	public void mouseClicked(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseClicked(paintCanvas, e);

		doMouseClicked(paintCanvas, e);
	}

	@Override
	public void mouseDragged(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseDragged(paintCanvas, e);

		// The check means drags with any other button or modifier combination neither draw nor
		// move the overlay.
		if (e.getModifiers() == getModifiers()) {
			doMouseClicked(paintCanvas, e);
			invokeRepaintOverlay(paintCanvas);
		}
	}

	@Override
	public void mouseExited(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseExited(paintCanvas, e);
		// A full repaint removes the overlay dab once the pointer leaves.
		paintCanvas.repaint();
	}

	@Override
	public void mouseMoved(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseMoved(paintCanvas, e);
		invokeRepaintOverlay(paintCanvas);
		last = null;  // Break line when the mouse moves without dragging.
	}
}
