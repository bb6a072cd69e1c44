/*
 * Tests the object that ApplicationContext.get() returns: the brightness and contrast ranges, the
 * default stroke, the metric counters and the colour locks. Every test works on that same call, so
 * values set in one test may still be there in another, and each test sets what it checks.
 */
package com.calvevo.delineationTool.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvevo.delineationTool.paint.BrushType;

import java.awt.Color;
import java.beans.PropertyChangeListenerProxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApplicationContextTest {

	private final ApplicationContext context = ApplicationContext.get();

	@Test
	public void brightnessStaysInRangeAndSafeSettersClamp() {
		// 255 is accepted. 256 throws, and the brightness stays at the earlier value.
		context.setBrightness(255);
		try {
			context.setBrightness(256);
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals(255, context.getBrightness());
		}
		// The safe setters clamp instead of throwing. Brightness is held to -255..255 and contrast
		// to 0..Float.MAX_VALUE, so infinity becomes MAX_VALUE.
		context.setBrightnessSafe(-400);
		assertEquals(-255, context.getBrightness());
		context.setBrightnessSafe(300);
		assertEquals(255, context.getBrightness());
		context.setContrastSafe(-1);
		assertEquals(0, context.getContrast(), 0);
		context.setContrastSafe(Float.POSITIVE_INFINITY);
		assertEquals(Float.MAX_VALUE, context.getContrast(), 0);
		try {
			context.setContrast(-1);
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals(Float.MAX_VALUE, context.getContrast(), 0);
		}
	}

	@Test
	public void theFirstStrokeIsTheDefault() {
		assertSame(BrushType.SQUARE_1_X_1.getStroke(), context.getStroke());
	}

	@Test
	public void metricsCountFromZero() {
		context.resetMetric(Metric.LABELING_CLICK_COUNT);
		// A metric read after reset, or after a null put, comes back as 0. After the reset, adding
		// one and then five gives 6.
		assertEquals(0L, (long) context.getMetrics().get(Metric.ADJUSTING_MOUSE_HOLD_MILLIS));
		context.getMetrics().put(Metric.TRUTH_RESULT_REVIEW_MILLIS, null);
		assertEquals(0L, (long) context.getMetrics().get(Metric.TRUTH_RESULT_REVIEW_MILLIS));
		context.incrementMetric(Metric.LABELING_CLICK_COUNT);
		context.incrementMetric(Metric.LABELING_CLICK_COUNT, 5);
		assertEquals(6L, (long) context.getMetrics().get(Metric.LABELING_CLICK_COUNT));
	}

	@Test
	public void toggleLocksAndUnlocksAndNotifies() {
		List<Object> events = new ArrayList<>();
		// Only lockedColors changes reach this listener, so the three toggles give exactly three
		// events.
		context.addListener(new PropertyChangeListenerProxy("lockedColors", event -> events.add(event.getNewValue())));
		context.setColor(Color.GREEN);
		context.toggleColorLock(Color.GREEN);
		assertTrue(context.isCurrentColorLocked());
		context.toggleColorLock(Color.BLUE);
		context.toggleColorLock(Color.GREEN);
		assertFalse(context.isCurrentColorLocked());
		assertTrue(context.getLockedColors().contains(Color.BLUE));
		assertEquals(3, events.size());
		// With blue the only locked colour left, setColor(null) ends on blue, which is locked.
		context.setColor(null);
		assertEquals(Color.BLUE, context.getColor());
		assertTrue(context.isCurrentColorLocked());
	}
}
