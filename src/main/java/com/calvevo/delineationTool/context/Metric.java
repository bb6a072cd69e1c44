/*
 * Keys for the per-task counters and durations kept in the ApplicationContext metrics.
 */
package com.calvevo.delineationTool.context;

public enum Metric {
	LABELING_CLICK_COUNT,
	LABELING_MOUSE_HOLD_MILLIS,
	ADJUSTING_CLICK_COUNT,
	ADJUSTING_MOUSE_HOLD_MILLIS,
	TRUTH_RESULT_REVIEW_MILLIS,
}
