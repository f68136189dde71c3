package com.bc.big;

import android.app.Activity;
import android.util.Log;

import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;
import com.bc.big.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the series catalogue from the server and turns it into Series with their episodes. The
 * catalogue URL is the system property "seriesSearchURL" when set, else
 * BuildConfig.seriesSearchURL. The catalogue is one JSON object:
 *
 * <pre>
 * {"series": [
 *   {"seriesId": "s1",
 *    "title": {"english": "...", "spanish": "...", "japanese": "..."},
 *    "description": {"english": "...", ...},
 *    "mediaType": "audio",            "audio" or "video", also each episode's
 *    "level": "Beginner",
 *    "cost": "Free",
 *    "icon": "http://.../s1.png",
 *    "episodes": [
 *      {"episodeId": "s1e1", "name": {"english": "...", ...}, "size": "1.2 MB",
 *       "url": "http://.../s1e1.zip"}, ...]}, ...]}
 * </pre>
 *
 * Titles, descriptions and names stay JSON text keyed by locale name; screens pick the locale
 * when they show them. seriesId, title, cost, episodes and each episode's episodeId, name and url
 * are required; description, level, icon and size may be left out.
 */
public class SeriesPricing {

	private static final String TAG = SeriesPricing.class.getSimpleName();

	private Activity activity;

	public SeriesPricing(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Fetches and parses the catalogue on the calling thread, so it must not run on the main
	 * thread. Each series' number of episodes is the length of its episode list.
	 *
	 * @param locale locale name of the device language; the catalogue holds every language, so
	 *               it is only logged
	 * @return the series in catalogue order
	 * @throws JSONException when the reply is not a catalogue as described above (this includes
	 *                       an error page sent instead of it)
	 * @throws Exception     when the server cannot be reached or the transfer fails
	 */
	public ArrayList<Series> getSearchData(String locale) throws Exception {
		String url = System.getProperty("seriesSearchURL", BuildConfig.seriesSearchURL);
		Log.i(TAG, "getSearchData() " + locale + " " + url);
		String response = Utils.getData(url);

		JSONArray seriesArray = new JSONObject(response).getJSONArray("series");
		ArrayList<Series> seriesList = new ArrayList<Series>();
		for (int i = 0; i < seriesArray.length(); i++) {
			JSONObject seriesObject = seriesArray.getJSONObject(i);
			Series series = new Series();
			series.setSeriesId(seriesObject.getString("seriesId"));
			series.setSeriesTitle(seriesObject.getJSONObject("title").toString());
			JSONObject description = seriesObject.optJSONObject("description");
			series.setSeriesDescription(description == null ? null : description.toString());
			series.setSeriesMediaType(seriesObject.optString("mediaType", null));
			series.setSeriesLevel(seriesObject.optString("level", null));
			series.setSeriesCost(seriesObject.getString("cost"));
			series.setSeriesIcon(seriesObject.optString("icon", null));

			JSONArray episodeArray = seriesObject.getJSONArray("episodes");
			ArrayList<Episode> episodeList = new ArrayList<Episode>();
			for (int j = 0; j < episodeArray.length(); j++) {
				JSONObject episodeObject = episodeArray.getJSONObject(j);
				Episode episode = new Episode();
				episode.setEpisodeId(episodeObject.getString("episodeId"));
				episode.setSeriesId(series.getSeriesId());
				episode.setEpisodeName(episodeObject.getJSONObject("name").toString());
				episode.setMediaType(series.getSeriesMediaType());
				episode.setContentUrl(episodeObject.getString("url"));
				episode.setSize(episodeObject.optString("size", null));
				episodeList.add(episode);
			}
			series.setSeriesEpisodeList(episodeList);
			series.setSeriesNumberOfepisode(String.valueOf(episodeList.size()));
			seriesList.add(series);
		}
		return seriesList;
	}
}
