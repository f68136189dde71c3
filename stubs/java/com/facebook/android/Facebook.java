// Stands in for the old Facebook SDK's sign-in class (not served): signs in against a local session store, never the real service.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The signed-in session of one app id, kept in the "facebook-session" preferences under
 * "access_token". Signing in is a local confirmation dialog listing the permissions asked for.
 */
public class Facebook {

	private static final String SESSION_PREFERENCES = "facebook-session";
	private static final String ACCESS_TOKEN = "access_token";

	/** How a sign-in ended. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private final String appId;
	private final Context context;

	public Facebook(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	/** True while a token is stored. */
	public boolean isSessionValid() {
		return getPreferences(context).getString(ACCESS_TOKEN, null) != null;
	}

	/** Forgets the stored session. */
	public void logout(Context context) {
		getPreferences(context).edit().remove(ACCESS_TOKEN).commit();
	}

	/** Asks on the activity for the permissions; allowing stores a new token, cancelling or dismissing is onCancel. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle("Log in to Facebook")
				.setMessage("Allow this app to share on Facebook for you (" + TextUtils.join(", ", permissions) + ")?")
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String token = appId + ":" + UUID.randomUUID();
						getPreferences(context).edit().putString(ACCESS_TOKEN, token).commit();
						Bundle values = new Bundle();
						values.putString(ACCESS_TOKEN, token);
						listener.onComplete(values);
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
						listener.onCancel();
					}
				})
				.show();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
	}
}
