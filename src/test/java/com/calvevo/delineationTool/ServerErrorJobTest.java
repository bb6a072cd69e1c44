/*
 * Starts the applet on region 9, which the test task service has no tasks for. It checks that the
 * load error reaches the status label, that no task or canvas appears, and that the skip button
 * retries and reports the error again.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static com.calvevo.delineationTool.AppletFixture.edt;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

/** Job 19: an error answer shows in the status bar and the applet stays usable. */
public class ServerErrorJobTest {

	@Test
	public void aRegionWithoutTasksShowsTheServersAnswer() throws Exception {
		AppletFixture applet = new AppletFixture("9", "false");
		JLabel status = applet.named("lblStatus");
		AppletFixture.waitFor(() -> status.getText() != null && status.getText().contains("404 - Unknown project 1 or region 9"));
		// Removing %s leaves the template's fixed text, so this holds when the placeholder ends
		// the message template.
		assertTrue(status.getText().startsWith(Utils.getMessage("error.loadingTask").replace("%s", "")));
		assertNull(context().getTask());
		assertFalse(applet.canvas() != null);
		AbstractButton skip = applet.named("skip");
		AppletFixture.waitFor(() -> skip.isEnabled());
		// Clearing the label first makes the next wait prove that the retry wrote a new error.
		edt(() -> status.setText(null));
		applet.click(skip);
		AppletFixture.waitFor(() -> status.getText() != null && status.getText().contains("404"));
		applet.close();
	}
}
