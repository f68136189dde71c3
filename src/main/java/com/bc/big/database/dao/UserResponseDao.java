package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.databse.UserResponse;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table USERRESPONSE
-------------------------------------------------------------------------------------------------
qid	TEXT PRIMARY KEY	ID of the question answered
eid	TEXT	The episode ID
response	TEXT	What the user answered
correct	INTEGER	1 when the answer was correct, 0 otherwise
*/

public class UserResponseDao {

	public final static String KEY_QUESTION_ID = "qid";
	public final static String KEY_EPISODE_ID = "eid";
	public final static String KEY_RESPONSE = "response";
	public final static String KEY_CORRECT = "correct";

	public static final String TABLE_NAME = "userresponse";
	/**
	 * qid is the key, so one response is kept per question.
	 */
	public static final String CREATE_USER_RESPONSE_TABLE = "CREATE TABLE " + TABLE_NAME
			+"("+KEY_QUESTION_ID+" TEXT primary key,"
			+KEY_EPISODE_ID+" TEXT,"
			+KEY_RESPONSE+" TEXT,"
			+KEY_CORRECT+" INTEGER)";

	private static final String TAG = UserResponseDao.class.getSimpleName();

	private Context _context;

	public UserResponseDao(Context context) {
		this._context = context;
	}

	/**
	 * With CONFLICT_REPLACE a new answer to the same question replaces the stored one.
	 */
	public void insertUserResponse(UserResponse userResponse) throws Exception {
		Log.i(TAG, "insertUserResponse()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_QUESTION_ID, userResponse.getQuestionId());
			values.put(KEY_EPISODE_ID, userResponse.getEpisodeId());
			values.put(KEY_RESPONSE, userResponse.getResponseData());
			values.put(KEY_CORRECT, userResponse.getIsCorrect() ? 1 : 0);
			db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the stored response to the question, or null when it has not been answered.
	 */
	public UserResponse getUserResponse(String questionId) throws Exception {
		Log.i(TAG, "getUserResponse()");
		UserResponse userResponse = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_QUESTION_ID, KEY_EPISODE_ID, KEY_RESPONSE, KEY_CORRECT},
					KEY_QUESTION_ID+"=?", new String[]{questionId}, null, null, null);
			if (cursor.moveToFirst()) {
				userResponse = new UserResponse(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return userResponse;
	}

	/**
	 * Forgets the answer to the question, so it reads as not attempted again.
	 */
	public void resetQuestion(String questionId) throws Exception {
		Log.i(TAG, "resetQuestion()");
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(_context).getWritableDatabase();
			db.delete(TABLE_NAME, KEY_QUESTION_ID+"=?", new String[]{questionId});
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
