// Stand-in for the Facebook SDK's ShareDialog (facebook-common 16.0.0 is served, but it cannot run without signing in to Facebook's servers): posts a link to a local stand-in feed, never to Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook share dialog. It shows the link and its quote with Post and Cancel; Post appends
 * the link to a local feed (the "facebook-feed" preferences, key "posts": a JSON array of
 * {"url", "quote"} objects) instead of Facebook.
 */
public class ShareDialog {

	private static final String TAG = "ShareDialog";
	private static final String FEED_PREFERENCES = "facebook-feed";
	private static final String FEED_POSTS = "posts";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Link content is the only kind this dialog can share.
	 */
	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public void show(final ShareLinkContent content) {
		String quote = content.getQuote() == null ? "" : content.getQuote();
		new AlertDialog.Builder(activity)
				.setTitle("Share on Facebook")
				.setMessage(quote + "\n" + content.getContentUrl())
				.setPositiveButton("Post", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						post(content);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void post(ShareLinkContent content) {
		SharedPreferences feed = activity.getSharedPreferences(FEED_PREFERENCES, Context.MODE_PRIVATE);
		try {
			JSONArray posts = new JSONArray(feed.getString(FEED_POSTS, "[]"));
			posts.put(new JSONObject()
					.put("url", String.valueOf(content.getContentUrl()))
					.put("quote", content.getQuote()));
			feed.edit().putString(FEED_POSTS, posts.toString()).commit();
			Log.i(TAG, "posted " + content.getContentUrl() + " to the local feed");
		} catch (JSONException e) {
			Log.e(TAG, "local feed unreadable", e);
		}
	}
}
