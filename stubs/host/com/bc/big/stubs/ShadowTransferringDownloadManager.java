// Stands in for the Android host part behind DownloadManager (the system download service), which Robolectric's own shadow does not run.
package com.bc.big.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A DownloadManager that really transfers: enqueue starts a worker that fetches the request's URI
 * (with its request headers) into its destination file, and query reports for the ids set with
 * setFilterById their status, reason, bytes so far, total size and local URI as the system service
 * would (pending with total -1 until the size is known, running, then successful once the file is
 * complete and closed; failed on an HTTP status other than 200 or an unreachable host). Remove
 * cancels a running transfer and deletes the file. Ids and requests are kept by Robolectric's
 * ShadowDownloadManager, which resets them for each test. Register it with
 * {@code @Config(shadows = ShadowTransferringDownloadManager.class)}.
 */
@Implements(DownloadManager.class)
public class ShadowTransferringDownloadManager extends ShadowDownloadManager {

	/** Guards the request shadows' status fields between the workers and query, as ShadowDownloadManager guards its map. */
	private static final Object LOCK = ShadowDownloadManager.class;

	private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
			DownloadManager.COLUMN_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
			DownloadManager.COLUMN_LOCAL_URI};

	/** Failure reasons by request: the HTTP status, or ERROR_UNKNOWN for an unreachable host. */
	private static final Map<DownloadManager.Request, Integer> reasons = new WeakHashMap<>();

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		update(request, DownloadManager.STATUS_PENDING, -1, 0);
		Thread worker = new Thread(() -> transfer(id, request), "download-" + id);
		worker.setDaemon(true);
		worker.start();
		return id;
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
		synchronized (LOCK) {
			for (long id : ids) {
				DownloadManager.Request request = getRequest(id);
				if (request != null) {
					ShadowRequest shadow = Shadow.extract(request);
					cursor.addRow(new Object[] {id, String.valueOf(shadow.getTitle()), shadow.getUri().toString(),
							shadow.getStatus(), reasons.getOrDefault(request, 0), shadow.getTotalSize(),
							shadow.getBytesSoFar(), String.valueOf(shadow.getDestination())});
				}
			}
		}
		return cursor;
	}

	@Implementation
	@Override
	protected int remove(long... ids) {
		int removed = 0;
		for (long id : ids) {
			DownloadManager.Request request;
			synchronized (LOCK) {
				request = getRequest(id);
				removed += super.remove(id);
			}
			if (request != null) {
				deleteDestination(request);
			}
		}
		return removed;
	}

	private void transfer(long id, DownloadManager.Request request) {
		ShadowRequest shadow = Shadow.extract(request);
		File file = new File(shadow.getDestination().getPath());
		try {
			URLConnection connection = new URL(shadow.getUri().toString()).openConnection();
			for (Pair<String, String> header : shadow.getRequestHeaders()) {
				connection.addRequestProperty(header.first, header.second);
			}
			if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200) {
				fail(request, ((HttpURLConnection) connection).getResponseCode());
				return;
			}
			long total = connection.getContentLengthLong();
			long done = 0;
			update(request, DownloadManager.STATUS_RUNNING, total, 0);
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					if (!isQueued(id, request)) {
						break;
					}
					out.write(buffer, 0, read);
					done += read;
					// The last bytes are reported only once the file is closed, with the final status.
					if (total < 0 || done < total) {
						update(request, DownloadManager.STATUS_RUNNING, total, done);
					}
				}
			}
			if (!isQueued(id, request)) {
				file.delete();
			} else if (total >= 0 && done != total) {
				fail(request, DownloadManager.ERROR_HTTP_DATA_ERROR);
			} else {
				update(request, DownloadManager.STATUS_SUCCESSFUL, done, done);
			}
		} catch (IOException e) {
			fail(request, DownloadManager.ERROR_UNKNOWN);
		}
	}

	private boolean isQueued(long id, DownloadManager.Request request) {
		synchronized (LOCK) {
			return getRequest(id) == request;
		}
	}

	private static void update(DownloadManager.Request request, int status, long total, long done) {
		ShadowRequest shadow = Shadow.extract(request);
		synchronized (LOCK) {
			shadow.setStatus(status);
			shadow.setTotalSize(total);
			shadow.setBytesSoFar(done);
		}
	}

	private static void fail(DownloadManager.Request request, int reason) {
		ShadowRequest shadow = Shadow.extract(request);
		synchronized (LOCK) {
			reasons.put(request, reason);
			shadow.setStatus(DownloadManager.STATUS_FAILED);
		}
	}

	private static void deleteDestination(DownloadManager.Request request) {
		Uri destination = ((ShadowRequest) Shadow.extract(request)).getDestination();
		if (destination != null && destination.getPath() != null) {
			new File(destination.getPath()).delete();
		}
	}
}
