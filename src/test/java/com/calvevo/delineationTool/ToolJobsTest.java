/*
 * Drives the tools through the applet's own buttons, keys and mouse events on one shared applet
 * for region 1. Results are read from the drawing image or from the painted screen. Before each
 * test clearTools resets the tools, selects the brush and empties the drawing, so unless a test
 * picks another color, strokes paint RED. Tests still share one context and canvas, so a popup
 * left open or a color left locked would affect the next test.
 */
package com.calvevo.delineationTool;

import static com.calvevo.delineationTool.AppletFixture.context;
import static com.calvevo.delineationTool.AppletFixture.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvevo.delineationTool.components.ColorLockToggleButton;
import com.calvevo.delineationTool.context.Metric;
import com.calvevo.delineationTool.paint.BrushType;
import com.calvevo.delineationTool.paint.EraseTool;
import com.calvevo.delineationTool.paint.LineTool;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 7: brush, line, eraser, strokes, colours and colour locks. */
public class ToolJobsTest {

	/**
	 * ARGB ints with full alpha, the form drawing() returns.
	 */
	private static final int RED = Color.RED.getRGB();

	private static final int BLUE = Color.BLUE.getRGB();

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

	@Test
	public void brushPaintsAlongTheDrag() throws Exception {
		// Going to the line tool and back checks that tbbBrush reselects the brush, not only that
		// it is the default.
		applet.click(applet.named("tbbLine"));
		applet.click(applet.named("tbbBrush"));
		// Read before the drag: one press, drag and release counts as a single labeling click,
		// however many points it passes.
		long clicks = context().getMetrics().get(Metric.LABELING_CLICK_COUNT);
		applet.drag(InputEvent.BUTTON1_MASK, new Point(10, 10), new Point(40, 10), new Point(40, 30));
		assertEquals(RED, applet.drawing(25, 10));
		assertEquals(RED, applet.drawing(40, 20));
		// One row below the drag stays clear, so the default stroke does not reach y=11.
		assertEquals(0, applet.drawing(25, 11));
		assertEquals(clicks + 1, (long) context().getMetrics().get(Metric.LABELING_CLICK_COUNT));
	}

	@Test
	public void lineToolDrawsBetweenClicksWithAPreview() throws Exception {
		// F5 changes the stroke before the line tool is used, to be checked against the line width
		// below.
		applet.key(KeyEvent.VK_F5, 0);
		applet.click(applet.named("tbbLine"));
		assertTrue(context().getDrawingTool() instanceof LineTool);
		applet.clickCanvas(new Point(10, 60), 1);
		// The preview is checked on the screen image: at 35,60, midway along the rubber band, red
		// must exceed the pixel two rows below by over 40, while the drawing itself stays empty
		// until the next click.
		applet.pointAt(new Point(60, 60));
		BufferedImage preview = applet.screen();
		assertTrue(new Color(preview.getRGB(35, 60)).getRed() > new Color(preview.getRGB(35, 62)).getRed() + 40);
		assertEquals(0, applet.drawing(35, 60));
		applet.clickCanvas(new Point(60, 60), 1);
		// The double click ends the line at 60,90, committing both segments, 10,60 to 60,60 and
		// 60,60 to 60,90.
		applet.clickCanvas(new Point(60, 90), 2);
		assertEquals(RED, applet.drawing(35, 60));
		assertEquals(RED, applet.drawing(60, 75));
		// 1 px whatever the stroke.
		assertEquals(0, applet.drawing(35, 61));
	}

	@Test
	public void eraserClearsAndShowsAnXorOutline() throws Exception {
		// A red line is drawn first with the F4 stroke; the vertical eraser drag across it at x=50
		// must clear 50,100 to alpha 0 and leave 30,100 red.
		applet.key(KeyEvent.VK_F4, 0);
		applet.drag(InputEvent.BUTTON1_MASK, new Point(20, 100), new Point(80, 100));
		applet.key(KeyEvent.VK_E, 0);
		assertTrue(context().getDrawingTool() instanceof EraseTool);
		applet.drag(InputEvent.BUTTON1_MASK, new Point(50, 90), new Point(50, 110));
		assertEquals(0, applet.drawing(50, 100) >>> 24);
		assertEquals(RED, applet.drawing(30, 100));
		// Measured where nothing is drawn: the screens with and without the overlay differ by
		// 0xff0000 in the color bits, so the outline flips the red bits of the pixel.
		applet.pointAt(new Point(150, 150));
		edt(() -> applet.canvas().setShowToolOverlay(false));
		int plain = applet.screen().getRGB(150, 150);
		edt(() -> applet.canvas().setShowToolOverlay(true));
		int outlined = applet.screen().getRGB(150, 150);
		assertEquals(0xff0000, (plain ^ outlined) & 0xffffff);
	}

	@Test
	public void strokePopupAndFunctionKeysChooseTheStroke() throws Exception {
		applet.click(applet.named("tbbBrushStroke"));
		// Choosing a stroke in the popup closes it, so its option button is no longer found by
		// name.
		applet.click(applet.named("tbbSQUARE_8_X_8"));
		assertSame(BrushType.SQUARE_8_X_8.getStroke(), context().getStroke());
		assertEquals("8", applet.<AbstractButton>named("tbbBrushStroke").getText());
		assertEquals(null, applet.named("tbbSQUARE_8_X_8"));
		// An 8x8 square centred at 100,50 covers 96 to 103 on each axis: corners 96,46 and 103,53
		// are red, while 95 and 104 are not.
		applet.clickCanvas(new Point(100, 50), 1);
		assertEquals(RED, applet.drawing(96, 46));
		assertEquals(RED, applet.drawing(103, 53));
		assertEquals(0, applet.drawing(104, 50));
		assertEquals(0, applet.drawing(95, 50));
		// F10 picks the 32 px round stroke, and the toolbar text follows with its width.
		applet.key(KeyEvent.VK_F10, 0);
		assertSame(BrushType.ROUND_32_X_32.getStroke(), context().getStroke());
		assertEquals("32", applet.<AbstractButton>named("tbbBrushStroke").getText());
		// Reopening the popup shows the selection each option tracks from the context: only the
		// round 32 is selected.
		applet.click(applet.named("tbbBrushStroke"));
		assertTrue(applet.<AbstractButton>named("tbbROUND_32_X_32").isSelected());
		assertFalse(applet.<AbstractButton>named("tbbSQUARE_8_X_8").isSelected());
		// A real click on the button, whose press lies outside the open popup, closes it.
		Point button = edt(() -> applet.named("tbbBrushStroke").getLocationOnScreen());
		Robot robot = new Robot();
		robot.setAutoWaitForIdle(true);
		robot.mouseMove(button.x + 5, button.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(300);
		assertEquals(null, edt(() -> applet.named("tbbSQUARE_8_X_8")));
	}

	@Test
	public void colourPopupAndKeysChooseTheColour() throws Exception {
		applet.click(applet.named("tbbColor"));
		// Color buttons in the popup are found by their tooltip, the localized color name.
		applet.click(applet.buttonWithTip("Blue"));
		assertEquals(Color.BLUE, context().getColor());
		applet.clickCanvas(new Point(30, 150), 1);
		assertEquals(BLUE, applet.drawing(30, 150));
		// Key 2 picks green, painted beside the blue dot at 32,150.
		applet.key(KeyEvent.VK_2, 0);
		assertEquals(Color.GREEN, context().getColor());
		applet.clickCanvas(new Point(32, 150), 1);
		assertEquals(Color.GREEN.getRGB(), applet.drawing(32, 150));
		// The toolbar icon follows the current color, checked at pixel 10,10.
		BufferedImage icon = (BufferedImage) ((ImageIcon) applet.<AbstractButton>named("tbbColor").getIcon()).getImage();
		assertEquals(Color.GREEN.getRGB(), icon.getRGB(10, 10));
		applet.click(applet.named("tbbColor"));
		assertTrue(applet.buttonWithTip("Green").isSelected());
		assertFalse(applet.buttonWithTip("Blue").isSelected());
		// This second click closes the popup again.
		applet.click(applet.named("tbbColor"));
	}

	@Test
	public void lockedColoursAreNotPaintedOverOrErased() throws Exception {
		// A blue dot at 200,50 with the F4 stroke, after key 1 picks blue.
		applet.key(KeyEvent.VK_F4, 0);
		applet.key(KeyEvent.VK_1, 0);
		applet.clickCanvas(new Point(200, 50), 1);
		applet.click(applet.named("tbbColor"));
		// The first lock toggle found in the open popup is the blue one, as the two assertions
		// below confirm.
		ColorLockToggleButton blueLock = applet.find(ColorLockToggleButton.class, button -> true);
		applet.click(blueLock);
		assertTrue(context().getLockedColors().contains(Color.BLUE));
		assertTrue(blueLock.isSelected());
		applet.click(applet.named("tbbColor"));
		// Key 4 picks red and L locks it: the icon stays red at 5,5 but changes at 19,19; the
		// second L unlocks it, so only blue stays locked for the drags.
		applet.key(KeyEvent.VK_4, 0);
		applet.key(KeyEvent.VK_L, 0);
		assertTrue(context().isCurrentColorLocked());
		BufferedImage icon = (BufferedImage) ((ImageIcon) applet.<AbstractButton>named("tbbColor").getIcon()).getImage();
		assertEquals(RED, icon.getRGB(5, 5));
		assertTrue(RED != icon.getRGB(19, 19));
		applet.key(KeyEvent.VK_L, 0);
		assertFalse(context().isCurrentColorLocked());
		// Brushing red across the dot: 190,50 turns red but 200,50 keeps its locked blue.
		applet.drag(InputEvent.BUTTON1_MASK, new Point(185, 50), new Point(215, 50));
		assertEquals(BLUE, applet.drawing(200, 50));
		assertEquals(RED, applet.drawing(190, 50));
		applet.key(KeyEvent.VK_E, 0);
		// The eraser drag clears 190,50 to alpha 0 and still leaves the locked blue at 200,50.
		applet.drag(InputEvent.BUTTON1_MASK, new Point(185, 50), new Point(215, 50));
		assertEquals(BLUE, applet.drawing(200, 50));
		assertEquals(0, applet.drawing(190, 50) >>> 24);
	}
}
