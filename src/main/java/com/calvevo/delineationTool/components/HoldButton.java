package com.calvevo.delineationTool.components;

import com.calvevo.delineationTool.Utils;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that calls {@link #pressed()} when it starts being held with the left mouse button
 * and {@link #released()} when it is subsequently released.
 *
 */
public class HoldButton extends JButton implements MouseListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed 22 by 21 size, applied through Utils.setComponentSize.
	 */
	private static Dimension BUTTON_SIZE = new Dimension(22, 21);

	public HoldButton(Icon icon) {
		super(icon);
		addMouseListener(this);
		Utils.setComponentSize(this, BUTTON_SIZE);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
		// Exact match: only the left button with no Shift, Ctrl or other modifier held counts. A
		// disabled button ignores the press.
		if (isEnabled() && (e.getModifiers() == InputEvent.BUTTON1_MASK)) {
			pressed();
		}
	}
	/**
	 * This is called when the user has begun holding this button (when the button was pressed)
	 */
	public void pressed() {
		
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		// Same rule as on press, so a release with a modifier held, or after the button is
		// disabled, never calls released().
		if (isEnabled() && (e.getModifiers() == InputEvent.BUTTON1_MASK)) {
			released();
		}
		
	}
	/**
	 * This is called when a user has released the button that they were holding
	 */
	public void released() {
		
	}
	
	
}
