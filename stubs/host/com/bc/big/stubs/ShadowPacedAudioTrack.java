// Stands in for the Android audio output behind AudioTrack (the mixer that plays a stream track at its rate), which Robolectric's own shadow does not pace.
package com.bc.big.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An AudioTrack whose 16-bit writes take as long as the written frames play: a write returns once
 * its frames have played at the track's playback rate, counting only time while the track plays
 * (it waits while paused), and returns at once on a stopped or released track. The playback rate
 * set with setPlaybackRate is kept and read back; until set, it is the track's sample rate.
 * Register it with {@code @Config(shadows = ShadowPacedAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {

	private static final long SLICE_NANOS = 10_000_000L;

	@RealObject
	private AudioTrack track;
	private volatile int playbackRate;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		long frames = sizeInShorts / Math.max(1, track.getChannelCount());
		long left = frames * 1_000_000_000L / native_get_playback_rate();
		while (left > 0) {
			if (track.getState() != AudioTrack.STATE_INITIALIZED || track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
				break;
			}
			boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
			long slice = Math.min(left, SLICE_NANOS);
			try {
				Thread.sleep(slice / 1_000_000L, (int) (slice % 1_000_000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			if (playing) {
				left -= slice;
			}
		}
		return sizeInShorts;
	}

	@Implementation
	protected int native_set_playback_rate(int sampleRateInHz) {
		playbackRate = sampleRateInHz;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return playbackRate > 0 ? playbackRate : track.getSampleRate();
	}
}
