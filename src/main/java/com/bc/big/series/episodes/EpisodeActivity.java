package com.bc.big.series.episodes;

/**
 * Holds the id of the series whose episodes were stored last. The splash sets it for each series
 * it saves, so after the launch it names the last series of the catalogue.
 */
public class EpisodeActivity {

	public static String seriesId;
}
