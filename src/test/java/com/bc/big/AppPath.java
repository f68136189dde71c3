package com.bc.big;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.big.series.SeriesActivity;
import com.bc.big.series.SeriesDetailActivity;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;
import com.bc.big.utils.AudioTrackDeviceService;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The way the tests go through the app: launcher, series list, a series' episodes, an episode downloaded and opened.
 * As a rule ({@code @Rule public final AppPath path = new AppPath();}) it serves stubs/content around each test.
 */
public final class AppPath extends ExternalResource {
	/** The content server while a test runs. */
	public ContentServer server;

	@Override
	protected void before() throws IOException {
		server = serve();
	}

	@Override
	protected void after() {
		end(server);
	}

	/** Serves stubs/content, with the player's statics as a new process has them. */
	public static ContentServer serve() throws IOException {
		forgetPlayer();
		return ContentServer.startDefault();
	}

	/** Ends the screens, forgets the player's statics and stops the server, if any. */
	public static void end(ContentServer server) {
		Host.reset();
		forgetPlayer();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Statics outlive a test in Robolectric's sandbox: a player left (or the question player leaving the
	 * audio playing) sends the splash of a later test back to the player.
	 */
	private static void forgetPlayer() {
		AudioTrackDeviceService.checkPlaying = false;
		AudioTrackDeviceService.isOnPlayerScreen = false;
	}

	/** Starts the app from the launcher; returns the series list it reaches. */
	public static SeriesActivity startToSeriesList() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	/** Starts the app with the intent; returns the series list it reaches. */
	public static SeriesActivity start(Intent intent) {
		Host.launch(intent);
		Activity screen = Host.follow(15000);
		assertEquals(SeriesActivity.class, screen.getClass());
		return (SeriesActivity) screen;
	}

	/** From the launcher, taps the series with this title; returns its episode list. */
	public static Activity openSeries(String title) {
		row(startToSeriesList(), title).performClick();
		Activity episodes = Host.follow(5000);
		assertEquals(SeriesDetailActivity.class, episodes.getClass());
		return episodes;
	}

	/** Taps the episode's row and waits until its download has ended (the row's progress wheel is gone). */
	public static void download(Activity episodes, String episode) {
		row(episodes, episode).performClick();
		assertTrue(Host.waitFor(() -> row(episodes, episode).findViewById(R.id.custom_progress_bar).getVisibility() != View.VISIBLE, 20000));
	}

	/** Taps the downloaded episode's row; returns the screen it opens, of this class. */
	public static <T extends Activity> T open(Activity episodes, String episode, Class<T> type) {
		row(episodes, episode).performClick();
		Activity screen = Host.follow(5000);
		assertEquals(type, screen.getClass());
		return type.cast(screen);
	}

	/** From the launcher into the series, where the episode is downloaded from the content server and opened. */
	public static <T extends Activity> T downloadAndOpen(String series, String episode, Class<T> type) {
		Activity episodes = openSeries(series);
		download(episodes, episode);
		return open(episodes, episode, type);
	}

	/** The list row (direct child of a ListView) on the screen holding a text view with this text. */
	public static View row(Activity screen, String text) {
		View row = find(screen.getWindow().getDecorView(), text, true);
		if (row == null) {
			throw new AssertionError("no row " + text + " in\n" + Host.screenText(screen));
		}
		return row;
	}

	/** The view showing this text: the list row holding it when row is set and it is in a list, else the text view; null if none. */
	public static View find(View view, String text, boolean row) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, row);
			if (found != null) {
				return row && view instanceof ListView ? ((ViewGroup) view).getChildAt(i) : found;
			}
		}
		return null;
	}
}
