// Stand-in for Flurry's FlurryAgent (served as com.flurry.android:analytics:12.13.0, which lacks onStartSession(Context, String)): accepts sessions and events and logs them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Analytics sessions and events. Nothing is sent anywhere: each call is written to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}
}
