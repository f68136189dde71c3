package com.bc.big;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bc.big.stubs.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: from the launcher through SplashActivity to the series list of the content server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final AppPath path = new AppPath();

	@Test
	public void launcherReachesSeriesListWithServedSeries() {
		Activity screen = AppPath.startToSeriesList();
		String text = Host.screenText(screen);
		assertTrue(text, text.contains("Everyday Conversations") && text.contains("English at Work"));
	}
}
