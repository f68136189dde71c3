/*
 * Keeps the list of available languages, each with a parse key and a display text, in an SQLite
 * table whose integer id SQLite assigns on insert. populateInitialData seeds one language, the
 * list readers return every row, and getLanguageParse maps a row id back to its parse key. Each
 * method opens its own database through DatabaseHelper and closes it in a finally block.
 */
package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.databse.Language;

import java.util.ArrayList;

/*
-------------------------------------------------------------------------------------------------
                    Database Design for table LANGUAGE
-------------------------------------------------------------------------------------------------
_id	INTEGER PRIMARY KEY AUTO INCREMENT	ID of the row in the table
lanparse	TEXT	Language key
langdisp	TEXT	Display text of language  
*/

public class LanguageDao  {
	
	public final static String KEY_ID = "_id";
	public final static String KEY_LANGUAGE_PARSER = "lanparse";
	public final static String KEY_LANGUAGE_DISPLAY = "langdisp";
	
	public static final String TABLE_NAME = "language";
	/**
	 * Because _id is autoincrement, the inserts below set only the two text columns and SQLite
	 * picks the id.
	 */
	public static final String CREATE_LANGUAGE_TABLE  =  "CREATE TABLE " + TABLE_NAME 
			+"("+KEY_ID+" INTEGER primary key autoincrement ,"
			+KEY_LANGUAGE_PARSER+" TEXT,"
			+KEY_LANGUAGE_DISPLAY+" TEXT)";
	
	private Context _context; 
	private static final String TAG = LanguageDao.class.getSimpleName();
	
	public LanguageDao() {
		_context = null;
	}


	public LanguageDao(Context context) {
		this._context = context;
	}
	
	/**
	 * No duplicate check is made, so inserting a language that is already stored adds another row
	 * with a new id. One ContentValues is reused, and both keys are overwritten on each pass.
	 */
	public void insertLanguageList(ArrayList<Language> languageList) throws Exception{
		
		Log.i(TAG, "insertLanguageList()");
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getWritableDatabase();
	
		     Language language;
		     
		     ContentValues values = new ContentValues();
		     for (int i = 0; i < languageList.size(); i++) {
		    	 language = languageList.get(i);
		    	 values.put(KEY_LANGUAGE_PARSER, language.getLangParser());
		    	 values.put(KEY_LANGUAGE_DISPLAY, language.getLangDisplay());
		    	 db.insert(TABLE_NAME, null, values);
		     }
		} finally {
			db.close();
		}
	}
	
	/**
	 * The null projection returns all columns in table order, so positions 0, 1 and 2 are id,
	 * parse key and display text.
	 */
	public ArrayList<Language> getLanguageList()  throws Exception {
		
		Log.i(TAG, "getLanguageList()");
		ArrayList<Language> languageList = new ArrayList<Language>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			
			cursor.moveToFirst();	
			while(!cursor.isAfterLast()) {
				Language language = new Language();
				language.setLangId(cursor.getInt(0));
				language.setLangParser(cursor.getString(1));
				language.setLangDisplay(cursor.getString(2));
				languageList.add(language);
				cursor.moveToNext();
			}	 
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			cursor.close();
			db.close();
		}
	    return languageList;
	}
	
	/**
	 * The array is sized from getCount before the loop, so index i stays within bounds. An empty
	 * table gives a zero-length array.
	 */
	public String[] getLanguageDisplayList()  throws Exception {
		
		Log.i(TAG, "getLanguageList()");
		String[] languageList;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, new String[] {KEY_LANGUAGE_DISPLAY}, null, null, null, null, null);
			
			cursor.moveToFirst();
			int i = 0;
			languageList = new String[cursor.getCount()];
			while(!cursor.isAfterLast()) {
				languageList[i] = cursor.getString(0);
				Log.i(TAG, "cursor.getString(0) = "+cursor.getString(0));
				cursor.moveToNext();
				i++;
			}
            	 
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			cursor.close();
			db.close();
		}
	    return languageList;
	}
	
	/**
	 * Inserts the fixed English row; the loop bound of 1 matches the length of both arrays.
	 * Calling this again adds a second copy.
	 */
	public void populateInitialData() throws Exception{
		
		Log.i(TAG, "populateInitialData()");
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getWritableDatabase();
	
		     String[] language_parser = {"english"};
		     String[] language_disp = {"English(International)"};
		     ContentValues values = new ContentValues();
		     for (int i = 0; i < 1; i++) {
		    	 values.put(KEY_LANGUAGE_PARSER, language_parser[i]);
		    	 values.put(KEY_LANGUAGE_DISPLAY, language_disp[i]);
		    	 db.insert(TABLE_NAME, null, values);
		     }
		} finally {
			db.close();
		}
	}
	
	/**
	 * The string id is bound against an INTEGER column, and SQLite converts it to a number for the
	 * comparison, so "1" matches row 1. Returns null when no row matches, and the last matching
	 * value if several do.
	 */
	public String getLanguageParse(String languageID) {

		Cursor cursor = null;
		String parse = null;
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getReadableDatabase();
		     cursor = db.query(TABLE_NAME, new String[] {KEY_LANGUAGE_PARSER}, KEY_ID+"=?", new String[]{languageID}, null, null, null);
			
			cursor.moveToFirst();	
			while(!cursor.isAfterLast()) {
				parse = cursor.getString(0);
				cursor.moveToNext();
			}
		}finally {
			cursor.close();
			db.close();
		}
		return parse;
	}
}
