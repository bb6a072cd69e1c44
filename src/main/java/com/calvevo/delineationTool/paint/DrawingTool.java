package com.calvevo.delineationTool.paint;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Set;

/**
 * Drawing tool to paint onto a {@link PaintCanvas}.
 *
 */
public interface DrawingTool {

	/**
	 * The color the tool paints with; the base implementation never returns null.
	 */
	Color getColor();

	/**
	 * Returns the cursor to be used when this tool is activated; or <code>null</code> to reuse the cursor of the
	 * underlying component.
	 *
	 * @return the cursor to be used when this tool is activated; or <code>null</code> to reuse the cursor of the
	 * underlying component.
	 */
	Cursor getCursor();

	/**
	 * Colors handed to LockableColorsComposite together with the paint color when drawing.
	 */
	Set<Color> getLockedColors();

	/**
	 * Returns the used mouse modifiers (specified in {@link java.awt.event.InputEvent#getModifiers()}.
	 *
	 * @return the used mouse modifiers (see {@link java.awt.event.InputEvent#getModifiers()}).
	 */
	int getModifiers();

	/**
	 * Returns the composite to be used when drawing the overlay image of this tool; or <code>null</code> for standard
	 * painting.
	 *
	 * @return the composite to be used when drawing the overlay image of this tool; or <code>null</code> for standard
	 * painting.
	 */
	Composite getOverlayComposite();

	/**
	 * Returns the overlay image showed when tool is selected.
	 *
	 * @param paintCanvas the paint canvas where the overlay image will be painted.
	 * @return the overlay image showed when tool is selected.
	 */
	BufferedImage getOverlayImage(PaintCanvas paintCanvas);

	/**
	 * Returns the overlay image position in the paint canvas; or <code>null</code> to avoid painting the overlay.
	 *
	 * @param paintCanvas the paint canvas where the overlay position will be painted.
	 * @return the overlay image position in the paint canvas; or <code>null</code> to avoid painting the overlay.
	 */
	Point getOverlayPosition(PaintCanvas paintCanvas);

	/**
	 * An implementation may ignore the stroke that was set; LineTool always returns the 1 px
	 * square stroke.
	 */
	Stroke getStroke();

	/**
	 * Resets per-canvas state. The shown implementations set the cursor and forget any previous
	 * points here.
	 */
	void init(PaintCanvas paintCanvas);

	/**
	 * Events come with the canvas they occurred on. The shown tools act only when the modifiers
	 * equal getModifiers().
	 */
	void mouseClicked(PaintCanvas paintCanvas, MouseEvent e);

	void mouseDragged(PaintCanvas paintCanvas, MouseEvent e);

	void mouseEntered(PaintCanvas paintCanvas, MouseEvent e);

	void mouseExited(PaintCanvas paintCanvas, MouseEvent e);

	void mouseMoved(PaintCanvas paintCanvas, MouseEvent e);

	void mousePressed(PaintCanvas paintCanvas, MouseEvent e);

	void mouseReleased(PaintCanvas paintCanvas, MouseEvent e);

	/**
	 * Release any used resources and cached values.  Calling this method has rather no effect, as the drawing tool
	 * may be reused later.
	 */
	void release();

	/**
	 * The base implementation throws NullPointerException for null, as do setLockedColors and
	 * setStroke.
	 */
	void setColor(Color color);

	void setLockedColors(Set<Color> lockedColors);

	void setStroke(Stroke stroke);

}
