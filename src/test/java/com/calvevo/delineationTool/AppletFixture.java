package com.calvevo.delineationTool;

import com.calvevo.delineationTool.context.ApplicationContext;
import com.calvevo.delineationTool.context.ApplicationContext.State;
import com.calvevo.delineationTool.paint.PaintCanvas;
import com.sun.net.httpserver.HttpServer;

import host.BrowserPluginHost;
import service.TaskService;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * The applet as its users run it: in the host stand-in, against the service stand-in with the
 * sample tasks on 127.0.0.1, driven on the event thread through its own components.
 */
public class AppletFixture {

	public final Path results;

	public final HttpServer server;

	public final BrowserPluginHost host;

	public final String origin;

	public AppletFixture(String region, String trial) throws Exception {
		results = Files.createTempDirectory("results");
		server = new TaskService(Paths.get("stubs/tasks"), results).start(0);
		origin = "http://127.0.0.1:" + server.getAddress().getPort();
		Map<String, String> parameters = new HashMap<>();
		parameters.put("project", "1");
		parameters.put("region", region);
		parameters.put("session", "test-session");
		parameters.put("trial", trial);
		parameters.put("reportProblemUrl", "/reportProblem.html");
		host = new BrowserPluginHost(new URL(origin + "/delineation-tool/"), parameters);
		// The window gives the first focusable component of the applet the focus, where keys go.
		waitForFocus();
	}

	public static ApplicationContext context() {
		return ApplicationContext.get();
	}

	public static <T> T edt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	public static void edt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Waits up to 15 s for the condition, read on the event thread. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!edt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** Between tests on one applet: default tools, the brush, an empty drawing. */
	public void clearTools() throws Exception {
		waitForTask();
		edt(() -> context().resetTools());
		key(KeyEvent.VK_B, 0);
		edt(() -> canvas().clearDrawing());
	}

	/** The task has loaded and no request runs. */
	public void waitForTask() throws Exception {
		waitFor(() -> context().getTask() != null && context().getState() != State.NETWORK);
	}

	public <T extends Component> T find(Class<T> type, Predicate<T> predicate) {
		for (Window window : Window.getWindows()) {
			T found = find(window, type, predicate);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Component> T find(Component component, Class<T> type, Predicate<T> predicate) {
		if (type.isInstance(component) && component.isShowing() && predicate.test(type.cast(component))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, predicate);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Component> T named(String name) {
		return (T) find(Component.class, component -> name.equals(component.getName()));
	}

	public AbstractButton button(Predicate<AbstractButton> predicate) {
		return find(AbstractButton.class, predicate);
	}

	public AbstractButton buttonWithTip(String toolTip) {
		return button(button -> toolTip.equals(button.getToolTipText()));
	}

	public void click(AbstractButton button) throws Exception {
		edt(() -> button.doClick());
	}

	public PaintCanvas canvas() {
		return find(PaintCanvas.class, canvas -> true);
	}

	/**
	 * Without a window manager a closed dialog may leave no window focused; the user then clicks a
	 * button, whose press requests the focus as done here.
	 */
	private void waitForFocus() throws Exception {
		waitFor(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner != null && SwingUtilities.isDescendingFrom(owner, host.applet)) {
				return true;
			}
			this.<AbstractButton>named("tbbBrushStroke").requestFocus();
			return false;
		});
	}

	/** A key pressed or released with the modifiers (InputEvent.*_DOWN_MASK), sent to the focus owner. */
	public void key(int keyCode, int modifiers, boolean pressed) throws Exception {
		waitForFocus();
		edt(() -> {
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			owner.dispatchEvent(new KeyEvent(owner, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	public void key(int keyCode, int modifiers) throws Exception {
		key(keyCode, modifiers, true);
		key(keyCode, modifiers, false);
	}

	/** A mouse event with the old-style modifiers (InputEvent.BUTTON1_MASK ...) on the component. */
	public static void mouse(Component target, int id, Point point, int modifiers, int clickCount) throws Exception {
		int button = (modifiers & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		edt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, point.x,
				point.y, clickCount, false, button)));
	}

	/** Moves to and presses at the first point, drags through all of them and releases at the last one. */
	public void drag(int modifiers, Point... points) throws Exception {
		mouse(canvas(), MouseEvent.MOUSE_MOVED, points[0], 0, 0);
		mouse(canvas(), MouseEvent.MOUSE_PRESSED, points[0], modifiers, 1);
		for (int i = 0; i < points.length; i++) {
			mouse(canvas(), MouseEvent.MOUSE_DRAGGED, points[i], modifiers, 0);
		}
		mouse(canvas(), MouseEvent.MOUSE_RELEASED, points[points.length - 1], modifiers, 0);
	}

	public void clickCanvas(Point point, int clickCount) throws Exception {
		mouse(canvas(), MouseEvent.MOUSE_MOVED, point, 0, 0);
		mouse(canvas(), MouseEvent.MOUSE_PRESSED, point, InputEvent.BUTTON1_MASK, clickCount);
		mouse(canvas(), MouseEvent.MOUSE_RELEASED, point, InputEvent.BUTTON1_MASK, clickCount);
		mouse(canvas(), MouseEvent.MOUSE_CLICKED, point, InputEvent.BUTTON1_MASK, clickCount);
	}

	/** Moves the real pointer over the canvas point, as the tool overlays follow it. */
	public void pointAt(Point point) throws Exception, AWTException {
		Point screen = edt(() -> canvas().getLocationOnScreen());
		new Robot().mouseMove(screen.x + point.x, screen.y + point.y);
		waitFor(() -> point.equals(canvas().getMousePosition()));
	}

	public int drawing(int x, int y) throws Exception {
		return edt(() -> canvas().getDrawingImage().getRGB(x, y));
	}

	/** What the canvas paints on the screen. */
	public BufferedImage screen() throws Exception {
		return edt(() -> {
			PaintCanvas canvas = canvas();
			BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			canvas.paint(graphics);
			return image;
		});
	}

	public void close() throws Exception {
		edt(() -> host.frame.dispose());
		server.stop(0);
	}
}
