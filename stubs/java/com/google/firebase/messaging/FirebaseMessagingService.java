// Stand-in for Firebase Messaging's FirebaseMessagingService (not served here): a Service that turns delivered intents into onMessageReceived and onNewToken calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives push messages and new registration tokens, as the platform delivers them: a started
 * intent with action {@link #ACTION_MESSAGING_EVENT} carries a message in its extras (see
 * {@link RemoteMessage}), and one with action {@link #ACTION_NEW_TOKEN} carries a "token" extra.
 * Each intent is handled in order on one background thread, never on the main thread, and the
 * service stops itself once the last one is done.
 */
public class FirebaseMessagingService extends Service {

	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	private ExecutorService executor;

	/**
	 * Called on the background thread for each delivered message.
	 */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/**
	 * Called on the background thread when a new registration token is issued.
	 */
	public void onNewToken(String token) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
						onMessageReceived(new RemoteMessage(intent.getExtras()));
					} else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
						onNewToken(intent.getStringExtra("token"));
					}
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
