package com.bc.big;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.facebook.FacebookConnector;
import com.bc.big.facebook.SessionEvents;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Settings;
import com.bc.big.series.SeriesActivity;
import com.bc.big.series.SeriesDetailActivity;
import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.series.episodes.EpisodeActivity;
import com.bc.big.tagmanager.ContainerHolderSingleton;
import com.bc.big.tagmanager.FunctionCallTagCallbackListener;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.AudioTrackDeviceService;
import com.bc.big.utils.Constants;
import com.bc.big.utils.CustomCountDownTimer;
import com.bc.big.utils.GoogleMobileAdsConsentManager;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Launch screen. It syncs the language setting, loads series data in the background, saves it
 * locally, then either shows an interstitial ad or moves straight on to SeriesActivity or
 * AudioTSActivity. The splash always finishes itself and is never kept in the back stack.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	public static GoogleAnalytics analytics;
	Activity activity;
	Context ctx;
	public static boolean isInternetConnected = false;// to check the network connectivity

	GoogleMobileAdsConsentManager consentManager;

	public static ArrayList<Series> cloneSearchResultList = null;// for getting pricing of series
	LinearLayout linearLayout = null;
	private Utils utils;
	String locale = null;
	ArrayList<Series> searchResultList = null;// this list holds the series data which are getting loaded
	public boolean isInterstitialAdShown = false;
	private InterstitialAd interstitialAd;//Interstitial Ad

	private CustomCountDownTimer customCountDownTimer;
	private Series seriesSearchResult;//Holds the purchased series information
	private SeriesPricing seriesPricing;
	private boolean isToshowAdd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		/**Handlers used here:
		 * 1)shareHandler to logout from the facebook sdk at the time of app launch
		 * 2)pricingHandler to handle the result of loading the series data.
		 */
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		consentManager = GoogleMobileAdsConsentManager.getInstance(this);
		// The ads SDK is initialized only when consent allows ad requests. Initialization errors
		// are printed and do not stop the launch.
		if (consentManager.canRequestAds()) {
			try {
				MobileAds.initialize(this, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		checkIfLaunchFromPlaystore();
		if (isFinishing()) {
			return;
		}

		if (getIntent().hasExtra("redirectionURL")){
			String redirectionURL = getIntent().getStringExtra("redirectionURL");
			Log.e("url",redirectionURL);
			// Only URLs containing "http" open a browser. The splash then finishes and returns
			// before any other setup. Other values fall through to the normal launch.
			if(redirectionURL.contains("http")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectionURL));
				startActivity(browserIntent);
				finish();
				return;
			}
		}

		Log.e("splash activity","Splash Actvity");
		activity = SplashActivity.this;
		ctx = getApplicationContext();
		utils = new Utils(ctx);
		seriesPricing = new SeriesPricing(this);
		// AsyncTask.execute uses one serial executor by default. DeleteData therefore finishes
		// before ProcessSearchResult starts, and ProcessPurchaseSeries runs after both.
		new DeleteData().execute();

		linearLayout = new LinearLayout(super.getBaseContext()) ;
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(R.drawable.ic_splash_bc) ;
		super.addContentView(linearLayout,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) ;

		// This compares ISO 639-2 three-letter codes. Languages other than these three fall back
		// to "english".
		String current_locale = Locale.getDefault().getISO3Language();
		locale = "english";
		if (current_locale.equalsIgnoreCase("eng")) {
			locale = "english";

		} else if (current_locale.equalsIgnoreCase("spa")) {
			locale = "spanish";

		} else if (current_locale.equalsIgnoreCase("jpn")) {
			locale = "japanese";

		}
		SettingsDao db = new SettingsDao(ctx);
		String currentDBLanguage = db.getCurrentLanguage();
		// The settings row with id 1 is rewritten only when the stored language differs from the
		// device language.
		if (!locale.equalsIgnoreCase(currentDBLanguage)) {
			Settings settings = new Settings();
			settings.setId(1);
			settings.setCurrentLanguage(locale);

			try {
				db.updateCurrentLanguage(settings);

			} catch (Exception exception) {
				exception.printStackTrace();

			}
		}
		Uri data = activity.getIntent().getData();
		if (data != null) {
			parseDeeplinkData(data);

		}
		// This check comes after parseDeeplinkData, so both a deep link and an explicit seriesId
		// extra keep the ad off.
		if (getIntent().getStringExtra("seriesId") != null) {
			isToshowAdd = false;
		}
		new ProcessSearchResult().execute();
		TagManager tagManager = TagManager.getInstance(this);
		tagManager.setVerboseLoggingEnabled(true);
        PendingResult<ContainerHolder> pending =
				tagManager.loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_container);
		// The onResult method will be called as soon as one of the following happens:
        //     1. a saved container is loaded
        //     2. if there is no saved container, a network container is loaded
        //     3. the 2-second timeout occurs
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				// The holder is stored even when loading fails. The function-call tags are
				// registered only on success.
				ContainerHolderSingleton.setContainerHolder(containerHolder);
				Container container = containerHolder.getContainer();
				if (!containerHolder.getStatus().isSuccess()) {
					Log.e("CuteAnimals", "failure loading container");
					return;
				}
				ContainerHolderSingleton.setContainerHolder(containerHolder);
				containerHolder.refresh();
				FunctionCallTagCallbackListener listener = new FunctionCallTagCallbackListener();
				container.registerFunctionCallTagCallback("appDeprecationVersion", listener);
				container.registerFunctionCallTagCallback("getInterestitialConfig", listener);
				container.registerFunctionCallTagCallback("getSeriesEpisodeMapping", listener);
			}
		}, 2, TimeUnit.SECONDS); // wait 2 sec for API call
		GTMUtility.setUserID(this);
		utils.setIsGettingInterstitialConfigTimeOnLaunch(true);

		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}

	}

	private void parseDeeplinkData(Uri data) {
		String uriString = data.toString();
		if (uriString.length() > 0) {
			String seriesId = uriString.substring(uriString.lastIndexOf("/") + 1);
			getIntent().putExtra("seriesId", seriesId);
		}
	}

	/**
	 * Closes this activity when it is launched again from the launcher while the app task already exists
	 */
	private void checkIfLaunchFromPlaystore() {
		if (!isTaskRoot()) {
		    // Check if this Activity is the Task's root Activity. If it isn't,
		    // we've been launched from a duplicate task (which should never happen).
		    // Thus, if the launched Activity has the LAUNCHER category and isn't the
		    // root, we should close ourselves and resume the original task
			Intent intent = getIntent();
			String action = intent.getAction();
			// A launcher MAIN intent that is not the task root closes this duplicate. onCreate
			// returns right after this call when the activity is finishing.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing in onStop means a backgrounded splash never comes back. The Flurry session is
		// ended afterwards.
		finish();
		FlurryAgent.onEndSession(this);
	}

	/**
	 *
	 * The interstitial ad has been dismissed. New intent is started either with SeriesActivity or AudioTSActivity.
	 */
	private void onAdClosed() {
		Log.i(TAG, "CustomCountDownTimer onAdClosed " + Constants.isInterstitialAdCallbackCalled);
		Constants.isInterstitialAdCallbackCalled = false;
		isInterstitialAdShown = false;
		Intent seriesActivityIntent;
		String seriesId = getIntent().getStringExtra("seriesId");
		if (seriesId != null) {
			// The extra is removed so that a later read of this intent does not repeat the deep
			// link. The id is still passed on in the new intent.
			getIntent().removeExtra("seriesId");
		}

		if (AudioTrackDeviceService.isPlaying() == false && AudioTrackDeviceService.isOnPlayerScreen == false) {
			seriesActivityIntent = new Intent(getApplicationContext(), SeriesActivity.class);
			if (seriesId != null) {
				getIntent().removeExtra("seriesId");
				seriesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				seriesActivityIntent.putExtra("seriesId", seriesId);
			}

			Log.i("recv msg", "SeriesActivity");

		} else {

			seriesActivityIntent = new Intent(getApplicationContext(), AudioTSActivity.class);
			Log.i("recv msg", "AudioTSActivity");
			int flags = getIntent().getFlags();

			// The flags must equal exactly NEW_TASK | CLEAR_TASK, so any extra flag fails this
			// check. In that case the player is reached through SeriesActivity with the saved
			// series id and launchPlayer set to true.
			if (flags == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
				seriesActivityIntent = new Intent(SplashActivity.this, SeriesActivity.class);
				seriesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				seriesActivityIntent.putExtra("seriesId", Utils.getSeriesId(SplashActivity.this));
				seriesActivityIntent.putExtra(Constants.launchPlayer, true);
			}
		}
		overridePendingTransition(0, R.anim.fade);
		// finish() only schedules destruction, so startActivity still runs after it.
		// adLoadingFailureHandling does the same two calls in the opposite order.
		finish();
		startActivity(seriesActivityIntent);

	}

	public void adLoadingFailureHandling() {
		Intent seriesActivityIntent;
		String seriesId = getIntent().getStringExtra("seriesId");
		if (seriesId != null) {
			getIntent().removeExtra("seriesId");
		}
		if (!AudioTrackDeviceService.isPlaying() && !AudioTrackDeviceService.isOnPlayerScreen) {
			seriesActivityIntent = new Intent(SplashActivity.this, SeriesActivity.class);
			if (seriesId != null) {
				getIntent().removeExtra("seriesId");
				seriesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				seriesActivityIntent.putExtra("seriesId", seriesId);
			}

			Log.i("recv msg", "SeriesActivity");

		} else {

			seriesActivityIntent = new Intent(getApplicationContext(), AudioTSActivity.class);
			int flags = getIntent().getFlags();

			if (flags == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
				seriesActivityIntent = new Intent(SplashActivity.this, SeriesActivity.class);
				seriesActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				seriesActivityIntent.putExtra("seriesId", Utils.getSeriesId(SplashActivity.this));
				seriesActivityIntent.putExtra(Constants.launchPlayer, true);
			}
			Log.i("recv msg", "AudioTSActivity");
		}

		overridePendingTransition(0, R.anim.fade);
		startActivity(seriesActivityIntent);
		finish();

	}

	/**
	 * Handles the result of loading the series data: error toasts, or filtering the paid series and saving the data
	 */
	private Handler pricingHandler = new Handler() {
		@Override
		public void handleMessage(Message pricingMessage) {
			// Message codes: 1 means the JSON was invalid, 2 means the data loaded, 3 posts an
			// empty runnable, and 4 means any other load failure. This handler is created on the
			// main thread, so the toasts run there even though the messages are sent from
			// doInBackground.
			if (pricingMessage.what == 1) {
				Utils.showToastMessage(SplashActivity.this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);

			} else if (pricingMessage.what == 2) {
				// The clone is shallow, so the filtering below never changes searchResultList
				// itself. Only entries whose cost is not "Free" (compared trimmed and ignoring
				// case) stay in cloneSearchResultList. Each getSeriesCost() must be non-null here.
				cloneSearchResultList = (ArrayList<Series>) searchResultList.clone();
				ArrayList<Series> finalList = new ArrayList<>();
				for (int i = 0; i < cloneSearchResultList.size(); i++) {
					if (!(cloneSearchResultList.get(i).getSeriesCost().trim().equalsIgnoreCase("Free")))
						finalList.add(cloneSearchResultList.get(i));
				}

				cloneSearchResultList = finalList;
				// ProcessPurchaseSeries saves every entry of searchResultList, not just the
				// filtered list above.
				fillFreeSeriesInMyContent();
				pricingHandler.sendEmptyMessage(3);

			} else if (pricingMessage.what == 3) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});

			} else if (pricingMessage.what == 4) {
				Utils.showToastMessage(SplashActivity.this, getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * @param seriesId
	 * @return The series with the given id from local storage, or null
	 */
	private Series getSeriesById(String seriesId) {
		SeriesDao seriesdao = new SeriesDao(activity);
		ArrayList<Series> seriesList = null;//This list hold all the series information
		try {
			seriesList = seriesdao.getSeriesList();
			Log.d("", "updateAdapter " + seriesList.size());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Entries with a null id are skipped, and the first match is returned. A list that failed
		// to load holds no series.
		for (int i = 0; seriesList != null && i < seriesList.size(); i++) {
			if (seriesList.get(i).getSeriesId() != null && seriesList.get(i).getSeriesId().equals(seriesId)) {
				return seriesList.get(i);
			}
		}
		return null;
	}

	/**
	 * This method is to launch episode list by clicking on single row of video list
	 *
	 * @param item
	 */
	public void launchEpisodeList(Series item) {
		Intent episodeintent = new Intent(activity, SeriesDetailActivity.class);
		episodeintent.putExtra("screentype", "mycontentRow");
		episodeintent.putExtra("searchResult", item);
		// This activity finishes before SeriesDetailActivity starts, so going back from there does
		// not return here.
		activity.finish();
		activity.startActivity(episodeintent);
	}

	/**
	 * Logs out from facebook when a stored facebook session exists
	 */
	private Handler shareHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// shareHandler is created on the main thread, so this logout runs there even though
			// DeleteData sends the message from a background thread.
			if (msg.what == 1) {
				FacebookConnector facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", activity, ctx, new String[]{
						"publish_stream", "publish_actions"
				});
				try {
					SessionEvents.onLogoutBegin();
					facebookConnector.getFacebook().logout(SplashActivity.this);
					SessionEvents.onLogoutFinish();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
	};

	/**
	 * @return The started timer that limits the wait for the interstitial ad.
	 */
	private CustomCountDownTimer startCountDownTimer() {
		// The timer gets the interstitialAd value held at the time of this call and ticks every
		// 1000 ms. The timeout flag is reset only after start().
		CustomCountDownTimer timer = new CustomCountDownTimer(Constants.TIME_OUT_INTERSTITIAL, 1000, SplashActivity.this, interstitialAd);
		timer.start();
		Constants.isInterstitialAdTimeout = false;
		return timer;
	}

	/**
	 * This method is used to save the series data and contents of season in local database
	 */
	public void saveSeriesAndEpisodeData() {
		SeriesDao seriesDao = new SeriesDao(SplashActivity.this);
		EpisodeDao episodeDao = new EpisodeDao(SplashActivity.this);
		try {
			episodeDao.insertEpisodeData(seriesSearchResult);//Episode list
			seriesDao.insertSeriesData(seriesSearchResult);//Series List

			HashMap<String, String> purchaseMappingParams = new HashMap<>();
			purchaseMappingParams.put("Purchase Succesfull", seriesSearchResult.getSeriesId());

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString("navigate_to_episode_activity", "buyActivity");
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMessage(SplashActivity.this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);

		}
	}

	/**
	 * Loads the series data in the background, then shows the interstitial ad or starts the next activity
	 */
	private class ProcessSearchResult extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			new SeriesDao(activity);
			try {
				searchResultList = seriesPricing.getSearchData(locale);
				// Message 2 is sent only after searchResultList is assigned, because the handler
				// reads that list on the main thread.
				pricingHandler.sendEmptyMessage(2);//case is Handled in the handler

			} catch (JSONException e) {
				e.printStackTrace();
				GTMUtility.trackGACrashes_Exception("invalid json", false);
				pricingHandler.sendEmptyMessage(1);

			} catch (Exception e) {
				e.printStackTrace();
				GTMUtility.trackGACrashes_Exception("No internet connection", false);
				pricingHandler.sendEmptyMessage(4);
			}
			try {//Creating No Media File to avoid loading unwanted file in media player

				// An empty .nomedia file is created once in the root directory so media scanners
				// skip its files. Failures are logged only.
				File nomediaFile = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString(), ".nomedia");
				if (nomediaFile.exists() == false) {
					nomediaFile.createNewFile();
				}

			} catch (Exception e) {
				Log.i(TAG, "Media File Error");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			GTMUtility.pushMappingEvent();
			// Wifi and mobile data are each null-checked before isConnected(). Either one being
			// connected is enough, along with isToshowAdd and ad consent.
			if (isToshowAdd && consentManager.canRequestAds() && (Utils.checkWifiState(SplashActivity.this) != null && Utils.checkWifiState(SplashActivity.this).isConnected() || (Utils.checkMobileDataState(SplashActivity.this) != null && Utils.checkMobileDataState(SplashActivity.this).isConnected()))) {
				AdRequest adRequest = new AdRequest.Builder().build();
				InterstitialAd.load(SplashActivity.this, getResources().getString(R.string.ad_int_unit_id), adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						interstitialAd = ad;
						GTMUtility.pushMappingEvent();
						if (interstitialAd != null && isToshowAdd) {
							Log.i(TAG, "CustomCountDownTimer onAdLoaded " + Constants.isInterstitialAdCallbackCalled);
							Constants.isInterstitialAdCallbackCalled = true;
							// The ad is shown only while no timeout has been flagged. Cancelling
							// the timer first keeps it from firing while the ad is on screen.
							if (!Constants.isInterstitialAdTimeout) {
								customCountDownTimer.cancel();
								interstitialAd.show(SplashActivity.this);

								FlurryAgent.logEvent("Load Advertisement");
								isInterstitialAdShown = true;
								Log.i(TAG, "onAdLoaded");
							}
							interstitialAd.setFullScreenContentCallback(null);
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdClicked() {
									// Called when a click is recorded for an ad.
									Log.d(TAG, "Ad was clicked.");
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when ad is dismissed.
									// Set the ad reference to null so you don't show the ad a second time.
									Log.d(TAG, "Ad dismissed fullscreen content.");
									// The reference is cleared so the same ad cannot be shown
									// twice, and then the splash moves on.
									interstitialAd = null;
									onAdClosed();
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when ad fails to show.
									Log.e(TAG, "Ad failed to show fullscreen content.");
									interstitialAd = null;
									Constants.isInterstitialAdCallbackCalled = true;
								}

								@Override
								public void onAdImpression() {
									// Called when an impression is recorded for an ad.
									Log.d(TAG, "Ad recorded an impression.");
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when ad is shown.
									Log.d(TAG, "Ad showed fullscreen content.");
									Log.i(TAG, "CustomCountDownTimer onAdOpened " + Constants.isInterstitialAdCallbackCalled);
									Constants.isInterstitialAdCallbackCalled = true;
								}
							});
						}
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.d(TAG, loadAdError.toString());
						interstitialAd = null;
						Log.i(TAG, "CustomCountDownTimer onAdFailedToLoad " + Constants.isInterstitialAdCallbackCalled);
						// A load failure navigates only when no timeout has been flagged, so this
						// path starts the next screen at most once.
						if (!Constants.isInterstitialAdTimeout) {
							Constants.isInterstitialAdCallbackCalled = true;
							adLoadingFailureHandling();
						}
					}
				});
				// The timer is assigned right after InterstitialAd.load returns, before a load
				// callback can run on the main thread. onAdLoaded can therefore cancel it.
				customCountDownTimer = startCountDownTimer();

			}
			//to start the activity if no interstitial ad is requested
			int delay = 1500;
			if (!isToshowAdd) {//If ads are disabled
				delay = 100;
			}
			// This is the same condition as the ad request above. When it holds, navigation is
			// left to the ad callbacks and the timer. Otherwise the next screen starts after the
			// delay: 1500 ms, or 100 ms when ads are disabled.
			if (isToshowAdd && consentManager.canRequestAds() && (Utils.checkWifiState(SplashActivity.this) != null && Utils.checkWifiState(SplashActivity.this).isConnected() || (Utils.checkMobileDataState(SplashActivity.this) != null && Utils.checkMobileDataState(SplashActivity.this).isConnected()))) {
				new AdRequest.Builder().build();
				isInternetConnected = true;
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adLoadingFailureHandling();
					}
				}, delay);
			}
		}
	}

	/**
	 * In this class we are saving the series and episode data of every loaded series
	 */
	private class ProcessPurchaseSeries extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The whole loop is posted to the main thread, so the database writes run there and
			// not on the background thread.
			runOnUiThread(new Runnable() {
				public void run() {
					int size = searchResultList.size();
					for (int i = 0; i < size; i++) {
						// saveSeriesAndEpisodeData reads the seriesSearchResult field, so it must
						// be assigned before each save. After the loop it holds the last series.
						seriesSearchResult = searchResultList.get(i);

						// This static is overwritten on each pass and ends up holding the last
						// series' id.
						EpisodeActivity.seriesId = seriesSearchResult.getSeriesId();
						utils.checkForNewEpisodes(seriesSearchResult, activity);
						saveSeriesAndEpisodeData();
					}
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/*******************************************************************************************************************
	 * This method starts saving the loaded series data in local storage
	 ******************************************************************************************************************/
	protected void fillFreeSeriesInMyContent() {
		new ProcessPurchaseSeries().execute();
	}

	/**
	 * To create notification channel
	 */
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.channel_name);
			// The low importance and the id "channelId" are fixed once the channel exists.
			// Creating it again with the same id does not change them.
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel("channelId", name, importance);
			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	// id of the GTM container
    private static final String CONTAINER_ID = "GTM-XXXXXX";



	class DeleteData extends AsyncTask<Void, Void, Void> {

		public DeleteData() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
			// Each removal is committed synchronously on its own, which is allowed here because
			// this runs off the main thread.
			sharedPreference.edit().remove("oauth_token").commit();
			sharedPreference.edit().remove("oauth_token_secret").commit();
			SharedPreferences prefs = ctx.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
			String access_token = prefs.getString("access_token", null);
			if (access_token != null) {
				// Logout is requested only when a stored facebook access_token exists.
				shareHandler.sendEmptyMessage(1);

			}

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			// The stored search and series selections are reset to "-1" on every launch.
			editor.putString("shared_srch_sid", "-1");
			editor.putString("shared_srch_media_id", "-1");
			editor.putString("shared_srch_level_id", "-1");
			editor.putString("shared_srch_cost_id", "-1");
			editor.putString("shared_sid", "-1");
			editor.putString("shared_srs_level_id", "-1");
			editor.putString("shared_srs_media_id", "-1");
			editor.commit();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
}
