/*
 * Checks two inputs that reach the app from outside. The first is push messages: each is delivered
 * to MyFirebaseMessagingService as a messaging-event intent and read back as a notification from
 * Robolectric's shadow notification manager. The second is Tag Manager function calls, which are
 * run through FunctionCallTagCallbackListener. The AppPath rule serves the content server and
 * clears the player statics around each test. GTMConstants keeps the interstitial time and the
 * series-episode mapping in statics that outlive a test, so setUp resets both first. The
 * notification tests follow the content intent through Host, and the container tests read the
 * statics back and look for the upgrade dialog.
 */
package com.bc.big;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bc.big.series.SeriesActivity;
import com.bc.big.series.SeriesDetailActivity;
import com.bc.big.service.MyFirebaseMessagingService;
import com.bc.big.stubs.Host;
import com.bc.big.tagmanager.FunctionCallTagCallbackListener;
import com.bc.big.tagmanager.GTMConstants;
import com.bc.big.tagmanager.GTMUtility;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;

/** Push messages become notifications that open the app; the Tag Manager container's function calls configure the app. */
@RunWith(RobolectricTestRunner.class)
public class PushAndRemoteConfigTest {
	@Rule
	public final AppPath path = new AppPath();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// 240 is not the container's value, so the 5 * 60 read after start shows that the
		// container set it during this test and did not leave it from an earlier one.
		GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL = 240;
		// An empty mapping means any episode name found after start was put there by the
		// container.
		GTMConstants.SERIES_EPISODE_MAPPING = new HashMap<>();
	}

	/** Delivers a message intent to the service as the platform would and waits for its notification. */
	private Notification deliver(Bundle message) {
		// The messaging-event action and the explicit service class make this the intent the
		// platform sends for an incoming message, and the bundle's keys become the message's
		// fields.
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(app, MyFirebaseMessagingService.class)
				.putExtras(message);
		// The result is polled for up to 5 seconds, so a notification posted after startCommand
		// returns is still found.
		Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		assertTrue(Host.waitFor(() -> !notifications.getAllNotifications().isEmpty(), 5000));
		// Only the first notification is returned, which is enough because each test delivers one
		// message.
		return notifications.getAllNotifications().get(0);
	}

	/**
	 * data holds key and value pairs in turn: message("News", "seriesId", "s2") adds seriesId=s2
	 * next to the sender and body. An odd count throws ArrayIndexOutOfBoundsException at the last
	 * key.
	 */
	private static Bundle message(String body, String... data) {
		Bundle bundle = new Bundle();
		bundle.putString("from", "sender");
		// The gcm.notification keys form the message's notification part, and the other keys form
		// its data.
		bundle.putString("gcm.notification.body", body);
		for (int i = 0; i < data.length; i += 2) {
			bundle.putString(data[i], data[i + 1]);
		}
		return bundle;
	}

	@Test
	public void messageBecomesNotificationThatOpensItsSeries() throws Exception {
		Notification notification = deliver(message("A new episode of English at Work", "seriesId", "s2"));
		assertEquals("LearnEnglish Videos", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new episode of English at Work", notification.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent stands for a tap on the notification, which goes through the
		// splash and the series list to the series named by seriesId.
		notification.contentIntent.send();
		Activity splash = Host.follow(5000);
		assertEquals(SplashActivity.class, splash.getClass());
		assertEquals(SeriesActivity.class, Host.follow(15000).getClass());
		Activity episodes = Host.follow(5000);
		assertEquals(SeriesDetailActivity.class, episodes.getClass());
		// The episode list shows its episodes after it has opened, so the title is waited for.
		assertTrue(Host.waitFor(() -> Host.screenText(episodes).contains("The First Day"), 5000));
	}

	/** An image that cannot be fetched leaves the notification without its picture, as a message without one. */
	@Test
	public void messageWithUnfetchableImageStillNotifies() {
		Notification notification = deliver(message("A new series", "gcm.notification.image", path.server.baseUrl() + "missing.png"));
		assertEquals("A new series", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNull(notification.getLargeIcon());
	}

	@Test
	public void redirectionUrlOpensTheLinkInsteadOfTheSeries() throws Exception {
		String url = path.server.baseUrl() + "news";
		Notification notification = deliver(message("News", "seriesId", "s2", "redirectionURL", url));
		// getSavedIntent reads the intent inside the PendingIntent without sending it, so no
		// browser is started here.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());

		// A message the system showed itself opens the launcher with its data as extras.
		Host.launch(new Intent(app, SplashActivity.class).putExtra("redirectionURL", url));
		// The splash passes the URL on as a VIEW intent, and the shadow application records it
		// instead of starting it.
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(url, browser.getDataString());
	}

	@Test
	public void containerConfiguresInterstitialTimeMappingAndUpgrade() {
		// Starting the app loads the container, whose function calls set the statics read below.
		Activity series = AppPath.startToSeriesList();
		assertEquals(5 * 60, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);
		assertEquals("English at Work - 1. The First Day", GTMUtility.getEpisodeName(series, "s2e1"));
		assertEquals("5", GTMUtility.getTime("time"));
		assertFalse("version 27 needs no upgrade", upgradeDialogShown());

		// A deprecation call with version 28 shows the upgrade dialog, and its positive button
		// opens the store page of the app's own package.
		new FunctionCallTagCallbackListener().execute(GTMConstants.APP_DEPRECATION_VERSION, DataLayer.mapOf("version", "28"));
		assertTrue(upgradeDialogShown());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued before the started activity is read.
		Host.idle();
		assertEquals("market://details?id=com.bc.big", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void badTimeKeepsTheSettingAndOldVersionsNeedNoUpgrade() {
		// The listener shows its dialogs through this static context, so it must be set before any
		// call.
		FunctionCallTagCallbackListener.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		FunctionCallTagCallbackListener listener = new FunctionCallTagCallbackListener();
		// The time is given in minutes: 3 gives 180 seconds.
		listener.execute(GTMConstants.INTERSTITIAL_TIME_FUNCTION_NAME, DataLayer.mapOf("time", "3"));
		assertEquals(180, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);
		// A non-number, zero or a negative time each leave 180 in place, and so does a call with
		// no time at all.
		for (String time : new String[] {"five", "0", "-2"}) {
			listener.execute(GTMConstants.INTERSTITIAL_TIME_FUNCTION_NAME, DataLayer.mapOf("time", time));
			assertEquals(time, 180, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);
		}
		listener.execute(GTMConstants.INTERSTITIAL_TIME_FUNCTION_NAME, new HashMap<String, Object>());
		assertEquals(180, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);

		// Version 27, a version that is not a number, and 0 each show no upgrade dialog.
		for (String version : new String[] {"27", "new", "0"}) {
			listener.execute(GTMConstants.APP_DEPRECATION_VERSION, DataLayer.mapOf("version", version));
			assertFalse(version, upgradeDialogShown());
		}
	}

	/**
	 * Searches every dialog shown, not only the latest, so another dialog on top cannot hide the
	 * upgrade dialog. A dialog that is no longer showing does not count.
	 */
	private boolean upgradeDialogShown() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		String title = app.getString(R.string.AppUpgradeRequired);
		for (Dialog dialog : shown) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
				return true;
			}
		}
		return false;
	}
}
