package com.calvevo.delineationTool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.net.URL;
import java.security.Security;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Utility class for different methods.
 */
public class Utils {

	/**
	 * An integer array of colors built from the BrushColor enum constants. Index 0 holds 0
	 * (transparent), each following index holds the Java RGB color integer value of the BrushColor
	 * constant in declaration order.
	 */
	private static final int[] COLOR_MAP = BrushColor.createColorMap();

	/**
	 * Resource bundle for getting text messages from the properties file.
	 */
	public static final ResourceBundle messages = ResourceBundle.getBundle("messages");

	/**
	 * Null if the resource is missing. JOptionPane then falls back to its default icon for the
	 * message type.
	 */
	private static final ImageIcon QUESTION_ICON = getIcon("/question.png");

	/**
	 * Creates {@link RescaleOp} which allows to adjust the brightness and/or the contrast of an
	 * image.
	 * 
	 * @param numBands number of bands in the image.
	 * @param brightness brightness value to apply.
	 * @param contrast contrast value to apply.
	 * @return new {@link RescaleOp}.
	 */
	public static RescaleOp createBrightnessContrastRescaleOp(int numBands, float brightness, float contrast) {
		// An alpha scale of 1 and offset of 0 leave any alpha band unchanged.
		return createRescaleOp(numBands, brightness, contrast, 1, 0);
	}

	/**
	 * Creates a new cursor with the icon located at the given resource path.
	 * 
	 * @param resourcePath icon resource path.
	 * @param hotSpot mouse 'click location' within the created cursor.
	 * @param name cursor name.
	 * @return new cursor.
	 */
	public static Cursor createCursor(String resourcePath, Point hotSpot, String name) {
		try {
			// A missing resource gives a null URL, which ImageIO.read rejects with
			// IllegalArgumentException; that exception is not caught here. Only a read failure
			// yields null.
			return Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(Utils.class.getResource(resourcePath)),
					hotSpot, name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws a lock icon onto the given image and creates an ImageIcon from it.
	 * 
	 * @param iconImage image to be used in the thumbnail icon.
	 * @return image icon with a lock overlay.
	 * @throws IOException if there is a problem reading the lock icon resource.
	 * @throws NullPointerException if the passed icon image is <code>null</code>.
	 * 
	 */
	public static ImageIcon createIconWithLockOverlay(BufferedImage iconImage) throws IOException {
		if (iconImage == null) {
			// Fails before the overlay resource is read, so a null image never triggers that read.
			throw new NullPointerException("icon image is null.");
		}
		// Draw the 'locked' icon overlay
		final BufferedImage overlayImage = ImageIO.read(getResourceURL("/lockOverlay.gif"));
		// Draws into the passed image itself, so the caller's image is changed. The overlay sits
		// in the bottom-right corner: a 32x32 icon with a 10x10 overlay gets it at (22,22).
		iconImage.createGraphics().drawImage(overlayImage, iconImage.getWidth() - overlayImage.getWidth(), iconImage.getHeight() - overlayImage.getHeight(), null);

		return new ImageIcon(iconImage);
	}

	/**
	 * 
	 * @param image image to convert to an indexed color model image.
	 * @return indexed color model image created from the given image using the set enum BrushColor
	 *         color mapping.
	 * @throws NullPointerException if the passed image is <code>null</code>.
	 */
	public static BufferedImage createIndexedImage(BufferedImage image) {
		if (image == null) {
			throw new NullPointerException("image is null.");
		}

		// 8-bit indices with one palette entry per COLOR_MAP slot and alpha enabled. Index 0 is
		// the transparent entry.
		final IndexColorModel indexColorModel = new IndexColorModel(8, COLOR_MAP.length, COLOR_MAP, 0, true, 0, DataBuffer.TYPE_BYTE);
		final BufferedImage indexedMaskImage = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_BYTE_INDEXED, indexColorModel);
		Graphics2D graphics = indexedMaskImage.createGraphics();
		// Drawing converts every source pixel to one of the palette entries, so colors outside the
		// palette lose their exact value.
		graphics.drawImage(image, 0, 0, null);
		return indexedMaskImage;
	}

	/**
	 * Creates {@link RescaleOp} which allows to adjust the brightness, the contrast and/or the alpha
	 * of an image.
	 * 
	 * @param numBands number of bands in the image.
	 * @param brightness brightness value to apply.
	 * @param contrast contrast value to apply.
	 * @param alphaScale alpha to apply.
	 * @param alphaOffset alpha to apply.
	 * @return a new {@link RescaleOp}.
	 */
	private static RescaleOp createRescaleOp(int numBands, float brightness, float contrast, float alphaScale, float alphaOffset) {
		// Band counts map to gray, gray plus alpha, RGB and RGBA; alpha is always the last band.
		// Each sample becomes sample times scale plus offset, clamped: with contrast 1.2 and
		// brightness 10, 100 becomes 130.
		switch (numBands) {
			case 1: {
				final float[] scales = {contrast};
				final float[] offsets = {brightness};
				return new RescaleOp(scales, offsets, null);
			}
			case 2: {
				final float[] scales = {contrast, alphaScale};
				final float[] offsets = {brightness, alphaOffset};
				return new RescaleOp(scales, offsets, null);
			}
			case 3: {
				final float[] scales = {contrast, contrast, contrast};
				final float[] offsets = {brightness, brightness, brightness};
				return new RescaleOp(scales, offsets, null);
			}
			case 4: {
				final float[] scales = {contrast, contrast, contrast, alphaScale};
				final float[] offsets = {brightness, brightness, brightness, alphaOffset};
				return new RescaleOp(scales, offsets, null);
			}
			default:
				throw new IllegalArgumentException("Can't handle such bands number: " + numBands);
		}
	}

	/**
	 * Create {@link RescaleOp} which allows to adjust the transparency of an image.
	 * 
	 * @param transparencyMultiplier transparency value.
	 * @param numBands number of bands of the image.
	 * @return new {@link RescaleOp}.
	 */
	public static RescaleOp createTransparencyRescaleOp(float transparencyMultiplier, int numBands) {
		// A contrast of 1 and brightness of 0 leave the color bands unchanged, so only alpha
		// changes: with 0.5, alpha 200 becomes 100. With 1 or 3 bands there is no alpha band, so
		// the result changes nothing.
		return createRescaleOp(numBands, 0, 1, transparencyMultiplier, 0);
	}

	/**
	 * Returns an icon at the given resource path.
	 * 
	 * @param resourcePath icon resource path.
	 * @return icon or <code>null</code> if there is no icon at the given path.
	 */
	public static ImageIcon getIcon(final String resourcePath) {
		// Returns null for a missing resource, so callers must handle null.
		final URL resourceUrl = getResourceURL(resourcePath);
		if (resourceUrl == null) {
			return null;
		}
		return new ImageIcon(resourceUrl);
	}

	/**
	 * Returns localized message with the given key.
	 * 
	 * @param key message key.
	 * @return localized message.
	 */
	public static String getMessage(String key) {
		// An unknown key throws MissingResourceException.
		return messages.getString(key);
	}

	/**
	 * A path with a leading slash resolves from the classpath root; without it, the path is
	 * relative to this class's package.
	 */
	public static URL getResourceURL(final String resourcePath) {
		return Utils.class.getResource(resourcePath);
	}

	/**
	 * Returns the root of the given component.
	 * 
	 * @param component component to get root of.
	 * @return the root of the given component or <code>null</code> if no root can be found.
	 */
	public static Component getRoot(Component component) {
		if (component != null) {
			return SwingUtilities.getRoot(component);
		}
		return null;
	}

	/**
	 * @param bytes array of bytes.
	 * @return <code>true</code> if given array of bytes is <code>null</code> or zero-length.
	 */
	public static boolean isEmpty(byte[] bytes) {
		return bytes == null || bytes.length == 0;
	}

	/**
	 * Puts keystroke mappings with the given action key into the keystrokes map of the given
	 * component and binds the action to that key.
	 * 
	 * @param component component to register the keystrokes in.
	 * @param actionKey action key.
	 * @param action action to bind to the action key.
	 * @param keysAndModifiers array containing alternatively key code and modifiers.
	 */
	public static void putActionKeyStroke(JComponent component, String actionKey, Action action, int... keysAndModifiers) {
		// WHEN_IN_FOCUSED_WINDOW makes the keys fire whenever the component's window has focus,
		// not only the component.
		putKeyStroke(component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), actionKey, keysAndModifiers);
		component.getActionMap().put(actionKey, action);
	}

	/**
	 * Puts key stroke with the given actionKey into the given input map.
	 * 
	 * @param inputMap where to put the keystroke.
	 * @param actionKey action key.
	 * @param keysAndModifiers array containing alternatively key code and modifiers.
	 */
	public static void putKeyStroke(InputMap inputMap, String actionKey, int... keysAndModifiers) {
		// Reads the arguments as (key, modifiers) pairs, all bound to the same action key. For
		// example, VK_A, CTRL_DOWN_MASK, VK_B binds Ctrl+A and plain B. A trailing key with no
		// modifiers gets 0, and an empty array binds nothing.
		for (int i = 0; i < keysAndModifiers.length; i += 2) {
			final int keyCode = keysAndModifiers[i];
			final int modifiers = i + 1 < keysAndModifiers.length ? keysAndModifiers[i + 1] : 0;
			inputMap.put(KeyStroke.getKeyStroke(keyCode, modifiers), actionKey);
		}
	}

	/**
	 * Scales the given image to fit into the given fitInWidth and fitInHeight bounds, while
	 * preserving the image aspect. Images that already fit are not enlarged.
	 * 
	 * @param image image to scale.
	 * @param fitInWidth bound to fit the image within.
	 * @param fitInHeight bound to fit the image within.
	 * @return new image of the given bounds with the scaled image drawn at its top left corner.
	 */
	public static BufferedImage scaleProportional(BufferedImage image, int fitInWidth, int fitInHeight) {
		// The result always has the full bounds, and any area the image does not cover stays
		// transparent. A zero bound makes this constructor throw IllegalArgumentException.
		final BufferedImage resultImage = new BufferedImage(fitInWidth, fitInHeight, BufferedImage.TYPE_INT_ARGB);
		// Uses the tighter of the two ratios. For 400x200 into 100x100 the ratio is min(0.25, 0.5)
		// = 0.25, giving 100x50.
		final double ratio = Math.min((double) fitInWidth / image.getWidth(), (double) fitInHeight
				/ image.getHeight());
		int scaledWidth, scaledHeight;
		// A ratio above 1 keeps the original size, so small images are never enlarged.
		if (ratio > 1) {
			scaledWidth = image.getWidth();
			scaledHeight = image.getHeight();
		} else {
			scaledWidth = (int) Math.round(image.getWidth() * ratio);
			scaledHeight = (int) Math.round(image.getHeight() * ratio);
		}
		resultImage.createGraphics().drawImage(image, 0, 0, scaledWidth, scaledHeight, null);

		return resultImage;
	}

	/**
	 * Sets preferred, maximum and minimum sizes of the given component.
	 * 
	 * @param component component to set size of.
	 * @param size size to set.
	 */
	public static void setComponentSize(JComponent component, Dimension size) {
		component.setPreferredSize(size);
		component.setMaximumSize(size);
		component.setMinimumSize(size);
	}

	/**
	 * Displays the given image in the given label's icon so the image fits in the label's bounds.
	 * 
	 * @param label label in which to display the image.
	 * @param image image to display.
	 */
	public static void setIconFitIn(JLabel label, BufferedImage image) {
		// Fits to the label's preferred size, not its current size. A null image clears the icon.
		if (image != null) {
			label.setIcon(new ImageIcon(scaleProportional(image, label.getPreferredSize().width,
					label.getPreferredSize().height)));
		} else {
			label.setIcon(null);
		}
	}

	/**
	 * Shows confirmation dialog with the given message.
	 * 
	 * @param messageKey message key in the bundle.
	 * @param parent parent component.
	 * @return confirmation result.
	 */
	public static int showConfirmDialog(String messageKey, Component parent) {
		// Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION. A missing key in the bundle throws
		// before the dialog is shown.
		return JOptionPane.showConfirmDialog(parent, Utils.getMessage(messageKey), Utils.getMessage("confirmationTitle"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, QUESTION_ICON);
	}

	/**
	 * Sets up the default https socket factory, which checks certificates against the platform's
	 * trusted certificates.
	 * 
	 * @throws Exception if unable to set up the SSL context.
	 */
	public static void trustHttpsCertificates() throws Exception {
		// addProvider appends the provider to the end of the list and has no effect if it is
		// already installed.
		Security.addProvider(Security.getProvider("SunJSSE"));

		final SSLContext sc = SSLContext.getInstance("SSL");
		// Null key and trust managers make the context use the platform defaults.
		sc.init(null, null, new java.security.SecureRandom());
		// Replaces the default factory for every HttpsURLConnection created after this call.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	private Utils() {
		// prevent instantiation.
	}
}
