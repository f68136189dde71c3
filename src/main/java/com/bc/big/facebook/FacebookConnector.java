package com.bc.big.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

/**
 * Signs the user in to post on Facebook and keeps the session through the Facebook SDK's
 * {@link Facebook}. The outcome reaches SessionEvents' listeners.
 */
public class FacebookConnector {

	private final Facebook facebook;
	private final Activity activity;
	private final String[] permissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId, context);
		this.activity = activity;
		this.permissions = permissions;
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * With a session already open the listeners hear success at once; otherwise the SDK asks on the
	 * activity, and a cancelled sign-in is a failed one.
	 */
	public void login() {
		if (facebook.isSessionValid()) {
			SessionEvents.onLoginSuccess();
			return;
		}
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				SessionEvents.onLoginSuccess();
			}

			@Override
			public void onCancel() {
				SessionEvents.onLoginError("Action Canceled");
			}
		});
	}
}
