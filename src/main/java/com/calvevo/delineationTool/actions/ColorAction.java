/*
 * Makes one fixed color the application context's brush color when fired. It also listens for the
 * context's "color" property and keeps the action's selected state in step, so every button bound
 * to it shows which color is current.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.BrushColor;
import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContextPropertyChangeEvent;
import com.calvevo.delineationTool.context.ApplicationContextPropertyListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListenerProxy;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Swing action that makes one fixed brush color the context's current color.
 */
public class ColorAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final Color color;

	public ColorAction(Color color, Icon icon) {
		super();
		this.color = color;

		this.putValue(Action.LARGE_ICON_KEY, icon);
		// The tooltip is the localized name looked up from the palette entry that
		// BrushColor.fromColor returns for this color.
		this.putValue(Action.SHORT_DESCRIPTION, Utils.getMessage(BrushColor.fromColor(color).getNameKey()));
		ApplicationContext.get().addListener(new PropertyChangeListenerProxy("color", new ApplicationContextPropertyListener(){
			@Override
			public void propertyChange(ApplicationContextPropertyChangeEvent evt) {
				// Compared with equals, not identity, so any Color with the same value, such as
				// Color.BLUE or new Color(0, 0, 255), marks this action selected; color must not
				// be null, or this throws NullPointerException.
				putValue(Action.SELECTED_KEY, color.equals(evt.getSource().getColor()));
			}
		}));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ApplicationContext.get().setColor(color);
	}

}
