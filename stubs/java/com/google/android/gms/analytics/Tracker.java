// Stand-in for Google Analytics' Tracker (play-services-analytics-impl, not served here): accepts hits and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits. Nothing is sent anywhere: each hit is written to the log.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	public void send(Map<String, String> hit) {
		Log.i(TAG, "send " + hit);
	}
}
