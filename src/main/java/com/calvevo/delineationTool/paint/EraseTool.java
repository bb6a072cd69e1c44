package com.calvevo.delineationTool.paint;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * A brush that paints ERASER_COLOR instead of the tool color, still passing the locked colors.
 */
public class EraseTool extends BrushTool {

	private static final Color ERASER_COLOR = new Color(0, true); // Transparent

	@Override
	public Composite getOverlayComposite() {
		// A new composite is created on each call.
		return new XorComposite(ERASER_COLOR);
	}

	/**
	 * This implementation will ignore the current color of the tool and use {@link #ERASER_COLOR} instead.
	 *
	 * @param graphics graphics to be configured by this method.
	 * @return the input <code>graphics</code>, for chaining.
	 */
	@Override
	protected Graphics2D initGraphics(Graphics2D graphics) {
		// Overrides only the composite set by super; the stroke and hints stay as super set them.
		super.initGraphics(graphics).setComposite(new LockableColorsComposite(ERASER_COLOR, getLockedColors()));
		return graphics;
	}

}
