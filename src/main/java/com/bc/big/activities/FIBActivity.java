/*
 * Builds one fill-in-the-blank question as a view: the constructor inflates the layout,
 * fetchParams parses the question's JSON fields, and createTemplate lays out body words and blanks
 * in wrapped horizontal rows, plus option buttons when the question has options. Blanks are
 * EditTexts with ids 200 upward and option buttons use ids 0 upward, and most methods find them
 * again by these ids. Check, Next, Previous and Done join the blanks' text with "|" through
 * getUserInput, grade it against QUESTION_ANSWERS, store it through UserResponseDao and update the
 * Questions model. Reset clears the stored response and re-opens input, and Answer flips the
 * blanks between the stored response and the correct answer. fetchParams must run before
 * attachRubric and createTemplate, because both read the fields it fills.
 */
package com.bc.big.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.database.dao.UserResponseDao;
import com.bc.big.model.databse.Questions;
import com.bc.big.model.databse.UserResponse;
import com.bc.big.notifier.EventNotifier;
import com.bc.big.notifier.ILisner;
import com.bc.big.series.episodes.TSBaseActivity;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.StringUtils;
import com.bc.big.utils.Typefaces;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LinearLayout despite its name; it handles clicks from the rubric, the info image, the option
 * buttons and the blanks, and it receives the notify callbacks of ILisner.
 */
public class FIBActivity extends LinearLayout implements View.OnClickListener, ILisner{

	private static final String TAG = "FIBActivity";
	private GestureDetector gestureDetecter;
	/**
	 * isRubricClicked starts false, so the constructor's single call to expandAndCollapsedRubric
	 * leaves the rubric expanded.
	 */
	private boolean isRubricClicked =false, IS_CORRECT;
	TextView rubric;	
	Questions question;
	private String QUESTION_ID, QUESTION_TYPE,
	QUESTION_OPTION_LAYOUT, QUESTION_RESPONSE_TYPE, QUESTION_MODEL_PARAGRAPH, USER_RESPONSE;
	private JSONObject QUESTION_RUBRIC;
	/**
	 * Each entry of QUESTION_ANSWERS is an array for one blank: accepted strings in typed mode, or
	 * a one-based option number as a string in option mode. A field whose JSON fails to parse
	 * stays null.
	 */
	private JSONArray QUESTION_BODY,  QUESTION_ANSWERS, QUESTION_OPTIONS;
	/**
	 * Running counter that hands out option button ids, starting from 0 in each attach method.
	 */
	int id = 0;
	String clickedContentValue = "";
	Context _context = null;
	/**
	 * Joins the blanks' text in a stored response; a typed blank's input filter strips it so a
	 * blank can't produce extra parts.
	 */
	private  String SEPERATOR_USERRESPONSE="|";
	private String TYPE = "type";
	private String DATA ="data";
	private int optionLen = 0;
	private int width = 0;
	/**
	 * Number of blanks built by createQuestionBody; blank i has id 200 + i, and every loop over
	 * blanks runs from 0 to fillCount - 1.
	 */
	private int fillCount = 0;
	/**
	 * Set only when the options array has at least one entry; it switches the whole view between
	 * option mode (buttons fill the blank) and typed mode.
	 */
	private boolean isOptionExists = false;
	/**
	 * True while the blanks show the user's own response, so the next Answer press swaps in the
	 * correct answer; false while the correct answer is shown.
	 */
	private boolean answerToggle = false;
	private EventNotifier eventNotifier = null;
	private boolean isOptionClicked = false;
	/**
	 * True when grading comes from Next, Previous or Done, which skips the correct/wrong popup.
	 */
	private boolean isNextPrevClicked = false;
	/**
	 * -1 means no option button is selected.
	 */
	private int selectedOptnId= -1;

	/**
	 * True when the rubric text is too wide for one line, so the collapsible rubric table is used
	 * instead of the plain text view.
	 */
	private boolean rubricFlag=false;
	private String locale = null;
	int totQuestion, currentQuestionId;
	private String episodeId;
	private Typeface typefaceRobotoLight;
	int[] selectedArray;
	/**
	 * Starting text for each blank, one slot per entry of QUESTION_ANSWERS, filled from a stored
	 * response when the question was already attempted.
	 */
	String[] selectedTextValues;

	/**
	 * The order of calls matters: fetchParams fills the fields that attachRubric, setProgress and
	 * createTemplate read, and layout must be assigned before createTemplate passes it to
	 * createQuestionBody.
	 */
	public FIBActivity(Context context, Questions question, int currentQuestionId,
			int totQuestion, String episodeId, int width, GestureDetector gestureDetector, boolean forward, String locale) {
		super(context);
		Log.i(TAG, "FIBConstructor");
		_context = context;
		this.totQuestion = totQuestion;
		this.currentQuestionId = currentQuestionId;
		this.width = width;
		this.gestureDetecter = gestureDetector;
		this.episodeId = episodeId;
		this.locale = locale;
		// Inflates into this view itself, so the findViewById calls below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.fib_question_body, this,
				true);
		
		typefaceRobotoLight = Typefaces.get(_context, "fonts/Roboto-Light.ttf");
		Animation animationForward = AnimationUtils.loadAnimation(_context,
				R.anim.slide_right_slow);
		Animation animationBack = AnimationUtils.loadAnimation(_context,
				R.anim.slide_left_slow);
		ScrollView scrollView  =(ScrollView)findViewById(R.id.fib_scrollview);
		
		// Moving forward plays slide_left_slow and moving back plays slide_right_slow on the
		// scroll view.
		if (forward) {
			scrollView.startAnimation(animationBack);
		} else {
			scrollView.startAnimation(animationForward);
		}
		
		// Touches on the scroll view go to the shared gesture detector; returning false on null
		// input or on an exception lets the scroll view handle the touch itself.
		scrollView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				try {
				if (gestureDetecter != null && event != null && v != null) {
					return gestureDetecter.onTouchEvent(event);

				}
				return false;
				} catch (Exception e) {
				}
				return false;
			}

		});		
		rubric = (TextView) findViewById(R.id.qplayer_rubric);
		rubric.setOnClickListener(this);
		rubric.setClickable(true);		
		ImageView infoButton = (ImageView)findViewById(R.id.id_infoimage);
		infoButton.setOnClickListener(this);
		TableRow rubricRow = (TableRow) findViewById(R.id.rubricrow);
		rubricRow.setOnClickListener(this);		
		this.question = question;		

		eventNotifier = new EventNotifier(this);
		fetchParams();
		attachRubric();
		// Flips isRubricClicked from false to true, so the rubric starts expanded with its
		// multi-line layout.
		expandAndCollapsedRubric();
		setProgress();		

		// An already attempted question starts with Reset and Answer enabled and answerToggle
		// true, so the first Answer press shows the correct answer.
		if (question.isAttempted()) {
			enableBottomBar();
			answerToggle = true;
		} else {
			disableBottomBar();
		}		

		// These are static views on TSBaseActivity, so each question view sets the Answer label
		// and icon state again when it is built.
		TSBaseActivity.answerText.setText(_context.getResources().getString(R.string.Answer));
		if (question.isAttempted()) {
			TSBaseActivity.answer.setImageDrawable(_context
					.getResources().getDrawable(R.drawable.ic_answer));
			TSBaseActivity.answerText.setTextColor(_context.getResources().getColor(R.color.buy_desc_bgcolor));
		} else {
			TSBaseActivity.answer.setImageDrawable(_context
					.getResources().getDrawable(
							R.drawable.ic_answer_disabled));
			TSBaseActivity.answerText.setTextColor(_context.getResources().getColor(R.color.disabled_font_color));			
		}
		this.layout = (LinearLayout)findViewById(R.id.fib_text_layout);		
		createTemplate();
	}
	
	LinearLayout layout;
	
	/**
	 * Fills selectedTextValues from any stored response, then builds the body and blanks, then the
	 * option buttons; the body must come before the options because option clicks write into blank
	 * 200.
	 */
	private void createTemplate() 
	{
		try {			
			int tokenIndex = 0;			
			if( isOptionExists )
			{
				// Sized by the number of answer entries, and every slot starts as an empty string
				// so a blank without a stored part shows nothing.
				selectedTextValues= new String[QUESTION_ANSWERS.length()];
				
				for(int i=0; i< QUESTION_ANSWERS.length(); i++ ) {
					selectedTextValues[i] = "";
				}
				
				if(question.isAttempted()) {
				// Without the separators returned as tokens, empty parts vanish, so "dog||" puts
				// "dog" in slot 0 and leaves the rest empty.
				StringTokenizer tok = new StringTokenizer(question.getUserResponse(), SEPERATOR_USERRESPONSE);
				
				while (tok.hasMoreTokens()) { 
					selectedTextValues[tokenIndex] = tok.nextToken();
					tokenIndex++;
				}
				}
			}									
			else {
				selectedTextValues= new String[QUESTION_ANSWERS.length()];
				for(int i=0; i< QUESTION_ANSWERS.length(); i++ ) {
					selectedTextValues[i] = "";
				}
				
				if(question.isAttempted()) 
				{
					// Separators come back as tokens too, so a blank left empty keeps its slot.
					StringTokenizer tok = new StringTokenizer(question.getUserResponse(), SEPERATOR_USERRESPONSE, true);					
					while (tok.hasMoreTokens()) 
					{ 
						// For "cat||dog" the tokens are cat, |, |, dog, which gives slot 0 = cat,
						// slot 1 = "" and slot 2 = dog.
						String part = tok.nextToken();
						if(part.equals(SEPERATOR_USERRESPONSE)) {
							tokenIndex++;
						} else {
							selectedTextValues[tokenIndex] = part;
						}
					}
				}

			}			

			createQuestionBody(layout);			
			if(isOptionExists)
			{
				// For an attempted question, disableOptions runs with selectedOptnId just reset to
				// -1 by createOptions, so every button shows as unselected until
				// setUserResponseInBlank highlights the stored choice.
				createOptions();
				if (question.isAttempted()) {
					disableOptions();
					setUserResponseInBlank();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "english" key of the rubric object; a missing key or a null rubric object gives an
	 * empty string.
	 */
	private void attachRubric() {
		String rubricText = "";
		try
		{
			rubricText = QUESTION_RUBRIC.getString("english");
		}catch (Exception e) {
			Log.i(TAG, "Rubric Data Exception");
			rubricText = "";		
		}		
		// Text at least width - 10 pixels wide goes into the collapsible rubric row and hides the
		// plain view; shorter text goes into the plain view and hides the rubric table.
		if(isTooLarge((TextView)findViewById(R.id.qplayer_rubric_new), rubricText)){
			rubricFlag=true;
			rubric.setText(rubricText);
			TextView rubricTextNew = (TextView) findViewById(R.id.qplayer_rubric_new);
			rubricTextNew.setVisibility(GONE);
		}else{
			rubricFlag=false;
			((TextView)findViewById(R.id.qplayer_rubric_new)).setText(rubricText);
			((TableLayout)findViewById(R.id.rubrictable)).setVisibility(GONE);
		}	
	}


	private void setProgress() {
		// For question 3 of 10 this gives " 3/10".
		String p = " " + currentQuestionId + "/" + totQuestion;
		TextView progress = (TextView) findViewById(R.id.qplayer_progress);
		progress.setText(p);
	}

	/**
	 * Each JSON field is parsed in its own try block, so one bad field leaves only that field
	 * unset and the rest still load.
	 */
	private void fetchParams() {
		QUESTION_ID = question.getId();
		QUESTION_TYPE = question.getQuestionType();
		try {
			QUESTION_RUBRIC = new JSONObject(question.getQuestionRubric());
		}
		catch (JSONException e) {
			Log.i(TAG, "Rubric Exception");


			e.printStackTrace();
		}

		try {
			QUESTION_BODY = new JSONArray(question.getQuestionBody());
			
		}
		catch (JSONException e) {
			Log.i(TAG, "QBody Exception");

			e.printStackTrace();
		}
		QUESTION_OPTION_LAYOUT = question.getOptionLayout();
		QUESTION_RESPONSE_TYPE = question.getResponseType();

		try {
			QUESTION_OPTIONS = new JSONArray(question.getOptions());
			optionLen = QUESTION_OPTIONS.length();
			Log.d(TAG, "======== optionLen ========"  + optionLen );
			// An options array that fails to parse, or an empty one, leaves isOptionExists false
			// and the question runs in typed mode.
			if(optionLen > 0)
				isOptionExists = true;				
		}
		catch (JSONException e) {
			Log.i(TAG, "QOptions Exception");

			e.printStackTrace();
		}
		try {
			QUESTION_ANSWERS = new JSONArray(question.getAnswers());
		}
		catch (JSONException e) {
			Log.i(TAG, "QAnswers Exception");

			e.printStackTrace();
		}

		QUESTION_MODEL_PARAGRAPH = question.getModelParagraph();
		USER_RESPONSE = question.getUserResponse();
		IS_CORRECT = question.isCorrect();
	}

	/**
	 * A layout value of "2col", in any letter case, gives two buttons per row; every other value
	 * gives one button per row.
	 */
	private void createOptions() 
	{
		selectedArray =new int[optionLen];
		selectedOptnId = -1;
		if( QUESTION_OPTION_LAYOUT != "null" && QUESTION_OPTION_LAYOUT.equalsIgnoreCase("2col")) {
			//2 column options
			attach2ColOptions();
		} 
		else {			
			//Default is 1 column options
			attachSingleColOptions();
		}
	}

	/**
	 * Button ids run from 0 to optionLen - 1 and equal each option's index, which onClick,
	 * disableOptions, enableOptions and setUserResponseInBlank rely on when they call
	 * findViewById(i).
	 */
	private void attachSingleColOptions() 
	{		
		TableLayout table = (TableLayout) findViewById(R.id.table);
		String data = "";
		Animation animation;
		animation = AnimationUtils.loadAnimation(_context, R.anim.flipupside);
		id = 0;
		boolean firstRow = true;
		for (int i = 0; i < optionLen; i++) {
			try{
				JSONObject options = QUESTION_OPTIONS.getJSONObject(i);
				options.getString(TYPE);
				data = options.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "AttachOption SingleCol Exception is : " + e.getMessage());
				data = "";
			} 
			TableRow row = new TableRow(_context);
			android.widget.TableLayout.LayoutParams tableRowParams=
					new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			// The first row gets a 20 pixel top margin and later rows get 2.
			if(firstRow)
			{
				tableRowParams.setMargins(0, 20, 0, 0);
				firstRow = false;
			}
			else
			{
				tableRowParams.setMargins(0, 2, 0, 0);
			}
			tableRowParams.gravity = Gravity.CENTER;
			row.setLayoutParams(tableRowParams);
			row.setWeightSum(1);

			TableRow.LayoutParams buttonTextParams= new  TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			buttonTextParams.weight=1;
			buttonTextParams.leftMargin =50;
			buttonTextParams.rightMargin = 50;
			buttonTextParams.bottomMargin = getResources().getInteger(R.dimen.quiz_response_bar_chart_margin_top);
			
			Button b =new Button(_context);

			b.startAnimation(animation);
			b.setId(id);
			b.setText(data);
			b.setLayoutParams(buttonTextParams);				
			b.setBackgroundResource(R.drawable.qplayer_option_btn);
			b.setTextColor(getResources().getColor(R.color.button_text));
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
			b.setPadding(0, 30, 0,30);
			b.setTypeface(typefaceRobotoLight);
			b.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;				

			row.addView(b);
			table.addView(row);
		}
	}

	/**
	 * Pairs options into rows of two and puts any odd last option in a row of its own, keeping
	 * button id equal to option index throughout.
	 */
	private void attach2ColOptions() {

		String type = "", data = "";
		TableLayout table = (TableLayout) findViewById(R.id.table);
		Animation animation = AnimationUtils.loadAnimation(_context, R.anim.flipupside);
		id = 0;

		int rowcount, remainingRow;
		boolean firstRow = true;

		// For 5 options rowcount is 2 and remainingRow is 1: rows hold options 0–1 and 2–3, and
		// option 4 sits alone in a final row.
		if (optionLen % 2 == 0) {
			rowcount = optionLen / 2;
			remainingRow = 0;
		} 
		else {
			rowcount = (optionLen / 2);
			remainingRow = (optionLen % 2);
		}

		int optCount = 0;
		for (int i = 0; i < rowcount; i++) 
		{
			data = "";
			// create a new TableRow
			TableRow row = new TableRow(_context);

			android.widget.TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			
			if(firstRow)
			{
				tableRowParams.setMargins(0, 20, 0, 0);
				firstRow = false;
			}
			else
			{
				tableRowParams.setMargins(0, 2, 0, 0);
			}
			
			row.setLayoutParams(tableRowParams);
			row.setWeightSum(2);

			TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			buttonParams.weight = 1;
			buttonParams.leftMargin = 48;
			buttonParams.rightMargin = 24;
			buttonParams.bottomMargin = 44;							

			try{
				// Row i holds options 2i and 2i + 1.
				JSONObject options = QUESTION_OPTIONS.getJSONObject(i * 2);
				type = options.getString(TYPE);
				data = options.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "AttachOption TwoCol Exception is : " + e.getMessage());
			}	

			Button b =new Button(_context);

			b.startAnimation(animation);
			b.setId(id);
			b.setText(data);
			b.setLayoutParams(buttonParams);
			b.setBackgroundResource(R.drawable.qplayer_option_btn);
			b.setTextColor(getResources().getColor(R.color.button_text));
						
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
			b.setPadding(0, 30, 0, 30);
			b.setTypeface(typefaceRobotoLight);
			b.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;							

			row.addView(b);

			android.widget.TableRow.LayoutParams buttonParams2 = new TableRow.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			buttonParams2.weight = 1;
			buttonParams2.leftMargin = 24;
			buttonParams2.rightMargin = 48;
			buttonParams2.bottomMargin =44;				

			try{
				JSONObject options = QUESTION_OPTIONS.getJSONObject(i * 2
						+ 1);
				type = options.getString(TYPE);
				data = options.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "AttachOption TwoCol Exception is : " + e.getMessage());
			}				

			Button b1 = new Button(_context);
			b1.startAnimation(animation);
			b1.setId(id);
			b1.setText(data);
			b1.setLayoutParams(buttonParams2);
			b1.setBackgroundResource(R.drawable.qplayer_option_btn);
			b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
			b1.setTextColor(getResources().getColor(R.color.button_text));
			
			b1.setPadding(0, 30,0 ,30);
			b1.setTypeface(typefaceRobotoLight);
			b1.setOnClickListener(this);

			selectedArray[id] = 0;
			id++;
			// After the last paired row this is the index of the leftover option, for example 4
			// when there are 5 options.
			optCount = (i * 2) + 2;
			row.addView(b1);
			//add the new view to our TableLayout instance var 
			//at the very end of the TableLayout heirarchy.
			table.addView(row);
		}					
		if (remainingRow != 0) {
			TableRow mRow = new TableRow(_context);


			android.widget.TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			// firstRow is still true here only when no paired row was built, which happens with
			// exactly one option.
			if(firstRow)
			{
				tableRowParams.setMargins(0, 20, 0, 0);
			}
			else
			{
				tableRowParams.setMargins(0, 2, 0, 0);
			}
			mRow.setLayoutParams(tableRowParams);
			mRow.setWeightSum(2);

			// With weight 1 out of a weight sum of 2, the lone button fills half the row.
			TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
			buttonParams.weight = 1;
			buttonParams.leftMargin = getResources().getInteger(R.dimen.quiz_response_fib_twocol_remaining_option_left_margin);
			buttonParams.rightMargin = 100;

			Button mButton = new Button(_context);
			mButton.startAnimation(animation);
			mButton.setId(id);
			mButton.setLayoutParams(buttonParams);
			selectedArray[id] = 0;
			id++;
			data = "";
			try{
				JSONObject options = QUESTION_OPTIONS.getJSONObject(optCount);
				type = options.getString("type");
				data = options.getString("data");
			} catch (Exception e) {
				Log.i(TAG, "AttachOption TwoCol Remaining Exception is : " + e.getMessage());
			}							
			
			mButton.setText(data);
			// The lone button uses options_font_size, while the paired buttons use
			// question_font_size.
			mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
			mButton.setBackgroundResource(R.drawable.qplayer_option_btn);
			mButton.setTextColor(getResources().getColor(R.color.button_text));

			mButton.setOnClickListener(this);					
			mRow.addView(mButton);
			table.addView(mRow);
		}
	}		
 
	/**
	 * Each body element is an object with type and data, or a plain string; data equal to "GAP" in
	 * any letter case becomes a blank, and anything else becomes one TextView per word. Views flow
	 * along horizontal rows: widthSoFar adds each measured width, and once it reaches width - 60 a
	 * new row starts with that view. For width 720 the limit is 660, so at 600 a word of 80 pixels
	 * reaches 680 and starts a new row, where widthSoFar restarts at 80.
	 */
	private void createQuestionBody(LinearLayout layout) {

		layout.removeAllViews();
		String data ="";
		int maxWidth = width-25-10;
		int widthSoFar = 0;


		Animation animation = AnimationUtils.loadAnimation(_context, R.anim.slide_top_to_bottom);
		LinearLayout lchild = new LinearLayout(_context);
		LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams1.bottomMargin = 0;
		lchild.setLayoutParams(mLayoutParams1);
		lchild.setOrientation(HORIZONTAL); 

		// An empty TextView is measured once, and its width is the starting width of every row
		// that begins after a "<br />".
		TextView tv = new TextView(_context);
		tv.setText("");
		tv.measure(0, 0);  
		// The first row is added before the loop, so views that fit go straight into it.
		layout.addView(lchild);
		widthSoFar = tv.getMeasuredWidth(); 
		JSONObject qbodyJson=null;


		int bodyLen =  QUESTION_BODY.length();
		// Reset on every rebuild, so blank ids start again at 200.
		fillCount = 0;
		int blankCount =0;
		for (int i = 0; i < bodyLen; i++) 
		{			
			String type = "";
			try{
				qbodyJson = QUESTION_BODY.getJSONObject(i);
				type = qbodyJson.getString(TYPE);
				data = qbodyJson.getString(DATA);
			} catch (Exception e) {
				Log.i(TAG, "QData Exception");
				// If the element isn't an object with type and data, it is read as a plain string;
				// if that fails too it becomes empty text.
				try {
					data  = QUESTION_BODY.getString(i);
				} catch (Exception e2) {
					Log.i(TAG, "QData FIB Exception");
					data ="";
				}
				e.printStackTrace();
			}
			Log.i(TAG, "FIB QData: " + data);
			if (data.equalsIgnoreCase("GAP")) {
				EditText ed = new EditText(_context);
				// Typed answers are capped at 32 characters and cannot hold the separator that
				// getUserInput joins the blanks with, so each blank stays one part of the response.
				ed.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32), new InputFilter() {
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						String typed = source.subSequence(start, end).toString();
						// Returning null keeps the typed text as is; in typed mode, typed or
						// pasted text holding the separator is kept without it, so pasting "a|b"
						// inserts "ab".
						return isOptionExists || !typed.contains(SEPERATOR_USERRESPONSE) ? null : typed.replace(SEPERATOR_USERRESPONSE, "");
					}
				}});
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 30, 20, 0);
				ed.setLayoutParams(layoutParams);
				// blankCount and fillCount rise together, so blank i gets id 200 + i; three-digit
				// ids are what onClick uses to tell blanks apart from option buttons.
				ed.setId(blankCount+200);
				ed.setTypeface(typefaceRobotoLight);
				ed.setMinWidth(250);				
				
				ed.setSingleLine(true);
				ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.options_font_size));
				ed.setGravity(Gravity.CENTER);
				ed.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_txtbox));
				// After this increment, blankCount - 1 is this blank's slot in selectedTextValues.
				blankCount++;				
				if( isOptionExists)
				{
					// Option-mode blanks never take focus or typed input; they change only through
					// option clicks, stored responses and setCorrectAnswer.
					ed.setFocusable(false);
					
					// size the blank to fit the longest option
					Rect bounds =new Rect();
					Paint textPaint =ed.getPaint();
					String maxLength = getLongestOptionValue();
					textPaint.getTextBounds(maxLength, 0, maxLength.length(), bounds);
					// Width is the pixel width of the longest option's text plus a resource
					// padding, and it is fixed through set, min and max width so the blank stays
					// the same size whatever it holds.
					int blankWidth= bounds.width() + getResources().getInteger(R.dimen.quiz_response_fib_textbox_width);
					ed.setWidth(blankWidth);
					ed.setMinWidth(blankWidth);
					ed.setMaxWidth(blankWidth);
					
					ed.setText(selectedTextValues[blankCount-1]);
					ed.setCursorVisible(false);
					ed.setTextColor(getResources().getColor(R.color.button_text));
					ed.setEnabled(false);
				}
				else {
					ed.setMaxWidth(150);

					ed.setText(selectedTextValues[blankCount-1]);
					// An attempted question's typed blanks open disabled with their stored text.
					if(question.isAttempted()){ed.setEnabled(false);
					ed.setTextColor(getResources().getColor(R.color.button_text));
					}
					else{
					ed.setTextColor(getResources().getColor(R.color.button_text));
					}

					// The listener is added after the starting text is set, so filling a blank
					// from a stored response doesn't touch the bottom bar.
					ed.addTextChangedListener(new TextWatcher(){
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) 
						{
							// Count is the number of characters inserted by this change, not the
							// text length. Any insertion enables Check, and a change that inserts
							// nothing disables it once every blank is empty.
							if(count >= 1) {
								if(!TSBaseActivity.checkQuestion.isEnabled()) { 
									if(!question.isAttempted()) {
										enableBottomBarForCheck();
									}
								}
							}
							else if( count == 0 ) {
								// By the time the user edits, createQuestionBody has finished, so
								// fillCount covers every blank in the question.
								int typed = 0;
								for (int j = 0; j < fillCount; j++) {
									typed += ((EditText) findViewById(j + 200)).length();
								}
								if(typed == 0 && TSBaseActivity.checkQuestion.isEnabled() ) {
									if(!question.isAttempted()) {
									disableBottomBar();
								}
								}
							}
						}											
						@Override
						public void afterTextChanged(Editable s) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
					});
					ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Returning false leaves the keyboard action to the default handling.
							return false;
						}
					});
				}

				// A blank's click reaches onClick's default branch, where its three-digit id makes
				// it do nothing.
				ed.setOnClickListener(this);
				fillCount ++;
				
				ed.measure(0, 0);
				// Adds 5 pixels of spacing for each blank.
				widthSoFar += ed.getMeasuredWidth()+5;

				if (widthSoFar >= (width - 60)) 
				{
					lchild = new LinearLayout(_context);
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					mLayoutParams.topMargin = 0;
					mLayoutParams.bottomMargin = 0;
					lchild.setLayoutParams(mLayoutParams);
					lchild.setOrientation(HORIZONTAL);
					lchild.addView(ed);
					widthSoFar = ed.getMeasuredWidth();
					layout.addView(lchild);
				} else {
					lchild.addView(ed);
				}
				ed.startAnimation(animation);
			} else {

				String temp = "";
				String temp2 = "";
				// Only the first "<br />" is split on: the text before it stays on the current row
				// and the text after it starts a fresh row.
				String br = "<br />";
				if (data.contains(br)) 
				{
					int pos = data.indexOf(br);
					temp= data.substring(0, pos); 		// this is line before <br />
					temp2 = data.substring(pos + br.length()); // this is line after <br />
				}

				// When the element has no "<br />", or the tag is at its very start so nothing
				// comes before it, the whole string takes the else branch below.
				if(temp.length()>0)
				{
					String[] strings = StringUtils.getTokens(temp,  " ", true);
					// A null token array adds nothing for that part.
					if(strings != null)
					{
						for (String string : strings)
						{
							TextView text = new TextView(_context);
							
							LinearLayout.LayoutParams mLayoutParamsTV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							mLayoutParamsTV.setMargins(0, getResources().getInteger(R.dimen.quiz_response_fib_options_top_margin), 0, 0);
							text.setLayoutParams(mLayoutParamsTV);
							text.setTypeface(Typeface.SANS_SERIF);
							text.setTextColor(getResources().getColor(R.color.button_text));
							// Each word goes through Html.fromHtml with a trailing space, so
							// markup inside a single word such as "<b>cat</b>" is shown styled.
							text.setText(Html.fromHtml(string + " "));
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
							text.measure(0, 0);  
							widthSoFar += text.getMeasuredWidth();

							if (widthSoFar >=  (width-60)) {
								lchild = new LinearLayout(_context);
								LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								mLayoutParams.topMargin = 0;
								mLayoutParams.bottomMargin = 0;
								lchild.setLayoutParams(mLayoutParams);
								lchild.setOrientation(HORIZONTAL);
								lchild.addView(text);
								widthSoFar = text.getMeasuredWidth();
								layout.addView(lchild);
							} else {
								lchild.addView(text);
							}
						}
					}

					// the text after <br /> starts on a new line
					lchild = new LinearLayout(_context);
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lineParams.topMargin = 0;
					lineParams.bottomMargin = 0;
					lchild.setLayoutParams(lineParams);
					lchild.setOrientation(HORIZONTAL);
					layout.addView(lchild);
					// The new row starts from the empty TextView's width, in the same way as the
					// first row.
					widthSoFar = tv.getMeasuredWidth();

					String[] strings2 = StringUtils.getTokens(temp2,  " ", true);
					if(strings2 != null)
					{
						for (String string : strings2)
						{
							TextView text = new TextView(_context);
							LinearLayout.LayoutParams mLayoutParamsTV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							mLayoutParamsTV.setMargins(0, 5, 0, 0);
							text.setLayoutParams(mLayoutParamsTV);
							text.setTypeface(Typeface.SANS_SERIF);
							text.setTextColor(getResources().getColor(R.color.button_text));
							text.setText(Html.fromHtml(string + " "));
							text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
							text.measure(0, 0);  
							widthSoFar += text.getMeasuredWidth();

							if (widthSoFar >=  (width-60)) {
								lchild = new LinearLayout(_context);
								// Reuses the "<br />" row's parameters, so wrapped rows after the
								// break keep zero top and bottom margins.
								lchild.setLayoutParams(lineParams);
								lchild.setOrientation(HORIZONTAL);
								lchild.addView(text);
								widthSoFar = text.getMeasuredWidth();
								layout.addView(lchild);
							} else {
								lchild.addView(text);
							}
						}
					}
				}
				else{					
					// Plain segments use Roboto Light and mcq_font_color, while text around a "<br
					// />" uses the sans serif face and button_text color.
					String[] strings = StringUtils.getTokens(data,  " ", true);
					if(strings != null)
					{
						for (String string : strings)
						{
							final TextView myTV = new TextView(_context);
							LinearLayout.LayoutParams mLayoutParamsTV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							mLayoutParamsTV.setMargins(0, 25, 0, 0);
							int topOffset = getResources().getInteger(R.dimen.quiz_response_fib_questionbody_top_margin);
							int bottomOffset = getResources().getInteger(R.dimen.quiz_response_fib_questionbody_bottom_margin);
							myTV.setPadding(0, topOffset, 0, bottomOffset);
							myTV.setLayoutParams(mLayoutParamsTV);
							myTV.setTypeface(typefaceRobotoLight);
							myTV.setTextColor(getResources().getColor(R.color.mcq_font_color));
							myTV.setText(Html.fromHtml(string + " "));
							myTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_font_size));
							myTV.measure(0, 0);  
							widthSoFar += myTV.getMeasuredWidth();

							Log.d(TAG, "======= widthSoFar=====" +widthSoFar);
							Log.d(TAG, "======= maxWidth=====" +maxWidth);

							if (widthSoFar >=  (width-60)) {
								lchild = new LinearLayout(_context);
								LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								mLayoutParams.topMargin = 0;
								mLayoutParams.bottomMargin = 0;
								lchild.setLayoutParams(mLayoutParams);
								lchild.setOrientation(HORIZONTAL);
								lchild.addView(myTV);
								widthSoFar = myTV.getMeasuredWidth();
								layout.addView(lchild);
							} else {
								lchild.addView(myTV);
							}
						}
					} 					
				}
			}
		}
	}	

	@Override
	public void onClick(View v) {
		// The fixed ids handle help and the rubric toggle; every other view, both option buttons
		// and blanks, falls to the default branch.
		switch (v.getId())
		{
		case R.id.id_infoimage:
		{
			
			// Option mode shows an instruction image chosen by locale name, japanese or spanish
			// with the default otherwise; typed mode always shows the text instruction image.
			if (isOptionExists) {
				int resId = R.drawable.fib_button_instruction;
				if (locale.equalsIgnoreCase("japanese")) {
					resId = R.drawable.fib_button_instruction_jp;
				}else if (locale.equalsIgnoreCase("spanish")) {
					resId = R.drawable.fib_button_instruction_sp;
				}
				InstructionImageHolder iih = new InstructionImageHolder(_context, resId);
				iih.show();
			} else {
				int resId = R.drawable.fib_text_instruction;
				InstructionImageHolder iih = new InstructionImageHolder(_context, resId);
				iih.show();
			}
			GTMUtility.addExerciseTrackingDetail(_context, "Help_info_button", GTMUtility.getEpisodeName(_context, episodeId), "Exercise Screen");
			break;
		}	
		case R.id.qplayer_rubric:
		{
			expandAndCollapsedRubric();
			break;
		}
		case R.id.rubricrow: 
		{
			expandAndCollapsedRubric();
			break;
		}
		default:
		{
			// The id is written in decimal so its digit count can tell buttons from blanks: id 7
			// gives "7" (an option) and id 201 gives "201" (a blank).
			String data = Integer.toString(v.getId());			
			Animation animation;
			animation = AnimationUtils.loadAnimation(_context, R.anim.flipupside);

			if(isOptionExists)
			{
				// option buttons use ids of one or two digits, blanks three
				if(data.length() < 3)
				{
					// Every option goes back to the unselected look first, so only the clicked
					// button ends up marked.
					for(int i=0;i< optionLen;i++){
						Button b = (Button) findViewById(i);
						b.setSelected(false);
						b.setBackgroundResource(R.drawable.qplayer_option_btn);
						b.setTextColor(getResources().getColor(R.color.button_text));
					}

					selectedOptnId = v.getId();
					Button b =(Button) findViewById(v.getId());
					
					b.setSelected(true);	
					b.startAnimation(animation);
					b.setBackgroundResource(R.drawable.qplayer_option_btn_selected);
					b.setTextColor(Color.WHITE);
					clickedContentValue = b.getText().toString();
					isOptionClicked = true;
					enableBottomBarForCheck();
					// The chosen text always goes into slot 0 and blank 200, so in option mode a
					// click fills only the first blank.
					selectedTextValues[0] = clickedContentValue;
					EditText editText = ((EditText) findViewById(200));
					editText.setText(clickedContentValue);
					editText.startAnimation(animation);						
				}
			}
			else 
			{
				Log.i(TAG, "Do nothing...");								
			}
		}
		}
	}

	/**
	 * Measures with the given view's paint; for width 720, text of 710 pixels or more counts as
	 * too large.
	 */
	private boolean isTooLarge(TextView tv, String text) {
	    float textWidth = tv.getPaint().measureText(text);
	    Log.d(TAG, "textWidth "+ textWidth);
	    Log.d(TAG, "textWidth @ " + width);
	    return (textWidth >= width-10);
	}
	
	/**
	 * Each call flips isRubricClicked: expanded shows the full multi-line rubric with the
	 * rubric_on icon, collapsed keeps one line with rubric_off. Without rubricFlag the table is
	 * hidden in both states.
	 */
	private void expandAndCollapsedRubric() {
		if(! isRubricClicked)
		{
			isRubricClicked = true;
			rubric.setSingleLine(false);
			rubric.setMinLines(1);
			if(rubricFlag){
				ImageView ImageViewrubric =(ImageView)findViewById(R.id.rubricimage);
				ImageViewrubric.setImageDrawable(getResources().getDrawable(R.drawable.rubric_on));}
			else{
				((TableLayout)findViewById(R.id.rubrictable)).setVisibility(GONE);
			}
		}
		else if(isRubricClicked)
		{
			isRubricClicked = false;
			rubric.setSingleLine(true);
			rubric.setMaxLines(1);
			if(rubricFlag){
				ImageView ImageViewrubric =(ImageView)findViewById(R.id.rubricimage);
				ImageViewrubric.setImageDrawable(getResources().getDrawable(R.drawable.rubric_off));
			}else{
				((TableLayout)findViewById(R.id.rubrictable)).setVisibility(GONE);
			}
		}
	}

	/**
	 * Undoes an attempt: deletes the stored response, turns off the whole bottom bar, empties the
	 * blanks, re-enables typed blanks and option buttons, and clears the model's attempted,
	 * correct and response values.
	 */
	@Override
	public void notifyEventReset() 
	{
		Log.i(TAG, "notifyEventReset()");
		isNextPrevClicked = false;
		clickedContentValue = "";
		UserResponseDao dao = new UserResponseDao(_context);
		try {
			// A failed reset in the database is only printed, so the screen still resets.
			dao.resetQuestion(QUESTION_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		disableBottomBar();

		for (int i = 0; i < fillCount; i++) {
			EditText b = (EditText) findViewById(i + 200);
			b.setText("");
			// Option-mode blanks stay disabled after a reset because only option clicks may fill
			// them.
			if(isOptionExists)
			{
				b.setEnabled(false);				
			}
			else
			{
				b.setEnabled(true);
				b.setCursorVisible(true);
				b.setTextColor(getResources().getColor(R.color.button_text));
				}
		}
		
		if(isOptionExists)
		{
			enableOptions();
		}

		question.setAttempted(false);
		question.setCorrect(false);
		question.setUserResponse(null);

		TSBaseActivity.answerText.setText(_context.getResources().getString(R.string.Answer));
	}

	/**
	 * Loads the stored response, writes its i-th part into blank 200 + i, and in option mode
	 * highlights the button whose text matches the first part, ignoring case. A null split result
	 * just clears the first blank; any exception is printed and stops the rest.
	 */
	private void setUserResponseInBlank()
	{
		UserResponseDao dao = new UserResponseDao(_context);
		try {
			UserResponse uResponse = dao.getUserResponse(QUESTION_ID);
			String[] fillOrders = StringUtils.getTokens(uResponse.getResponseData(), SEPERATOR_USERRESPONSE, false);

			Animation animation = AnimationUtils.loadAnimation(_context, R.anim.flipupside);
			if(fillOrders != null)
			{
				for (int i = 0; i < fillOrders.length; i++) 
				{
					EditText b = (EditText) findViewById(i + 200);
					b.startAnimation(animation);
					b.setText(fillOrders[i]);

				}
			}
			else
			{
				EditText b = (EditText) findViewById(200);
				b.startAnimation(animation);
				b.setText("");
			}

			if(isOptionExists)
			{
				for (int i = 0; i < optionLen; i++) {
					Button b = (Button) findViewById(i);
					b.startAnimation(animation);
					// Option mode has a single blank, so part 0 is the chosen option's text.
					if( b.getText().toString().equalsIgnoreCase(fillOrders[0]))
					{
						b.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
						b.setTextColor(getResources().getColor(R.color.mcq_font_white_color));

					}
					else
					{
						b.setBackgroundResource(R.drawable.qplayer_option_attempted);
						b.setTextColor(getResources().getColor(R.color.button_text));
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Locks the options and switches the bar to Reset and Answer before grading. Because
	 * isNextPrevClicked is cleared here, the grading method shows the correct/wrong popup.
	 */
	@Override
	public void notifyEventCheck() {
		Log.i(TAG, "notifyEventCheck()");

		isNextPrevClicked = false;
		clickedContentValue = "";
		if(isOptionExists){disableOptions();}		
		enableBottomBarAfterCheck();

		// Set before grading so the next Answer press shows the correct answer rather than
		// reloading the response.
		answerToggle = true;
		
		if (isOptionExists) {
			// getUserInput also disables every blank while it reads them.
			setUserResponseForFibButton(getUserInput());
		} else {
			setUserResponseForFibText(getUserInput());
		}
		
		GTMUtility.addExerciseTrackingDetail(_context, "Exercise_CheckButton", GTMUtility.getEpisodeName(_context, episodeId), "Exercise Screen");
	}

	/**
	 * The correct option comes from the first entry of the first answer array, read as a one-based
	 * number: ["3"] gives the option at index 2, whose text is compared with the whole response,
	 * ignoring case.
	 */
	private void setUserResponseForFibButton(String userResponse)
	{
		int correct = 0, optionId = -1;
		String OAns = "";
		try 
		{
			JSONArray ja = QUESTION_ANSWERS.getJSONArray(0);
			// A value that is not a number throws to the outer catch, so nothing is stored and the
			// model stays unchanged.
			optionId = Integer.parseInt(ja.getString(0));
			try 
			{
				JSONObject options = QUESTION_OPTIONS.getJSONObject(optionId - 1);
				OAns = options.getString(DATA); 
			} 
			catch (Exception e) 
			{
				// If the option lookup fails, OAns stays empty and only an empty response counts
				// as correct.
				Log.i(TAG, "Eval FIB button Exception is : " + e.getMessage());
			}

			if( OAns.equalsIgnoreCase(userResponse))
				correct = 1;
			else
				correct = 0;

			UserResponse uRes = new UserResponse(QUESTION_ID, question.getEpisodeId(), userResponse, correct);
			UserResponseDao userResponseDao = new UserResponseDao(_context);
			userResponseDao.insertUserResponse(uRes);

			question.setAttempted(true);
			question.setCorrect(correct == 1 ? true : false);
			question.setUserResponse(userResponse);

			int resId;
			if(correct == 1)
				resId = R.drawable.ic_correct_answer;
			else
				resId = R.drawable.ic_wrong_answer;

			// The popup appears only for an explicit Check; Next, Previous and Done grade without
			// it.
			if(!isNextPrevClicked)
			{
				UserResult ur = new UserResult(_context, resId);
				ur.show();
			}
			TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion, episodeId);
		} 
		catch (Exception e) 
		{
			Log.i(TAG, "CheckVertical Exception is  : " + e.getMessage());
			e.printStackTrace();
		}			
	}		

	/**
	 * Makes every option non-clickable, marks the button at selectedOptnId as chosen and dims the
	 * rest, then clears the selection so a later call shows none chosen.
	 */
	private void disableOptions() 
	{
		for (int j = 0; j < optionLen; j++) 
		{
			Button b = (Button) findViewById(j);
			b.setClickable(false);

			if( j == selectedOptnId )
			{
				b.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
				b.setTextColor(Color.WHITE);
			}
			else
			{
				b.setBackgroundResource(R.drawable.qplayer_option_attempted);
				b.setTextColor(getResources().getColor(R.color.fib_disabled_text_color));
			}
		}			
		selectedOptnId = -1;
	}
	
	/**
	 * Restores the plain look and clickability of every option button and clears the selection,
	 * which notifyEventReset relies on.
	 */
	private void enableOptions() 
	{
		Animation animation  = AnimationUtils.loadAnimation(_context, R.anim.flipupside);
		for (int i=0; i<optionLen; i++) 
		{
			Button b = (Button) findViewById(i);				
			b.setBackgroundResource(R.drawable.qplayer_option_btn);
			b.setTextColor(getResources().getColor(R.color.button_text));
			b.setEnabled(true);
			b.setClickable(true);
			b.startAnimation(animation);
		}
		
		selectedOptnId = -1;
	}
	
	/**
	 * The response is correct only when it has one part per answer entry and part k matches,
	 * ignoring case, one of the accepted strings in answer entry k. For answers
	 * [["cat","kitten"],["dog"]], "Kitten|dog" is correct.
	 */
	private void setUserResponseForFibText(String userResponse) {

		int token = 0;
		boolean isCorrect = false;		

		try {
			// Separators are not returned as tokens, so empty parts vanish: with two answers,
			// "cat|" gives one token and is graded wrong.
			StringTokenizer st = new StringTokenizer(userResponse, SEPERATOR_USERRESPONSE);
			if(QUESTION_ANSWERS.length() == st.countTokens() ) {
				isCorrect = true;
				while (st.hasMoreTokens()) {

					String t= st.nextToken();
					Log.i(TAG,"setUserResponseForFibText()=" +t);

					JSONArray answers = QUESTION_ANSWERS.getJSONArray(token);				
					final int len = answers.length();
					int i = 0;
					for (i = 0; i < len; i++)
					{
						String str = answers.getString(i);
						if( str.equalsIgnoreCase(t)) {
							// User_Response Tokens match with Answer,True
							isCorrect = true;
							break;
						}				
					}
					// The loop ran to the end without a break, so no accepted string matched this
					// part; grading stops at the first wrong blank.
					if( i == len ) {
						isCorrect  = false;
						break;
					}
					token++;
				}
			}
			else {
				isCorrect  = false;
			}

			Log.i(TAG, " setUserResponseForFibText() isCorrect= " +isCorrect);
			Log.i(TAG, " userResponse= " +userResponse);
			UserResponse uRes = new UserResponse(QUESTION_ID, question.getEpisodeId(), userResponse, isCorrect ? 1 : 0);
			UserResponseDao userResponseDao = new UserResponseDao(_context);
			userResponseDao.insertUserResponse(uRes);

			question.setAttempted(true);
			question.setCorrect(isCorrect);
			question.setUserResponse(userResponse);

			int resId;
			if( isCorrect )
				resId = R.drawable.ic_correct_answer;
			else
				resId = R.drawable.ic_wrong_answer;

			if(!isNextPrevClicked)
			{
				UserResult ur = new UserResult(_context, resId);
				ur.show();
			}
			TSBaseActivity.launchApplicationRateDialogForActivities(totQuestion, episodeId);
		} catch (Exception e) {
			Log.i(TAG,"Exception in setUserResponseForFibText()");
			e.printStackTrace();
		}
	}

	/**
	 * Each press flips between the user's response and the correct answer. Showing the user's
	 * response reloads it from the database and re-enables Reset; showing the correct answer
	 * disables Reset and relabels the button "YourAnswer".
	 */
	@Override
	public void notifyEventAnswer() {
		Log.i(TAG, "notifyEventAnswer()" + answerToggle);

		if (!answerToggle) {
			answerToggle = true;

			setUserResponseInBlank();

			TSBaseActivity.answerText.setText(_context.getResources().getString(R.string.Answer));
			TSBaseActivity.answer.setImageDrawable(
					_context.getResources().getDrawable(
							R.drawable.ic_answer));
			TSBaseActivity.enableReset();

		} else {
			answerToggle = false;
			setCorrectAnswer();

			TSBaseActivity.answerText.setText(_context.getResources().getString(R.string.YourAnswer));
			TSBaseActivity.answer.setImageDrawable(
					_context.getResources().getDrawable(
							R.drawable.ic_your_answer));
			TSBaseActivity.disableReset();
		}
		
		GTMUtility.addExerciseTrackingDetail(_context, "Exercise_AnswerButton", GTMUtility.getEpisodeName(_context, episodeId), "Exercise Screen");
	}

	/**
	 * Writes each answer entry's first accepted string into blank 200 + i. In option mode the
	 * entry is a one-based option number, so "2" shows option 1's text. The index from the last
	 * entry then picks the highlighted button.
	 */
	private void setCorrectAnswer() 
	{
		int fills = QUESTION_ANSWERS.length();
		Log.i(TAG, "notifyEventAnswer()" + fills);
		Animation animation;
		int index = -1;
		animation = AnimationUtils.loadAnimation(_context, R.anim.flipupside);
		for (int i = 0; i < fills; i++) 
		{
			try 
			{
				JSONArray ja = QUESTION_ANSWERS.getJSONArray(i);				
				String answer= ja.getString(0);
				EditText edittext = (EditText) findViewById(i + 200);
				edittext.startAnimation(animation);
				if( !isOptionExists)
				{
					edittext.setText(answer);
				}
				else
				{
					index = Integer.parseInt(answer) - 1;
					JSONObject options = QUESTION_OPTIONS.getJSONObject(index);
					String data = options.getString(DATA);
					edittext.setText(data);
				}					
			} catch (Exception e) {
				Log.i(TAG, "FIB SetnotifyEventAnswer()" + e.getMessage());
				e.printStackTrace();
			}
		}
		if( isOptionExists )
		{
			for (int i = 0; i < optionLen; i++) 
			{
				Button b = (Button) findViewById(i);
				b.startAnimation(animation);
				if(i == index) 
				{
					b.setBackgroundResource(R.drawable.qplayer_option_attempted_selected);
					b.setTextColor(getResources().getColor(R.color.button_text));

				}
				else
				{
					b.setBackgroundResource(R.drawable.qplayer_option_attempted);
					b.setTextColor(getResources().getColor(R.color.button_text));

				}
			}				
		}
	}

	/**
	 * Grades only when Check is enabled, meaning input was given but not yet checked;
	 * isNextPrevClicked set to true skips the result popup.
	 */
	@Override
	public void notifyEventNext() {
		Log.i(TAG, "notifyEventNext()");

		if (TSBaseActivity.checkQuestion.isEnabled()) {
			isNextPrevClicked = true;
			clickedContentValue = "";
			if(isOptionExists){disableOptions();}
			enableBottomBarAfterCheck();
			if (isOptionExists ) {
				setUserResponseForFibButton(getUserInput());
			}else {

				setUserResponseForFibText(getUserInput());
			}

		}

	}

	/**
	 * Same silent grading as notifyEventNext when leaving an unchecked answer backwards.
	 */
	@Override
	public void notifyEventPrevious() {
		Log.i(TAG, "notifyEventPrevious()");
		if (TSBaseActivity.checkQuestion.isEnabled()) {
			isNextPrevClicked = true;
			clickedContentValue = "";
			if(isOptionExists){disableOptions();}
			enableBottomBarAfterCheck();
			if (isOptionExists ) {
				setUserResponseForFibButton(getUserInput());
			}else {

				setUserResponseForFibText(getUserInput());
			}
		}
	}

	/**
	 * Joins the trimmed text of blanks 0 to fillCount - 1 with the separator: " cat ", "", "dog"
	 * gives "cat||dog", and with no blanks it returns "". Each blank is disabled as it is read, so
	 * calling this also locks input.
	 */
	private String getUserInput() {

		String userResponse = "",userinput ="";
		for (int i = 0; i < fillCount; i++) {

			EditText b = (EditText) findViewById(i + 200);
			
			if(i>0){userinput = b.getText().toString().trim();
			userResponse = userResponse + SEPERATOR_USERRESPONSE + userinput;}
			else{
				userinput = b.getText().toString().trim();
				userResponse = userinput;
			}
			
			b.setCursorVisible(false);
			b.setEnabled(false);
			b.setTextColor(getResources().getColor(R.color.button_text));
		}

		return userResponse;
	}

	/**
	 * Turns off Reset, Check and Answer, the state of an unanswered question.
	 */
	private void disableBottomBar() {
		Log.i(TAG, "disableBottomBar()");

		TSBaseActivity.disableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.disableAnswer();
	}

	/**
	 * Reset and Answer on with Check off, the state of a question already answered when the view
	 * opens.
	 */
	private void enableBottomBar() {
		Log.i(TAG, "enableBottomBar()");

		TSBaseActivity.enableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.enableAnswer();
	}

	/**
	 * Reset and Check on with Answer off, while input is given but not yet graded.
	 */
	private void enableBottomBarForCheck() {
		Log.i(TAG, "enableBottomBarForCheck()");

		TSBaseActivity.enableReset();
		TSBaseActivity.enableCheck();
		TSBaseActivity.disableAnswer();
	}

	/**
	 * Same button states as enableBottomBar, used right after grading.
	 */
	private void enableBottomBarAfterCheck() {
		Log.i(TAG, "enableBottomBarAfterCheck()");

		TSBaseActivity.enableReset();
		TSBaseActivity.disableCheck();
		TSBaseActivity.enableAnswer();
	}

	/**
	 * Grades an unchecked answer silently like Next does, then always shows the result screen,
	 * whether or not anything needed grading.
	 */
	@Override
	public void notifyEventDone() {
		Log.i(TAG, "notifyEventDone()");
		
		if (TSBaseActivity.checkQuestion.isEnabled()) {
			isNextPrevClicked = true;
			clickedContentValue = "";
			
			if (isOptionExists) {
				disableOptions();
			}
			
			enableBottomBarAfterCheck();
			
			if (isOptionExists ) {
				setUserResponseForFibButton(getUserInput());
			} else {
				setUserResponseForFibText(getUserInput());
			}
		}

		TSBaseActivity.showResult();
		GTMUtility.addExerciseTrackingDetail(_context, "Progress", GTMUtility.getEpisodeName(_context, episodeId), "Exercise Screen");
	}

	/**
	 * Picks the option text with the most characters; the strict comparison keeps the first of
	 * equal lengths, an exception stops the scan with the longest found so far, and no options
	 * gives "".
	 */
	private String getLongestOptionValue() {		
		String lOption ="";
		try {
		int lLen =-1;
		for(int i=0; i<optionLen; i++)
		{
			JSONObject options = QUESTION_OPTIONS.getJSONObject(i);
			String  data = options.getString(DATA);
			
			int len = data.length();
			if(len > lLen)
			{
				lLen = len;
				lOption = data;
			}
		}		
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting maxLen Option : " + e.getMessage());
		}
		return lOption;		
	}
}
