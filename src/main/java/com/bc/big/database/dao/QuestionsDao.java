/*
 * Stores quiz questions for episodes, one row per question keyed by question id, and reads them
 * back as Questions objects. The read for one episode also looks up the user's saved answer for
 * each question through UserResponseDao and sets the attempted, response and correctness fields
 * from it. Each method opens its own database through DatabaseHelper and closes it in a finally
 * block, so the nested UserResponseDao lookups run while the outer cursor is still open.
 */
package com.bc.big.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.big.database.DatabaseHelper;
import com.bc.big.model.databse.Questions;
import com.bc.big.model.databse.UserResponse;

import java.util.ArrayList;

/*
--------------------------------------------------------------------------------------------------
                    Database Design for table QUESTIONS
--------------------------------------------------------------------------------------------------
_id	TEXT PRIMARY KEY	ID of the question
eid	TEXT	The episode ID
qtype	TEXT	Type of the question
qrubric	TEXT	Rubric of the question
qbody	TEXT	Body of the question
olayout	TEXT	Layout of display options to be shown
restype	TEXT	Type of response
options	TEXT	The response options for the question
answers	TEXT	The correct answer for the question
mpara	TEXT	Model Paragraph of the question
qlayout	TEXT	The layout of the question
*/

public class QuestionsDao{
	
	public final static String KEY_ID = "_id";
	public final static String KEY_EPISODE_ID = "eid";
	public final static String KEY_QUESTION_TYPE = "qtype";
	public final static String KEY_QUESTION_RUBRIC = "qrubric";
	public final static String KEY_QUESTION_BODY = "qbody";
	public final static String KEY_OPTION_LAYOUT = "olayout";
	public final static String KEY_RESPONSE_TYPE = "restype";
	public final static String KEY_OPTIONS = "options";
	public final static String KEY_ANSWERS = "answers";
	public final static String KEY_MODEL_PARAGRAPH = "mpara";
	public final static String KEY_QUESTION_LAYOUT = "qlayout";
	
	public static final String TABLE_NAME = "questions";
	/**
	 * _id is the primary key, so inserting a question id that already exists fails for that row.
	 * SQLiteDatabase.insert reports this by returning -1 instead of throwing, and the loop moves
	 * on with the old row left in place.
	 */
	public static final String CREATE_QUESTIONS_TABLE  =  "CREATE TABLE " + TABLE_NAME 
			+"("+KEY_ID+" TEXT primary key,"
			+KEY_EPISODE_ID+" TEXT,"
			+KEY_QUESTION_TYPE+" TEXT,"
			+KEY_QUESTION_RUBRIC+" TEXT,"
			+KEY_QUESTION_BODY+" TEXT,"
			+KEY_OPTION_LAYOUT+" TEXT,"
			+KEY_RESPONSE_TYPE+" TEXT,"
			+KEY_OPTIONS+" TEXT,"
			+KEY_ANSWERS+" TEXT,"
			+KEY_MODEL_PARAGRAPH+" TEXT,"
			+KEY_QUESTION_LAYOUT+" TEXT)";
	
	private static final String TAG = QuestionsDao.class.getSimpleName();
	
	public QuestionsDao() {
		_context = null;
	}


	public QuestionsDao(Context context) {
		this._context = context;
	}
	
	private Context _context;
	
	/**
	 * One ContentValues is reused for every question; this is correct only because all eleven keys
	 * are overwritten on each pass.
	 */
	public void insertQuestionList(ArrayList<Questions> questionList) throws Exception{
		Log.i(TAG, "insertQuestionList()");
		Questions question;
		SQLiteDatabase db = null;
		try {
		     db = new DatabaseHelper(_context).getWritableDatabase();
	
		     ContentValues values = new ContentValues();
		     for (int i = 0; i < questionList.size(); i++) {
		    	 question = questionList.get(i);
		    	 values.put(KEY_ID, question.getId());
		    	 values.put(KEY_EPISODE_ID, question.getEpisodeId());
		    	 values.put(KEY_QUESTION_TYPE, question.getQuestionType());
		    	 values.put(KEY_QUESTION_RUBRIC, question.getQuestionRubric());
		    	 values.put(KEY_QUESTION_BODY, question.getQuestionBody());
		    	 values.put(KEY_OPTION_LAYOUT, question.getOptionLayout());
		    	 values.put(KEY_RESPONSE_TYPE, question.getResponseType());
		    	 values.put(KEY_OPTIONS, question.getOptions());
		    	 values.put(KEY_ANSWERS, question.getAnswers());
		    	 values.put(KEY_MODEL_PARAGRAPH, question.getModelParagraph());
		    	 values.put(KEY_QUESTION_LAYOUT, question.getQuestionLayout());
		    	 db.insert(TABLE_NAME, null, values);
		     }
		} finally {
			db.close();
		}
	}
	
	/**
	 * Reads the questions of every episode, with no response data attached. The null projection
	 * yields the create order, so index 1 is the episode id and index 10 is the question layout.
	 */
	public ArrayList<Questions> getQuestionList()  throws Exception {
		
		Log.i(TAG, "getQuestionList()");
		ArrayList<Questions> questionList = new ArrayList<Questions>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new DatabaseHelper(_context).getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			
			cursor.moveToFirst();	
			while(!cursor.isAfterLast()) {
				Questions question = new Questions();
				
				question.setId(cursor.getString(0));
				question.setEpisodeId(cursor.getString(1));
				question.setQuestionType(cursor.getString(2));
				question.setQuestionRubric(cursor.getString(3));
				question.setQuestionBody(cursor.getString(4));
				question.setOptionLayout(cursor.getString(5));
				question.setResponseType(cursor.getString(6));
				question.setOptions(cursor.getString(7));
				question.setAnswers(cursor.getString(8));
				question.setModelParagraph(cursor.getString(9));
				question.setQuestionLayout(cursor.getString(10));
				questionList.add(question);
				cursor.moveToNext();
			}
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			cursor.close();
			db.close();
		}
	    return questionList;
	}
	
	public ArrayList<Questions> getQuestionList(String episodeId)  throws Exception {
		
		Log.i(TAG, "getQuestionList() For episode id");
		
		// In this projection eid comes last, so the indexes used in the loop below follow this
		// array and not the create order.
		String queColumns[] = new String[]{
				KEY_ID,
				KEY_QUESTION_TYPE,
				KEY_QUESTION_RUBRIC,
				KEY_QUESTION_BODY,
				KEY_OPTION_LAYOUT,
				KEY_RESPONSE_TYPE,
				KEY_OPTIONS,
				KEY_ANSWERS,
				KEY_MODEL_PARAGRAPH,
				KEY_QUESTION_LAYOUT,
				KEY_EPISODE_ID,
		};
		
		ArrayList<Questions> questionList = new ArrayList<Questions>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = new DatabaseHelper(_context).getReadableDatabase();
			// A single UserResponseDao is created and reused for each question.
			UserResponseDao dao = new UserResponseDao(_context);
			// The rows are sorted on the TEXT _id, so the order is by string and not by number:
			// "10" comes before "2".
			cursor = db.query(TABLE_NAME, queColumns, ""+KEY_EPISODE_ID+"=?", new String[]{episodeId}, null, null, KEY_ID);
			cursor.moveToFirst();	
			while(!cursor.isAfterLast()) {
				Questions question = new Questions();
				
				question.setId(cursor.getString(0));
				question.setQuestionType(cursor.getString(1));
				question.setQuestionRubric(cursor.getString(2));
				question.setQuestionBody(cursor.getString(3));
				question.setOptionLayout(cursor.getString(4));
				question.setResponseType(cursor.getString(5));
				question.setOptions(cursor.getString(6));
				question.setAnswers(cursor.getString(7));
				question.setModelParagraph(cursor.getString(8));
				question.setQuestionLayout(cursor.getString(9));
				question.setEpisodeId(cursor.getString(10));
				
				// Makes one response lookup per question, keyed by the question id in column 0.
				UserResponse userResponse = dao.getUserResponse(cursor.getString(0));
				// A stored response marks the question as attempted, and its isCorrect flag
				// becomes the question's correct flag.
				if(userResponse != null ){
					question.setAttempted(true);
					question.setUserResponse(userResponse.getResponseData());
					if(!userResponse.getIsCorrect())
					{
						question.setCorrect(false);
					}
					else
					{
						question.setCorrect(true);
					}
				}
				else
				{
					// With no stored response, the question is reset to not attempted, no response
					// and not correct, so no earlier state is carried over.
					try{
						question.setAttempted(false);
						question.setUserResponse(null);
						question.setCorrect(false);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				questionList.add(question);
				cursor.moveToNext();
			}
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			cursor.close();
			db.close();
		}
	    return questionList;
	}
	
	/**
	 * Deletes only this table's rows for the episode; this method does not touch the stored user
	 * responses.
	 */
	public void deleteEpisodeData(String episodeId) throws Exception {
		 Log.i(TAG, "deleteEpisodeData()");
		 SQLiteDatabase db = null;
	    try {
	         db = new DatabaseHelper(_context).getWritableDatabase();
	        
	         db.delete(TABLE_NAME, KEY_EPISODE_ID+"=?", new String[]{episodeId});
	    } finally {
	    	db.close();
	    }
	}
}
