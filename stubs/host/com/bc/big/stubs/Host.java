// Stands in for the Android host (activity manager, window, screen) around the app under Robolectric.
package com.bc.big.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts activities as Android would and follows the intents they start; reads and shoots the screen. */
public final class Host {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

	private Host() {
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			ComponentName component = intent.getComponent();
			if (component == null) {
				component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			}
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
			intent.setComponent(component);
			if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
				stack.get(stack.size() - 1).pause().stop();
			}
			for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
				if (below.get().isFinishing()) {
					below.destroy();
					stack.remove(below);
				}
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until an activity is started, launches it and returns it; null when none starts in time. */
	public static Activity follow(long timeoutMillis) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next.getComponent() != null || next.resolveActivity(app.getPackageManager()) != null ? launch(next) : null;
			}
			sleep(20);
		}
		return null;
	}

	/** Ends the finished activities on top, as Android does when the top one finishes, and resumes and returns the one below them (null when none is left). */
	public static Activity resumeBelow() {
		while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
			if (!stopped.remove(top)) {
				top.pause().stop();
			}
			top.destroy();
		}
		if (stack.isEmpty()) {
			return null;
		}
		ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
		if (stopped.remove(below)) {
			below.restart().resume().postResume();
		}
		return below.get();
	}

	/** Turns the device to the qualifiers (e.g. "+land") as Android does: the activity on top gets the change, recreated unless its manifest entry handles it; returns it. */
	public static Activity changeConfiguration(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		return stack.get(stack.size() - 1).configurationChange().get();
	}

	/** Lets background work go on briefly and moves the main looper's clock on by as much, running what falls due. */
	public static void idle() {
		sleep(10);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
	}

	/** Waits up to timeoutMillis, idling the main looper, until the condition holds. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** The visible texts of the activity's window, one a line. */
	public static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	/** The visible texts of a window's views, one a line. */
	public static String screenText(View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the activity's window into a PNG file (needs native graphics). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends every activity launched through this host. */
	public static void reset() {
		for (ActivityController<? extends Activity> controller : stack) {
			try {
				if (stopped.add(controller)) {
					controller.pause().stop();
				}
				controller.destroy();
			} catch (RuntimeException ignored) {
				// an activity that already finished
			}
		}
		stack.clear();
		stopped.clear();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
