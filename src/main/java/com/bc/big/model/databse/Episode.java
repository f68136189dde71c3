package com.bc.big.model.databse;

import java.io.Serializable;

/**
 * One episode of a series, as SeriesPricing parses it and EpisodeDao stores it. The name holds a
 * JSON object keyed by locale name, read with Utils.getLocalizedName. The statuses are kept on
 * the device only (see EpisodeDao for their values). An Episode with no id is an ad placeholder
 * row of the episode list.
 */
public class Episode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String episodeId;
	private String seriesId;
	private String episodeName;
	/**
	 * "audio" or "video"; chooses the player.
	 */
	private String mediaType;
	/**
	 * URL of the episode zip.
	 */
	private String contentUrl;
	/**
	 * Download size as shown to the user, for example "1.2 MB".
	 */
	private String size;
	private int downloadStatus;
	private int installStatus;
	/**
	 * Where playback stopped last time, 0 to start from the beginning.
	 */
	private int sessionTime;

	public String getEpisodeId() {
		return episodeId;
	}

	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}

	public int getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
	}
}
