package com.bc.big.model;

/**
 * Watched-episode count of one series, kept as a Gson list in the preference behind
 * GTMUtility.getFirebaseSeriesList. The field names are the JSON keys, so renaming one loses
 * what was saved under it.
 */
public class FirebaseEpisodeWatched {

	public String series_id;
	/**
	 * Ids of the episodes counted as watched, comma separated; "" before any.
	 */
	public String episode_id;
	public int episode_watched_count;
	public int total_count;
}
