package com.bc.big.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bc.big.model.ProgressData;
import com.bc.big.series.episodes.EpisodeFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives an episode download's messages on the main thread, keeps the progress in
 * Constants.dataMap and hands it to the episode list on screen (MSgCommunicator). Each message's
 * data carries "episodeId", "position" (row of the episode list) and "series_id".
 * <ul>
 * <li>what 1: progress; "progress" holds the percentage as text (ZipDownloadAndExtract).</li>
 * <li>what 2: the episode is downloaded and extracted; its row shows play.</li>
 * <li>what 4: the download failed; its row shows download again.</li>
 * </ul>
 */
public class ProgressHandler extends Handler {

	public ProgressHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		String episodeId = data.getString("episodeId");
		String seriesId = data.getString("series_id");
		int position = data.getInt("position");
		EpisodeFragment episodeFragment = MSgCommunicator.getInstance().getEpisodeFragment();

		switch (message.what) {
			case 1:
				Map<String, ProgressData> seriesProgress = Constants.dataMap.get(seriesId);
				if (seriesProgress == null) {
					seriesProgress = new HashMap<String, ProgressData>();
				}
				ProgressData progressData = seriesProgress.get(episodeId);
				if (progressData == null) {
					progressData = new ProgressData();
				}
				progressData.setProgress(Integer.parseInt(data.getString("progress")));
				seriesProgress.put(episodeId, progressData);
				Constants.dataMap.put(seriesId, seriesProgress);
				// The list drops the entry itself once it has drawn 100.
				if (episodeFragment != null) {
					episodeFragment.updateProgess(position, episodeId, seriesId);
				}
				break;
			case 2:
			case 4:
				Map<String, ProgressData> progressOfSeries = Constants.dataMap.get(seriesId);
				if (progressOfSeries != null) {
					progressOfSeries.remove(episodeId);
				}
				if (episodeFragment != null) {
					episodeFragment.updateUIAfterInstallation(position, episodeId, seriesId, message.what == 2);
				}
				break;
			default:
				break;
		}
	}
}
