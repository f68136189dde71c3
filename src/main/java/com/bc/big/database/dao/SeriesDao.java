package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.Series;

import java.util.ArrayList;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table SERIES
-------------------------------------------------------------------------------------------------
_id	TEXT PRIMARY KEY	The series ID
title	TEXT	Title of the series, a JSON object keyed by locale name
descr	TEXT	Description of the series, a JSON object keyed by locale name
media	TEXT	"audio" or "video"
level	TEXT	Level(s) of the series, e.g. "Beginner" or "Beginner,Elementary"
cost	TEXT	Price of the series, "Free" for a free one
icon	TEXT	URL of the series icon
noofepisodes	TEXT	Number of episodes the catalogue declared when the series was last stored
*/

public class SeriesDao {

	public final static String KEY_ID = "_id";
	public final static String KEY_TITLE = "title";
	public final static String KEY_DESCRIPTION = "descr";
	public final static String KEY_MEDIA_TYPE = "media";
	public final static String KEY_LEVEL = "level";
	public final static String KEY_COST = "cost";
	public final static String KEY_ICON = "icon";
	public final static String KEY_NUMBER_OF_EPISODES = "noofepisodes";

	public static final String TABLE_NAME = "series";
	public static final String CREATE_SERIES_TABLE = "CREATE TABLE " + TABLE_NAME
			+"("+KEY_ID+" TEXT primary key,"
			+KEY_TITLE+" TEXT,"
			+KEY_DESCRIPTION+" TEXT,"
			+KEY_MEDIA_TYPE+" TEXT,"
			+KEY_LEVEL+" TEXT,"
			+KEY_COST+" TEXT,"
			+KEY_ICON+" TEXT,"
			+KEY_NUMBER_OF_EPISODES+" TEXT)";

	/**
	 * Column order of every series read; readSeries follows it.
	 */
	private static final String[] SERIES_COLUMNS = {KEY_ID, KEY_TITLE, KEY_DESCRIPTION, KEY_MEDIA_TYPE, KEY_LEVEL,
			KEY_COST, KEY_ICON, KEY_NUMBER_OF_EPISODES};

	private static final String TAG = SeriesDao.class.getSimpleName();

	private Context _context;

	public SeriesDao() {
		_context = null;
	}

	public SeriesDao(Context context) {
		this._context = context;
	}

	/**
	 * Stores the series row; a series already stored is rewritten in place and keeps its position
	 * in the list. Its episodes are stored separately, by EpisodeDao.insertEpisodeData.
	 */
	public void insertSeriesData(Series series) throws Exception {
		Log.i(TAG, "insertSeriesData()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, series.getSeriesTitle());
			values.put(KEY_DESCRIPTION, series.getSeriesDescription());
			values.put(KEY_MEDIA_TYPE, series.getSeriesMediaType());
			values.put(KEY_LEVEL, series.getSeriesLevel());
			values.put(KEY_COST, series.getSeriesCost());
			values.put(KEY_ICON, series.getSeriesIcon());
			values.put(KEY_NUMBER_OF_EPISODES, series.getSeriesNumberOfepisode());
			int updated = db.update(TABLE_NAME, values, KEY_ID+"=?", new String[]{series.getSeriesId()});
			if (updated == 0) {
				values.put(KEY_ID, series.getSeriesId());
				db.insertOrThrow(TABLE_NAME, null, values);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns every stored series in the order first stored, each with its stored episodes and
	 * their statuses.
	 */
	public ArrayList<Series> getSeriesList() throws Exception {
		Log.i(TAG, "getSeriesList()");
		ArrayList<Series> seriesList = new ArrayList<Series>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, SERIES_COLUMNS, null, null, null, null, "rowid");
			while (cursor.moveToNext()) {
				seriesList.add(readSeries(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		EpisodeDao episodeDao = new EpisodeDao(_context);
		for (Series series : seriesList) {
			series.setSeriesEpisodeList(episodeDao.getEpisodeListBySeriesId(series.getSeriesId()));
		}
		return seriesList;
	}

	/**
	 * Returns the stored series with its episodes, or null when no series has the id.
	 */
	public Series getSeriesById(String seriesId) throws Exception {
		Log.i(TAG, "getSeriesById()");
		Series series = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, SERIES_COLUMNS, KEY_ID+"=?", new String[]{seriesId}, null, null, null);
			if (cursor.moveToFirst()) {
				series = readSeries(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		if (series != null) {
			series.setSeriesEpisodeList(new EpisodeDao(_context).getEpisodeListBySeriesId(seriesId));
		}
		return series;
	}

	/**
	 * Returns the stored title, a JSON object keyed by locale name, or null for an unknown series.
	 */
	public String getSeriesTitle(String seriesId) throws Exception {
		Log.i(TAG, "getSeriesTitle()");
		String title = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_TITLE}, KEY_ID+"=?", new String[]{seriesId}, null, null, null);
			if (cursor.moveToFirst()) {
				title = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return title;
	}

	/**
	 * Returns the episode count stored with the series, which is what the catalogue declared when
	 * the series was last stored; 0 when the series is not stored.
	 */
	public int numberOfEpisodes(String seriesId) throws Exception {
		Log.i(TAG, "numberOfEpisodes()");
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_NUMBER_OF_EPISODES}, KEY_ID+"=?", new String[]{seriesId}, null, null, null);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				count = Integer.parseInt(cursor.getString(0).trim());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * Builds a Series from the cursor's current row, read in SERIES_COLUMNS order.
	 */
	private Series readSeries(Cursor cursor) {
		Series series = new Series();
		series.setSeriesId(cursor.getString(0));
		series.setSeriesTitle(cursor.getString(1));
		series.setSeriesDescription(cursor.getString(2));
		series.setSeriesMediaType(cursor.getString(3));
		series.setSeriesLevel(cursor.getString(4));
		series.setSeriesCost(cursor.getString(5));
		series.setSeriesIcon(cursor.getString(6));
		series.setSeriesNumberOfepisode(cursor.getString(7));
		return series;
	}
}
