/*
 * Tests BrushType's stroke widths, its lookup by stroke and its labels, then the outlines drawn by
 * SimpleSquareStroke. ROUND_4_X_4 measures 4.5 wide, and a stroke that is not a brush stroke has
 * no width. The square stroke is checked on horizontal, diagonal, zero-length and bent paths, and
 * it rejects a rectangle.
 */
package com.calvevo.delineationTool.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import org.junit.Test;

public class BrushTypeTest {

	@Test
	public void strokeWidthsAndLookupByStroke() {
		assertEquals(8f, BrushType.getStrokeWidth(BrushType.SQUARE_8_X_8.getStroke()), 0);
		assertEquals(4.5f, BrushType.getStrokeWidth(BrushType.ROUND_4_X_4.getStroke()), 0);
		assertEquals(1f, BrushType.getStrokeWidth(BrushType.SQUARE_1_X_1.getStroke()), 0);
		// A new BasicStroke with the same width, cap and join finds ROUND_16_X_16, so the lookup
		// matches by value, not by instance.
		assertSame(BrushType.ROUND_16_X_16, BrushType.fromStroke(new BasicStroke(16, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)));
		assertSame(BrushType.SQUARE_32_X_32, BrushType.fromStroke(BrushType.SQUARE_32_X_32.getStroke()));
		assertEquals("Round brush, 4 px", BrushType.getStrokeDescription(BrushType.ROUND_4_X_4.getStroke()));
		assertEquals("Square brush, 16 px", BrushType.getStrokeDescription(BrushType.SQUARE_16_X_16.getStroke()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anOtherStrokeHasNoWidth() {
		// A lambda Stroke matches no brush, so getStrokeWidth throws.
		BrushType.getStrokeWidth(shape -> shape);
	}

	@Test
	public void squareStrokeOutlinesSegmentsInEveryDirection() {
		SimpleSquareStroke stroke = new SimpleSquareStroke(4);
		// A segment from x 10 to 20 with size 4 gets bounds 8..22 by 8..12, which is half the size
		// (2) added on every side.
		assertEquals(new Rectangle(8, 8, 14, 4), stroke.createStrokedShape(new Line2D.Float(10, 10, 20, 10)).getBounds());
		// A zero-length segment still yields a 4 × 4 square.
		assertEquals(new Rectangle(8, 8, 4, 4), stroke.createStrokedShape(new Line2D.Float(10, 10, 10, 10)).getBounds());
		Shape falling = stroke.createStrokedShape(new Line2D.Float(0, 0, 10, 10));
		Shape rising = stroke.createStrokedShape(new Line2D.Float(10, 0, 0, 10));
		assertTrue(falling.contains(5, 5) && rising.contains(5, 5));
		// The square at each end reaches past the end point. (11.5, 11.5) lies in the square
		// around (10, 10), and (-1.5, 11.5) lies in the square around (0, 10).
		assertTrue(falling.contains(11.5, 11.5) && rising.contains(-1.5, 11.5));
		// Points away from the diagonal, such as (9, 1), stay outside the outline.
		assertFalse(falling.contains(9, 1));
		assertFalse(rising.contains(1, 1));
		GeneralPath corner = new GeneralPath();
		corner.moveTo(0, 0);
		corner.lineTo(10, 0);
		corner.lineTo(10, 10);
		Shape polyline = stroke.createStrokedShape(corner);
		// A polyline is stroked segment by segment. The vertical leg covers (10, 5) while the
		// inside of the corner stays empty.
		assertTrue(polyline.contains(10, 5));
		assertFalse(polyline.contains(5, 5));
	}

	@Test(expected = IllegalArgumentException.class)
	public void squareStrokeDrawsLinesOnly() {
		new SimpleSquareStroke(4).createStrokedShape(new Rectangle(0, 0, 5, 5));
	}
}
