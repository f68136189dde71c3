package com.bc.big;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bc.big.stubs.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Launched from the launcher again while its task exists (not the task root), the splash closes and opens nothing. */
	@Test
	public void launcherIntoExistingTaskOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(splash.get()).setIsTaskRoot(false);
		splash.setup();
		assertTrue(splash.get().isFinishing());
		assertNull(Host.follow(3000));
		splash.pause().stop().destroy();
	}
}
