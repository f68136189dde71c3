// Stand-in for Firebase Analytics' FirebaseAnalytics (served in play-services-measurement-api 17.4.0, but it cannot start under Robolectric here): accepts events and logs them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Records analytics events. Nothing is sent anywhere: each event is written to the log.
 */
public final class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "logEvent " + name + " " + params);
	}

	/**
	 * Names of the standard parameters the app sends.
	 */
	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
	}

	/**
	 * Names of the standard events the app sends.
	 */
	public static class Event {
		public static final String SHARE = "share";
	}
}
