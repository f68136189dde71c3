/*
 * Plays a sound from a SoundPool when the textView1 view is touched, at a volume scaled to the
 * user's music stream setting. onCreate builds the pool and registers a load listener that sets
 * the loaded flag. onTouch plays only after that flag is set, and onDestroy releases the pool.
 */
package com.bc.big.series.episodes;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.bc.big.R;

/**
 * This class play sound on the click of rate player as per original frequency
 * 
 */
public class PlaySound extends Activity implements View.OnTouchListener {
	private SoundPool soundPool;
	private int soundID;
	/**
	 * Becomes true on the first completed load of any sample and is never reset.
	 */
	boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sounpool);

		View button = findViewById(R.id.textView1);
		button.setOnTouchListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Allows up to 10 simultaneous streams on the music stream; 0 is the sample quality
		// argument.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}
		});
	}

	public boolean onTouch(View v, MotionEvent event) {
		float streamVolume;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Getting the user sound settings
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Float division maps the stream level to 0..1, for example 6 of 15 gives 0.4.
			streamVolume = actualVolume / maxVolume;
			// the sound has been loaded
			if (loaded) {
				// Plays at priority 1, with loop 0 meaning play once and a rate of 1.0 meaning
				// normal speed.
				soundPool.play(soundID, streamVolume, // left stream volume
						streamVolume, // right stream volume
						1, 0, 1.0f); // playback rate
			}
		}
		// Returning false leaves the touch unconsumed, so other handlers still receive it.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool cannot be used after release.
		soundPool.release();
	}

}
