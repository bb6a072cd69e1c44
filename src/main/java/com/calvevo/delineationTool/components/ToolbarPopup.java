package com.calvevo.delineationTool.components;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Toolbar button that toggles a popup menu shown to its right. Callers fill getPopupMenu() and can
 * attach getClosePopupActionListener() to items.
 */
public class ToolbarPopup {
	private final JButton button;
	private final ActionListener closePopupActionListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			hide();
		}
	};
	private final JPopupMenu popupMenu;
	/**
	 * Event times of the last hiding of the popup and of the last press on the button. A press
	 * outside the popup hides it before the button's action runs, so equal times mean that the
	 * press on the button has already closed the popup.
	 */
	private long popupHiddenWhen;
	private long buttonPressedWhen = -1;
	public ToolbarPopup() {
		// No icon and no initial content.
		this(null, null);
	}
	
	public ToolbarPopup(Icon icon, JComponent component) {
		// create the popup menu
		popupMenu = new JPopupMenu();
		if (component != null) {
			popupMenu.add(component);
		}
		// FlowLayout lays the added components side by side instead of stacking them.
		popupMenu.setLayout(new FlowLayout());
		popupMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				popupHiddenWhen = EventQueue.getMostRecentEventTime();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		// create the toolbar button
		if (icon != null) {
			button = new JButton(icon);
		} else {
			button = new JButton();
		}

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean closedByPress = popupHiddenWhen == buttonPressedWhen;
				buttonPressedWhen = -1;
				if (!popupMenu.isShowing() && !closedByPress) {
					Component source = (Component) e.getSource();
					// Anchored at the button's right edge with its top aligned: x = button width,
					// y = 0.
					popupMenu.show(source, source.getWidth(), 0);					
				} else {
					// A second click while the popup is showing closes it, or has closed it
					// with its press.
					hide();
				}
			}
		});
		button.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				buttonPressedWhen = e.getWhen();

				
			}
		});
	}

	public JButton getButton() {
		return button;
	}

	public ActionListener getClosePopupActionListener() {
		return closePopupActionListener;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Only hides the popup, so the next click shows the same menu again.
	 */
	public void hide() {
		popupMenu.setVisible(false);
	}

}
