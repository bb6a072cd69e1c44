/*
 * Tests PaintCanvas on in-memory images. One test checks that a locked drawing keeps its own size
 * and still shows when a larger background replaces the image. The other checks that setZoom
 * rejects zero.
 */
package com.calvevo.delineationTool.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PaintCanvasTest {

	@Test
	public void aLockedDrawingIsPaintedOverALargerBackground() {
		PaintCanvas canvas = new PaintCanvas();
		canvas.setImage(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB));
		canvas.getDrawingImage().setRGB(5, 5, Color.RED.getRGB());
		canvas.setTransparency(1);
		canvas.setDrawingImageLocked(true);
		// The larger background comes after the lock, so the locked drawing is expected to survive
		// the image change.
		canvas.setImage(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB));
		canvas.setSize(20, 20);
		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = screen.createGraphics();
		graphics.setClip(0, 0, 20, 20);
		canvas.paint(graphics);
		// The exact opaque red at (5, 5) means the drawing was painted unblended at transparency
		// 1.
		assertEquals(Color.RED.getRGB(), screen.getRGB(5, 5));
		// The lock kept the drawing at its old 10-pixel width instead of resizing it to the new
		// 20x20 background.
		assertEquals(10, canvas.getDrawingImage().getWidth());
	}

	@Test
	public void aZoomBelowOneIsRefused() {
		PaintCanvas canvas = new PaintCanvas();
		assertThrows(IllegalArgumentException.class, () -> canvas.setZoom(0));
		// The refused call leaves the zoom at its starting value of 1.
		assertEquals(1, canvas.getZoom());
	}
}
