package com.bc.big.utils;

import com.bc.big.series.episodes.EpisodeFragment;

/**
 * Holds the episode list on screen, so that download progress handled away from it (see
 * ProgressHandler) reaches its rows. The episode list registers itself each time it builds its
 * view; the latest one wins.
 */
public class MSgCommunicator {

	private static final MSgCommunicator instance = new MSgCommunicator();
	private EpisodeFragment episodeFragment;

	private MSgCommunicator() {
	}

	public static MSgCommunicator getInstance() {
		return instance;
	}

	public void setEpisodeFragment(EpisodeFragment episodeFragment) {
		this.episodeFragment = episodeFragment;
	}

	/**
	 * Null until an episode list has registered.
	 */
	public EpisodeFragment getEpisodeFragment() {
		return episodeFragment;
	}
}
