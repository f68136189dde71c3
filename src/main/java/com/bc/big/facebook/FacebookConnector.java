package com.bc.big.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bc.big.R;

import java.util.UUID;

/**
 * Signs the user in to post on Facebook and keeps the session. This build has no Facebook sign-in
 * SDK and never contacts Facebook: signing in is a local confirmation dialog listing the
 * permissions asked for, and the session it opens is a token issued here, kept in the
 * "facebook-session" preferences under "access_token" (the key the splash checks to sign out at
 * launch). The outcome reaches SessionEvents' listeners.
 */
public class FacebookConnector {

	private static final String SESSION_PREFERENCES = "facebook-session";
	private static final String ACCESS_TOKEN = "access_token";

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
	 * With a session already open the listeners hear success at once. Otherwise the sign-in dialog
	 * is shown on the activity; allowing opens the session, and cancelling or dismissing it is a
	 * failed sign-in.
	 */
	public void login() {
		if (facebook.isSessionValid()) {
			SessionEvents.onLoginSuccess();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.fb_login_title)
				.setMessage(activity.getString(R.string.fb_login_message, TextUtils.join(", ", permissions)))
				.setPositiveButton(R.string.fb_login_allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						facebook.openSession();
						SessionEvents.onLoginSuccess();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SessionEvents.onLoginError("Action Canceled");
					}
				})
				.show();
	}

	/**
	 * The signed-in session of one app id.
	 */
	public static class Facebook {

		private final String appId;
		private final Context context;

		Facebook(String appId, Context context) {
			this.appId = appId;
			this.context = context;
		}

		/**
		 * True while a token is stored.
		 */
		public boolean isSessionValid() {
			return getPreferences(context).getString(ACCESS_TOKEN, null) != null;
		}

		/**
		 * Forgets the stored session.
		 */
		public void logout(Context context) {
			getPreferences(context).edit().remove(ACCESS_TOKEN).commit();
		}

		private void openSession() {
			getPreferences(context).edit().putString(ACCESS_TOKEN, appId + ":" + UUID.randomUUID()).commit();
		}

		private static SharedPreferences getPreferences(Context context) {
			return context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
		}
	}
}
