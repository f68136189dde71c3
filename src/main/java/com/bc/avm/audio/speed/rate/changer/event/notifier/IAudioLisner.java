package com.bc.avm.audio.speed.rate.changer.event.notifier;

/**
 * Listener told by <code>AudioEventNotifier</code> about audio playback events.
 */
public interface IAudioLisner {

    /**
     * Playback reached the end of the audio file.
     */
    void notifyEventPlaybackComplete();

    /**
     * Playback progress changed.
     * 
     * @param progress the played time.
     */
    void notifyEventProgressChanged(int progress);

}
