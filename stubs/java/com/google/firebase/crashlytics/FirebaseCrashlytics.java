// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served here): accepts crash reports and logs them.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting. Nothing is sent anywhere: reports and keys are written to the log while
 * collection is enabled.
 */
public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";
	private static FirebaseCrashlytics instance;
	private boolean collectionEnabled = true;

	private FirebaseCrashlytics() {
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		Log.i(TAG, "collection enabled: " + enabled);
	}

	public void recordException(Throwable throwable) {
		if (collectionEnabled) {
			Log.w(TAG, "recordException", throwable);
		}
	}

	public void setCustomKey(String key, String value) {
		if (collectionEnabled) {
			Log.i(TAG, "setCustomKey " + key + "=" + value);
		}
	}
}
