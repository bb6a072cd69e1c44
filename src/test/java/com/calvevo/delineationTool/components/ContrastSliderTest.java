/*
 * Checks the two conversions between slider position and contrast factor. Position 0 or below
 * gives 0, 50 gives 1 and 100 gives infinity. The largest float maps back to 100, and every
 * position from 0 to 100 survives a round trip unchanged.
 */
package com.calvevo.delineationTool.components;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContrastSliderTest {

	@Test
	public void sliderValuesAndContrastMapBothWays() {
		assertEquals(0, ContrastSlider.getContrastFromSliderValue(0), 0);
		assertEquals(0, ContrastSlider.getContrastFromSliderValue(-5), 0);
		assertEquals(1, ContrastSlider.getContrastFromSliderValue(50), 1e-9);
		assertEquals(Double.POSITIVE_INFINITY, ContrastSlider.getContrastFromSliderValue(100), 0);
		assertEquals(50, ContrastSlider.getSliderValueFromContrast(1));
		assertEquals(100, ContrastSlider.getSliderValueFromContrast(Float.MAX_VALUE));
		for (int value = 0; value <= 100; value++) {
			assertEquals(value, ContrastSlider.getSliderValueFromContrast(ContrastSlider.getContrastFromSliderValue(value)));
		}
	}
}
