package com.calvevo.delineationTool.paint;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Draws straight lines between clicks. A single click ends one segment and starts the next; a
 * double click ends the line.
 */
public class LineTool extends AbstractDrawingTool {

	/**
	 * Shared instance returned by getOverlayPosition, so callers must not modify it.
	 */
	private static final Point POINT_0_0 = new Point();

	private Point last;

	private Point lastPreview;

	private BufferedImage overlayImage;

	private void drawLineFromLast(PaintCanvas paintCanvas, MouseEvent e) {
		if (last != null) {
			drawLineZoomOut(paintCanvas, last.x, last.y, e.getPoint().x, e.getPoint().y);
			// Repaints the whole canvas after each segment.
			paintCanvas.repaint();
		}
	}

	/**
	 * Returns the cached overlay image, recreated whenever its size or type no longer matches the drawing image.
	 *
	 * @param paintCanvas the paint canvas whose drawing image gives the overlay size and type.
	 * @return the cached overlay image instance.
	 */
	private BufferedImage getCachedOverlayImage(PaintCanvas paintCanvas) {
		if (overlayImage == null ||
				paintCanvas.getDrawingImage().getWidth() != overlayImage.getWidth() ||
				paintCanvas.getDrawingImage().getHeight() != overlayImage.getHeight()) {
			// Matches the drawing image's size so that placing it at (0,0) lines it up.
			overlayImage = new BufferedImage(paintCanvas.getDrawingImage().getWidth(), paintCanvas.getDrawingImage().getHeight(), paintCanvas.getDrawingImage().getType());
		}
		return overlayImage;
	}

	/**
	 * This implementation will return always a "cross hair" cursor instead of default.
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public int getModifiers() {
		return MouseEvent.BUTTON1_MASK;
	}

	@Override
	public BufferedImage getOverlayImage(PaintCanvas paintCanvas) {
		// A preview exists only while a line is in progress and the mouse is over the canvas.
		if (last != null) {
			final Point mousePosition = paintCanvas.getMousePosition();
			if (mousePosition != null) {

				final BufferedImage overlayImage = getCachedOverlayImage(paintCanvas);
				final Graphics2D graphics = initGraphics(overlayImage.createGraphics());
				graphics.setBackground(new Color(0, true));  // Transparent
				graphics.clearRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
				drawLineZoomOut(paintCanvas, graphics, last.x, last.y, mousePosition.x, mousePosition.y);
				return overlayImage;
			}
		}

		return null;
	}

	/**
	 * This implementation will return the constant value <code>new Point()</code> ({@link #POINT_0_0}).
	 *
	 * @param paintCanvas the paint canvas where the overlay position will be painted.
	 * @return {@inheritDoc}
	 */
	@Override
	public Point getOverlayPosition(PaintCanvas paintCanvas) {
		return POINT_0_0;
	}

	/**
	 * This implementation will ignore the current stroke of the tool and use always <code>new BasicStroke(1,
	 * BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL)</code> instead.
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public Stroke getStroke() {
		// The stroke passed to setStroke is never used for drawing.
		return BrushType.SQUARE_1_X_1.getStroke();
	}

	@Override
	public void init(PaintCanvas paintCanvas) {
		super.init(paintCanvas);
		last = null;
		lastPreview = null;
	}

	private void invokeRepaintOverlay(PaintCanvas paintCanvas) {

		// Paint current overlay.
		final Point mousePosition = paintCanvas.getMousePosition();
		// Repaints the union of the previous and current preview boxes so the old line is cleared.
		// With last (10,10), previous (50,20) and current (30,60), the union is x10 y10 w40 h50.
		if (last != null && (lastPreview != null || mousePosition != null)) {  // There is something to be repainted...
			// Calculate changed area:
			Rectangle lastRect = null;
			if (lastPreview != null) {
				lastRect = new Rectangle(
						Math.min(last.x, lastPreview.x),
						Math.min(last.y, lastPreview.y),
						Math.abs(last.x - lastPreview.x),
						Math.abs(last.y - lastPreview.y));
			}
			Rectangle currentRect = null;
			if (mousePosition != null) {
				currentRect = new Rectangle(
						Math.min(last.x, mousePosition.x),
						Math.min(last.y, mousePosition.y),
						Math.abs(last.x - mousePosition.x),
						Math.abs(last.y - mousePosition.y));
			}

			// Calculate repaint rect:
			Rectangle repaintRect = new Rectangle();  // Safe default
			if (lastRect != null && currentRect != null) {
				Rectangle.union(lastRect, currentRect, repaintRect);
			}
			else if (lastRect == null && currentRect != null) {
				repaintRect = currentRect;
			}
			else if (lastRect != null && currentRect == null) {
				repaintRect = lastRect;
			}
			else {
				// Cannot be reached, because the guard ensures at least one of the two boxes
				// exists.
				throw new NullPointerException("Internal error: repaintRect");  // By design. it must not occur.
			}

			// Repaint the rect...
			repaintZoomed(paintCanvas, repaintRect.x, repaintRect.y, repaintRect.width, repaintRect.height);
		}
		// Stored even when null, so the next repaint has no old box to clear.
		lastPreview = mousePosition;
	}

	@Override
	public void mouseClicked(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseClicked(paintCanvas, e);

		if (e.getModifiers() == getModifiers()) {
			drawLineFromLast(paintCanvas, e);
			// A double click first draws to the same point and then clears last, which ends the
			// line.
			if (e.getClickCount() == 1) {
				last = e.getPoint();
			}
			else {
				last = null;
			}
		}
	}

	@Override
	public void mouseExited(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseExited(paintCanvas, e);
		paintCanvas.repaint();
	}

	@Override
	public void mouseMoved(PaintCanvas paintCanvas, MouseEvent e) {
		super.mouseMoved(paintCanvas, e);
		invokeRepaintOverlay(paintCanvas);
	}

}
