/*
 * Robolectric tests of the episode list against a local ContentServer: openSeries starts the
 * server, publishes its catalogue URL and navigates to a series by title. A row is identified by
 * its icon through state(), where WHEEL marks a download in progress. Results are checked against
 * the icon, the status stored by EpisodeDao, the files in the episode folder, the glossary and
 * question tables, and the activity intent that a tap starts. The failure tests serve a reduced
 * copy of the content from a temporary folder; one of them also serves a truncated zip from a
 * separate HttpServer. tearDown passes the test's server, possibly null, to AppPath.end.
 */
package com.bc.big.series.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bc.big.AppPath;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.GlossaryDao;
import com.bc.big.database.dao.QuestionsDao;
import com.bc.big.model.databse.Episode;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;
import com.bc.big.stubs.ShadowTransferringDownloadManager;
import com.bc.big.utils.Utils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The episode list: download an episode zip from the content server, play it, fail, delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransferringDownloadManager.class)
public class EpisodeListTest {
	/**
	 * Negative, so it cannot equal a drawable resource id returned by state().
	 */
	private static final int WHEEL = -1;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ContentServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The failed-download test stops its server by hand and sets the field to null, so null
		// reaches this call in that case.
		AppPath.end(server);
	}

	/** Serves the folder, starts the app from the launcher and opens the series with this title from the series list. */
	private Activity openSeries(File content, String title) throws Exception {
		server = new ContentServer(content, 0).start();
		// The app reads its catalogue from this server, so this must happen before openSeries
		// navigates.
		server.publishCatalogueUrl();
		return AppPath.openSeries(title);
	}

	private static View row(Activity screen, String name) {
		return AppPath.find(screen.findViewById(R.id.mycontent_episode_list), name, true);
	}

	/** WHEEL while the row shows the progress wheel, otherwise the drawable of its play/download icon. */
	private static int state(View row) {
		// The wheel is checked first because the icon beneath it may still be the old one while a
		// download runs.
		if (row.findViewById(R.id.custom_progress_bar).getVisibility() == View.VISIBLE) {
			return WHEEL;
		}
		// The shadow reports which drawable resource the background was inflated from, so the
		// result can be compared with R.drawable ids.
		return shadowOf(row.findViewById(R.id.episode_play_download).getBackground()).getCreatedFromResId();
	}

	/** Taps the row and waits until its download has ended; returns the row's state then. */
	private static int download(Activity screen, String name) {
		AppPath.download(screen, name);
		return state(row(screen, name));
	}

	private int storedStatus(String seriesId, String episodeId) throws Exception {
		// Returns the download status stored for the episode. A missing episode fails with its id
		// rather than yielding a default value.
		for (Episode episode : new EpisodeDao(app).getEpisodeListBySeriesId(seriesId)) {
			if (episode.getEpisodeId().equals(episodeId)) {
				return episode.getDownloadStatus();
			}
		}
		throw new AssertionError(episodeId);
	}

	private static File episodeFolder(String seriesId, String episodeId) {
		// Same layout as in AudioPlayerTest: root directory, then series id, then episode id.
		return new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/" + seriesId + "/" + episodeId);
	}

	@Test
	public void downloadedEpisodeBecomesPlayableAndOpensAudioPlayer() throws Exception {
		Activity screen = openSeries(new File(ContentServer.DEFAULT_FOLDER), "Everyday Conversations");
		assertEquals(R.drawable.ic_downloadcontent, state(row(screen, "1. At the Cafe")));

		row(screen, "1. At the Cafe").performClick();
		// Until the main thread hears the download end, the tapped row (and only it) shows the wheel.
		ListView list = screen.findViewById(R.id.mycontent_episode_list);
		ListAdapter adapter = list.getAdapter();
		// Fresh row views are taken from the adapter right after the tap, before the download's
		// end is processed; position 0 is the tapped episode and position 1 the next one.
		assertEquals(WHEEL, state(adapter.getView(0, null, list)));
		assertEquals(R.drawable.ic_downloadcontent, state(adapter.getView(1, null, list)));
		assertTrue(Host.waitFor(() -> state(row(screen, "1. At the Cafe")) != WHEEL, 15000));

		assertEquals(R.drawable.ic_playcontent, state(row(screen, "1. At the Cafe")));
		// The value stored after success; the failure tests expect 2 and deletion expects 1.
		assertEquals(5, storedStatus("s1", "s1e1"));
		File episode = episodeFolder("s1", "s1e1");
		assertTrue(new File(episode, "s1e1.mp3").isFile() && new File(episode, "datalocalised.json").isFile());
		// A finished extraction leaves no temp folder behind.
		assertFalse(new File(episode, "temp").exists());
		// The zip's glossary and three questions must have been imported into the database, not
		// only unpacked.
		assertTrue(new GlossaryDao(app).getGlossaryList("s1e1g1", "s1e1").getWord().contains("coffee"));
		assertEquals(3, new QuestionsDao(app).getQuestionList("s1e1").size());

		// Cleared so that the next started activity is the one this tap launches.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row(screen, "1. At the Cafe").performClick();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioTSActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("s1", player.getStringExtra("seriesId"));
		assertEquals("s1e1", player.getStringExtra("episodeId"));
		assertEquals("audio", player.getStringExtra("mediaType"));
		// The default of true means this passes only if the extra was actually set to false.
		assertFalse(player.getBooleanExtra("isFromRecent", true));
	}

	@Test
	public void failedDownloadReturnsRowToDownload() throws Exception {
		// The server lacks the second episode's zip (404); later it is gone altogether (unreachable).
		File content = folder.getRoot();
		// Only the catalogue and s1e1.zip are copied, so the request for s1e2.zip gets a 404.
		Files.copy(new File(ContentServer.DEFAULT_FOLDER, ContentServer.CATALOGUE).toPath(), new File(content, ContentServer.CATALOGUE).toPath());
		new File(content, "s1").mkdir();
		Files.copy(new File(ContentServer.DEFAULT_FOLDER, "s1/s1e1.zip").toPath(), new File(content, "s1/s1e1.zip").toPath());
		Activity screen = openSeries(content, "Everyday Conversations");

		assertEquals(R.drawable.ic_downloadcontent, download(screen, "2. Asking the Way"));
		// The failure is stored, and no episode data is left in the folder.
		assertEquals(2, storedStatus("s1", "s1e2"));
		assertFalse(new File(episodeFolder("s1", "s1e2"), "datalocalised.json").exists());

		server.stop();
		server = null;
		// With the server stopped, even the episode whose zip exists fails to download.
		assertEquals(R.drawable.ic_downloadcontent, download(screen, "1. At the Cafe"));
		assertEquals(2, storedStatus("s1", "s1e1"));
	}

	@Test
	public void brokenTransferOrUnextractableZipReturnsRowToDownload() throws Exception {
		// The second episode's connection drops before its last bytes; the first episode's zip also holds a folder,
		// which extraction does not make: its files go again and nothing of it is stored.
		byte[] zip = Files.readAllBytes(new File(ContentServer.DEFAULT_FOLDER, "s1/s1e2.zip").toPath());
		HttpServer breaking = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		breaking.createContext("/", exchange -> {
			// Announces the full length but writes 10 bytes fewer, then closes, so the transfer
			// ends short.
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip, 0, zip.length - 10);
			exchange.close();
		});
		breaking.start();
		File content = folder.getRoot();
		String catalogue = new String(Files.readAllBytes(new File(ContentServer.DEFAULT_FOLDER, ContentServer.CATALOGUE).toPath()), StandardCharsets.UTF_8);
		// Only the s1e2 entry of the catalogue is pointed at the breaking server; the other
		// entries still use the content server.
		Files.write(new File(content, ContentServer.CATALOGUE).toPath(), catalogue.replace("{BASE}s1/s1e2.zip",
				"http://127.0.0.1:" + breaking.getAddress().getPort() + "/s1e2.zip").getBytes(StandardCharsets.UTF_8));
		new File(content, "s1").mkdir();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(ContentServer.DEFAULT_FOLDER, "s1/s1e1.zip").toPath()));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(content, "s1/s1e1.zip")))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// A new ZipEntry carrying only the name is made so that sizes and checksum are
				// recomputed on write; reusing the read entry could carry sizes that do not match
				// the recompressed data.
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
			// An entry inside a subfolder; with it, the episode must end as not downloaded, with
			// no data file and no questions stored.
			out.putNextEntry(new ZipEntry("notes/credits.txt"));
			out.write("Recorded for the series.".getBytes(StandardCharsets.UTF_8));
		}
		try {
			Activity screen = openSeries(content, "Everyday Conversations");
			assertEquals(R.drawable.ic_downloadcontent, download(screen, "2. Asking the Way"));
			assertEquals(2, storedStatus("s1", "s1e2"));
			assertEquals(R.drawable.ic_downloadcontent, download(screen, "1. At the Cafe"));
			assertEquals(2, storedStatus("s1", "s1e1"));
			assertFalse(new File(episodeFolder("s1", "s1e1"), "datalocalised.json").exists());
			assertEquals(0, new QuestionsDao(app).getQuestionList("s1e1").size());
		} finally {
			// Stopped in finally so that the extra server ends even when an assertion fails.
			breaking.stop(0);
		}
	}

	@Test
	public void editModeDeletesDownloadedVideoEpisode() throws Exception {
		// This series holds video episodes (series id s2), so a tap opens VideoTSActivity instead
		// of the audio player.
		Activity screen = openSeries(new File(ContentServer.DEFAULT_FOLDER), "English at Work");
		assertEquals(R.drawable.ic_playcontent, download(screen, "1. The First Day"));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row(screen, "1. The First Day").performClick();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoTSActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("video", player.getStringExtra("mediaType"));

		shadowOf(screen).clickMenuItem(R.id.action_edit_episode);
		Host.idle();
		View delete = row(screen, "1. The First Day").findViewById(R.id.delete_episode);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Only the downloaded row offers delete; the row not yet downloaded keeps it hidden.
		assertEquals(View.GONE, row(screen, "2. The Meeting").findViewById(R.id.delete_episode).getVisibility());
		// In edit mode a tap neither plays nor downloads.
		row(screen, "2. The Meeting").performClick();
		row(screen, "1. The First Day").performClick();
		Host.idle();
		assertEquals(R.drawable.ic_downloadcontent, state(row(screen, "2. The Meeting")));
		// Null proves that neither tap started a player; the row's icon shows that no download
		// began.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		delete.performClick();
		Host.idle();
		// Deletion removes the folder, the stored questions and the glossary, and resets the
		// stored status to 1.
		assertFalse(episodeFolder("s2", "s2e1").exists());
		assertEquals(1, storedStatus("s2", "s2e1"));
		assertEquals(0, new QuestionsDao(app).getQuestionList("s2e1").size());
		assertNull(new GlossaryDao(app).getGlossaryList("s2e1g1", "s2e1").getWord());
		assertEquals(R.drawable.ic_downloadcontent, state(row(screen, "1. The First Day")));
		assertEquals(View.GONE, row(screen, "1. The First Day").findViewById(R.id.delete_episode).getVisibility());

		// Done leaves edit mode: a tap downloads the deleted episode again.
		shadowOf(screen).clickMenuItem(R.id.action_edit_episode_done);
		// A fresh download restores the episode's two questions.
		assertEquals(R.drawable.ic_playcontent, download(screen, "1. The First Day"));
		assertEquals(2, new QuestionsDao(app).getQuestionList("s2e1").size());
	}

	@Test
	public void interstitialThatFailsToShowStillOpensThePlayer() throws Exception {
		Activity screen = openSeries(new File(ContentServer.DEFAULT_FOLDER), "Everyday Conversations");
		assertEquals(R.drawable.ic_playcontent, download(screen, "1. At the Cafe"));
		// Reflection replaces the fragment's private ad with one that fails to show; the tap must
		// still open the player.
		Field loaded = EpisodeFragment.class.getDeclaredField("interstitialAd");
		loaded.setAccessible(true);
		loaded.set(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container), new AdFailingToShow());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		row(screen, "1. At the Cafe").performClick();
		Host.idle();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioTSActivity.class.getName(), player.getComponent().getClassName());
	}

	@Test
	public void turnedListKeepsOneAdRow() throws Exception {
		Activity screen = openSeries(new File(ContentServer.DEFAULT_FOLDER), "Everyday Conversations");
		assertEquals(3, ((ListView) screen.findViewById(R.id.mycontent_episode_list)).getAdapter().getCount());
		Activity turned = Host.changeConfiguration("+land");
		// The count is the same 3 after the configuration change, so turning adds no extra row.
		assertEquals(3, ((ListView) turned.findViewById(R.id.mycontent_episode_list)).getAdapter().getCount());
	}

	/** A loaded interstitial that the ads SDK then fails to show. */
	private static final class AdFailingToShow extends InterstitialAd {
		/**
		 * Set through the setter below; show() relies on it having been set first.
		 */
		private FullScreenContentCallback callback;

		@Override
		public void show(Activity activity) {
			// Posted to the main looper so that the failure arrives after show() returns;
			// Host.idle in the test runs it.
			new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(0, "not shown")));
		}

		@Override
		public void setFullScreenContentCallback(FullScreenContentCallback callback) {
			this.callback = callback;
		}
	}
}
