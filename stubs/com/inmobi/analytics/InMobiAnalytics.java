/*
 * Stand-in for the InMobi SDK (an ad service, not rebuilt here): analytics sessions, sections and
 * events. Each call logs its name and arguments under the tag InMobiAnalytics.
 */
package com.inmobi.analytics;

import android.util.Log;

import java.util.Map;

public final class InMobiAnalytics {
	private static final String TAG = "InMobiAnalytics";

	private InMobiAnalytics() {
	}

	public static void startSessionManually(Map<String, String> params) {
		Log.i(TAG, "startSessionManually " + params);
	}

	public static void beginSection(String name, Map<String, String> params) {
		Log.i(TAG, "beginSection " + name + ", " + params);
	}

	public static void endSection(String name, Map<String, String> params) {
		Log.i(TAG, "endSection " + name + ", " + params);
	}

	public static void tagEvent(String name, Map<String, String> params) {
		Log.i(TAG, "tagEvent " + name + ", " + params);
	}

	public static void endSessionManually(Map<String, String> params) {
		Log.i(TAG, "endSessionManually " + params);
	}
}
