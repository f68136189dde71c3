/*
 * Stores glossary entries for episodes in an SQLite table and reads one entry back with its
 * definition and example in the user's language. The definition and example columns hold JSON
 * objects keyed by language key, and the reader picks the value for the default language key that
 * SettingsDao returns. Each method opens its own database through DatabaseHelper with the stored
 * context and closes it in a finally block.
 */
package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.databse.Glossary;

import java.util.ArrayList;

import org.json.JSONObject;

/*
--------------------------------------------------------------------------------------------
                  Database Design for table GLOSSARY
----------------------------------------------------------------------------------------
_id	TEXT	ID of glossary
eid	TEXT	ID of episode
word	TEXT	Word for glossary
def	TEXT	Definition for the word
example	TEXT	Example for the word
*/
public class GlossaryDao  {

	public static final String TABLE_NAME = "glossary";
	public final static String KEY_ID = "_id";
	public final static String KEY_EPISODE_ID = "eid";
	public final static String KEY_WORD = "word";
	public final static String KEY_DEFINITION = "def";
	public final static String KEY_EXAMPLE = "example";
	
	/**
	 * The column order here (id, def, example, eid, word) is not the order of the design comment
	 * above, and getGlossaryList reads columns by position 0, 1, 2 and 4, so those indexes must
	 * change with this statement.
	 */
	public static final String CREATE_GLOSSARY_TABLE  =  "CREATE TABLE "+TABLE_NAME 
			+"("+KEY_ID+" TEXT,"
			+KEY_DEFINITION+" TEXT,"
			+KEY_EXAMPLE+" TEXT,"
			+KEY_EPISODE_ID+" TEXT,"
			+KEY_WORD+" TEXT)";
	
	private static final String TAG = GlossaryDao.class.getSimpleName();

	private Context _context;
	
	

	public GlossaryDao() {
		_context = null;
	}


	public GlossaryDao(Context context) {
		this._context = context;
	}

	
	/**
	 * One ContentValues is reused for every row; this works because all five keys are overwritten
	 * on each pass. The table has no primary key, so inserting the same id twice stores two rows.
	 */
	public void insertGlossaryList(ArrayList<Glossary> glossaryList) throws Exception{
		Log.i(TAG, "insertGlossaryList()");
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getWritableDatabase();
	
		     Glossary glossary;
		     
		     ContentValues values = new ContentValues();
		     for (int i = 0; i < glossaryList.size(); i++) {
		    	 glossary = glossaryList.get(i);
		    	 values.put(KEY_ID, glossary.getId()); 
		    	 values.put(KEY_DEFINITION, glossary.getDef());
		    	 values.put(KEY_EXAMPLE, glossary.getExample());
		    	 values.put(KEY_EPISODE_ID, glossary.getEpisodeId());
		    	 values.put(KEY_WORD, glossary.getWord());
		    	 db.insert(TABLE_NAME, null, values);
		     }
		} finally {
			db.close();
		}
	}


	/**
	 * Returns a single Glossary: if several rows match, each pass overwrites the fields and the
	 * last row wins, and if none match an empty Glossary comes back.
	 */
	public Glossary getGlossaryList(String wordId, String episodeId)  throws Exception {
		
		Log.i(TAG, "getGlossaryList()");
		Glossary glossary = new Glossary();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			// The trimmed language key is the JSON property name used to pick the definition and
			// example text below.
			String lang = new SettingsDao(_context).getDefaultLanguageKey().trim();
			db = new DatabaseHelper(_context).getReadableDatabase();
			
			cursor = db.query(TABLE_NAME, null, KEY_ID+"=? AND "+KEY_EPISODE_ID+"=?", new String[]{wordId, episodeId}, null, null, null);
			
			cursor.moveToFirst();	
			while(!cursor.isAfterLast()) {
				glossary.setId(cursor.getString(0));
				
				String def = cursor.getString(1);
				// The literal text "null" marks a missing definition and is passed through
				// unchanged. Otherwise the JSON is parsed: with {"english":"a word"} and lang
				// "english" the result is "a word", and a key that is absent gives "".
				if(!def.equals("null")){
					JSONObject definition = new JSONObject(def);
				 	def = definition.optString(lang,"");
				 	glossary.setDef(def);
				}else{
					glossary.setDef("null");
				}
				String ex = cursor.getString(2);
				if(!ex.equals("null")){
					JSONObject example = new JSONObject(ex);
				 	ex = example.optString(lang,"");
				 	glossary.setExample(ex);
				}else{
					glossary.setExample("null");
				}
				// Column 4 is word, following the create order.
				glossary.setWord(cursor.getString(4));
				cursor.moveToNext();
			}
			
		} catch(Exception e) {
			// Any failure, including a JSONException from malformed stored JSON, reaches the
			// caller wrapped in a plain Exception.
			throw new Exception(e);
		} finally {
			cursor.close();
			db.close();
		}
	    return glossary;
	}
	
	/**
	 * Removes every glossary row of the episode in one statement.
	 */
	public void deleteGlossaryData(String episodeId) throws Exception {
		 Log.i(TAG, "deleteGlossaryData()");
		 SQLiteDatabase db = null;
	    try {
	         db = new DatabaseHelper(_context).getWritableDatabase();
	        
	         db.delete(TABLE_NAME, KEY_EPISODE_ID+"=?", new String[]{episodeId});
	    } finally {
	    	db.close();
	    }
	}
	
	

}
