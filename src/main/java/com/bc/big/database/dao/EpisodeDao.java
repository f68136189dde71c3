package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;

import java.util.ArrayList;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table EPISODE
-------------------------------------------------------------------------------------------------
_id	TEXT PRIMARY KEY	The episode ID
sid	TEXT	The series ID
name	TEXT	Name of the episode, a JSON object keyed by locale name
media	TEXT	"audio" or "video"
url	TEXT	URL of the episode zip
size	TEXT	Download size as shown to the user
dstatus	INTEGER	Download status: 1 not downloaded, 2 download stopped or failed,
		3 downloading, 5 downloaded and extracted
netstatus	INTEGER	Zip transfer status: 1 not transferred, 2 zip transferred
istatus	INTEGER	Install status: 1 while the zip and its temp folder may still be on disk,
		2 once they are removed after extraction
stime	INTEGER	Where playback stopped last time, 0 to start from the beginning

The catalogue columns (sid to size) are rewritten whenever the catalogue is stored again; the
status columns and stime belong to the device and are kept.
*/

public class EpisodeDao {

	public final static String KEY_ID = "_id";
	public final static String KEY_SERIES_ID = "sid";
	public final static String KEY_NAME = "name";
	public final static String KEY_MEDIA_TYPE = "media";
	public final static String KEY_CONTENT_URL = "url";
	public final static String KEY_SIZE = "size";
	public final static String KEY_DOWNLOAD_STATUS = "dstatus";
	public final static String KEY_NETWORK_STATUS = "netstatus";
	public final static String KEY_INSTALL_STATUS = "istatus";
	public final static String KEY_SESSION_TIME = "stime";

	public static final String TABLE_NAME = "episode";
	public static final String CREATE_EPISODE_TABLE = "CREATE TABLE " + TABLE_NAME
			+"("+KEY_ID+" TEXT primary key,"
			+KEY_SERIES_ID+" TEXT,"
			+KEY_NAME+" TEXT,"
			+KEY_MEDIA_TYPE+" TEXT,"
			+KEY_CONTENT_URL+" TEXT,"
			+KEY_SIZE+" TEXT,"
			+KEY_DOWNLOAD_STATUS+" INTEGER DEFAULT 1,"
			+KEY_NETWORK_STATUS+" INTEGER DEFAULT 1,"
			+KEY_INSTALL_STATUS+" INTEGER DEFAULT 1,"
			+KEY_SESSION_TIME+" INTEGER DEFAULT 0)";

	private static final String TAG = EpisodeDao.class.getSimpleName();

	private Context _context;

	public EpisodeDao(Context context) {
		this._context = context;
	}

	/**
	 * Stores the series' episodes. A known episode gets its catalogue columns rewritten and keeps
	 * its statuses and session time; a new one is added as not downloaded.
	 */
	public void insertEpisodeData(Series series) throws Exception {
		Log.i(TAG, "insertEpisodeData()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			db.beginTransaction();
			try {
				for (Episode episode : series.getSeriesEpisodeList()) {
					ContentValues values = new ContentValues();
					values.put(KEY_SERIES_ID, series.getSeriesId());
					values.put(KEY_NAME, episode.getEpisodeName());
					values.put(KEY_MEDIA_TYPE, episode.getMediaType());
					values.put(KEY_CONTENT_URL, episode.getContentUrl());
					values.put(KEY_SIZE, episode.getSize());
					int updated = db.update(TABLE_NAME, values, KEY_ID+"=?", new String[]{episode.getEpisodeId()});
					if (updated == 0) {
						values.put(KEY_ID, episode.getEpisodeId());
						db.insertOrThrow(TABLE_NAME, null, values);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the series' stored episodes with their statuses, in the order they were first
	 * stored.
	 */
	public ArrayList<Episode> getEpisodeListBySeriesId(String seriesId) throws Exception {
		Log.i(TAG, "getEpisodeListBySeriesId()");
		ArrayList<Episode> episodeList = new ArrayList<Episode>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_ID, KEY_SERIES_ID, KEY_NAME, KEY_MEDIA_TYPE, KEY_CONTENT_URL,
					KEY_SIZE, KEY_DOWNLOAD_STATUS, KEY_INSTALL_STATUS, KEY_SESSION_TIME},
					KEY_SERIES_ID+"=?", new String[]{seriesId}, null, null, "rowid");
			while (cursor.moveToNext()) {
				Episode episode = new Episode();
				episode.setEpisodeId(cursor.getString(0));
				episode.setSeriesId(cursor.getString(1));
				episode.setEpisodeName(cursor.getString(2));
				episode.setMediaType(cursor.getString(3));
				episode.setContentUrl(cursor.getString(4));
				episode.setSize(cursor.getString(5));
				episode.setDownloadStatus(cursor.getInt(6));
				episode.setInstallStatus(cursor.getInt(7));
				episode.setSessionTime(cursor.getInt(8));
				episodeList.add(episode);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return episodeList;
	}

	public ArrayList<String> getEpisodeIdListBySeriesId(String seriesId) throws Exception {
		Log.i(TAG, "getEpisodeIdListBySeriesId()");
		ArrayList<String> idList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_ID}, KEY_SERIES_ID+"=?", new String[]{seriesId}, null, null, "rowid");
			while (cursor.moveToNext()) {
				idList.add(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return idList;
	}

	/**
	 * Returns the stored name, a JSON object keyed by locale name, or null for an unknown
	 * episode.
	 */
	public String getEpisodeTitle(String episodeId) throws Exception {
		Log.i(TAG, "getEpisodeTitle()");
		return getText(KEY_NAME, episodeId);
	}

	public int getEpisodeSessionTime(String episodeId) throws Exception {
		Log.i(TAG, "getEpisodeSessionTime()");
		return getInt(KEY_SESSION_TIME, episodeId);
	}

	public void updateEpisodeSessionTime(String episodeId, int sessionTime) throws Exception {
		Log.i(TAG, "updateEpisodeSessionTime()");
		updateInt(KEY_SESSION_TIME, episodeId, sessionTime);
	}

	public void updateEpisodeDownloadStatus(String episodeId, int status) throws Exception {
		Log.i(TAG, "updateEpisodeDownloadStatus() " + episodeId + " " + status);
		updateInt(KEY_DOWNLOAD_STATUS, episodeId, status);
	}

	public int getEpisodeDownloadStatusFromNetwork(String episodeId) throws Exception {
		Log.i(TAG, "getEpisodeDownloadStatusFromNetwork()");
		return getInt(KEY_NETWORK_STATUS, episodeId);
	}

	public void updateEpisodeDownloadStatusFromNetwork(String episodeId, int status) throws Exception {
		Log.i(TAG, "updateEpisodeDownloadStatusFromNetwork()");
		updateInt(KEY_NETWORK_STATUS, episodeId, status);
	}

	public int getEpisodeInstallStatus(String episodeId) throws Exception {
		Log.i(TAG, "getEpisodeInstallStatus()");
		return getInt(KEY_INSTALL_STATUS, episodeId);
	}

	public void updateEpisodeInstallStatus(String episodeId, int status) throws Exception {
		Log.i(TAG, "updateEpisodeInstallStatus()");
		updateInt(KEY_INSTALL_STATUS, episodeId, status);
	}

	/**
	 * Downloads made under the old storage path cannot be reached under the new one, so every
	 * downloaded episode goes back to not downloaded, with its transfer and install statuses.
	 */
	public void updateEpisodesDownloadStatusForScopeStorageChange() throws Exception {
		Log.i(TAG, "updateEpisodesDownloadStatusForScopeStorageChange()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_DOWNLOAD_STATUS, 1);
			values.put(KEY_NETWORK_STATUS, 1);
			values.put(KEY_INSTALL_STATUS, 1);
			db.update(TABLE_NAME, values, KEY_DOWNLOAD_STATUS+"=?", new String[]{"5"});
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reads one text column of one episode; null when the episode is unknown.
	 */
	private String getText(String column, String episodeId) throws Exception {
		String value = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {column}, KEY_ID+"=?", new String[]{episodeId}, null, null, null);
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return value;
	}

	/**
	 * Reads one integer column of one episode; 0 when the episode is unknown.
	 */
	private int getInt(String column, String episodeId) throws Exception {
		String value = getText(column, episodeId);
		return value == null ? 0 : Integer.parseInt(value);
	}

	private void updateInt(String column, String episodeId, int value) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(column, value);
			db.update(TABLE_NAME, values, KEY_ID+"=?", new String[]{episodeId});
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
