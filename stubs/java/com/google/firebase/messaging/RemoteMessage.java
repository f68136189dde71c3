// Stand-in for Firebase Messaging's RemoteMessage (not served here): one push message, read from the extras it was delivered with.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message. It is read from a Bundle of string extras: "from" is the sender,
 * "gcm.notification.body", "gcm.notification.title" and "gcm.notification.image" make the
 * notification part (present when any of them is; the app sets its own title), and every other
 * extra whose key does not start with "google." or "gcm." is a data pair.
 */
public class RemoteMessage {

	private static final String NOTIFICATION_PREFIX = "gcm.notification.";
	private final String from;
	private final Map<String, String> data = new HashMap<>();
	private final Notification notification;

	public RemoteMessage(Bundle bundle) {
		from = bundle.getString("from");
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
				data.put(key, (String) value);
			}
		}
		String body = bundle.getString(NOTIFICATION_PREFIX + "body");
		String title = bundle.getString(NOTIFICATION_PREFIX + "title");
		String image = bundle.getString(NOTIFICATION_PREFIX + "image");
		notification = body == null && title == null && image == null ? null
				: new Notification(body, image == null ? null : Uri.parse(image));
	}

	public String getFrom() {
		return from;
	}

	/**
	 * The data pairs; empty when the message has none.
	 */
	public Map<String, String> getData() {
		return data;
	}

	/**
	 * The notification part, or null when the message has none.
	 */
	public Notification getNotification() {
		return notification;
	}

	@Override
	public String toString() {
		return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}";
	}

	/**
	 * What a message asks to show as a notification.
	 */
	public static class Notification {

		private final String body;
		private final Uri imageUrl;

		Notification(String body, Uri imageUrl) {
			this.body = body;
			this.imageUrl = imageUrl;
		}

		public String getBody() {
			return body;
		}

		/**
		 * The image to show, or null.
		 */
		public Uri getImageUrl() {
			return imageUrl;
		}

		@Override
		public String toString() {
			return "Notification{body=" + body + ", image=" + imageUrl + "}";
		}
	}
}
