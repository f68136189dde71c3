package com.bc.big.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bc.big.GlobalApplication;
import com.bc.big.SplashActivity;
import com.bc.big.stubs.ContentServer;
import com.bc.big.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start (mvn -Pstart test): runs the content server stand-in, launches the app from
 * GlobalApplication and SplashActivity as Android's launcher would, follows it to the series list,
 * prints the screen it is on with its visible texts and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.startDefault();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
			Activity screen = Host.launch(launcher);
			for (Activity next = Host.follow(15000); next != null; next = Host.follow(3000)) {
				screen = next;
			}
			Host.waitFor(() -> false, 1500);
			File shot = new File("target/start-screen.png");
			Host.screenshot(screen, shot);
			System.out.println("== Screen: " + screen.getClass().getName());
			System.out.println(Host.screenText(screen));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== Dialog on top of it:");
				System.out.println(Host.screenText(dialog.getWindow().getDecorView()));
			}
			System.out.println("== Screenshot: " + shot.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
