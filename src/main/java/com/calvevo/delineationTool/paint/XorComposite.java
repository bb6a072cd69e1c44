package com.calvevo.delineationTool.paint;

import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * XOR drawing as Graphics.setXORMode defines it: where a source pixel is drawn (its alpha is not
 * 0), the color bits of the destination become destination ^ source ^ xorColor; the destination
 * alpha and every other pixel stay as they are.
 */
public class XorComposite implements Composite {

	private static final int COLOR_BITS = 0xffffff;

	private final Color xorColor;

	public XorComposite(Color xorColor) {
		this.xorColor = xorColor;
	}

	@Override
	public CompositeContext createContext(final ColorModel srcColorModel, final ColorModel dstColorModel, RenderingHints hints) {
		return new CompositeContext() {
			@Override
			public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
				Object srcPixel = null;
				Object dstPixel = null;
				final int width = Math.min(src.getWidth(), Math.min(dstIn.getWidth(), dstOut.getWidth()));
				final int height = Math.min(src.getHeight(), Math.min(dstIn.getHeight(), dstOut.getHeight()));
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						srcPixel = src.getDataElements(src.getMinX() + x, src.getMinY() + y, srcPixel);
						dstPixel = dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, dstPixel);
						final int srcRgb = srcColorModel.getRGB(srcPixel);
						if (srcRgb >>> 24 != 0) {
							final int dstRgb = dstColorModel.getRGB(dstPixel);
							final int rgb = (dstRgb & ~COLOR_BITS) | ((dstRgb ^ srcRgb ^ xorColor.getRGB()) & COLOR_BITS);
							dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, dstColorModel.getDataElements(rgb, null));
						} else {
							dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, dstPixel);
						}
					}
				}
			}

			@Override
			public void dispose() {
			}
		};
	}

}
