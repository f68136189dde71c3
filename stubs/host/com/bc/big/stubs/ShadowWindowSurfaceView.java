// Stands in for the Android window system's part behind SurfaceView (it gives the view a surface and tells the holder's callbacks), which Robolectric's own shadow never does.
package com.bc.big.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Robolectric's SurfaceView keeps the callbacks added to its holder but never calls them, so a
 * screen that builds its player in surfaceCreated never plays. This shadow delivers them as the
 * window system would: the surface exists while the view is attached to a started activity's
 * window and visible. It is created on the first drawing pass after that (surfaceCreated, then
 * surfaceChanged with the view's size), changed when the view's size changes, and destroyed
 * before the activity's onStop or when the view leaves the window (surfaceDestroyed). Register it
 * with {@code @Config(shadows = ShadowWindowSurfaceView.class)}.
 */
@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private boolean listening;
	private boolean windowStarted;
	private boolean created;
	private int width;
	private int height;

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		windowStarted = true;
		if (listening) {
			return;
		}
		listening = true;
		view.getViewTreeObserver().addOnPreDrawListener(() -> {
			update();
			return true;
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				destroy();
			}
		});
		Activity activity = activityOf(view.getContext());
		if (activity != null) {
			activity.registerActivityLifecycleCallbacks(new WindowStates());
		}
	}

	/** On a drawing pass: create the surface or report its new size. */
	private void update() {
		if (!windowStarted || view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
			destroy();
			return;
		}
		SurfaceHolder holder = getFakeSurfaceHolder();
		if (!created) {
			created = true;
			for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		} else if (width == view.getWidth() && height == view.getHeight()) {
			return;
		}
		width = view.getWidth();
		height = view.getHeight();
		getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
	}

	private void destroy() {
		if (created) {
			created = false;
			for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceDestroyed(getFakeSurfaceHolder());
			}
		}
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** The window is hidden before the activity stops and shown again when it starts. */
	private class WindowStates implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreStarted(Activity activity) {
			windowStarted = true;
		}

		@Override
		public void onActivityPreStopped(Activity activity) {
			windowStarted = false;
			destroy();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
