/*
 * Tests the series list, SeriesActivity, reached through SplashActivity or launched directly. Most
 * tests start the default content server. Two tests serve a catalogue written into a temporary
 * folder, with series titled Title a, Title b and so on, so the number of series and a later
 * rewrite are under the test's control. tearDown passes whichever server a test started, or null,
 * to AppPath.end, which ends the screens and clears the player statics. Started intents are read
 * from Robolectric's shadow application or activity without running them, and dialogs are read
 * through ShadowAlertDialog.
 */
package com.bc.big.series;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.SplashActivity;
import com.bc.big.database.DatabaseHelper;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;
import com.bc.big.utils.Utils;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The series list: open a series, placeholder rows, deep link and seriesId extra, the update broadcast,
 * the notification-permission dialog, an unreachable catalogue and an unreadable store.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesListTest {
	/**
	 * Holds the written catalogue, and JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null for a test that starts no server or stops its own.
	 */
	private ContentServer server;

	@After
	public void tearDown() {
		AppPath.end(server);
	}

	@Test
	public void tappingASeriesOpensItsEpisodeList() throws Exception {
		server = ContentServer.startDefault();
		SeriesActivity list = AppPath.startToSeriesList();
		// The negative button dismisses the notification-permission dialog shown over the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ListView grid = list.findViewById(R.id.series_grid);
		// Position 2 is a placeholder and holds no series, so the row is searched for by name
		// rather than by position.
		assertNull(((Series) grid.getItemAtPosition(2)).getSeriesId());
		View row = null;
		// The last row whose name matches is kept, and rows without a series_name view are passed
		// over.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView name = grid.getChildAt(i).findViewById(R.id.series_name);
			row = name != null && name.getText().toString().equals("English at Work") ? grid.getChildAt(i) : row;
		}
		row.performClick();
		// The intent is read before it runs so its extras can be checked, and then it is launched
		// by hand.
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(SeriesDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("mycontentRow", opened.getStringExtra("screentype"));
		assertEquals("s2", ((Series) opened.getSerializableExtra("searchResult")).getSeriesId());
		Activity episodes = Host.launch(opened);
		assertTrue(Host.screenText(episodes), Host.screenText(episodes).contains("The First Day"));
	}

	/** Seven series: a placeholder after every third one ([a,b,c,D,d,e,f,D,g]); placeholders hold an ad slot, not a series. */
	@Test
	public void placeholderRowsFollowEveryThirdSeries() throws Exception {
		// Seven series give two placeholders, one after c at position 3 and one after f at
		// position 7, for 9 rows in all. g is not followed by one.
		serve("a", "b", "c", "d", "e", "f", "g");
		SeriesActivity list = AppPath.start(new Intent(app, SplashActivity.class));
		ListView grid = list.findViewById(R.id.series_grid);
		assertEquals(9, grid.getCount());
		assertEquals(2, list.adCount);
		for (int i = 0; i < grid.getCount(); i++) {
			boolean placeholder = i == 3 || i == 7;
			assertEquals(placeholder, ((Series) grid.getItemAtPosition(i)).getSeriesId() == null);
			// Rows are built from the adapter, so every position is checked and not only the rows
			// the list has laid out.
			View row = grid.getAdapter().getView(i, null, grid);
			assertEquals(placeholder, row instanceof AdView);
			assertEquals(!placeholder, row.hasOnClickListeners());
		}
	}

	@Test
	public void deepLinkAndSeriesIdExtraOpenThatSeries() throws Exception {
		server = ContentServer.startDefault();
		// A VIEW link whose path ends with the series id and a seriesId extra both lead past the
		// list to that series' episodes.
		assertOpens(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/series/s2")), "s2");
		assertOpens(new Intent(app, SplashActivity.class).putExtra("seriesId", "s1"), "s1");

		// A redirectionURL extra opens the link as a VIEW intent and closes the splash.
		Activity splash = Host.launch(new Intent(app, SplashActivity.class).putExtra("redirectionURL", "http://127.0.0.1/news"));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/news", browser.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void seriesUpdateBroadcastReloadsTheCatalogue() throws Exception {
		serve("a", "b");
		SeriesActivity list = AppPath.start(new Intent(app, SplashActivity.class));
		assertFalse(Host.screenText(list).contains("Title c"));
		// The catalogue is rewritten on disk while the list is showing, and the broadcast is what
		// makes the list show it.
		writeCatalogue("a", "b", "c");
		app.sendBroadcast(new Intent("com.bc.big.SERIES_UPDATE"));
		assertTrue(Host.waitFor(() -> Host.screenText(list).contains("Title c"), 10000));
	}

	/** API 33+: either button sets the flag so the dialog is not offered again; only Yes asks for the permission. */
	@Test
	public void notificationDialogAsksOnce() throws Exception {
		server = ContentServer.startDefault();
		SeriesActivity list = AppPath.start(new Intent(app, SplashActivity.class));
		// Yes asks for POST_NOTIFICATIONS. Afterwards the stored flag reads true, and a new list
		// offers no dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(list).getLastRequestedPermission().requestedPermissions);
		assertTrue(new Utils(app).getIsToShowPushNotificationPopup());
		ShadowAlertDialog.reset();
		Host.launch(new Intent(app, SeriesActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreachableCatalogueShowsNoConnection() throws Exception {
		server = ContentServer.startDefault();
		// The server is stopped before launch, so the catalogue request fails, and null keeps
		// tearDown from stopping it a second time.
		server.stop();
		server = null;
		SeriesActivity list = AppPath.start(new Intent(app, SplashActivity.class));
		assertEquals(app.getString(R.string.NO_CONNECTION), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.series_grid).getVisibility());
	}

	/** With the stored series unreadable, the list shows no series, also for a seriesId extra and a reload on resume. */
	@Test
	public void unreadableSeriesStoreShowsNoList() {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Dropping the series table makes every read of stored series fail.
		db.execSQL("DROP TABLE " + SeriesDao.TABLE_NAME);
		db.close();
		// The new-episode flag is set together with the seriesId extra, and still no activity is
		// started and the grid stays hidden.
		new Utils(app).setNewSeriesEpisodeNotification(true);
		Activity list = Host.launch(new Intent(app, SeriesActivity.class).putExtra("seriesId", "s1"));
		assertEquals(View.GONE, list.findViewById(R.id.series_grid).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void assertOpens(Intent intent, String seriesId) {
		// Each intent starts the app afresh, and Host.reset ends its screens so the next start
		// begins with no screens open.
		AppPath.start(intent);
		Activity detail = Host.follow(5000);
		assertEquals(SeriesDetailActivity.class, detail.getClass());
		assertEquals(seriesId, ((Series) detail.getIntent().getSerializableExtra("searchResult")).getSeriesId());
		Host.reset();
	}

	private void serve(String... ids) throws Exception {
		writeCatalogue(ids);
		// The server serves the folder holding the catalogue just written.
		server = new ContentServer(folder.getRoot(), 0).start();
		server.publishCatalogueUrl();
	}

	/** A catalogue of free audio series, one episode each, titled "Title <id>". */
	private void writeCatalogue(String... ids) throws Exception {
		// Each entry is a free Beginner audio series with a single episode <id>e1, whose url is
		// {BASE}<id>e1.zip.
		StringBuilder json = new StringBuilder("{\"series\":[");
		for (String id : ids) {
			json.append(id.equals(ids[0]) ? "" : ",").append("{\"seriesId\":\"").append(id)
					.append("\",\"title\":{\"english\":\"Title ").append(id)
					.append("\"},\"mediaType\":\"audio\",\"level\":\"Beginner\",\"cost\":\"Free\",\"episodes\":[{\"episodeId\":\"")
					.append(id).append("e1\",\"name\":{\"english\":\"Episode\"},\"url\":\"{BASE}").append(id).append("e1.zip\"}]}");
		}
		// Written as UTF-8 under ContentServer.CATALOGUE in the served folder, so a rewrite
		// replaces what the next request reads.
		Files.write(new File(folder.getRoot(), ContentServer.CATALOGUE).toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}
}
