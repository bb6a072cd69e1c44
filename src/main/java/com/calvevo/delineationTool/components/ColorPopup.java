/*
 * Builds a popup palette with one toggle button per BrushColor, each followed by a lock toggle for
 * that color. It also keeps the popup's toolbar button showing the current color. Picking a color
 * runs its ColorAction and then hides the popup. The color buttons share a ButtonGroup, so only
 * one is selected at a time. A single listener redraws the toolbar icon on both "color" and
 * "lockedColors" changes and adds a lock overlay while the current color is locked.
 */
package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.BrushColor;
import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.actions.ColorAction;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListenerProxy;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ColorPopup extends ToolbarPopup {
	


	public ColorPopup(final int iconWidth) {
		JToolBar colorToolBar = new JToolBar();
		colorToolBar.setFloatable(false);
		
		ButtonGroup colorButtons = new ButtonGroup();
		// Spacing and a separator go between entries only, never before the first color.
		boolean firstButton = true;
		for (BrushColor brushColor : BrushColor.values()) {
			if (!firstButton) {
				colorToolBar.add(Box.createRigidArea(new Dimension(2, 0)));

				colorToolBar.addSeparator();
				colorToolBar.add(Box.createRigidArea(new Dimension(2, 0)));
			}
			// The palette button's action carries both the color and an icon sized to iconWidth.
			JToggleButton colorButton = new JToggleButton(new ColorAction(brushColor.getColor(),brushColor.createIcon(iconWidth)));
			colorButton.addActionListener(getClosePopupActionListener()); 

			colorToolBar.add(colorButton);
			colorButtons.add(colorButton);

			colorToolBar.add(Box.createRigidArea(new Dimension(1, 0)));
			colorToolBar.add(new ColorLockToggleButton(brushColor.getColor()));
			
			firstButton = false;
		}
		getPopupMenu().add(colorToolBar);
		final ApplicationContextPropertyListener colorListener = new ApplicationContextPropertyListener() {
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// The state is read from the context, not from the event, so "color" and
				// "lockedColors" events produce the same icon for the same state.
				if (!ApplicationContext.get().isCurrentColorLocked()) {
					// update the toolbar button with the new icon
					getButton().setIcon(BrushColor.fromColor(ApplicationContext.get().getColor()).createIcon(iconWidth));
				} else {
					BufferedImage image = BrushColor.fromColor(ApplicationContext.get().getColor()).createIconImage(iconWidth);

					// If building the overlay fails, the trace is printed and the toolbar button
					// keeps its previous icon.
					try {
						getButton().setIcon(Utils.createIconWithLockOverlay(image));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("color", colorListener));
		// Forwarding to colorListener means locking or unlocking the current color also redraws
		// the toolbar icon, not only changing the color.
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("lockedColors", new ApplicationContextPropertyListener() {
			
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				colorListener.propertyChange(evt);
			}
		}));
	}

}
