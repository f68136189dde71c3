// Stand-in for Google Tag Manager v4's TagManager (play-services-tagmanager, not served here): loads the container bundled as a raw JSON resource and owns the data layer.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * One per process. There is no Tag Manager server here, so a container always comes from the raw
 * resource bundled with the app (its format is described in {@link Container}); the data layer
 * fires the tags of every loaded container.
 */
public class TagManager {

	private static final String TAG = "TagManager";
	private static final int STATUS_SUCCESS = 0;
	private static final int STATUS_INTERNAL_ERROR = 8;
	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();
	private Context context;

	private TagManager() {
	}

	/**
	 * The context is kept (as its application context) for loading containers.
	 */
	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/**
	 * When enabled, every data-layer push is logged.
	 */
	public void setVerboseLoggingEnabled(boolean enabled) {
		dataLayer.setVerbose(enabled);
	}

	/**
	 * Reads the container from the raw resource. A saved or network container would be preferred,
	 * but there is none here, so the bundled one is used. A container loaded under the same id
	 * replaces the earlier one in the data layer. When the resource cannot be read or parsed, the
	 * holder has a failed status and no container.
	 */
	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		ContainerHolder holder;
		try {
			Container container = new Container(containerId, new JSONObject(readRaw(defaultContainerResourceId)));
			dataLayer.putContainer(containerId, container);
			holder = new ContainerHolder(container, new Status(STATUS_SUCCESS, null));
			Log.i(TAG, "loaded container " + containerId + " from the bundled resource");
		} catch (IOException | JSONException | Resources.NotFoundException e) {
			Log.e(TAG, "cannot load container " + containerId, e);
			holder = new ContainerHolder(null, new Status(STATUS_INTERNAL_ERROR, e.toString()));
		}
		final ContainerHolder result = holder;
		return new PendingResult<ContainerHolder>() {
			/**
			 * The holder is ready at once, so the time limit never applies.
			 */
			@Override
			public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long maxTime, TimeUnit timeUnit) {
				Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
				new Handler(looper).postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		};
	}

	private String readRaw(int resourceId) throws IOException {
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
