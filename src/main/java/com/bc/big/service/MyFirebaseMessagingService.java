/*
 * Receives Firebase Cloud Messaging callbacks, logs refreshed tokens and incoming payloads, and
 * turns each message that carries a notification payload into a system notification.
 * onMessageReceived hands such messages to sendNotification. On API 26 and above, sendNotification
 * first registers the channel through createNotificationChannel, picks a tap target (a view intent
 * for a redirectionURL data value, otherwise the splash screen with an optional seriesId extra),
 * tries to download the notification image as a large icon, then posts. Below API 26 it always
 * opens the splash screen and skips the channel and the image. Both branches post with
 * notification id 0, so a new notification replaces one still on screen.
 */
package com.bc.big.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bc.big.R;
import com.bc.big.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Shared by createNotificationChannel and the builder's setChannelId; on API 26+ a
     * notification whose channel id does not match a registered channel is not displayed, so both
     * must use this same constant.
     */
    private static final String Notification_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "General";

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // The token is only logged; nothing in this class stores it or sends it anywhere.
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Logs the "series" data value, which prints null when the key is absent; it has no effect
        // on the notification that follows.
        Log.d("","msg============" + remoteMessage.getData().get("series"));


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // NotificationChannel and per-channel settings exist only from API 26, so the two branches
        // build their notifications differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent;
            PendingIntent pendingIntent;

            Log.e("remoteMessage", remoteMessage.toString());
            // redirectionURL wins over seriesId: data {redirectionURL: "...", seriesId: "5"} opens
            // the URL and drops the series id.
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("redirectionURL")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(remoteMessage.getData().get("redirectionURL")));
            } else {
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("seriesId")) {
                    intent.putExtra("seriesId",  remoteMessage.getData().get("seriesId"));
                }


            }
            // Runs before notify so the channel exists when the notification is posted;
            // registering the same id again does not add a second channel.
            createNotificationChannel();
            // FLAG_UPDATE_CURRENT puts the latest extras, such as a new seriesId, into a matching
            // pending intent that already exists under request code 0; FLAG_IMMUTABLE is required
            // on API 31 and above.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Any exception while building or posting is logged and the message then produces no
            // notification.
            try {
                Bitmap bitmap =null;
                // getNotification() is non-null here because onMessageReceived calls this method
                // only in that case.
                if(remoteMessage.getNotification().getImageUrl()!= null) {
                    Log.e("remoteMessageNotify", remoteMessage.getNotification().getImageUrl().toString());
                    // A bad image URL or a failed download leaves bitmap null, so the
                    // notification is still posted, without a large icon.
                    try {
                        URL url = new URL(remoteMessage.getNotification().getImageUrl().toString());
                        // The download blocks the calling thread, which for FCM callbacks is a
                        // background worker; try-with-resources closes the stream, and
                        // decodeStream returns null for data it cannot decode.
                        try (InputStream in = url.openConnection().getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } catch (Exception e) {
                        Log.e("Error", e.toString());
                    }
                }
                // The title is fixed text rather than the message's own title, and only the body
                // comes from the payload; a null bitmap just leaves out the large icon.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_icon)
                                .setLargeIcon(bitmap)
                                .setContentTitle("LearnEnglish Videos")
                                .setContentText(remoteMessage.getNotification().getBody())
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setChannelId(Notification_CHANNEL_ID)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
        } else {
            // Pre-26 path: redirectionURL and the image URL are ignored and no channel is set.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("seriesId")) {
                intent.putExtra("seriesId",  remoteMessage.getData().get("seriesId"));
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle("Podcasts")
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }



    /**
     * Builds the default-importance channel with red lights enabled; sendNotification calls it
     * only inside the API 26+ branch.
     */
    public void createNotificationChannel() {
        // NotificationChannel exists only on API 26+, so this is called only there
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel chan = new NotificationChannel(Notification_CHANNEL_ID,NOTIFICATION_CHANNEL_NAME, importance);
        chan.enableLights(true);
        chan.setLightColor(Color.RED);
        notificationManager.createNotificationChannel(chan);
    }


}
