/*
 * Records one MD5 string for each episode ID. Because eid is the primary key and insertMD5Data
 * ignores conflicts, the first value stored for an episode stays until deleteMD5Value removes it,
 * so replacing a value needs a delete followed by an insert. getMD5Value returns an empty string
 * when nothing is stored. Each call opens and closes its own database.
 */
package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table MDFive
-------------------------------------------------------------------------------------------------
eid	TEXT	The episode ID
md	TEXT	MD5 value 
*/

public class MDDao {
	
	public final static String KEY_EPISODE_ID = "eid";
	public final static String KEY_MD5 = "md";
	
	public static final String TABLE_NAME = "mdfive";
	/**
	 * The primary key allows at most one row per episode, and the ignore policy in insertMD5Data
	 * depends on it.
	 */
	public static final String CREATE_MDFIVE_TABLE  =   "CREATE TABLE " + TABLE_NAME 
			+"(" + KEY_EPISODE_ID + " TEXT primary key unique," +KEY_MD5+" TEXT)";
	
	public MDDao() {
		_context = null;
	}


	public MDDao(Context context) {
		this._context = context;
	}
	
	private Context _context;
	
	private static final String TAG = MDDao.class.getSimpleName();


	public void insertMD5Data(String episode_id, String md5) throws Exception{
		Log.i(TAG, "insertMD5Data()");
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getWritableDatabase();
		     ContentValues values = new ContentValues();
		     values.put(KEY_EPISODE_ID, episode_id); 
		     values.put(KEY_MD5, md5);
		     // With CONFLICT_IGNORE an insert for an eid that is already stored is dropped without
		     // an exception, and the earlier MD5 is kept.
		     db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE); 
		} finally {
			db.close();
		}
	}
	
	
	public String getMD5Value(String episode_id) throws Exception{
		Log.i(TAG, "getEpisodeTitle()");
		  Cursor cursor = null;
		  SQLiteDatabase db = null;
		  String md5 = null;
		  try {
			     db = new DatabaseHelper(_context).getWritableDatabase();
			   
			     cursor = db.query(TABLE_NAME, null, KEY_EPISODE_ID+"=?", new String[]{episode_id}, null, null, null);
			     cursor.moveToFirst();
			     while(!cursor.isAfterLast()) {
			    	 // The null projection follows the create order, so column 1 is md.
			    	 md5 = cursor.getString(1);
			    	 cursor.moveToNext();
			     }
			} finally {
				cursor.close();
				db.close();
			}
		  // A missing row or a NULL md becomes "", so callers can compare the result without a
		  // null check.
		  if(md5 ==null){
			  return "";
		  }
		return md5;
		
	}
	
	/**
	 * After this delete, the next insertMD5Data for the same episode is stored instead of being
	 * ignored.
	 */
	public void deleteMD5Value(String episode_id) {
		 Log.i(TAG, "deleterecentlyplayedList()");
		 SQLiteDatabase db = null;
	    try {
	         db = new DatabaseHelper(_context).getWritableDatabase();
	        
	         db.delete(TABLE_NAME, KEY_EPISODE_ID+"=?", new String[]{episode_id});
	    } finally {
	    	db.close();
	    }
	}
}
