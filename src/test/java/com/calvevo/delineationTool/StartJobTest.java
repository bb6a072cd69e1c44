/*
 * One applet for region 1 is started before the test and closed after it. The test waits for the
 * task, then checks the first task's id, that the canvas shows the slice image with the initial
 * mask painted over it, and that the location image, region title, scrolling description and
 * status message are filled in.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static com.calvevo.delineationTool.AppletFixture.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.paint.PaintCanvas;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the host opens the applet, which loads and shows the first task. */
public class StartJobTest {

	private static AppletFixture applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = new AppletFixture("1", "false");
	}

	@AfterClass
	public static void close() throws Exception {
		applet.close();
	}

	@Test
	public void loadsAndShowsTheFirstTask() throws Exception {
		applet.waitForTask();
		// Read from the same stub directory the task service was started on, so screen pixel
		// 20,20, outside the mask, must equal it exactly.
		BufferedImage slice = ImageIO.read(new File("stubs/tasks/1/1/a/slice.png"));
		assertEquals("1-1-a", context().getTask().getId());
		PaintCanvas canvas = applet.canvas();
		assertTrue(edt(() -> canvas.isVisible() && canvas.isEnabled()));
		BufferedImage screen = applet.screen();
		assertEquals(slice.getRGB(20, 20), screen.getRGB(20, 20));
		// The initial mask (blue square 130..149, 90..109) lies over the slice.
		assertEquals(0xff0000ff, applet.drawing(140, 100));
		// 0 means fully transparent: the drawing holds nothing at 20,20.
		assertEquals(0, applet.drawing(20, 20));
		// Where the mask lies the screen differs from the bare slice, so the drawing is painted
		// over it.
		assertTrue(screen.getRGB(140, 100) != slice.getRGB(140, 100));
		assertNotNull(edt(() -> applet.<JLabel>named("sliceLocationImage").getIcon()));
		assertEquals("Left kidney", edt(() -> applet.<JLabel>named("regionTitle").getText()));
		// The first text pane found is the region description.
		JTextPane description = applet.find(JTextPane.class, pane -> true);
		assertTrue(edt(() -> description.getText()).contains("left kidney"));
		// A long description scrolls.
		assertNotNull(SwingUtilities.getAncestorOfClass(JScrollPane.class, description));
		assertEquals(Utils.getMessage("taskLoaded"), edt(() -> applet.<JLabel>named("lblStatus").getText()));
	}
}
