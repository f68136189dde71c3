package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table RECENTLYPLAYED
-------------------------------------------------------------------------------------------------
eid	TEXT PRIMARY KEY	The episode ID
sid	TEXT	The series ID
descr	TEXT	Text describing the episode (its name)
played	TEXT	When it was last played, e.g. "Mar 5 2024,09:41 PM"
*/

public class RecentlyPlayedDao {

	public final static String KEY_EPISODE_ID = "eid";
	public final static String KEY_SERIES_ID = "sid";
	public final static String KEY_DESCRIPTION = "descr";
	public final static String KEY_PLAYED_TIME = "played";

	public static final String TABLE_NAME = "recentlyplayed";
	/**
	 * eid is the key, so each episode appears once, with the time it was last played.
	 */
	public static final String CREATE_RECENTLY_PLAYED_TABLE = "CREATE TABLE " + TABLE_NAME
			+"("+KEY_EPISODE_ID+" TEXT primary key,"
			+KEY_SERIES_ID+" TEXT,"
			+KEY_DESCRIPTION+" TEXT,"
			+KEY_PLAYED_TIME+" TEXT)";

	private static final String TAG = RecentlyPlayedDao.class.getSimpleName();

	private Context _context;

	public RecentlyPlayedDao(Context context) {
		this._context = context;
	}

	/**
	 * With CONFLICT_REPLACE playing an episode again replaces its row with the new time.
	 */
	public void setRecentlyPlayedTime(String episodeId, String seriesId, String description, String date) throws Exception {
		Log.i(TAG, "setRecentlyPlayedTime()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_EPISODE_ID, episodeId);
			values.put(KEY_SERIES_ID, seriesId);
			values.put(KEY_DESCRIPTION, description);
			values.put(KEY_PLAYED_TIME, date);
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
