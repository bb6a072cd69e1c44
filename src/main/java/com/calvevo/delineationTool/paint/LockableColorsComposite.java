/*
 * A Graphics2D composite for painting the mask: every pixel the shape covers gets the fixed color,
 * unless that destination pixel already holds one of the locked colors. Source pixel values are
 * never read, so only the shape's coverage decides which pixels change.
 */
package com.calvevo.delineationTool.paint;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Set;

/**
 * Replaces every covered pixel with the color, without blending, so the mask keeps pure palette
 * colors. A pixel whose current color is one of the locked colors keeps its color.
 */
public class LockableColorsComposite implements Composite {

	private final Color color;

	private final Set<Color> lockedColors;

	public LockableColorsComposite(Color color, Set<Color> lockedColors) {
		this.color = color;
		this.lockedColors = lockedColors;
	}

	@Override
	public CompositeContext createContext(ColorModel srcColorModel, final ColorModel dstColorModel, RenderingHints hints) {
		return new CompositeContext() {
			@Override
			public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
				// Converted once per compose call into the destination's pixel format, so each
				// overwritten pixel gets the same exact data value.
				final Object colorPixel = dstColorModel.getDataElements(color.getRGB(), null);
				Object pixel = null;
				// Clamped to the smaller raster so every index is valid in both.
				final int width = Math.min(dstIn.getWidth(), dstOut.getWidth());
				final int height = Math.min(dstIn.getHeight(), dstOut.getHeight());
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						pixel = dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, pixel);
						// The match includes alpha: an opaque blue pixel matches a locked
						// Color.BLUE, but a half-transparent blue one does not.
						boolean locked = lockedColors.contains(new Color(dstColorModel.getRGB(pixel), true));
						dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, locked ? pixel : colorPixel);
					}
				}
			}

			@Override
			public void dispose() {
			}
		};
	}

}
