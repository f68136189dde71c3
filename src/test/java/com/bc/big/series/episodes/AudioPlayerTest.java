/*
 * Robolectric tests that drive AudioTSActivity through the Host and AppPath helpers, under the
 * shadows listed in @Config. They observe playback in four places: the static
 * AudioTSActivity.audioTrack service, its last foreground notification, the seek bar and the
 * session time stored by EpisodeDao. Most tests start from openDownloaded, which writes the
 * episode files and marks the help overlay as seen; the first test instead reaches the player
 * through the real download path and the overlay. Positions are whole seconds, so played(),
 * seekbar() and sessionTime() can be compared directly, as in the 15-second step arithmetic below.
 * tearDown clears the state held by Host and ShadowHostContext after each test.
 */
package com.bc.big.series.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.SeekBar;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.help.HelpOverlayActivity;
import com.bc.big.stubs.Host;
import com.bc.big.stubs.ShadowHostContext;
import com.bc.big.stubs.ShadowPacedAudioTrack;
import com.bc.big.stubs.ShadowSelfStoppingService;
import com.bc.big.stubs.ShadowTransferringDownloadManager;
import com.bc.big.utils.AudioTrackDeviceService;
import com.bc.big.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The audio player: AudioTSActivity with AudioTrackDeviceService, its notification and Mpg123Decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTransferringDownloadManager.class, ShadowPacedAudioTrack.class,
		ShadowHostContext.class, ShadowSelfStoppingService.class})
public class AudioPlayerTest {
	// Fixture folder holding the datalocalised.json and s1e1.mp3 that openDownloaded copies into
	// the app's storage.
	private static final File EPISODE = new File("stubs/content/episodes/s1/s1e1");
	@Rule
	public final AppPath path = new AppPath();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The player service is reached through a static field, so helper state must be cleared
		// here or one test's player would be visible to the next.
		Host.reset();
		ShadowHostContext.stopAll();
	}

	private static AudioTrackDeviceService service() {
		// Null when no player service exists; the tests treat null as the player having stopped.
		return AudioTSActivity.audioTrack;
	}

	private static int played() {
		return service().getAudioPlayedTime();
	}

	private static boolean playing() {
		// The null check comes first so that Host.waitFor can poll this before the service exists
		// without a NullPointerException.
		return service() != null && AudioTrackDeviceService.isPlaying() && !service().isPaused();
	}

	private static int seekbar(Activity player) {
		// Progress is in seconds, the same unit as played() and sessionTime().
		return ((SeekBar) player.findViewById(R.id.seekbar)).getProgress();
	}

	/** Drags the seek bar to the second. */
	private static void drag(AudioTSActivity player, int second) {
		SeekBar seekBar = player.findViewById(R.id.seekbar);
		// setProgress alone does not reach the activity's seek handler, so the touch-end callback
		// is called by hand to make the seek.
		seekBar.setProgress(second);
		player.onStopTrackingTouch(seekBar);
	}

	/** The player's notification action at index 0 (15 s back), 1 (play/pause) or 2 (15 s forward), tapped. */
	private static void notificationAction(int index) throws Exception {
		// Reads the notification the service last posted in the foreground, so it reflects the
		// most recent play/pause state.
		Notification notification = ((ShadowService) Shadow.extract(service())).getLastForegroundNotification();
		notification.actions[index].actionIntent.send();
		// Lets the action's pending intent be handled before the caller asserts.
		Host.idle();
	}

	private static int sessionTime() throws Exception {
		return new EpisodeDao(RuntimeEnvironment.getApplication()).getEpisodeSessionTime("s1e1");
	}

	/**
	 * s1e1 already downloaded, with a 33 s track (its mp3 three times over), opened with the extras
	 * the episode list puts after the help overlay was seen; returns once it plays.
	 */
	private AudioTSActivity openDownloaded() throws Exception {
		File dir = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/s1/s1e1");
		// Files are written only when the folder is absent, so a second call within one test
		// reuses them together with any saved session time.
		if (!dir.isDirectory()) {
			AppPath.startToSeriesList();
			dir.mkdirs();
			Files.copy(new File(EPISODE, "datalocalised.json").toPath(), new File(dir, "datalocalised.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Writing the mp3 three times makes the track 33 s long instead of 11 s (see the seek
			// bar maxima asserted in the tests); the longer track leaves room for 15 s steps.
			byte[] mp3 = Files.readAllBytes(new File(EPISODE, "s1e1.mp3").toPath());
			try (OutputStream out = new FileOutputStream(new File(dir, "s1e1.mp3"))) {
				for (int i = 0; i < 3; i++) {
					out.write(mp3);
				}
			}
			// With the overlay marked as seen, the player plays at once instead of opening
			// HelpOverlayActivity first.
			Utils.setOverlayScreenDisplayed(app, true);
		}
		// These extras match the ones EpisodeListTest checks on the intent that the episode list
		// starts.
		AudioTSActivity player = (AudioTSActivity) Host.launch(new Intent(app, AudioTSActivity.class).putExtra("seriesId", "s1")
				.putExtra("episodeId", "s1e1").putExtra("mediaType", "audio").putExtra("isFromRecent", false));
		assertTrue(Host.waitFor(AudioPlayerTest::playing, 5000));
		return player;
	}

	@Test
	public void downloadedEpisodePlaysAfterHelpOverlayAndItsControlsWork() throws Exception {
		Activity player = AppPath.downloadAndOpen("Everyday Conversations", "1. At the Cafe", AudioTSActivity.class);
		// The help overlay opens on top of the player, and no service exists until it is
		// dismissed.
		Activity overlay = Host.follow(5000);
		assertEquals(HelpOverlayActivity.class, overlay.getClass());
		Host.idle();
		assertEquals(null, service());

		overlay.findViewById(R.id.transparent_view).performClick();
		assertEquals(player, Host.resumeBelow());
		assertTrue(Host.waitFor(() -> playing() && played() >= 1 && seekbar(player) >= 1, 5000));
		// A maximum of 11 shows that the download path stores the single, 11 s copy of the mp3.
		assertEquals(11, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
		Notification notification = ((ShadowService) Shadow.extract(service())).getLastForegroundNotification();
		assertEquals("Everyday Conversations", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1. At the Cafe", notification.extras.getString(Notification.EXTRA_TEXT));
		// The screen text is the failure message, so a mismatch shows what was actually displayed.
		assertTrue(Host.screenText(player), Host.screenText(player).contains("Can I have a coffee, please?"));

		notificationAction(1);
		assertTrue(service().isPaused());
		int paused = played();
		// The condition is never true, so this just waits 1.2 s; played time must not move while
		// paused.
		Host.waitFor(() -> false, 1200);
		assertEquals(paused, played());

		player.findViewById(R.id.play).performClick();
		assertTrue(Host.waitFor(() -> played() >= paused + 1, 3000));
		// The noisy broadcast (audio output becoming unavailable) must pause both the service flag
		// and the underlying AudioTrack.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertTrue(Host.waitFor(() -> service().isPaused(), 2000));
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, service().getTrack().getPlayState());

		int left = played();
		// The right button leaves for QuestionPlayerActivity; returning must reopen the player and
		// resume within one second of the position it left.
		player.findViewById(R.id.rightbutton).performClick();
		Activity questions = Host.follow(5000);
		assertEquals(QuestionPlayerActivity.class, questions.getClass());
		questions.onBackPressed();
		Activity again = Host.follow(5000);
		assertEquals(AudioTSActivity.class, again.getClass());
		// Waits for the progress dialog to close as well, so the position is read only after the
		// player has settled.
		assertTrue(Host.waitFor(() -> playing() && !((AudioTSActivity) again).getProgressDialog().isShowing(), 5000));
		assertTrue(played() >= left && played() <= left + 1);

		again.onBackPressed();
		// Leaving with Back stores the current played time as the episode's session time.
		assertEquals(played(), sessionTime());
	}

	@Test
	public void turnedWhileTheHelpOverlayShowsThePlayerIsMadeAgain() throws Exception {
		// Built with a controller so that the configuration change can be applied to this exact
		// instance while the overlay is on top.
		ActivityController<AudioTSActivity> player = Robolectric.buildActivity(AudioTSActivity.class, new Intent(app, AudioTSActivity.class)
				.putExtra("seriesId", "s1").putExtra("episodeId", "s1e1").putExtra("mediaType", "audio").putExtra("isFromRecent", false)).setup();
		assertEquals(HelpOverlayActivity.class, Host.follow(3000).getClass());
		RuntimeEnvironment.setQualifiers("+land");
		player.pause().configurationChange();
		int receivers = 0;
		// Counts only receivers whose class is nested in AudioTSActivity; after the player is
		// recreated, exactly one must remain registered.
		for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
			receivers += registered.getBroadcastReceiver().getClass().getEnclosingClass() == AudioTSActivity.class ? 1 : 0;
		}
		assertEquals(1, receivers);
	}

	@Test
	public void backWhileACallHoldsTheAudioFocusLeavesThePlayer() throws Exception {
		// The first open and Back ensure the service is gone before audio focus is denied.
		openDownloaded().onBackPressed();
		Host.resumeBelow();
		assertTrue(Host.waitFor(() -> service() == null, 3000));
		// The next focus request fails, as it would while a call holds focus; the player must then
		// start no service, and Back must finish it.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		AudioTSActivity player = (AudioTSActivity) Host.launch(new Intent(app, AudioTSActivity.class).putExtra("seriesId", "s1")
				.putExtra("episodeId", "s1e1").putExtra("mediaType", "audio").putExtra("isFromRecent", false));
		Host.idle();
		assertEquals(null, service());
		player.onBackPressed();
		assertTrue(player.isFinishing());
		// after the call the player opens as ever, and its controls act once
		Host.resumeBelow();
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		openDownloaded();
		// One press must leave playback paused; if the action fired twice, play/pause would toggle
		// back to playing.
		notificationAction(1);
		assertTrue(service().isPaused());
	}

	@Test
	public void timeSpentListeningCountsOnceAfterAReturn() throws Exception {
		AudioTSActivity player = openDownloaded();
		player.findViewById(R.id.share).performClick();
		Host.follow(3000).finish();
		assertEquals(player, Host.resumeBelow());
		Utils utils = new Utils(app);
		// The counter is reset after returning from the share screen, so only listening from here
		// on is counted.
		utils.setTimeSpentOnAudio(0L);
		int from = played();
		assertTrue(Host.waitFor(() -> played() >= from + 4, 6000));
		// About 4 s are played, so at most 5 allows rounding; counting twice after the return
		// would give about 8.
		assertTrue("counted " + utils.getTimeSpentOnAudio(), utils.getTimeSpentOnAudio() <= 5);
	}

	@Test
	public void stepsMoveFifteenSecondsAndBackStopsAtTheStart() throws Exception {
		AudioTSActivity player = openDownloaded();
		assertEquals(33, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
		// back from a screen on top, each notification action still acts once
		player.findViewById(R.id.share).performClick();
		Host.follow(3000).finish();
		assertEquals(player, Host.resumeBelow());
		// Playback is running at this point, so this tap pauses it; with playback paused, the
		// positions below stay exact.
		player.findViewById(R.id.play).performClick();
		assertTrue(service().isPaused());
		drag(player, 4);
		notificationAction(2);
		// 4 + 15 = 19.
		assertTrue(Host.waitFor(() -> played() == 19 && seekbar(player) == 19, 3000));
		notificationAction(0);
		// 19 − 15 = 4.
		assertTrue(Host.waitFor(() -> played() == 4 && seekbar(player) == 4, 3000));
		notificationAction(0);
		// 4 − 15 would be −11; the step stops at 0.
		assertTrue(Host.waitFor(() -> played() == 0 && seekbar(player) == 0, 3000));
		notificationAction(2);
		// 0 + 15 = 15; this holds exactly because playback is still paused.
		assertTrue(Host.waitFor(() -> played() == 15, 3000));
		player.findViewById(R.id.play).performClick();
		// Play resumes from 15, so one second later the position is at least 16.
		assertTrue(Host.waitFor(() -> played() >= 16 && seekbar(player) >= 16, 3000));
	}

	@Test
	public void backKeepsThePositionAndTheNextOpenResumesThere() throws Exception {
		AudioTSActivity player = openDownloaded();
		drag(player, 20);
		assertTrue(Host.waitFor(() -> played() >= 21, 3000));
		player.onBackPressed();
		int left = sessionTime();
		// Back must both save at least the 21 s reached and stop playback.
		assertTrue(left >= 21 && !AudioTrackDeviceService.isPlaying());

		AudioTSActivity again = openDownloaded();
		// The reopened player resumes within one second of the stored time, and the seek bar shows
		// at least that value.
		assertTrue(played() >= left && played() <= left + 1 && seekbar(again) >= left);
		// a step past the end, then Back: the next open starts from the beginning
		again.findViewById(R.id.play).performClick();
		drag(again, 30);
		notificationAction(2);
		// 30 + 15 = 45, which is past the 33 s end; 45 is stored as is.
		assertTrue(Host.waitFor(() -> played() == 45, 3000));
		again.onBackPressed();
		assertEquals(45, sessionTime());
		openDownloaded();
		// Because the stored 45 lies past the end, the next open starts at most 1 s in.
		assertTrue(played() <= 1);
	}

	@Test
	public void slowPitchPlaysAtEightyFivePercentAndBack() throws Exception {
		AudioTSActivity player = openDownloaded();
		player.findViewById(R.id.pitch).performClick();
		// 16000 × 85 / 100 = 13600; a second tap restores 16000.
		assertEquals(16000 * 85 / 100, service().getTrack().getPlaybackRate());
		player.findViewById(R.id.pitch).performClick();
		assertEquals(16000, service().getTrack().getPlaybackRate());
	}

	@Test
	public void endOfTrackResetsThePlayerAndAsksForARating() throws Exception {
		AudioTSActivity player = openDownloaded();
		// 32 is one second before the 33 s end, so the track finishes within the wait.
		drag(player, 32);
		assertTrue(Host.waitFor(() -> !AudioTrackDeviceService.isPlaying(), 5000));
		assertTrue(Host.waitFor(() -> player.getApplicationRateDialog() != null && player.getApplicationRateDialog().isShowing(), 2000));
		assertEquals(0, seekbar(player));
		// At the end, both the seek bar and the stored session time go back to 0.
		assertEquals(0, sessionTime());
		Notification notification = ((ShadowService) Shadow.extract(service())).getLastForegroundNotification();
		// The ongoing flag is cleared, so the notification is no longer pinned once playback has
		// ended.
		assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
		player.getApplicationRateDialog().dismiss();

		player.findViewById(R.id.play).performClick();
		assertTrue(Host.waitFor(() -> playing() && played() >= 1, 3000));
		// Play after the reset starts from the beginning, so at most 2 s have played.
		assertTrue(played() <= 2);
	}
}
