/*
 * Drives one task through training mode from start to end. The test paints a stroke and applies
 * once to enter the truth-result review, then checks that the review has a disabled canvas and a
 * red overlay. It then applies a second time, which must upload the result and bring a new task in
 * painting state. One fixture is shared by the class: it is started before the test and closed
 * after it, so every step works on the task that fixture has loaded.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static com.calvevo.delineationTool.AppletFixture.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.context.ApplicationContext.State;
import com.calvevo.webmill.common.xml.XmlTaskResult;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: in training mode the first apply shows the truth result, the second uploads. */
public class TrainingJobTest {

	private static AppletFixture applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = new AppletFixture("1", "true");
	}

	@AfterClass
	public static void close() throws Exception {
		applet.close();
	}

	@Test
	public void firstApplyShowsTheTruthResultAndTheSecondUploads() throws Exception {
		applet.waitForTask();
		DelineationTask task = context().getTask();
		// The region title carries the training suffix taken from the message bundle.
		assertEquals("Left kidney " + Utils.getMessage("trainingModeSuffix"), applet.<JLabel>named("regionTitle").getText());
		applet.clickCanvas(new Point(60, 60), 1);
		AbstractButton apply = applet.named("apply");
		applet.click(apply);
		assertEquals(State.TRUTH_RESULT_REVIEW, context().getState());
		assertFalse(applet.canvas().isEnabled());
		// The truth result (a red oval) lies over the drawing.
		assertEquals(Color.RED.getRGB(), applet.screen().getRGB(155, 110));
		// The eye button hides the truth result only while it is held down. Releasing it brings
		// the result back.
		AbstractButton eye = applet.buttonWithTip(Utils.getMessage("hideTruthResult"));
		AppletFixture.mouse(eye, MouseEvent.MOUSE_PRESSED, new Point(5, 5), InputEvent.BUTTON1_MASK, 1);
		assertFalse(applet.canvas().isShowTruthResult());
		assertTrue(Color.RED.getRGB() != applet.screen().getRGB(155, 110));
		AppletFixture.mouse(eye, MouseEvent.MOUSE_RELEASED, new Point(5, 5), InputEvent.BUTTON1_MASK, 1);
		assertTrue(applet.canvas().isShowTruthResult());
		// The H key behaves the same way as the eye button: pressing it hides the truth result and
		// releasing it shows the result again.
		applet.key(KeyEvent.VK_H, 0, true);
		assertFalse(applet.canvas().isShowTruthResult());
		applet.key(KeyEvent.VK_H, 0, false);
		assertTrue(applet.canvas().isShowTruthResult());
		Thread.sleep(20);
		// The enabled state is read through edt before apply is clicked the second time.
		assertTrue(edt(() -> apply.isEnabled()));
		applet.click(apply);
		// The test waits for a task object other than the reviewed one with the state back at
		// painting. The uploaded XML result is then read from the file named task id, a dash and
		// user id.
		applet.waitFor(() -> context().getTask() != null && context().getTask() != task
				&& context().getState() == State.PAINTING);
		XmlTaskResult result = (XmlTaskResult) JAXBUtils.getJAXBContext().createUnmarshaller()
				.unmarshal(applet.results.resolve(task.getId() + "-" + task.getUserId() + ".xml").toFile());
		assertTrue(result.getMetrics()[4] >= 20);
		assertTrue(applet.canvas().isEnabled());
		assertFalse(applet.canvas().isShowTruthResult());
	}
}
