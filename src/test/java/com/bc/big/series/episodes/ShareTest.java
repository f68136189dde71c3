/*
 * Robolectric tests of ShareDialog. One test reaches it from the audio player after a real
 * download; the rest launch it directly through openShare with the extras a player puts. emailText
 * reads the text of the send intent wrapped in the chooser that the email row starts, and
 * facebookText reads the message of the latest alert dialog. EPISODE and SERIES are JSON objects
 * of names keyed by locale, which lets each case pick a locale and check which name is quoted. The
 * texts compared all end with LINK followed by the series id.
 */
package com.bc.big.series.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;
import com.bc.big.stubs.ShadowTransferringDownloadManager;
import com.bc.big.twitter.PrepareRequestTokenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Sharing an episode from a player: the share dialog, the email and the Facebook message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransferringDownloadManager.class)
public class ShareTest {
	/**
	 * JSON keyed by locale; openShare passes it as the episodeName extra.
	 */
	private static final String EPISODE = "{\"english\":\"3. The Station\",\"spanish\":\"3. La estación\",\"japanese\":\"3. 駅\"}";
	private static final String SERIES = "{\"english\":\"Travel\",\"spanish\":\"Viajes\",\"japanese\":\"旅行\"}";
	/**
	 * The prefix every expected message ends with, followed by the series id.
	 */
	private static final String LINK = "https://app.example/apps?seriesid=";

	private ContentServer server;

	@After
	public void tearDown() {
		AppPath.end(server);
	}

	@Test
	public void emailShareFromPlayer() throws Exception {
		server = AppPath.serve();
		Activity player = AppPath.downloadAndOpen("Everyday Conversations", "1. At the Cafe", AudioTSActivity.class);

		player.findViewById(R.id.share).performClick();
		Activity share = Host.follow(3000);
		assertEquals(ShareDialog.class, share.getClass());
		// The player keeps a reference to the very dialog instance that opened.
		assertSame(share, ((TSBaseActivity) player).getShareDialog());
		share.findViewById(R.id.emailrow).performClick();
		Host.idle();

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("An English-learning episode for you", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I'm learning English with the episode \"1. At the Cafe\"  - " + LINK + "s1",
				email.getStringExtra(Intent.EXTRA_TEXT));
		// The dialog closes itself once the email intent is started.
		assertTrue(share.isFinishing());
	}

	/** The email quotes the episode name of the locale; without the series name in that locale it is empty. */
	@Test
	public void emailMessagePerLocale() {
		assertEquals("I'm learning English with the episode \"3. The Station\"  - " + LINK + "s9",
				emailText("english", "s9", EPISODE, SERIES));
		assertEquals("I'm learning English with the episode \"3. La estación\"  - " + LINK + "s9",
				emailText("spanish", "s9", EPISODE, SERIES));
		assertEquals("I'm learning English with the episode \"3. 駅\"  - " + LINK + "EP10001",
				emailText("japanese", "EP10001", EPISODE, SERIES));
		// The series JSON lacks a Spanish name, so the whole email text is empty.
		assertEquals("", emailText("spanish", "s9", EPISODE, "{\"english\":\"Travel\"}"));
	}

	/** Series EP10001 and EP10002 get fixed texts; any other series quotes the episode of the locale. */
	@Test
	public void facebookMessagePerSeriesAndLocale() {
		assertEquals("I'm learning English with free video episodes in this app:\n" + LINK + "EP10001",
				facebookText("spanish", "EP10001", EPISODE));
		// The lower-case id still gets the fixed audio text.
		assertEquals("I'm learning English with free audio episodes in this app:\n" + LINK + "ep10002",
				facebookText("english", "ep10002", EPISODE));
		assertEquals("I'm learning English with the episode 3. The Station.\n" + LINK + "s9",
				facebookText("english", "s9", EPISODE));
		assertEquals("I'm learning English with the episode 3. 駅.\n" + LINK + "s9",
				facebookText("japanese", "s9", EPISODE));
		// A plain episode name that is not JSON gives an empty quote, so the message starts
		// directly with the newline.
		assertEquals("\n" + LINK + "s9", facebookText("english", "s9", "3. The Station"));
	}

	@Test
	public void facebookWithoutNetworkShowsToast() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, leaving no network at all.
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		openShare("english", "s9", EPISODE, SERIES).findViewById(R.id.facebookrow).performClick();
		Host.idle();
		assertEquals("Could not share to Facebook. Please check your connection and try again.",
				ShadowToast.getTextOfLatestToast());
		// No alert dialog means the Facebook share dialog was never shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The Twitter sign-in's callback that reaches no running instance (the app ended while the browser was open) opens without a crash. */
	@Test
	public void twitterCallbackWithoutRunningSignInOpens() {
		// The sign-in callback URI is opened directly, with no sign-in started before it.
		Activity callback = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("x-oauthflow-twitter://callbackpodcast?oauth_verifier=v")));
		assertEquals(PrepareRequestTokenActivity.class, callback.getClass());
	}

	/** ShareDialog with the extras a player puts. */
	private static Activity openShare(String locale, String seriesId, String episodeName, String seriesName) {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), ShareDialog.class)
				.putExtra("Locale", locale).putExtra("episodeName", episodeName).putExtra("seriesName", seriesName)
				.putExtra("seriesId", seriesId).putExtra("episodeId", seriesId + "e3").putExtra("icon", (String) null)
				.putExtra("isVideo", false));
	}

	private static String emailText(String locale, String seriesId, String episodeName, String seriesName) {
		openShare(locale, seriesId, episodeName, seriesName).findViewById(R.id.emailrow).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser wraps the actual send intent in EXTRA_INTENT; its text is what the test
		// compares.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The link content the Facebook share dialog shows: quote, then link. */
	private static String facebookText(String locale, String seriesId, String episodeName) {
		openShare(locale, seriesId, episodeName, SERIES).findViewById(R.id.facebookrow).performClick();
		Host.idle();
		// Host.idle lets the dialog appear first; the message is the quote, then a newline, then
		// the link.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
