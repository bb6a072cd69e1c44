/*
 * Closes the browser window around the applet by having the applet context show a javascript: URL
 * that runs window.close() in the page. The constructor sets the toolbar icon and localized
 * tooltip, and the applet reference is only used at click time to reach its context.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.DelineationApplet;
import com.calvevo.delineationTool.Utils;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Swing action that closes the browser window the applet's page runs in, through the page's
 * window.close().
 */
public class CloseBrowserWindowAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final DelineationApplet applet;

	public CloseBrowserWindowAction(DelineationApplet applet) {
		super();
		this.applet = applet;
		this.putValue(Action.LARGE_ICON_KEY, Utils.getIcon("/close.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, Utils.getMessage("closeWindow"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// "_self" targets the applet's own frame, so the script runs in the page that holds
			// the applet.
			applet.getAppletContext().showDocument(new URL("javascript:window.close()"), "_self");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

}
