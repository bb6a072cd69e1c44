/*
 * Provides the shared base for mouse-driven paint tools. It keeps the tool's color, stroke and
 * locked colors, and initGraphics applies them to a Graphics2D, together with a
 * LockableColorsComposite built from the same values, before any line is drawn. The drawLine
 * helpers turn view coordinates into drawing-image coordinates with zoomOut, and they skip drawing
 * while the drawing image is locked. A matching press and release pair adds hold time and click
 * counts to the ApplicationContext metrics. The stroke starts as null, so setStroke must be called
 * before anything that reads the stroke width.
 */
package com.calvevo.delineationTool.paint;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.Metric;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractDrawingTool implements DrawingTool {

	/** Default overlay composite transparency level. */
	public final static float DEFAULT_OVERLAY_TRANSPARENCY = 0.75f;

	/**
	 * Owned copy that setLockedColors refills; the getter hands out a read-only view of it.
	 */
	private final HashSet<Color> lockedColors = new HashSet<>();

	private Color color = Color.WHITE; // Safe default.

	/**
	 * BrushType.getStrokeWidth throws on null, so getOverlayPosition and repaintZoomed fail until
	 * setStroke has been called.
	 */
	private Stroke stroke = null;  // Safe default.

	/**
	 * Zero means no matching press is waiting for its release.
	 */
	private long lastMouseDownMillis = 0;

	/**
	 * A new composite is built on each call, so it uses the color and locked colors current at
	 * draw time.
	 */
	protected LockableColorsComposite createLockableColorsComposite() {
		return new LockableColorsComposite(getColor(), getLockedColors());
	}

	protected void drawLine(Graphics2D g, int x1, int y1, int x2, int y2) {
		initGraphics(g);
		g.drawLine(x1, y1, x2, y2);
	}

	protected void drawLine(PaintCanvas paintCanvas, int x1, int y1, int x2, int y2) {
		// A locked drawing image makes this a silent no-op.
		if (paintCanvas.isDrawingImageLocked()) {
			return;
		}
		drawLine(paintCanvas.getDrawingImage().createGraphics(), x1, y1, x2, y2);
	}

	protected void drawLineZoomOut(PaintCanvas paintCanvas, Graphics2D graphics, int x1, int y1, int x2, int y2) {
		// Takes view (zoomed) coordinates and converts each one with zoomOut before drawing.
		drawLine(graphics, paintCanvas.zoomOut(x1), paintCanvas.zoomOut(y1), paintCanvas.zoomOut(x2), paintCanvas.zoomOut(y2));
	}

	protected void drawLineZoomOut(PaintCanvas paintCanvas, int x1, int y1, int x2, int y2) {
		drawLine(paintCanvas, paintCanvas.zoomOut(x1), paintCanvas.zoomOut(y1), paintCanvas.zoomOut(x2), paintCanvas.zoomOut(y2));
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public Set<Color> getLockedColors() {
		return Collections.unmodifiableSet(lockedColors);
	}

	@Override
	public Composite getOverlayComposite() {
		return null;
	}

	@Override
	public BufferedImage getOverlayImage(PaintCanvas paintCanvas) {
		return null;
	}

	@Override
	public Point getOverlayPosition(PaintCanvas paintCanvas) {
		// A null mouse position gives a null result, which by the interface contract means no
		// overlay is painted.
		final Point mousePosition = paintCanvas.getMousePosition();
		if (mousePosition != null) {
			// Offsets the point by half the stroke width so a stroke-sized overlay is centered on
			// the pointer; the int cast applies before the division, so a width of 4.5 becomes 4,
			// then 2.
			return new Point(
				paintCanvas.zoomOut(mousePosition.x) - (int) BrushType.getStrokeWidth(getStroke()) / 2,
				paintCanvas.zoomOut(mousePosition.y) - (int) BrushType.getStrokeWidth(getStroke()) / 2);
		}

		return null;
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	@Override
	public void init(PaintCanvas paintCanvas) {
		// A null cursor keeps the component's current cursor.
		if (getCursor() != null) {
			paintCanvas.setCursor(getCursor());
		}
	}

	protected Graphics2D initGraphics(Graphics2D graphics) {
		if (graphics == null) {
			throw new NullPointerException("graphics is null.");
		}

		// Follow color and stroke:
		graphics.setComposite(createLockableColorsComposite());
		graphics.setColor(getColor());
		graphics.setStroke(getStroke());

		// With antialiasing off, drawn pixels keep the exact tool color and have no blended edges.
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Round-capped strokes also get pure stroke control, so their shape is drawn without
		// normalization.
		if (graphics.getStroke() instanceof BasicStroke && ((BasicStroke) graphics.getStroke()).getEndCap() == BasicStroke.CAP_ROUND) {
			graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		}

		return graphics;
	}

	@Override
	public void mouseClicked(PaintCanvas paintCanvas, MouseEvent e) {
	}

	@Override
	public void mouseDragged(PaintCanvas paintCanvas, MouseEvent e) {
	}

	@Override
	public void mouseEntered(PaintCanvas paintCanvas, MouseEvent e) {
	}

	@Override
	public void mouseExited(PaintCanvas paintCanvas, MouseEvent e) {
	}

	@Override
	public void mouseMoved(PaintCanvas paintCanvas, MouseEvent e) {
	}

	@Override
	public void mousePressed(PaintCanvas paintCanvas, MouseEvent e) {
		// The modifiers must equal exactly; for example BUTTON1_MASK|SHIFT_MASK does not match
		// BUTTON1_MASK, so no press time is recorded.
		if (e.getModifiers() == getModifiers()) {
			lastMouseDownMillis = new Date().getTime();
		}
	}

	@Override
	public void mouseReleased(PaintCanvas paintCanvas, MouseEvent e) {
		if (e.getModifiers() == getModifiers()) {
			// The hold time counts only when the press matched too.
			if (lastMouseDownMillis != 0) {
				// Hold time is the release time minus the recorded press time, in milliseconds.
				ApplicationContext.get().incrementMetric(Metric.LABELING_MOUSE_HOLD_MILLIS, new Date().getTime() - lastMouseDownMillis);
			}
			ApplicationContext.get().incrementMetric(Metric.LABELING_CLICK_COUNT);
		}
		// A press time serves only the release that follows it.
		lastMouseDownMillis = 0;
	}

	@Override
	public void release() {
	}

	/**
	 * Snaps x and y down to the zoom grid, pads by the stroke width on each side and adds one zoom
	 * cell; with zoom 4, stroke 8, x 10 and width 5, the new x is 8-32=-24 and the new width is
	 * 4+64+4=72.
	 */
	protected void repaintZoomed(PaintCanvas paintCanvas, int x, int y, int width, int height) {
		paintCanvas.repaint(
				/* x */(x / paintCanvas.getZoom()) * paintCanvas.getZoom() - (int) BrushType.getStrokeWidth(stroke) * paintCanvas.getZoom(),
				/* y */ (y / paintCanvas.getZoom()) * paintCanvas.getZoom() - (int) BrushType.getStrokeWidth(stroke) * paintCanvas.getZoom(),
				/* width */ (width / paintCanvas.getZoom()) * paintCanvas.getZoom() + (int) BrushType.getStrokeWidth(stroke) * paintCanvas.getZoom() * 2 + paintCanvas.getZoom(),
				/* height */ (height / paintCanvas.getZoom()) * paintCanvas.getZoom() + (int) BrushType.getStrokeWidth(stroke) * paintCanvas.getZoom() * 2 + paintCanvas.getZoom());
	}

	@Override
	public void setColor(Color color) {
		// Null is rejected, so getColor never returns null.
		if (color == null) {
			throw new NullPointerException("Color is null.");
		}
		this.color = color;
	}

	@Override
	public void setLockedColors(Set<Color> lockedColors) {
		if (lockedColors == null) {
			throw new NullPointerException("lockedColors is null.");
		}
		this.lockedColors.clear();
		this.lockedColors.addAll(lockedColors);
	}

	@Override
	public void setStroke(Stroke stroke) {
		if (stroke == null) {
			throw new NullPointerException("stroke is null.");
		}
		this.stroke = stroke;
	}

}
