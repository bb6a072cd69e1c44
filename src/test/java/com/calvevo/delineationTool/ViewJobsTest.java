/*
 * Exercises the viewing controls on a loaded task through the fixture. It covers a right drag for
 * brightness and contrast, Ctrl with a digit for mask transparency, plus and minus keys for zoom,
 * and a Ctrl right drag for panning. It also covers held arrow keys and buttons for neighbour
 * slices, and the reset dialog. One fixture serves the whole class and clearTools runs before each
 * test, but strokes painted in earlier tests may still be in the drawing. Screen colours are
 * compared through their red channel against formulas, with a tolerance.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static com.calvevo.delineationTool.AppletFixture.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.components.BrightnessSlider;
import com.calvevo.delineationTool.components.ContrastSlider;
import com.calvevo.delineationTool.components.TransparencySlider;
import com.calvevo.delineationTool.context.Metric;
import com.calvevo.delineationTool.paint.BrushTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 to 13: brightness and contrast, transparency, zoom, pan, neighbour slices and reset. */
public class ViewJobsTest {

	private static AppletFixture applet;

	@BeforeClass
	public static void start() throws Exception {
		applet = new AppletFixture("1", "false");
	}

	@AfterClass
	public static void close() throws Exception {
		applet.close();
	}

	@Before
	public void clear() throws Exception {
		applet.clearTools();
	}

	/**
	 * Takes the red channel of a packed RGB int. The checks below compare colours through this one
	 * channel.
	 */
	private static int red(int rgb) {
		return new Color(rgb).getRed();
	}

	@Test
	public void rightDragSetsBrightnessAndContrast() throws Exception {
		int plain = red(applet.screen().getRGB(150, 150));
		long adjustments = context().getMetrics().get(Metric.ADJUSTING_CLICK_COUNT);
		// 10 px up: brightness +10; 30 px right: contrast slider +10.
		applet.drag(InputEvent.BUTTON3_MASK, new Point(200, 200), new Point(230, 190));
		assertEquals(10, context().getBrightness());
		// Slider value 60 is 50, the slider position for contrast 1, plus the 10 from the drag. It
		// is converted with the same method the slider uses.
		float contrast = (float) ContrastSlider.getContrastFromSliderValue(60);
		assertEquals(contrast, context().getContrast(), 1e-6);
		// The expected red is plain × contrast + brightness, capped at 255, with a tolerance of 1.
		// For example, a plain value of 100 with contrast c must show 100c + 10.
		assertEquals(Math.min(255, plain * contrast + 10), red(applet.screen().getRGB(150, 150)), 1.0);
		// The right drag only changes the view, so no paint is left at its start point.
		assertEquals(0, applet.drawing(200, 200));
		assertEquals(adjustments + 1, (long) context().getMetrics().get(Metric.ADJUSTING_CLICK_COUNT));
		// Opening each toolbar slider shows that it took up the new value. The contrast button is
		// then clicked a second time.
		applet.click(applet.named("tbbBrightness"));
		assertEquals(10, applet.find(BrightnessSlider.class, slider -> true).getValue());
		applet.click(applet.named("tbbContrast"));
		assertEquals(60, applet.find(ContrastSlider.class, slider -> true).getValue());
		applet.click(applet.named("tbbContrast"));
	}

	@Test
	public void controlDigitsSetTheMaskTransparency() throws Exception {
		int slice = applet.screen().getRGB(60, 60);
		applet.clickCanvas(new Point(60, 60), 1);
		applet.key(KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK);
		assertEquals(0.3f, context().getTransparency(), 1e-6);
		// At transparency 0.3 the red channel moves 30% of the way from the slice towards 255. For
		// example, a slice red of 100 gives 100 + 155 × 0.3 = 146.5, with a tolerance of 2.
		assertEquals(red(slice) + (255 - red(slice)) * 0.3, red(applet.screen().getRGB(60, 60)), 2.0);
		applet.key(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
		// After Ctrl+0 the brush red shows unblended, and the transparency slider then reads 100.
		assertEquals(Color.RED.getRGB(), applet.screen().getRGB(60, 60));
		applet.click(applet.named("tbbTransparency"));
		assertEquals(100, applet.find(TransparencySlider.class, slider -> true).getValue());
		applet.click(applet.named("tbbTransparency"));
	}

	@Test
	public void plusAndMinusZoomAndPaintingLandsOnTheImagePixel() throws Exception {
		applet.key(KeyEvent.VK_PLUS, 0);
		applet.key(KeyEvent.VK_ADD, 0);
		// Two zoom-in keys, the main plus and the keypad add, reach zoom 3.
		assertEquals(3, context().getZoom());
		applet.screen();
		JViewport viewport = (JViewport) applet.canvas().getParent();
		// At zoom 3 the view is 960 × 720, so the image is 320 × 240. The wait lets the layout
		// settle before the click.
		AppletFixture.waitFor(() -> viewport.getViewSize().equals(new Dimension(960, 720)));
		// Screen point (302, 304) divided by 3 and truncated is image pixel (100, 101).
		applet.clickCanvas(new Point(302, 304), 1);
		assertEquals(Color.RED.getRGB(), applet.drawing(100, 101));
		applet.key(KeyEvent.VK_MINUS, 0);
		assertEquals(2, context().getZoom());
		// Twenty zoom-ins stop at 16 and twenty keypad minus presses stop at 1, so zoom is held
		// between those bounds.
		for (int i = 0; i < 20; i++) {
			applet.key(KeyEvent.VK_EQUALS, InputEvent.SHIFT_DOWN_MASK);
		}
		assertEquals(16, context().getZoom());
		for (int i = 0; i < 20; i++) {
			applet.key(KeyEvent.VK_SUBTRACT, 0);
		}
		assertEquals(1, context().getZoom());
	}

	@Test
	public void controlRightDragPans() throws Exception {
		edt(() -> context().setZoom(4));
		applet.screen();
		JViewport viewport = (JViewport) applet.canvas().getParent();
		// At zoom 4 the view grows to 1280 × 960. The test waits for that before panning.
		AppletFixture.waitFor(() -> viewport.getViewSize().equals(new Dimension(1280, 960)));
		long adjustments = context().getMetrics().get(Metric.ADJUSTING_CLICK_COUNT);
		// Dragging 100 px left and 50 px up moves the view position to (100, 50), the opposite of
		// the mouse movement.
		applet.drag(InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK, new Point(400, 400), new Point(300, 350));
		assertEquals(new Point(100, 50), edt(() -> viewport.getViewPosition()));
		// Screen points (300, 350) and (400, 400) at zoom 4 are image pixels (75, 87) and (100,
		// 100). Both stay empty, so the pan painted nothing.
		assertEquals(0, applet.drawing(75, 87));
		assertEquals(0, applet.drawing(100, 100));
		assertTrue(context().getDrawingTool() instanceof BrushTool);
		assertEquals(adjustments + 1, (long) context().getMetrics().get(Metric.ADJUSTING_CLICK_COUNT));
		// Ctrl let go before the button: the release still gives the brush back.
		AppletFixture.mouse(applet.canvas(), MouseEvent.MOUSE_PRESSED, new Point(400, 400), InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK, 1);
		AppletFixture.mouse(applet.canvas(), MouseEvent.MOUSE_DRAGGED, new Point(350, 400), InputEvent.CTRL_MASK | InputEvent.BUTTON3_MASK, 0);
		AppletFixture.mouse(applet.canvas(), MouseEvent.MOUSE_RELEASED, new Point(350, 400), InputEvent.BUTTON3_MASK, 0);
		assertTrue(context().getDrawingTool() instanceof BrushTool);
	}

	@Test
	public void heldUpAndDownShowTheNeighbourSlices() throws Exception {
		DelineationTask task = context().getTask();
		JLabel location = applet.named("sliceLocationImage");
		Icon currentLocation = location.getIcon();
		// While up is held, the canvas shows the previous slice and a new location icon, and the
		// drawing is hidden. A click made in that time must leave no paint.
		applet.key(KeyEvent.VK_UP, 0, true);
		assertSame(task.getPreviousSlice().getImage(), applet.canvas().getImage());
		assertNotSame(currentLocation, location.getIcon());
		assertFalse(applet.canvas().isShowDrawingImage());
		applet.clickCanvas(new Point(20, 20), 1);
		assertEquals(0, applet.drawing(20, 20));
		applet.key(KeyEvent.VK_UP, 0, false);
		assertSame(task.getSlice().getImage(), applet.canvas().getImage());
		assertTrue(applet.canvas().isShowDrawingImage());
		AbstractButton next = applet.buttonWithTip(Utils.getMessage("nextSlice"));
		// The next-slice button acts only while pressed. During the press the drawing is locked,
		// and the release restores the current slice and unlocks it.
		AppletFixture.mouse(next, MouseEvent.MOUSE_PRESSED, new Point(5, 5), InputEvent.BUTTON1_MASK, 1);
		assertSame(task.getNextSlice().getImage(), applet.canvas().getImage());
		assertTrue(applet.canvas().isDrawingImageLocked());
		AppletFixture.mouse(next, MouseEvent.MOUSE_RELEASED, new Point(5, 5), InputEvent.BUTTON1_MASK, 1);
		assertSame(task.getSlice().getImage(), applet.canvas().getImage());
		assertFalse(applet.canvas().isDrawingImageLocked());
	}

	@Test
	public void resetAsksAndRestoresToolsAndTheInitialMask() throws Exception {
		// This zooms to 2, picks colour 1 (blue) and paints at screen point (20, 20), which is
		// image pixel (10, 10) at zoom 2.
		applet.key(KeyEvent.VK_PLUS, 0);
		applet.key(KeyEvent.VK_1, 0);
		applet.clickCanvas(new Point(20, 20), 1);
		AbstractButton reset = applet.named("tbbReset");
		// The click is queued on the event thread, so this thread stays free to find and press the
		// dialog's buttons by their text.
		SwingUtilities.invokeLater(reset::doClick);
		AppletFixture.waitFor(() -> applet.button(button -> "Cancel".equals(button.getText())) != null);
		applet.click(applet.button(button -> "Cancel".equals(button.getText())));
		AppletFixture.waitFor(() -> applet.button(button -> "Cancel".equals(button.getText())) == null);
		// Cancel keeps the zoom and the blue stroke.
		assertEquals(2, context().getZoom());
		assertEquals(Color.BLUE.getRGB(), applet.drawing(10, 10));
		SwingUtilities.invokeLater(reset::doClick);
		AppletFixture.waitFor(() -> applet.button(button -> "OK".equals(button.getText())) != null);
		applet.click(applet.button(button -> "OK".equals(button.getText())));
		// OK brings zoom back to 1 and the colour back to red. It also removes the stroke and
		// restores the blue initial mask at (140, 100).
		AppletFixture.waitFor(() -> context().getZoom() == 1);
		assertEquals(Color.RED, context().getColor());
		assertEquals(0, applet.drawing(10, 10));
		assertEquals(Color.BLUE.getRGB(), applet.drawing(140, 100));
	}
}
