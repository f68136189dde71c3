/*
 * Screen that steps through an episode's exercise questions one at a time. onCreate shows a
 * progress dialog and syncs the stored language setting with the device language. It then reads
 * seriesId, episodeId and mediaType from the intent, fills the title bar, wires the buttons, loads
 * the questions from QuestionsDao and shows the first one. Each button click is forwarded to an
 * EventNotifier, and next or previous also changes questionIndex and rebuilds the question view.
 * The buttons, the context and the question list sit in static fields, so exercise views can
 * toggle controls and call showResult; these static methods depend on some instance having run
 * onCreate.
 */
package com.bc.big.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.activities.FIBActivity;
import com.bc.big.activities.ResultActivity;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.QuestionsDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.model.databse.Questions;
import com.bc.big.model.databse.Settings;
import com.bc.big.notifier.EventNotifier;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class play question player
 * 
 */
public class QuestionPlayerActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Question types are compared after trimming and lowercasing, so "FIB " matches fib.
	 */
	private String QUESTION_TYPE_MCQ = "mcq", QUESTION_TYPE_FIB = "fib",
			QUESTION_TYPE_MATCHING = "matchsort",
			QUESTION_TYPE_REORDERING = "reordering";

	EventNotifier event = null;
	/**
	 * Zero-based index into qList, kept within 0..totQuestion-1 by the navigation clicks.
	 */
	int questionIndex = 0;
	int totQuestion = 0;
	/**
	 * True when the question is shown by moving on (or first), false when moving back.
	 */
	private boolean forward = true;
	/**
	 * Static references are rebound by each onCreate, so they point at the views of the most
	 * recently created instance.
	 */
	public static ImageView nextQuestion, previousQuestion, resetQuestion,
			checkQuestion, answer;
	private static ImageView rightIcon;
	static Context _ctx;
	private String seriesId, episodeId, mediaType;
	private ProgressDialog progressDialog;
	/**
	 * Static so that showResult can pass the same list to the results dialog.
	 */
	static ArrayList<Questions> qList;
	private static final String TAG = QuestionPlayerActivity.class
			.getSimpleName();
	String locale = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.question_player);
		_ctx = this;

		// The dialog must be created here before show is called on it.
		setProgressDialog();
		progressDialog.show();
		// intialized event
		event = new EventNotifier();

		String iSO3Language = Locale.getDefault().getISO3Language();

		locale = "english";
		if (iSO3Language.equalsIgnoreCase("eng"))
			locale = "english";
		else if (iSO3Language.equalsIgnoreCase("spa"))
			locale = "spanish";
		else if (iSO3Language.equalsIgnoreCase("jpn"))
			locale = "japanese";

		SettingsDao settingsDao = new SettingsDao(_ctx);
		String currentLocale = settingsDao.getCurrentLanguage();

		Settings setting;
		// The persisted language (settings row id 1) is rewritten only when it differs from the
		// device language; a failure to save is printed and ignored.
		if (!locale.equalsIgnoreCase(currentLocale)) {
			setting = new Settings();
			setting.setId(1);
			setting.setCurrentLanguage(locale);
			try {
				settingsDao.updateCurrentLanguage(setting);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must run before the title bar and the question fetch, since both use seriesId and
		// episodeId.
		extractDataFromIntent();
		setTtitleBar();

		// question navigation buttons
		nextQuestion = (ImageView) findViewById(R.id.next_question);
		nextQuestion.setOnClickListener(this);
		previousQuestion = (ImageView) findViewById(R.id.previous_question);
		previousQuestion.setOnClickListener(this);
		resetQuestion = (ImageView) findViewById(R.id.reset_question);
		resetQuestion.setOnClickListener(this);
		checkQuestion = (ImageView) findViewById(R.id.check_question);
		checkQuestion.setOnClickListener(this);
		answer = (ImageView) findViewById(R.id.answer_question);
		answer.setOnClickListener(this);
		// FIBActivity sets the exercise controls through TSBaseActivity.
		TSBaseActivity.answer = answer;
		TSBaseActivity.checkQuestion = checkQuestion;
		TSBaseActivity.answerText = (TextView) findViewById(R.id.answer_text);

		// setQuestion reads qList at questionIndex, so the fetch must come first.
		fetchQuestions();
		setQuestion();
		progressDialog.dismiss();
	}

	/**
	 * Removes the child at index 1, where setQuestion adds the current question view, and keeps
	 * child 0 from the layout. Any exception is printed and ignored, so setQuestion carries on.
	 */
	private void removeQuestion() {
		try {
			RelativeLayout r_layout = (RelativeLayout) findViewById(R.id.questionView);
			r_layout.removeViewAt(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Shows the question at questionIndex and updates the navigation buttons
	 */
	private void setQuestion() {
		Questions question = qList.get(questionIndex);
		// With 3 questions, index 0 disables previous and index 2 disables next; with a single
		// question both are disabled.
		if (questionIndex == 0) {
			previousQuestion.setImageDrawable(_ctx.getResources().getDrawable(
					R.drawable.ic_previous_disabled));
			previousQuestion.setEnabled(false);
		} else {
			previousQuestion.setImageDrawable(_ctx.getResources().getDrawable(
					R.drawable.ic_previous));
			previousQuestion.setEnabled(true);
		}

		if (questionIndex == totQuestion - 1) {
			nextQuestion.setImageDrawable(_ctx.getResources().getDrawable(
					R.drawable.ic_next_disabled));
			nextQuestion.setEnabled(false);
		} else {
			nextQuestion.setImageDrawable(_ctx.getResources().getDrawable(
					R.drawable.ic_next));
			nextQuestion.setEnabled(true);
		}

		String type = question.getQuestionType();

		// Clearing the old view first keeps at most one question view at index 1.
		removeQuestion();

		RelativeLayout.LayoutParams questionLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout questionView = (RelativeLayout) findViewById(R.id.questionView);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if (type.trim().toLowerCase().equals(QUESTION_TYPE_MCQ)) {
		} else if (type.trim().toLowerCase().equals(QUESTION_TYPE_FIB)) {
			// The position is shown one-based, for example index 1 of 3 appears as 2 of 3; forward
			// tells the view which direction the user came from.
			questionView.addView(new FIBActivity(this, question, questionIndex + 1, totQuestion,
					episodeId, width, null, forward, locale), questionLayout);
		} else if (type.trim().toLowerCase().equals(QUESTION_TYPE_MATCHING)) {
		} else if (type.trim().toLowerCase().equals(QUESTION_TYPE_REORDERING)) {
		}
	}

	// -----------------------------------------------------------------
	// **
	// * Function to get fetch questions based on episode id from the database
	// */
	private void fetchQuestions() {
		QuestionsDao questionDao = new QuestionsDao(this);
		try {
			qList = questionDao.getQuestionList(episodeId);
			// totQuestion is only updated when the query succeeds.
			totQuestion = qList.size();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -----------------------------------------------------------------
	// **
	// * Function to set Progress dailog
	// */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while the questions load.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("");
		progressDialog.setMessage(this.getResources().getString(
				R.string.LOADING_MSG));
	}

	private void extractDataFromIntent() {
		Intent intent = getIntent();
		seriesId = intent.getStringExtra("seriesId");
		episodeId = intent.getStringExtra("episodeId");

		mediaType = intent.getStringExtra("mediaType");
	}

	private void setTtitleBar() {

		rightIcon = (ImageView) findViewById(R.id.rightIcon);
		rightIcon.setImageResource(R.drawable.a_done);
		rightIcon.setOnClickListener(this);

		TextView episodeName = (TextView) findViewById(R.id.episodeName);
		TextView seriesName = (TextView) findViewById(R.id.seriesName);
		try {
			SeriesDao seriesDao = new SeriesDao(this);
			// A failed title lookup is only logged, and the names keep their layout text.
			seriesName.setText(Utils.getLocalizedName(this, seriesDao.getSeriesTitle(seriesId)));
			EpisodeDao episodeDao = new EpisodeDao(this);
			episodeName.setText(Utils.getLocalizedName(this, episodeDao.getEpisodeTitle(episodeId)));
		} catch (Exception e) {
			Log.i(TAG, "Exception in getting getEpisodeTitle()" + " for "
					+ "episodeId= " + episodeId);
		}
	}

	// -----------------------------------------------------------------
	// **
	// * Override methode for back button
	// */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent i = null;
		// An "audio" mediaType in any case returns to the audio transcript screen and anything
		// else to the video one; the same extras plus isFromRecent false are passed along.
		if (mediaType.equalsIgnoreCase("audio"))
			i = new Intent(this, AudioTSActivity.class);
		else
			i = new Intent(this, VideoTSActivity.class);
		i.putExtra("seriesId", seriesId);
		i.putExtra("episodeId", episodeId);
		i.putExtra("mediaType", mediaType);
		i.putExtra("isFromRecent", false);
		finish();
		startActivity(i);
		finish();
	}

	// -----------------------------------------------------------------
	// **
	// * Fetch click event on views
	// */
	public void onClick(View v) {
		Log.i(TAG, "onClick for OnClickListener called ");
		switch (v.getId()) {
		case R.id.leftbutton:
			Intent i = null;
			if (mediaType.equalsIgnoreCase("audio"))
				i = new Intent(this, AudioTSActivity.class);
			else
				i = new Intent(this, VideoTSActivity.class);
			i.putExtra("seriesId", seriesId);
			i.putExtra("episodeId", episodeId);
			i.putExtra("mediaType", mediaType);
			i.putExtra("isFromRecent", false);
			finish();
			startActivity(i);
			finish();
			break;

		case R.id.next_question:
			// The notification fires before the bounds check, so listeners hear it even when the
			// index does not move.
			event.notifyEventNext();
			if (questionIndex < totQuestion - 1) {
				questionIndex++;
				// Marks forward navigation for the view built next.
				forward = true;
				setQuestion();
			}
			break;

		case R.id.previous_question:
			event.notifyEventPrevious();
			if (questionIndex > 0) {
				questionIndex--;
				// Marks backward navigation so the rebuilt view knows the user moved back.
				forward = false;
				setQuestion();
			}
			break;

		case R.id.answer_question:
			event.notifyEventAnswer();
			break;

		case R.id.check_question:
			event.notifyEventCheck();
			break;

		case R.id.reset_question:
			event.notifyEventReset();
			break;

		case R.id.rightIcon:
			Log.i(TAG, "onClick():: ResultActivity calling");
			// Done is disabled right after notifying, so it cannot fire again until enableDone is
			// called.
			event.notifyEventDone();
			disableDone();
			break;

		default:
			break;
		}
	}

	public static void showResult() {
		// Uses the static context and list, so it shows against the most recently created screen.
		ResultActivity result = new ResultActivity(_ctx, qList);
		result.show();
	}

	/*
	 * Function to enable answer button.
	 */
	public static void enableAnswer() {
		// Each enable or disable method swaps the drawable and the enabled state together, so the
		// icon always matches whether the button responds.
		answer.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_answer));

		answer.setEnabled(true);
	}

	/*
	 * Function to disable answer button.
	 */
	public static void disableAnswer() {
		answer.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_answer_disabled));

		answer.setEnabled(false);
	}

	/*
	 * Function to disable check button.
	 */
	public static void disableCheck() {
		checkQuestion.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_check_disabled));

		checkQuestion.setEnabled(false);

	}

	/*
	 * Function to enable check button.
	 */
	public static void enableCheck() {
		checkQuestion.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_check));

		checkQuestion.setEnabled(true);

	}

	/*
	 * Function to enable reset button.
	 */
	public static void enableReset() {
		resetQuestion.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_reset));

		resetQuestion.setEnabled(true);

	}

	/*
	 * Function to disable reset button.
	 */
	public static void disableReset() {
		resetQuestion.setImageDrawable(_ctx.getResources().getDrawable(
				R.drawable.ic_reset_disabled));

		resetQuestion.setEnabled(false);

	}

	/*
	 * Function to enable done button.
	 */
	public static void enableDone() {
		// Done only toggles its enabled state; its icon stays as set in setTtitleBar.
		rightIcon.setEnabled(true);
	}

	/*
	 * Function to disable done button.
	 */
	public static void disableDone() {
		rightIcon.setEnabled(false);
	}

	@Override
	protected void onStart() {
		// The analytics session opens in onStart and closes in onStop, matching the time the
		// screen is visible.
		super.onStart();
		// flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// flurry
		FlurryAgent.onEndSession(this);
	}

}
