/*
 * Constructing this object starts a background task that fetches search data for the device locale
 * through SeriesPricing. For each entry whose cost reads "Free", it checks for new episodes and
 * saves the series and its episodes to the local database. Each free entry is kept in
 * seriesSearchResult, which saveSeriesAndEpisodeData reads, so that field must be set before the
 * method runs. Failures post a code to pricingHandler, which shows a toast: 1 for JSON errors, 4
 * for any other exception. When the task ends, the activity, which must be a SeriesActivity,
 * refreshes its adapter.
 */
package com.bc.big;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.series.SeriesActivity;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetServerData {

	ArrayList<Series> searchResultList = null;
	boolean requestFromStrore = false;
	boolean fillDb = false;
	private Activity activity;
	private SeriesPricing seriesPricing;
	private final static String TAG = GetServerData.class.getSimpleName();
	private Series seriesSearchResult;

	public static int cont = 1;

	public GetServerData(Activity activity) {
		this.activity = activity;
		seriesPricing = new SeriesPricing(activity);
		ProcessSearchResult processSearchResult = new ProcessSearchResult();
		// The fetch starts as soon as the object is built, so the caller needs no further call to
		// begin it.
		processSearchResult.execute();
	}

	private class ProcessSearchResult extends AsyncTask<Void, Void, Void> {
		public ProcessSearchResult() {
			super();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				searchResultList = seriesPricing.getSearchData(Utils.getLocale(activity));

				int seriesCount = searchResultList.size();
				Utils utils = new Utils(activity);

				for (int i = 0; i < seriesCount; i++) {

					// The match ignores case, so "FREE" is saved and "0.99" is skipped.
					if (searchResultList.get(i).getSeriesCost().equalsIgnoreCase("Free")) {
						// saveSeriesAndEpisodeData takes no parameter and reads this shared field,
						// so the field is assigned first.
						seriesSearchResult = searchResultList.get(i);
						utils.checkForNewEpisodes(seriesSearchResult, activity);
						saveSeriesAndEpisodeData();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// The codes sent to pricingHandler are matched in handleMessage, where 1 shows the
				// retry message.
				pricingHandler.sendEmptyMessage(1);
				GTMUtility.trackGACrashes_Exception("invalid json", false);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure, including network errors, sends 4, which shows the
				// no-connection message.
				pricingHandler.sendEmptyMessage(4);
				GTMUtility.trackGACrashes_Exception("No internet connection", false);
			}
			return null;
		}

		/**
		 * This runs on the UI thread after doInBackground, even when the fetch failed, and casts
		 * the activity to SeriesActivity.
		 */
		@Override
		protected void onPostExecute(Void result) {
			((SeriesActivity) activity).updateAdapter(activity);
		}

	}


	public void saveSeriesAndEpisodeData() {

		SeriesDao seriesDao = new SeriesDao(activity);
		EpisodeDao episodeDao = new EpisodeDao(activity);

		try {
			// Episodes are inserted before the series row. If either insert throws, the preference
			// below is not written and a retry toast is shown instead.
			episodeDao.insertEpisodeData(seriesSearchResult);
			seriesDao.insertSeriesData(seriesSearchResult);
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Purchase Succesfull", seriesSearchResult.getSeriesId());

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("navigate_to_episode_activity", "buyActivity");
			// commit writes the preference synchronously before the method returns.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMessage(activity, activity.getResources().getString(R.string.ERROR_RETRY),
					Toast.LENGTH_LONG);
		}

	}

	private Handler pricingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage() " + msg.what);

			// Code 2 has no action here, and codes other than 1, 2 and 4 are only logged.
			if (msg.what == 1) {
				Utils.showToastMessage(activity, activity.getResources().getString(R.string.ERROR_RETRY),
						Toast.LENGTH_LONG);
			} else if (msg.what == 2) {

			} else if (msg.what == 4) {
				Utils.showToastMessage(activity, activity.getResources().getString(R.string.NO_CONNECTION),
						Toast.LENGTH_LONG);
			}

		}
	};

}
