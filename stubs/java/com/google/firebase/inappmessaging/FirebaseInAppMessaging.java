// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging (not served here): accepts trigger events and logs them.
package com.google.firebase.inappmessaging;

import android.util.Log;

/**
 * In-app messages. There are no campaigns in this build, so a trigger is only logged and no
 * message is shown.
 */
public class FirebaseInAppMessaging {

	private static final String TAG = "FirebaseInAppMessaging";
	private static FirebaseInAppMessaging instance;

	private FirebaseInAppMessaging() {
	}

	public static synchronized FirebaseInAppMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseInAppMessaging();
		}
		return instance;
	}

	public void triggerEvent(String eventName) {
		Log.i(TAG, "triggerEvent " + eventName + ": no campaign");
	}
}
