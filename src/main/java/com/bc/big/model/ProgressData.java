package com.bc.big.model;

/**
 * Download progress of one episode, held in Constants.dataMap under the series id and then the
 * episode id.
 */
public class ProgressData {

	/**
	 * Percentage from 0 to 100; 100 means the zip has arrived.
	 */
	private int progress;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
