/*
 * Stand-in for the web application's task service, the applet's server, which can't be had here.
 * It serves, under /rest on 127.0.0.1, the calls the applet makes: tasks in turn from a folder,
 * their slice, location, truth and initial mask images, and the upload of the metrics and the mask
 * into a results folder. Sign-in is not rebuilt: the session cookie is only printed.
 *
 * Task folder layout: <tasks>/<project>/<region>/<name>/ holds task.properties (regionName,
 * description, userId), slice.png and slice-location.png, optional previous.png,
 * previous-location.png, next.png, next-location.png, truth.png and initial.png.
 * The task id is <project>-<region>-<name>; a slice id is <task id>.<slice|previous|next>.
 */
package service;

import com.calvevo.delineationTool.JAXBUtils;
import com.calvevo.webmill.common.xml.XmlTask;
import com.calvevo.webmill.common.xml.XmlTaskResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.bind.Marshaller;

public class TaskService {

	/**
	 * Arguments: port, tasks folder, results folder.
	 */
	public static void main(String[] args) throws Exception {
		new TaskService(Paths.get(args[1]), Paths.get(args[2])).start(Integer.parseInt(args[0]));
		System.out.println("Task service on http://127.0.0.1:" + args[0] + "/rest");
	}

	private final Path tasks;

	private final Path results;

	/** Next turn of each project/region/training queue. */
	private final Map<String, Integer> turns = new HashMap<>();

	public TaskService(Path tasks, Path results) {
		this.tasks = tasks;
		this.results = results;
	}

	public HttpServer start(int port) throws IOException {
		Files.createDirectories(results);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rest/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring("/rest/".length()).split("/");
		System.out.println(method + " " + exchange.getRequestURI() + " Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
		try {
			if (method.equals("GET") && path.length == 4 && path[0].equals("tasks")) {
				send(exchange, 200, "application/xml", nextTask(path[1], path[2], Boolean.parseBoolean(path[3])));
			} else if (method.equals("GET") && path.length == 3 && path[0].equals("slice") && path[2].matches("image|location")) {
				int dot = path[1].lastIndexOf('.');
				String slice = path[1].substring(dot + 1) + (path[2].equals("image") ? "" : "-location");
				send(exchange, 200, "image/png", read(taskFolder(path[1].substring(0, Math.max(dot, 0))).resolve(slice + ".png")));
			} else if (method.equals("GET") && path.length == 3 && path[0].equals("task") && path[2].matches("truth|initial")) {
				send(exchange, 200, "image/png", read(taskFolder(path[1]).resolve(path[2] + ".png")));
			} else if (method.equals("PUT") && path.length == 4 && path[0].equals("task") && path[2].equals("result")) {
				XmlTaskResult result = (XmlTaskResult) JAXBUtils.getJAXBContext().createUnmarshaller()
						.unmarshal(new ByteArrayInputStream(body(exchange)));
				taskFolder(path[1]);
				Marshaller marshaller = JAXBUtils.getJAXBContext().createMarshaller();
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				StringWriter xml = new StringWriter();
				marshaller.marshal(result, xml);
				Files.write(results.resolve(path[1] + "-" + path[3] + ".xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
				String location = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + "/mask";
				exchange.getResponseHeaders().set("Location", location);
				send(exchange, 201, "text/plain", ("Result created: " + result).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("PUT") && path.length == 5 && path[0].equals("task") && path[2].equals("result") && path[4].equals("mask")) {
				String name = path[1] + "-" + path[3];
				if (!Files.exists(results.resolve(name + ".xml"))) {
					throw new FileNotFoundException("No result for task " + path[1] + " and user " + path[3]);
				}
				byte[] mask = body(exchange);
				if (ImageIO.read(new ByteArrayInputStream(mask)) == null) {
					send(exchange, 400, "text/plain", "The mask is not an image".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Files.write(results.resolve(name + ".png"), mask);
				send(exchange, 200, "text/plain", "Mask saved".getBytes(StandardCharsets.UTF_8));
			} else {
				throw new FileNotFoundException("Unknown request " + method + " " + exchange.getRequestURI());
			}
		} catch (FileNotFoundException e) {
			send(exchange, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized byte[] nextTask(String project, String region, boolean training) throws Exception {
		Path regionFolder = tasks.resolve(project).resolve(region);
		if (!Files.isDirectory(regionFolder)) {
			throw new FileNotFoundException("Unknown project " + project + " or region " + region);
		}
		List<Path> queue;
		try (Stream<Path> folders = Files.list(regionFolder)) {
			queue = folders.filter(folder -> !training || Files.exists(folder.resolve("truth.png"))).sorted()
					.collect(Collectors.toList());
		}
		if (queue.isEmpty()) {
			throw new FileNotFoundException("No task for project " + project + " region " + region);
		}
		String key = project + "/" + region + "/" + training;
		int turn = turns.getOrDefault(key, 0);
		turns.put(key, turn + 1);
		Path folder = queue.get(turn % queue.size());
		String taskId = project + "-" + region + "-" + folder.getFileName();
		Properties properties = new Properties();
		try (InputStream input = Files.newInputStream(folder.resolve("task.properties"))) {
			properties.load(input);
		}
		XmlTask task = new XmlTask();
		task.setTaskId(taskId);
		task.setUserId(Long.valueOf(properties.getProperty("userId")));
		task.setRegionName(properties.getProperty("regionName"));
		task.setTaskDescription(properties.getProperty("description"));
		task.setSlice(taskId + ".slice");
		task.setPreviousSlice(Files.exists(folder.resolve("previous.png")) ? taskId + ".previous" : null);
		task.setNextSlice(Files.exists(folder.resolve("next.png")) ? taskId + ".next" : null);
		task.setInitialMask(Files.exists(folder.resolve("initial.png")));
		StringWriter xml = new StringWriter();
		JAXBUtils.getJAXBContext().createMarshaller().marshal(task, xml);
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private Path taskFolder(String taskId) throws FileNotFoundException {
		String[] parts = taskId.split("-", 3);
		Path folder = parts.length == 3 ? tasks.resolve(parts[0]).resolve(parts[1]).resolve(parts[2]) : null;
		if (folder == null || !Files.isDirectory(folder)) {
			throw new FileNotFoundException("Unknown task " + taskId);
		}
		return folder;
	}

	private static byte[] read(Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			throw new FileNotFoundException("Not found: " + file.getFileName());
		}
		return Files.readAllBytes(file);
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		try (InputStream input = exchange.getRequestBody()) {
			return input.readAllBytes();
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}
}
