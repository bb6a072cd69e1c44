/*
 * Defines a fixed set of brush colors, each pairing an AWT color with a message key. From these it
 * builds square swatch icons, a lookup from a color back to its constant, and an int palette whose
 * slot order follows declaration order.
 */
package com.calvevo.delineationTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum BrushColor {
	BLUE(Color.BLUE, "colorBlue"),
	GREEN(Color.GREEN, "colorGreen"),
	PURPLE(new Color(0xff00ff), "colorPurple"),
	RED(Color.RED, "colorRed"),
	YELLOW(Color.YELLOW, "colorYellow");

	/**
	 * Slot 0 stays 0 and each constant lands at ordinal()+1, so the five constants give a
	 * six-entry array with BLUE at 1 and YELLOW at 5.
	 */
	public static int[] createColorMap() {
		final int[] colorsArray = new int[values().length + 1];
		colorsArray[0] = 0;
		int i = 1;
		for (BrushColor brushColor : values()) {
			colorsArray[i++] = brushColor.getColor().getRGB();
		}
		return colorsArray;
	}

	/**
	 * Scans the constants in order using Color.equals and returns null when no constant matches
	 * the given color.
	 */
	public static BrushColor fromColor(Color color) {
		for (BrushColor brushColor : values()) {
			if (brushColor.getColor().equals(color)) {
				return brushColor;
			}
		}
		return null;
	}

	private final Color color;

	private final String nameKey;

	BrushColor(Color color, String name) {
		this.color = color;
		this.nameKey = name;
	}

	public ImageIcon createIcon(int width) {
		return new ImageIcon(createIconImage(width));
	}

	/**
	 * The width is used for both sides, so the result is a square that is filled entirely with
	 * this color.
	 */
	public BufferedImage createIconImage(int width) {
		final BufferedImage colorImage = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = colorImage.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, width);
		return colorImage;
	}

	public Color getColor() {
		return color;
	}

	public String getNameKey() {
		return nameKey;
	}
}
