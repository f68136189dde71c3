package com.bc.big.series.episodes;

/**
 * this entity is used to bind the mp3 values with the audio player
 * 
 * 
 */
public class Mp3Info {

	/**
	 * Plain value holder with no checks; every field stays 0 until it is set.
	 */
	int currentRate;
	int channel;
	int originalRate;
	float max;

	public int getCurrentRate() {
		return currentRate;
	}

	public void setCurrentRate(int currentRate) {
		this.currentRate = currentRate;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getOriginalRate() {
		return originalRate;
	}

	public void setOriginalRate(int originalRate) {
		this.originalRate = originalRate;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

}
