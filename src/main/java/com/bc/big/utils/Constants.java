package com.bc.big.utils;

import com.bc.big.model.ProgressData;
import com.bc.big.model.Series;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide constants and the process-wide state that screens and downloads share. Nothing here
 * is saved: every non-final field starts again from its initial value in a new process.
 */
public class Constants {

	/**
	 * Name of the request header sent with catalogue and episode downloads.
	 */
	public static final String REFERER = "Referer";

	/**
	 * Folder between "Android/data/" and "com.bc.big" in the download paths. Utils and
	 * ZipDownloadAndExtract append "com.bc.big" right after it, so it ends with its own separator.
	 */
	public static final String ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD = "bc/";

	/**
	 * Intent extra (boolean) that makes SeriesActivity open the player of the last episode.
	 */
	public static final String launchPlayer = "launchPlayer";

	/**
	 * Longest wait in milliseconds for the launch interstitial before the splash moves on.
	 */
	public static final long TIME_OUT_INTERSTITIAL = 5000;

	/**
	 * Screen width in pixels once a screen has measured it; -1 while unknown.
	 */
	public static int SCREEN_WIDTH = -1;

	public static boolean isOnSeriesScreen = false;
	public static boolean isAppInforeground = false;

	/**
	 * Set by the player when an episode was played, so the episode list refreshes on return.
	 */
	public static boolean isEpisodePlayed = false;
	public static String playedEpisodeid = null;

	/**
	 * Interstitial state: a callback of the last ad has run, the splash wait timed out, and an ad
	 * is being shown before a player starts.
	 */
	public static boolean isInterstitialAdCallbackCalled = false;
	public static boolean isInterstitialAdTimeout = false;
	public static boolean isWaitingForInterstitialAd = false;

	/**
	 * Episode downloads started and not yet finished; the download notification shows while it
	 * is above 0.
	 */
	public static int OnclickCount = 0;

	/**
	 * The series whose episode is downloading, for an episode list opened without a
	 * "searchResult" extra.
	 */
	public static Series seriesDownloadInProgress = null;

	/**
	 * Download progress by series id, then by episode id.
	 */
	public static Map<String, Map<String, ProgressData>> dataMap = new HashMap<String, Map<String, ProgressData>>();

	/**
	 * DownloadManager ids of episode downloads. Added to from download threads while the main
	 * thread may walk it, hence a copy-on-write list.
	 */
	public static List<Long> downloadIds = new CopyOnWriteArrayList<Long>();
}
