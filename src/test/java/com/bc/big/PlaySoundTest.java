package com.bc.big;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bc.big.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PlaySound screen: opened from its manifest entry, its text takes touches without consuming them. */
@RunWith(RobolectricTestRunner.class)
public class PlaySoundTest {

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void opensFromManifestAndPassesTouchesOn() {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.bc.big.series.episodes.PlaySound");
		assertNotNull(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		Activity screen = Host.launch(intent);
		assertTrue(Host.screenText(screen).contains("Touch here to play the sound"));
		View text = screen.findViewById(R.id.textView1);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// No sound is loaded, so nothing plays and the touch goes on to the view.
		assertFalse(text.dispatchTouchEvent(down));
	}
}
