package com.bc.big.model;

import com.bc.big.model.databse.Episode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One series of the catalogue, as SeriesPricing parses it and SeriesDao stores it. Title and
 * description hold JSON objects keyed by locale name ("english", "spanish", "japanese"). It is
 * passed between screens as the "searchResult" extra, so it and its episodes are Serializable.
 * A Series made with the no-argument constructor and left empty is the ad placeholder row.
 */
public class Series implements Serializable {

	private static final long serialVersionUID = 1L;

	private String seriesId;
	private String seriesTitle;
	private String seriesDescription;
	private String seriesMediaType;
	private String seriesLevel;
	private String seriesCost;
	private String seriesIcon;
	/**
	 * Kept as text, as the catalogue declares it; callers parse it with Integer.parseInt.
	 */
	private String seriesNumberOfepisode;
	private ArrayList<Episode> seriesEpisodeList = new ArrayList<Episode>();

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public String getSeriesDescription() {
		return seriesDescription;
	}

	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}

	/**
	 * "audio" or "video".
	 */
	public String getSeriesMediaType() {
		return seriesMediaType;
	}

	public void setSeriesMediaType(String seriesMediaType) {
		this.seriesMediaType = seriesMediaType;
	}

	/**
	 * One of Beginner, Elementary, Intermediate, Advanced, or a comma list of them, as
	 * Utils.getLevelLocaleValue reads it.
	 */
	public String getSeriesLevel() {
		return seriesLevel;
	}

	public void setSeriesLevel(String seriesLevel) {
		this.seriesLevel = seriesLevel;
	}

	/**
	 * "Free" for a free series.
	 */
	public String getSeriesCost() {
		return seriesCost;
	}

	public void setSeriesCost(String seriesCost) {
		this.seriesCost = seriesCost;
	}

	/**
	 * URL of the series icon; also the key of the icon in the image memory cache.
	 */
	public String getSeriesIcon() {
		return seriesIcon;
	}

	public void setSeriesIcon(String seriesIcon) {
		this.seriesIcon = seriesIcon;
	}

	public String getSeriesNumberOfepisode() {
		return seriesNumberOfepisode;
	}

	public void setSeriesNumberOfepisode(String seriesNumberOfepisode) {
		this.seriesNumberOfepisode = seriesNumberOfepisode;
	}

	public ArrayList<Episode> getSeriesEpisodeList() {
		return seriesEpisodeList;
	}

	public void setSeriesEpisodeList(ArrayList<Episode> seriesEpisodeList) {
		this.seriesEpisodeList = seriesEpisodeList;
	}
}
