/*
 * Drives the exercise screen of episode s1e1 as a user would, with
 * ShadowTransferringDownloadManager as the download manager. Each test goes from the launcher
 * through the download to the audio player, then uses its right button to reach
 * QuestionPlayerActivity. Blanks are found by the ids FIBActivity gives them. Taps go through
 * click, which idles the main looper so popups and dialogs exist before they are read. Grading is
 * read from the image of the last UserResult popup, and the counts from the ResultActivity dialog.
 * UserResponseDao shows what is stored, and going back to the player and reopening shows what is
 * restored from it.
 */
package com.bc.big.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.database.dao.UserResponseDao;
import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.series.episodes.QuestionPlayerActivity;
import com.bc.big.stubs.Host;
import com.bc.big.stubs.ShadowTransferringDownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Exercises of the sample episode s1e1 (fib: one typed blank; one option; two typed blanks), opened from its audio player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransferringDownloadManager.class)
public class ExercisesTest {
	@Rule
	public final AppPath path = new AppPath();

	@Test
	public void answerCheckShowResetMoveDoneAndReopen() {
		Activity questions = openExercises(openPlayer());
		// 1/3 is the position counter: the first of three questions.
		assertTrue(Host.screenText(questions).contains("1/3"));
		blank(questions, 0).setText("coffee");
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_correct_answer, lastCheckPopupImage());

		// The answer button toggles its label, so two taps bring it back to Answer.
		click(questions, R.id.answer_question);
		assertEquals("Your answer", answerText(questions));
		click(questions, R.id.answer_question);
		assertEquals("Answer", answerText(questions));

		// After reset the answer is typed and checked again, because reset deletes the stored
		// response, as the second test shows.
		click(questions, R.id.reset_question);
		assertEquals("", blank(questions, 0).getText().toString());
		assertTrue(blank(questions, 0).isEnabled());
		assertFalse(questions.findViewById(R.id.check_question).isEnabled());
		blank(questions, 0).setText("coffee");
		click(questions, R.id.check_question);

		click(questions, R.id.next_question);
		assertTrue(Host.screenText(questions).contains("2/3"));
		click(questions, 0); // "sugar"; the answer is "milk"
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_wrong_answer, lastCheckPopupImage());

		// The first question shows its stored answer again.
		click(questions, R.id.previous_question);
		assertEquals("coffee", blank(questions, 0).getText().toString());
		// q1 is correct, q2 wrong, and q3 never checked, so the counts are 1, 1 and 1.
		click(questions, R.id.rightIcon);
		assertResult(1, 1, 1);

		// Back returns to the audio player. On reopening, each question is rebuilt from storage:
		// the checked blank is disabled, the answer button is on, and the option question shows
		// the chosen sugar in its blank.
		questions.onBackPressed();
		Activity player = Host.follow(3000);
		assertEquals(AudioTSActivity.class, player.getClass());
		Activity reopened = openExercises(player);
		assertEquals("coffee", blank(reopened, 0).getText().toString());
		assertFalse(blank(reopened, 0).isEnabled());
		assertTrue(reopened.findViewById(R.id.answer_question).isEnabled());
		click(reopened, R.id.next_question);
		assertEquals("sugar", blank(reopened, 0).getText().toString());
	}

	/** Each blank against its own accepted answers (trimmed, any case); reset forgets; the counts come from what is stored. */
	@Test
	public void checkGradesEachBlankAndResultsCountWhatIsStored() {
		Activity questions = openExercises(openPlayer());
		// Surrounding spaces and upper case still match coffee.
		blank(questions, 0).setText("  COFFEE ");
		click(questions, R.id.check_question);
		click(questions, R.id.next_question);
		click(questions, 1); // "milk"
		click(questions, R.id.check_question);
		click(questions, R.id.next_question);

		// q3 has two blanks, and they are stored joined by | in blank order, giving 4|lunch.
		blank(questions, 0).setText("4");
		blank(questions, 1).setText("lunch");
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_wrong_answer, lastCheckPopupImage());
		UserResponseDao responses = new UserResponseDao(questions);
		assertEquals("4|lunch", stored(responses, "s1e1q3").getResponseData());
		assertFalse(stored(responses, "s1e1q3").getIsCorrect());
		// Deleting the stored row makes q3 unattempted again, so the counts become 2, 0 and 1.
		click(questions, R.id.reset_question);
		assertNull(stored(responses, "s1e1q3"));
		click(questions, R.id.rightIcon);
		assertResult(2, 0, 1);

		blank(questions, 0).setText("4");
		// Breakfast with a capital letter is accepted for the second blank.
		blank(questions, 1).setText("Breakfast");
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_correct_answer, lastCheckPopupImage());
		// The first question's response stays correct after the third is graded.
		assertTrue(stored(responses, "s1e1q1").getIsCorrect());

		questions.onBackPressed();
		// After reopening, the three stored correct answers count 3, 0 and 0.
		Activity reopened = openExercises(Host.follow(3000));
		click(reopened, R.id.rightIcon);
		assertResult(3, 0, 0);
	}

	/** Check and Reset stay on while any blank holds text, and go off once all are empty. */
	@Test
	public void checkStaysOnWhileInputRemains() {
		Activity questions = openExercises(openPlayer());
		// Deleting index 6 of coffeee leaves coffee, and that edit keeps Check and Reset on.
		blank(questions, 0).setText("coffeee");
		blank(questions, 0).getText().delete(6, 7);
		assertTrue(questions.findViewById(R.id.check_question).isEnabled());
		assertTrue(questions.findViewById(R.id.reset_question).isEnabled());
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_correct_answer, lastCheckPopupImage());
		click(questions, R.id.next_question);
		click(questions, R.id.next_question);

		// Clearing one of two blanks keeps Check on, and clearing both turns Check and Reset off.
		blank(questions, 0).setText("4");
		blank(questions, 1).setText("lunch");
		blank(questions, 1).getText().clear();
		assertTrue(questions.findViewById(R.id.check_question).isEnabled());
		blank(questions, 0).getText().clear();
		assertFalse(questions.findViewById(R.id.check_question).isEnabled());
		assertFalse(questions.findViewById(R.id.reset_question).isEnabled());
	}

	/** The separator that joins the blanks in the stored response cannot be typed into a blank. */
	@Test
	public void separatorTypedInABlankStaysOutOfTheResponse() {
		Activity questions = openExercises(openPlayer());
		// The | is filtered out of the blank's text, so coffeetea is what gets graded, stored and
		// later restored.
		blank(questions, 0).setText("coffee|tea");
		click(questions, R.id.check_question);
		click(questions, R.id.next_question);
		click(questions, R.id.next_question);

		// The second blank stays empty, so the stored response ends in the separator: 4breakfast|.
		blank(questions, 0).setText("4|breakfast");
		click(questions, R.id.check_question);
		assertEquals(R.drawable.ic_wrong_answer, lastCheckPopupImage());
		assertEquals("4breakfast|", stored(new UserResponseDao(questions), "s1e1q3").getResponseData());

		questions.onBackPressed();
		Activity reopened = openExercises(Host.follow(3000));
		assertEquals("coffeetea", blank(reopened, 0).getText().toString());
	}

	/** From the launcher to the audio player of "1. At the Cafe" (s1e1), downloaded from the content server on the way. */
	private static Activity openPlayer() {
		return AppPath.downloadAndOpen("Everyday Conversations", "1. At the Cafe", AudioTSActivity.class);
	}

	private static Activity openExercises(Activity player) {
		// The player's right button opens the questions of the playing episode.
		player.findViewById(R.id.rightbutton).performClick();
		Activity questions = Host.follow(3000);
		assertEquals(QuestionPlayerActivity.class, questions.getClass());
		return questions;
	}

	/** FIBActivity gives its blanks ids 200, 201, ... and its option buttons 0, 1, ... */
	private static EditText blank(Activity questions, int index) {
		return questions.findViewById(200 + index);
	}

	/**
	 * Idling runs what the click posted, such as the check popup, before the caller reads the
	 * screen.
	 */
	private static void click(Activity questions, int id) {
		questions.findViewById(id).performClick();
		Host.idle();
	}

	private static String answerText(Activity questions) {
		return ((TextView) questions.findViewById(R.id.answer_text)).getText().toString();
	}

	/**
	 * Takes the last UserResult among all shown dialogs, because the latest dialog overall may be
	 * another kind. Returns the resource id its image was created from, and throws
	 * NullPointerException when no popup was shown.
	 */
	private static int lastCheckPopupImage() {
		Dialog popup = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof UserResult) {
				popup = dialog;
			}
		}
		return Shadows.shadowOf(((ImageView) popup.findViewById(R.id.user_result_image)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Compares correct/wrong/unattempted as one string so a failure shows all three counts. The
	 * dialog is then dismissed so the next result is the latest.
	 */
	private static void assertResult(int correct, int wrong, int unattempted) {
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result instanceof ResultActivity && result.isShowing());
		assertEquals(correct + "/" + wrong + "/" + unattempted,
				((TextView) result.findViewById(R.id.result_correct_count)).getText() + "/"
						+ ((TextView) result.findViewById(R.id.result_wrong_count)).getText() + "/"
						+ ((TextView) result.findViewById(R.id.result_unattempted_count)).getText());
		result.dismiss();
	}

	/**
	 * Returns null when nothing is stored for the question, as after reset. The checked exception
	 * from getUserResponse is rethrown as an AssertionError so the test fails with its cause.
	 */
	private static com.bc.big.model.databse.UserResponse stored(UserResponseDao responses, String questionId) {
		try {
			return responses.getUserResponse(questionId);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
