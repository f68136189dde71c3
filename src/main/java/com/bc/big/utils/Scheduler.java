package com.bc.big.utils;

import android.app.Activity;

import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.series.episodes.VideoTSActivity;

import java.util.TimerTask;

/**
 * Counts the time a player screen actually plays. Every period, on the activity's UI thread, it
 * adds the period's whole seconds to the stored time spent on audio (Utils.getTimeSpentOnAudio)
 * while the screen's media is playing. That stored time is what the episode list weighs against
 * GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL, and it goes back to 0 once an interstitial
 * has been shown.
 */
public class Scheduler {

	private final Activity activity;
	private final long delay;
	private final long period;
	private java.util.Timer timer;

	/**
	 * Delay and period are in milliseconds. Nothing runs until startTimer.
	 */
	public Scheduler(Activity activity, long delay, long period) {
		this.activity = activity;
		this.delay = delay;
		this.period = period;
	}

	/**
	 * Starting again replaces the running timer, so one Scheduler never counts twice.
	 */
	public void startTimer() {
		stoptimertask();
		timer = new java.util.Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countPlayingTime();
					}
				});
			}
		}, delay, period);
	}

	/**
	 * Safe to call when the timer was never started or is already stopped.
	 */
	public void stoptimertask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void countPlayingTime() {
		// A tick already queued on the UI thread when the timer was stopped adds nothing.
		if (timer == null || !isPlaying()) {
			return;
		}
		Utils utils = new Utils(activity);
		utils.setTimeSpentOnAudio(utils.getTimeSpentOnAudio() + period / 1000);
	}

	/**
	 * The audio player plays while its service is playing and not paused; the video player while
	 * its MediaPlayer is playing.
	 */
	private boolean isPlaying() {
		if (activity instanceof AudioTSActivity) {
			return AudioTSActivity.audioTrack != null && AudioTrackDeviceService.isPlaying()
					&& !AudioTSActivity.audioTrack.isPaused();
		}
		if (activity instanceof VideoTSActivity) {
			VideoTSActivity videoActivity = (VideoTSActivity) activity;
			return videoActivity.player != null && videoActivity.player.isPlaying();
		}
		return false;
	}
}
