package com.bc.big.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.model.databse.Questions;

import java.util.ArrayList;

/**
 * Result of an episode's exercises, shown as a dialog when the user taps done: how many questions
 * were answered right, answered wrong and left unanswered, and the score out of all questions.
 */
public class ResultActivity extends Dialog implements View.OnClickListener {

	/**
	 * The counts are taken from the questions as they are now, so answers given after the dialog
	 * was built do not change it.
	 */
	public ResultActivity(Context context, ArrayList<Questions> questions) {
		super(context);
		int correct = 0, wrong = 0, unattempted = 0;
		for (Questions question : questions) {
			if (!question.isAttempted()) {
				unattempted++;
			} else if (question.isCorrect()) {
				correct++;
			} else {
				wrong++;
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result_dialog_view);
		setCanceledOnTouchOutside(true);

		((TextView) findViewById(R.id.score)).setText(context.getString(R.string.result_score, correct, questions.size()));
		((TextView) findViewById(R.id.result_correct_count)).setText(String.valueOf(correct));
		((TextView) findViewById(R.id.result_wrong_count)).setText(String.valueOf(wrong));
		((TextView) findViewById(R.id.result_unattempted_count)).setText(String.valueOf(unattempted));
		findViewById(R.id.dialog_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
}
