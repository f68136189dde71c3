/*
 * Drives the video player screen under Robolectric, opening it either from the series list after a
 * download or by direct launch with copied episode files. The tests then check playback, seeking,
 * tapescript line highlighting, glossary dialogs, the rate dialog, the stored session time and the
 * watched counts. All helpers share the main looper's fake clock: play moves it on so the media
 * and the per-second ticker run, and seek drags the seek bar then runs what that posts.
 * MediaRegistry must register the mp4 after it is on disk and before the player opens it, or the
 * player cannot prepare.
 */
package com.bc.big.series.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.stubs.Host;
import com.bc.big.stubs.MediaRegistry;
import com.bc.big.stubs.ShadowTransferringDownloadManager;
import com.bc.big.stubs.ShadowWindowSurfaceView;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The video player (VideoTSActivity), its tapescript and glossary (TSBaseActivity), and the rate-the-app dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTransferringDownloadManager.class, ShadowWindowSurfaceView.class})
public class VideoAndTapescriptTest {
	// The row title tapped in the episode list by openVideo and playEpisode.
	private static final String EPISODE = "1. The First Day";
	@Rule
	public final AppPath path = new AppPath();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The visible texts of a window, one a line. */
	private static String texts(View view) {
		// A hidden view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A TextView adds its text plus a newline even when empty, so the expected strings must
		// count such lines.
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		// The instanceof check in the condition skips the loop for plain views; children are read
		// in order, depth first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** Moves the clock on: the media plays and the one-second ticker runs. */
	private static void play(long millis) {
		// idleFor runs every task falling due within millis, so play(0) runs only what is already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static SeekBar seekBar(Activity player) {
		return player.findViewById(R.id.seekbar_video);
	}

	/** The user drags the seek bar to the time and lets go. */
	private static void seek(VideoTSActivity player, int millis) {
		// Setting progress alone does not seek; the activity seeks when told the drag ended.
		seekBar(player).setProgress(millis);
		player.onStopTrackingTouch(seekBar(player));
		play(0);
	}

	/** From the launcher into the video series, where the episode is downloaded and tapped; returns the player once it plays. */
	private VideoTSActivity openVideo() throws Exception {
		Activity episodes = AppPath.openSeries("English at Work");
		AppPath.download(episodes, EPISODE);
		// Where the download unpacks the episode's video; register reads its bytes, so it must
		// exist first.
		File media = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/s2/s2e1/s2e1.mp4");
		assertTrue(media.exists());
		MediaRegistry.register(media);
		return playEpisode(episodes);
	}

	private static VideoTSActivity playEpisode(Activity episodes) {
		VideoTSActivity player = AppPath.open(episodes, EPISODE, VideoTSActivity.class);
		// Waits up to five seconds of real time, idling the looper, for a player that is playing.
		assertTrue(Host.waitFor(() -> player.player != null && player.player.isPlaying(), 5000));
		return player;
	}

	/** The episode's files in place as after its download, opened with the extras the episode list puts. */
	private VideoTSActivity openDownloaded() throws Exception {
		File folder = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/s2/s2e1");
		folder.mkdirs();
		for (File file : new File("stubs/content/episodes/s2/s2e1").listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
		}
		MediaRegistry.register(new File(folder, "s2e1.mp4"));
		// The same extras the episode list puts, so the player takes its files from the root
		// folder.
		VideoTSActivity player = (VideoTSActivity) Host.launch(new Intent(app, VideoTSActivity.class).putExtra("seriesId", "s2")
				.putExtra("episodeId", "s2e1").putExtra("mediaType", "video").putExtra("isFromRecent", false));
		assertTrue(Host.waitFor(() -> player.player != null && player.player.isPlaying(), 5000));
		return player;
	}

	/** Plays the last second (from the play button when stopped); returns the latest dialog. */
	private static Dialog playToEnd(VideoTSActivity player) {
		// After completion the player is stopped, so play is pressed to start it again.
		if (!player.player.isPlaying()) {
			player.findViewById(R.id.play).performClick();
		}
		// Seeking to 9500 ms and running 1000 ms more goes past the end of the test clip, so the
		// player completes.
		seek(player, 9500);
		play(1000);
		assertFalse(player.player.isPlaying());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void videoPlaysToItsEndAndCountsAsWatched() throws Exception {
		VideoTSActivity player = openVideo();
		play(2000);
		// After 2000 ms the per-second ticker has moved the bar at least once but never past the
		// player.
		assertTrue(seekBar(player).getProgress() >= 1000 && seekBar(player).getProgress() <= player.player.getCurrentPosition());
		player.findViewById(R.id.play).performClick();
		// Play now pauses, so the position must not move during the next second.
		int paused = player.player.getCurrentPosition();
		play(1000);
		assertEquals(paused, player.player.getCurrentPosition());
		player.findViewById(R.id.play).performClick();
		assertTrue(player.player.isPlaying());

		// Back finishes the player; resumeBelow destroys it and resumes the list, and the saved
		// session time must match the paused position within 50 ms.
		player.onBackPressed();
		Activity episodes = Host.resumeBelow();
		assertEquals(paused, new EpisodeDao(app).getEpisodeSessionTime("s2e1"), 50);
		player = playEpisode(episodes);
		assertTrue(player.player.getCurrentPosition() >= paused);

		seek(player, 8000);
		assertEquals(8000, player.player.getCurrentPosition(), 50);
		// assertSame shows rotation keeps the same activity, which goes on playing.
		assertSame(player, Host.changeConfiguration("+land"));
		play(500);
		assertTrue(player.player.isPlaying());
		Host.changeConfiguration("+port");
		// 8000 + 500 + 2000 ms passes the end, so completion resets position, seek bar and stored
		// session time to 0 and counts one watch.
		play(2000);
		assertFalse(player.player.isPlaying());
		assertEquals(0, player.player.getCurrentPosition());
		assertEquals(0, seekBar(player).getProgress());
		assertEquals(0, new EpisodeDao(app).getEpisodeSessionTime("s2e1"));
		assertTrue(GTMUtility.getFirebaseSeriesList(), GTMUtility.getFirebaseSeriesList()
				.contains("{\"series_id\":\"s2\",\"episode_id\":\"s2e1\",\"episode_watched_count\":1,"));
	}

	@Test
	public void tappedLineSeeksAndTapescriptFollows() throws Exception {
		VideoTSActivity player = openVideo();
		play(3000);
		ListView lines = player.findViewById(R.id.mytapescriptlistview);
		// At 3000 ms the second line (index 1, starting at 2585 ms) is selected.
		assertEquals(1, player.tapeScriptListAdapter.getSelectedPosition());
		View line = AppPath.find(lines, "At ten. Your manager will meet you there.", true);
		// Tapping the third line seeks to its start, 5144 ms, and selects it; 3000 ms later, past
		// 7842 ms, index 3 is selected.
		lines.performItemClick(line, lines.getPositionForView(line), 0);
		play(0);
		assertEquals(5144, player.player.getCurrentPosition(), 50);
		assertEquals(2, player.tapeScriptListAdapter.getSelectedPosition());
		play(3000);
		assertEquals(3, player.tapeScriptListAdapter.getSelectedPosition());

		// The first tap changes the label to the video text and collapses the surface to height 0
		// while the audio plays on; the second tap restores both.
		player.findViewById(R.id.tapeScript_layout).performClick();
		play(100);
		assertEquals(player.getString(R.string.PlayerVideo), player.getTapescriptText().getText().toString());
		assertEquals(0, player.findViewById(R.id.surface).getHeight());
		assertTrue(player.player.isPlaying());
		player.findViewById(R.id.tapeScript_layout).performClick();
		play(100);
		assertEquals(player.getString(R.string.audioscript), player.getTapescriptText().getText().toString());
		assertTrue(player.findViewById(R.id.surface).getHeight() > 0);

		playToEnd(player);
		// Completion moves the selection back to the first line.
		assertEquals(0, player.tapeScriptListAdapter.getSelectedPosition());
	}

	@Test
	public void glossaryWordOpensItsDefinition() throws Exception {
		VideoTSActivity player = openVideo();
		// Pauses first, so the clock does not move the tapescript while the word is tapped.
		player.findViewById(R.id.play).performClick();
		ListView lines = player.findViewById(R.id.mytapescriptlistview);
		AppPath.find(lines, "desk", false).performClick();
		Dialog dialog = player.getgDialog();
		assertTrue(dialog.isShowing());
		// Title, headings, definition and example appear one a line.
		assertEquals("desk\nDefinition\nA table where you work or study.\nExample\nHer desk is next to the window.\n",
				texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.dialog_close).performClick();
		assertFalse(dialog.isShowing());

		seek(player, 8000);
		play(100);
		AppPath.find(lines, "laptop", false).performClick();
		// A word with no stored definition shows only its title and a placeholder.
		assertEquals("laptop\nDefinition coming soon.\n", texts(player.getgDialog().getWindow().getDecorView()));
	}

	@Test
	public void rateDialogAfterPlaybackRemindsOrOpensTheStore() throws Exception {
		VideoTSActivity player = openVideo();
		// The first completion shows the rate dialog, and remind-me-later dismisses it.
		Dialog rate = playToEnd(player);
		assertTrue(rate.isShowing());
		rate.findViewById(R.id.remind_me_later).performClick();
		assertFalse(rate.isShowing());

		Dialog again = playToEnd(player);
		// The next completion builds a new dialog rather than reshowing the old one.
		assertNotSame(rate, again);
		// Rate-it-now opens the store page; afterwards a completion shows no new dialog, so the
		// latest is still the same one, and the app is marked rated.
		again.findViewById(R.id.rate_it_now).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.bc.big", store.getDataString());
		assertSame(again, playToEnd(player));
		assertTrue(Utils.isApplicationAlreadyRated(app));
	}

	@Test
	public void closestLineIsTheLastStartedOne() throws Exception {
		VideoTSActivity player = openDownloaded();
		// Pairs of time and expected index: a line stays selected from its start until the next
		// line starts, and the last one (index 3) stays selected past the end; 10100 is the
		// duration passed in.
		int[][] timeAndLine = {{0, 0}, {2584, 0}, {2585, 1}, {5143, 1}, {5144, 2}, {7842, 3}, {20000, 3}};
		for (int[] expected : timeAndLine) {
			player.setTimeAndScrollTapeScript(expected[0], 10100);
			assertEquals("time " + expected[0], expected[1], player.tapeScriptListAdapter.getSelectedPosition());
		}
	}

	@Test
	public void headphonesUnpluggedWhileAnotherScreenCoversThePlayer() throws Exception {
		VideoTSActivity player = openDownloaded();
		// Opening share releases the player, so the headphones-unplugged broadcast arrives while
		// there is no player, and resuming must build a new one.
		player.findViewById(R.id.share).performClick();
		Activity share = Host.follow(3000);
		assertEquals(null, player.player);
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.idle();
		share.finish();
		assertSame(player, Host.resumeBelow());
		assertTrue(Host.waitFor(() -> player.player != null, 5000));
	}

	@Test
	public void missingVideoFileEndsTheLoadingWithAMessage() throws Exception {
		// The first run puts the files in place; reset ends every activity before the video is
		// deleted.
		openDownloaded().onBackPressed();
		Host.reset();
		new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/s2/s2e1/s2e1.mp4").delete();
		VideoTSActivity player = (VideoTSActivity) Host.launch(new Intent(app, VideoTSActivity.class).putExtra("seriesId", "s2")
				.putExtra("episodeId", "s2e1").putExtra("mediaType", "video").putExtra("isFromRecent", false));
		// Within a second the loading dialog must close with the retry toast.
		play(1000);
		assertFalse(player.getProgressDialog().isShowing());
		assertEquals(player.getString(R.string.ERROR_RETRY), ShadowToast.getTextOfLatestToast());
		// the tapescript stays readable
		player.findViewById(R.id.tapeScript_layout).performClick();
		assertEquals(player.getString(R.string.PlayerVideo), player.getTapescriptText().getText().toString());
		player.findViewById(R.id.tapeScript_layout).performClick();
	}

	@Test
	public void watchedListCountsEachEpisodeOnce() throws Exception {
		// Starts with one watched episode of s2; two completions of s2e1 must append its id once
		// and raise the counts only to 2.
		GTMUtility.setFirebaseSeriesList(app, "[{\"series_id\":\"s2\",\"episode_id\":\"s2e10\",\"episode_watched_count\":1,\"total_count\":12}]");
		GTMUtility.setTotalEpisodesWatched(app, 1);
		VideoTSActivity player = openDownloaded();
		playToEnd(player);
		playToEnd(player);
		assertEquals("[{\"series_id\":\"s2\",\"episode_id\":\"s2e10,s2e1\",\"episode_watched_count\":2,\"total_count\":12}]",
				GTMUtility.getFirebaseSeriesList());
		assertEquals(2, GTMUtility.getTotalEpisodesWatched());
	}
}
