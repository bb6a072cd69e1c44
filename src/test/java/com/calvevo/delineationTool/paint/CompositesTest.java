/*
 * Checks two custom AWT composites by painting onto small ARGB images and reading single pixels
 * back with getRGB. The first test fills a rectangle across a two-colour mask through
 * LockableColorsComposite, with different locked sets and colours. The second draws a three-pixel
 * source over a flat colour through XorComposite.
 */
package com.calvevo.delineationTool.paint;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class CompositesTest {

	private static final int BLUE = Color.BLUE.getRGB();

	private static final int GREEN = Color.GREEN.getRGB();

	/** Blue in pixels 0 to 3, green in 4 to 7. */
	private static BufferedImage mask() {
		// An 8x1 TYPE_INT_ARGB image, so each pixel holds its colour exactly, including alpha, and
		// the opaque BLUE and GREEN values compare directly with getRGB.
		BufferedImage mask = new BufferedImage(8, 1, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 8; x++) {
			mask.setRGB(x, 0, x < 4 ? BLUE : GREEN);
		}
		return mask;
	}

	/**
	 * Paints a fresh mask with the composite and the graphics colour set to the same colour, so
	 * the composite's colour and the painted colour agree.
	 */
	private static BufferedImage fill(Color color, Set<Color> locked) {
		BufferedImage mask = mask();
		Graphics2D graphics = mask.createGraphics();
		graphics.setComposite(new LockableColorsComposite(color, locked));
		graphics.setColor(color);
		// Covers pixels 2 to 5, which are two blue and two green ones, so one fill reaches locked
		// and unlocked pixels while 0, 1, 6 and 7 stay outside it.
		graphics.fillRect(2, 0, 4, 1);
		return mask;
	}

	@Test
	public void lockableColorsReplaceCoveredPixelsExactlyAndKeepLockedOnes() {
		Color halfRed = new Color(255, 0, 0, 128);
		BufferedImage painted = fill(halfRed, Collections.singleton(Color.BLUE));
		// Pixels 4 and 5 must hold halfRed's exact ARGB with alpha 128, not a blend with the green
		// below, and the locked blue pixels 2 and 3 must stay blue.
		int[] expected = {BLUE, BLUE, BLUE, BLUE, halfRed.getRGB(), halfRed.getRGB(), GREEN, GREEN};
		for (int x = 0; x < 8; x++) {
			assertEquals("pixel " + x, expected[x], painted.getRGB(x, 0));
		}
		BufferedImage unlocked = fill(halfRed, Collections.emptySet());
		// With nothing locked, blue pixel 2 inside the rectangle is replaced as well.
		assertEquals(halfRed.getRGB(), unlocked.getRGB(2, 0));
		// The eraser paints transparent through the same composite.
		BufferedImage erased = fill(new Color(0, true), Collections.singleton(Color.BLUE));
		assertEquals(BLUE, erased.getRGB(3, 0));
		// Pixel 4 becomes fully transparent zero, while locked blue pixel 3 and pixel 6 outside
		// the rectangle keep their colours.
		assertEquals(0, erased.getRGB(4, 0));
		assertEquals(GREEN, erased.getRGB(6, 0));
	}

	@Test
	public void xorFlipsTheColourBitsWhereTheSourceIsDrawn() {
		BufferedImage destination = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 3; x++) {
			destination.setRGB(x, 0, 0xff336699);
		}
		BufferedImage source = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
		source.setRGB(0, 0, 0xffff0000);
		source.setRGB(1, 0, 0x00ff0000);
		// The source pixels have alpha ff, 00 and 7f, to show how the composite treats opaque,
		// empty and partly transparent source pixels.
		source.setRGB(2, 0, 0x7f00ff00);
		Graphics2D graphics = destination.createGraphics();
		// The colour 0x010101 is XORed into every flipped pixel as well as the source colour.
		graphics.setComposite(new XorComposite(new Color(0x010101)));
		graphics.drawImage(source, 0, 0, null);
		// For example, 0x336699 ^ 0xff0000 ^ 0x010101 = 0xcd6798, and the alpha stays ff.
		assertEquals(0xff000000 | (0x336699 ^ 0xff0000 ^ 0x010101), destination.getRGB(0, 0));
		// The source pixel with alpha 0 leaves the destination unchanged.
		assertEquals(0xff336699, destination.getRGB(1, 0));
		// The 7f-alpha green source flips the bits fully rather than in part: 0x336699 ^ 0x00ff00
		// ^ 0x010101 = 0x329898.
		assertEquals(0xff000000 | (0x336699 ^ 0x00ff00 ^ 0x010101), destination.getRGB(2, 0));
	}
}
