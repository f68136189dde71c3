package com.bc.big.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.GlossaryDao;
import com.bc.big.database.dao.LanguageDao;
import com.bc.big.database.dao.MDDao;
import com.bc.big.database.dao.QuestionsDao;
import com.bc.big.database.dao.RecentlyPlayedDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.database.dao.UserResponseDao;

/**
 * The app's one SQLite database. Each DAO opens its own helper per call and closes the database
 * when done; every table is created from its DAO's CREATE constant the first time the database
 * is opened.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "big.db";
	public static final int DATABASE_VERSION = 1;

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * DAOs on different threads each open their own helper. Opening under one lock lets the first
	 * open create the tables before any other open reads the version, so onCreate runs once.
	 */
	private static final Object OPEN_LOCK = new Object();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate()");
		db.execSQL(SettingsDao.CREATE_SETTINGS_TABLE);
		db.execSQL(LanguageDao.CREATE_LANGUAGE_TABLE);
		db.execSQL(SeriesDao.CREATE_SERIES_TABLE);
		db.execSQL(EpisodeDao.CREATE_EPISODE_TABLE);
		db.execSQL(QuestionsDao.CREATE_QUESTIONS_TABLE);
		db.execSQL(GlossaryDao.CREATE_GLOSSARY_TABLE);
		db.execSQL(UserResponseDao.CREATE_USER_RESPONSE_TABLE);
		db.execSQL(RecentlyPlayedDao.CREATE_RECENTLY_PLAYED_TABLE);
		db.execSQL(MDDao.CREATE_MDFIVE_TABLE);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (OPEN_LOCK) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (OPEN_LOCK) {
			return super.getReadableDatabase();
		}
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
