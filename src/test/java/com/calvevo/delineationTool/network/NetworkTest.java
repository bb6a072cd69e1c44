/*
 * Tests how DelineationTaskLoader and DelineationResultUploader fail on bad answers, using a local
 * HttpServer with one handler. That handler replies with the status, body, Location header and
 * short-body count held in the fields. Each test sets those fields and then runs a worker to its
 * end through failure(), which returns the cause of the ExecutionException and collects the
 * STATUS_MESSAGE events. Before each test the service URL is pointed at the server, and the server
 * is stopped after the test.
 */
package com.calvevo.delineationTool.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.AppletFixture;
import com.calvevo.delineationTool.DelineationTask;
import com.calvevo.delineationTool.Utils;
import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.Metric;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Error answers of the task service, from a server that answers every request alike. */
public class NetworkTest {

	private HttpServer server;

	private int status;

	private String body;

	private String location;

	/** Bytes declared in Content-Length but never sent. */
	private int missing;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system choose a free port, which is read back below to build the service
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			if (location != null) {
				exchange.getResponseHeaders().set("Location", location);
			}
			byte[] bytes = body.getBytes();
			// A length of -1 tells HttpServer there is no body. Otherwise the declared length is
			// larger than the bytes sent by missing, so the client meets the end of the stream
			// early.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length + missing);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		ApplicationContext.get().setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/rest");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Runs the worker to its end; returns the cause of its failure and adds its status messages. */
	private static Throwable failure(SwingWorker<?, ?> worker, List<String> messages) throws Exception {
		worker.addPropertyChangeListener(event -> {
			if (HttpWorker.STATUS_MESSAGE.equals(event.getPropertyName())) {
				messages.add((String) event.getNewValue());
			}
		});
		worker.execute();
		try {
			// get() blocks until the background work ends, and a failure arrives wrapped in an
			// ExecutionException.
			worker.get();
		} catch (ExecutionException e) {
			return e.getCause();
		}
		throw new AssertionError("no failure");
	}

	private Throwable loadTask(int status, String body, String message) throws Exception {
		this.status = status;
		this.body = body;
		// The list is synchronized because the worker's listener adds to it on the event thread
		// while waitFor reads it from the test thread.
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		Throwable failure = failure(new DelineationTaskLoader(1, 2, false), messages);
		// Status messages may come after get() returns, so the test waits for the expected text
		// instead of checking at once.
		AppletFixture.waitFor(() -> messages.contains(message));
		return failure;
	}

	@Test
	public void taskLoaderReportsErrorStatusBodyAndEmptyTask() throws Exception {
		String withBody = "Response status: 500 - task store down";
		// The message is "Response status: ", the code, then the body. When the body is empty the
		// standard reason phrase takes its place, so 403 reads Forbidden.
		assertEquals(withBody, loadTask(500, "task store down", String.format(Utils.getMessage("error.loadingTask"), withBody)).getMessage());
		String withoutBody = "Response status: 403 - Forbidden";
		assertEquals(withoutBody, loadTask(403, "", String.format(Utils.getMessage("error.loadingTask"), withoutBody)).getMessage());
		// A 200 with no body fails as an IOException and is reported as an empty task.
		assertTrue(loadTask(200, "", Utils.getMessage("error.emptyTask")) instanceof IOException);
	}

	@Test
	public void aBodyCutShortIsAnEndOfStream() throws Exception {
		status = 200;
		body = "<xmlTask>";
		// Ten bytes are promised but never sent, so reading the XML reaches the end of the stream
		// early.
		missing = 10;
		assertTrue(failure(new DelineationTaskLoader(1, 2, false), new ArrayList<>()) instanceof EOFException);
	}

	@Test
	public void resultUploaderNeedsCreatedWithALocation() throws Exception {
		DelineationTask task = new DelineationTask();
		task.setId("t1");
		task.setMask(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
		// As the applet does on every task change.
		for (Metric metric : Metric.values()) {
			ApplicationContext.get().resetMetric(metric);
		}
		status = 200;
		body = "stored";
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		// The uploader treats a 200 answer to the metrics upload as a failure, and it posts the
		// error.uploadingMetrics message.
		Throwable notCreated = failure(new DelineationResultUploader(task, 5, ApplicationContext.get().getMetrics(), false), messages);
		assertEquals("Response status: 200 - OK", notCreated.getMessage());
		AppletFixture.waitFor(() -> messages.contains(String.format(Utils.getMessage("error.uploadingMetrics"), "Response status: 200 - OK")));
		status = 201;
		Throwable noLocation = failure(new DelineationResultUploader(task, 5, ApplicationContext.get().getMetrics(), false), messages);
		// A 201 answer that has no Location header fails with IllegalArgumentException.
		assertTrue(noLocation instanceof IllegalArgumentException);
		// The mask is answered 201 as well, where 200 is due.
		location = "http://127.0.0.1:" + server.getAddress().getPort() + "/mask";
		Throwable maskRefused = failure(new DelineationResultUploader(task, 5, ApplicationContext.get().getMetrics(), false), messages);
		assertEquals("Response status: 201 - Created", maskRefused.getMessage());
	}
}
