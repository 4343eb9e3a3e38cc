package com.norsaro.util;

public class EventTracker {

	// Event tracking does nothing at present.
	public static void trackEvent(String event) {
	}

	/**
	 * Both arguments are ignored, so callers get neither an error nor an effect.
	 */
	public static void trackEventWithValue(String event, String label) {
	}
}
