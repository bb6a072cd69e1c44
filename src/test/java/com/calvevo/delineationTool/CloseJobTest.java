package com.calvevo.delineationTool;

import org.junit.Test;

/** Job 18: the close button has the host close the page's window. */
public class CloseJobTest {

	@Test
	public void closeButtonClosesTheWindow() throws Exception {
		AppletFixture applet = new AppletFixture("1", "false");
		applet.click(applet.buttonWithTip(Utils.getMessage("closeWindow")));
		// Closed, and the host has stopped the applet.
		AppletFixture.waitFor(() -> !applet.host.frame.isDisplayable() && !applet.host.isActive());
		applet.server.stop(0);
	}
}
