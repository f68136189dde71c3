package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.databse.Settings;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table SETTINGS
-------------------------------------------------------------------------------------------------
_id	INTEGER PRIMARY KEY	ID of the row, always 1
curlang	TEXT	Locale name of the device language ("english", "spanish", "japanese")
deflang	INTEGER	_id of the LANGUAGE row whose key reads glossary definitions and examples
*/

public class SettingsDao {

	public final static String KEY_ID = "_id";
	public final static String KEY_CURRENT_LANGUAGE = "curlang";
	public final static String KEY_DEFAULT_LANGUAGE = "deflang";

	public static final String TABLE_NAME = "settings";
	public static final String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_NAME
			+"("+KEY_ID+" INTEGER primary key,"
			+KEY_CURRENT_LANGUAGE+" TEXT,"
			+KEY_DEFAULT_LANGUAGE+" INTEGER DEFAULT 1)";

	/**
	 * The settings row every caller reads and writes.
	 */
	private static final String SETTINGS_ROW_ID = "1";

	private static final String TAG = SettingsDao.class.getSimpleName();

	private Context _context;

	public SettingsDao(Context context) {
		this._context = context;
	}

	/**
	 * Returns the stored device language, or null before the first updateCurrentLanguage.
	 * Callers compare it ignoring case with the language they detect, so null always differs.
	 */
	public String getCurrentLanguage() {
		Log.i(TAG, "getCurrentLanguage()");
		String language = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_CURRENT_LANGUAGE}, KEY_ID+"=?", new String[]{SETTINGS_ROW_ID}, null, null, null);
			if (cursor.moveToFirst()) {
				language = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return language;
	}

	/**
	 * Stores the settings' language in the row with the settings' id. The row is created on the
	 * first call, with the default language left at row 1 of the language table.
	 */
	public void updateCurrentLanguage(Settings settings) throws Exception {
		Log.i(TAG, "updateCurrentLanguage()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_CURRENT_LANGUAGE, settings.getCurrentLanguage());
			int updated = db.update(TABLE_NAME, values, KEY_ID+"=?", new String[]{String.valueOf(settings.getId())});
			if (updated == 0) {
				values.put(KEY_ID, settings.getId());
				db.insert(TABLE_NAME, null, values);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the key of the default language, "english" unless the row says otherwise. Glossary
	 * texts are read with this key. Before the language table has that row it is seeded through
	 * LanguageDao.populateInitialData.
	 */
	public String getDefaultLanguageKey() throws Exception {
		Log.i(TAG, "getDefaultLanguageKey()");
		String languageId = "1";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_DEFAULT_LANGUAGE}, KEY_ID+"=?", new String[]{SETTINGS_ROW_ID}, null, null, null);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				languageId = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		LanguageDao languageDao = new LanguageDao(_context);
		String key = languageDao.getLanguageParse(languageId);
		if (key == null) {
			languageDao.populateInitialData();
			key = languageDao.getLanguageParse(languageId);
		}
		return key;
	}
}
