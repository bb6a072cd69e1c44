/*
 * Covers three ways of leaving a task outside training mode. Apply writes an XML result and a
 * palette PNG into the fixture's results folder. Skip loads another task and writes nothing.
 * Report asks the host to open a page. One fixture serves all three tests, so each waits for a
 * task before it starts, and earlier tests may already have replaced the task. The printed()
 * helper captures what the applet writes to the console while an action runs.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvevo.webmill.common.xml.XmlTaskResult;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14, 16 and 17: apply, skip and report a problem. */
public class UploadJobsTest {

	private static AppletFixture applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = new AppletFixture("1", "false");
	}

	@AfterClass
	public static void close() throws Exception {
		applet.close();
	}

	private static long results() throws Exception {
		// Files.list keeps the directory open until the stream is closed, which the
		// try-with-resources does.
		try (var files = Files.list(applet.results)) {
			return files.count();
		}
	}

	/** What the applet prints to the console while the action runs. */
	private static String printed(Callable<?> action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The autoflush PrintStream sends every println straight into the buffer. The finally
		// block restores the real System.out even when the action throws.
		System.setOut(new PrintStream(printed, true));
		try {
			action.call();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void applyUploadsMetricsAndAPaletteMaskThenLoadsTheNextTask() throws Exception {
		applet.waitForTask();
		DelineationTask task = context().getTask();
		applet.clickCanvas(new Point(60, 60), 1);
		String printed = printed(() -> {
			applet.click(applet.named("apply"));
			applet.waitFor(() -> context().getTask() != null && context().getTask() != task);
			return null;
		});
		// Outside training mode there is no review, so its time stays cleared.
		assertTrue(printed.contains("TRUTH_RESULT_REVIEW_MILLIS=0"));
		// The XML result and the PNG mask share one base name: task id, a dash, then user id.
		String name = task.getId() + "-" + task.getUserId();
		XmlTaskResult result = (XmlTaskResult) JAXBUtils.getJAXBContext().createUnmarshaller()
				.unmarshal(applet.results.resolve(name + ".xml").toFile());
		assertTrue(result.getTimespent() > 0);
		assertEquals(5, result.getMetrics().length);
		assertEquals(1f, result.getMetrics()[0], 0);
		BufferedImage mask = ImageIO.read(applet.results.resolve(name + ".png").toFile());
		IndexColorModel palette = (IndexColorModel) mask.getColorModel();
		// Index 0 is transparent, the brush colours follow: BLUE 1 ... RED 4.
		assertEquals(4, mask.getRaster().getSample(60, 60, 0));
		// The pixel at (140, 100) holds index 1, blue, only when the task came with an initial
		// mask. Otherwise it is transparent.
		assertEquals(task.getInitialMask() != null ? 1 : 0, mask.getRaster().getSample(140, 100, 0));
		// The untouched corner maps to index 0, whose palette entry has alpha 0.
		assertEquals(0, mask.getRaster().getSample(10, 10, 0));
		assertEquals(0, palette.getAlpha(0));
	}

	@Test
	public void skipLoadsAnotherTaskWithoutUploading() throws Exception {
		applet.waitForTask();
		long uploaded = results();
		DelineationTask task = context().getTask();
		applet.click(applet.named("skip"));
		// Waiting for a different task object and then comparing ids shows that a new task
		// arrived, not the same one reloaded.
		applet.waitFor(() -> context().getTask() != null && context().getTask() != task);
		assertNotEquals(task.getId(), context().getTask().getId());
		// The file count is unchanged, so skip uploaded nothing.
		assertEquals(uploaded, results());
	}

	@Test
	public void reportAsksTheHostToShowTheReportPage() throws Exception {
		applet.waitForTask();
		String shown = printed(() -> {
			applet.click(applet.buttonWithTip(Utils.getMessage("reportProblem")));
			return null;
		});
		// The host's showDocument call shows up on the console with the fixture origin, the page
		// name and the _blank target.
		assertTrue(shown.contains("showDocument " + applet.origin + "/reportProblem.html _blank"));
	}
}
