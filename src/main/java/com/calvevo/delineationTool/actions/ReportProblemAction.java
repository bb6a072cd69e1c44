/*
 * Asks the browser, through the applet context, to open the configured report-problem address in a
 * new window. The address string is only parsed into a URL when the action fires, not at
 * construction.
 */
package com.calvevo.delineationTool.actions;

import com.calvevo.delineationTool.Utils;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Swing action that asks the browser to open the report-problem page in a new window.
 */
@SuppressWarnings("deprecation")
public class ReportProblemAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final String url;
	private final AppletContext appletContext;

	public ReportProblemAction(String url, AppletContext appletContext) {
		super();
		this.url = url;
		this.appletContext = appletContext;
		this.putValue(Action.LARGE_ICON_KEY, Utils.getIcon("/report.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, Utils.getMessage("reportProblem"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// "_blank" opens a new window and leaves the applet's page in place; a string that new
			// URL cannot parse is only printed, and nothing opens.
			appletContext.showDocument(new URL(url), "_blank");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

}
