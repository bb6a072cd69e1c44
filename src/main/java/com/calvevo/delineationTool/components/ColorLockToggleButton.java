/*
 * A toggle button that shows and flips the lock on one brush color. A click only asks the context
 * to toggle the lock for this color. The selected state and the icon are set when the context
 * reports a "lockedColors" change, so the button always mirrors the context's set rather than its
 * own click. Each button paints its color into copies of two padlock images that are loaded once
 * per class.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListenerProxy;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class ColorLockToggleButton extends JToggleButton implements ActionListener {
	
	/**
	 * Both images are read from resources beside this class once per class load. On a read error
	 * getImage prints the trace and returns null.
	 */
	private static final BufferedImage lockedImage = getImage("lock.png");
	private static final long serialVersionUID = 1L;
	private static final BufferedImage unlockedImage = getImage("unlock.png");
	/**
	 * Draws the source image into a fresh ARGB image and fills the given rectangle with the color
	 * on top, so the shared source image is never painted on.
	 */
	private static ImageIcon getColoredIcon(BufferedImage image, Color color,
			int x, int y, int width, int height) {
		BufferedImage lockedIconImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = lockedIconImage.createGraphics();

		graphics.drawImage(image, 0, 0, null);
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);

		return new ImageIcon(lockedIconImage);
	}
	private static BufferedImage getImage(String name) {
		try {
			return ImageIO.read(ColorLockToggleButton.class.getResourceAsStream(name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	private final Color color;

	private final ImageIcon lockedIcon;

	private final ImageIcon unlockedIcon;

	public ColorLockToggleButton(Color color) {
		super();
		this.color = color;
		// The color fills a 10 by 8 rectangle at (5, 11) on the locked image and at (3, 11) on the
		// unlocked one.
		this.lockedIcon = getColoredIcon(lockedImage, color, 5, 11, 10, 8);
		this.unlockedIcon = getColoredIcon(unlockedImage, color, 3, 11, 10, 8);
		addActionListener(this);
		// The button starts with no icon and is not selected until the first "lockedColors" event
		// arrives.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("lockedColors", new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// Selection is derived from whether the context's locked set contains this color.
				// The icon follows from that selection.
				setSelected(evt.getSource().getLockedColors().contains(color));
				setIcon(isSelected() ? lockedIcon : unlockedIcon);
			}
		}));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().toggleColorLock(color);
	}
}
