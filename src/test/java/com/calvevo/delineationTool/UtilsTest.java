/*
 * Checks that Utils.createIndexedImage turns an ARGB mask into a palette image. Each brush colour,
 * placed at x = ordinal + 1, must come out as index ordinal + 1 with the same RGB in the palette.
 * Pixel 0 is left unset and must map to index 0, which is fully transparent.
 */
package com.calvevo.delineationTool;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void indexedImageMapsBrushColoursToPaletteIndices() {
		// The image holds one pixel per brush colour plus a leading empty one. A new ARGB image
		// starts all zero.
		BufferedImage mask = new BufferedImage(BrushColor.values().length + 1, 1, BufferedImage.TYPE_INT_ARGB);
		for (BrushColor color : BrushColor.values()) {
			mask.setRGB(color.ordinal() + 1, 0, color.getColor().getRGB());
		}
		BufferedImage indexed = Utils.createIndexedImage(mask);
		IndexColorModel palette = (IndexColorModel) indexed.getColorModel();
		assertEquals(0, indexed.getRaster().getSample(0, 0, 0));
		assertEquals(0, palette.getAlpha(0));
		for (BrushColor color : BrushColor.values()) {
			int index = indexed.getRaster().getSample(color.ordinal() + 1, 0, 0);
			assertEquals(color.ordinal() + 1, index);
			assertEquals(color.getColor().getRGB(), palette.getRGB(index));
		}
	}
}
