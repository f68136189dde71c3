package com.bc.big;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bc.big.series.SeriesActivity;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: from the launcher through SplashActivity to the series list of the content server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.startDefault();
	}

	@After
	public void tearDown() {
		Host.reset();
		server.stop();
	}

	@Test
	public void launcherReachesSeriesListWithServedSeries() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Host.launch(launcher);
		Activity screen = Host.follow(15000);
		assertEquals(SeriesActivity.class, screen.getClass());
		String text = Host.screenText(screen);
		assertTrue(text, text.contains("Everyday Conversations") && text.contains("English at Work"));
	}
}
