package com.bc.big.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bc.big.R;
import com.bc.big.series.SeriesDetailActivity;

/**
 * Keeps the app in the foreground while episode downloads run, showing the download notification
 * (the same id 1 the audio player refreshes). Utils.cancelNotification stops it together with the
 * notifications.
 */
public class DownloadManagerService extends Service {

	private static final int NOTIFICATION_ID = 1;
	/**
	 * The channel SplashActivity creates at launch; it is created here too in case the service
	 * starts first.
	 */
	private static final String CHANNEL_ID = "channelId";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
		}
		Intent episodeListIntent = new Intent(this, SeriesDetailActivity.class);
		episodeListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, episodeListIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setSmallIcon(R.drawable.ic_icon)
				.setContentTitle(getString(R.string.app_name_detailed))
				.setContentText(getString(R.string.Download_Notification))
				.setContentIntent(contentIntent)
				.build();
		startForeground(NOTIFICATION_ID, notification);
		// Not restarted after the process dies: the downloads it stood for are gone with it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}
}
