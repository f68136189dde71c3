/*
 * At startup the app stores its context in a static field, turns on crash collection and
 * initializes the mobile ads SDK. It also loads isToSetOldPath from the
 * "is_to_update_download_status" preference, which defaults to true.
 * checkForDownloadedEpisodesForScopeStorage uses the static context, so onCreate must have run
 * first. On a background thread it resets the stored episode download statuses once, then writes
 * false to the preference so that later calls skip the reset.
 */
package com.bc.big;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bc.big.database.dao.EpisodeDao;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GlobalApplication extends MultiDexApplication {
	/** contains the application context of this app, set into onCreate */
	public static Context context;
	public static boolean isToSetOldPath = true;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		MobileAds.initialize(this);
		setIsToSetOldPath();

	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
		// by the time onCreate runs.
		MultiDex.install(this);
	}

	private void setIsToSetOldPath() {
		isToSetOldPath = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_to_update_download_status", true);
	}

	/**
	 * Method check old downloaded episode availability and updated downloadstatus to not downloaded
	 */
	public static void checkForDownloadedEpisodesForScopeStorage() {
		Thread backgroundthread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					SharedPreferences prefsUpdatePath = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefsUpdatePath.edit();
					Boolean isToUpdatePath = prefsUpdatePath.getBoolean("is_to_update_download_status", true);

					if (isToUpdatePath) {
						EpisodeDao episodeDao = new EpisodeDao(context);
						episodeDao.updateEpisodesDownloadStatusForScopeStorageChange();
						editor.putBoolean("is_to_update_download_status", false);
						editor.commit();
						// The stored flag and this static copy both become false only after a
						// successful update. If the DAO throws, neither changes and the next call
						// tries again.
						isToSetOldPath = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		backgroundthread.start();

	}
}
