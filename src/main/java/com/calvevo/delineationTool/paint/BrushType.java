/*
 * Lists the selectable brushes, each holding one stroke. The static helpers read a width or a
 * description from any stroke, but only BasicStroke and SimpleSquareStroke are supported.
 * createIcon renders a single centered dab of the brush as a preview.
 */
package com.calvevo.delineationTool.paint;

import com.calvevo.delineationTool.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Represents all supported brush types.
 */
public enum BrushType {
	/**
	 * The 1×1 brush uses a square-capped BasicStroke instead of SimpleSquareStroke.
	 */
	SQUARE_1_X_1    (new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL)),
	SQUARE_2_X_2    (new SimpleSquareStroke(2)),
	SQUARE_4_X_4    (new SimpleSquareStroke(4)),
	SQUARE_8_X_8    (new SimpleSquareStroke(8)),
	SQUARE_16_X_16  (new SimpleSquareStroke(16)),
	SQUARE_32_X_32  (new SimpleSquareStroke(32)),
	/**
	 * The width is 4.5, which getStrokeWidth callers truncate to 4 when they cast it to int.
	 */
	ROUND_4_X_4     (new BasicStroke(4.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)),
	ROUND_8_X_8     (new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)),
	ROUND_16_X_16   (new BasicStroke(16, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)),
	ROUND_32_X_32   (new BasicStroke(32, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

	/**
	 * Linear scan that returns the first brush whose stroke equals the argument, or null when none
	 * does.
	 */
	public static BrushType fromStroke(Stroke stroke) {
		for (BrushType brushStroke : BrushType.values()) {
			if (brushStroke.getStroke().equals(stroke)) {
				return brushStroke;
			}
		}
		return null;
	}

	public static String getStrokeDescription(Stroke stroke) {
		// The format receives the shape word and the truncated width; ROUND_4_X_4, for example,
		// gives the round word and 4.
		return String.format(Utils.getMessage("brushStrokeDescriptionFormat"),
							 (stroke instanceof BasicStroke && ((BasicStroke) stroke).getEndCap() == BasicStroke.CAP_ROUND ? Utils.getMessage("round") : Utils.getMessage("square")),
							 (int) getStrokeWidth(stroke));
	}

	public static float getStrokeWidth(Stroke stroke) {
		if (stroke == null) {
			throw new NullPointerException("stroke is null");
		}
		// Any other stroke type throws IllegalArgumentException.
		if (stroke instanceof BasicStroke) {
			return ((BasicStroke) stroke).getLineWidth();
		}
		else if (stroke instanceof SimpleSquareStroke) {
			return ((SimpleSquareStroke) stroke).getLineWidth();
		}
		else {
			throw new IllegalArgumentException("Unknown stroke type: " + stroke);
		}
	}

	private final Stroke stroke;

	BrushType(Stroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * Returns an icon which represents this brush type.
	 *
	 * @param width the icon width and height in pixels.
	 * @param color the icon color.
	 * @return the icon which represents this brush type.
	 */
	public ImageIcon createIcon(int width, Color color) {
		final BufferedImage colorImage = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = colorImage.createGraphics();
		graphics.setColor(color);
		// A stroke wider than the icon is replaced by the 8-wide stroke of the same shape; for
		// example, a 32 brush in a 16 icon is drawn 8 wide.
		if (getStrokeWidth(stroke) > width) {
			graphics.setStroke((stroke instanceof BasicStroke && ((BasicStroke) stroke).getEndCap() == BasicStroke.CAP_ROUND ? ROUND_8_X_8 : SQUARE_8_X_8).getStroke());
		}
		else {
			graphics.setStroke(stroke);
		}
		graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		// A zero-length line at the center draws one dab in the brush's cap shape.
		graphics.drawLine(width / 2, width / 2, width / 2, width / 2);
		return new ImageIcon(colorImage);
	}

	public Stroke getStroke() {
		return stroke;
	}

}
