/*
 * Stand-in for the browser's Java plug-in, the applet's host, which can't be had here. It does the
 * host's part and no more: it creates the applet, hands it its stub (the page's parameters, the code
 * base and this AppletContext), shows it in a window and calls init() and start(); when the window
 * closes, stop() and destroy(). Its showDocument plays the browser: javascript:window.close() closes
 * the window, any other URL is printed as "showDocument <url> <target>".
 */
package host;

import com.calvevo.delineationTool.DelineationApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("deprecation")
public class BrowserPluginHost implements AppletStub, AppletContext {

	private static final String CLOSE_WINDOW = "javascript:window.close()";

	static {
		// The javascript: protocol is the browser's: URLs of it can be made, not opened.
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				throw new IOException("Only the browser runs " + url);
			}
		});
	}

	/**
	 * Arguments: the code base URL, then the applet parameters as name=value.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		BrowserPluginHost host = new BrowserPluginHost(new URL(args[0]), parameters);
		host.frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	public final JFrame frame = new JFrame("Delineation");

	public final DelineationApplet applet = new DelineationApplet();

	private final URL codeBase;

	private final Map<String, String> parameters;

	private volatile boolean active;

	public BrowserPluginHost(URL codeBase, Map<String, String> parameters) throws Exception {
		this.codeBase = codeBase;
		this.parameters = parameters;
		SwingUtilities.invokeAndWait(() -> {
			applet.setStub(this);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.add(applet);
			frame.setSize(1024, 720);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					active = false;
					applet.stop();
					applet.destroy();
				}
			});
		});
		applet.init();
		applet.start();
		active = true;
		// Shown once the applet has built its components, so the window gives one of them the focus.
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
	}

	@Override
	public void showDocument(URL url, String target) {
		if (CLOSE_WINDOW.equals(url.toString())) {
			SwingUtilities.invokeLater(frame::dispose);
		} else {
			System.out.println("showDocument " + url + " " + target);
		}
	}

	@Override
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	@Override
	public URL getDocumentBase() {
		return codeBase;
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void appletResize(int width, int height) {
		// The window lays the applet out.
	}

	@Override
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	@Override
	public Image getImage(URL url) {
		return null;
	}

	@Override
	public Applet getApplet(String name) {
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	@Override
	public void showStatus(String status) {
	}

	@Override
	public void setStream(String key, InputStream stream) {
	}

	@Override
	public InputStream getStream(String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
