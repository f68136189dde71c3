/*
 * Forwards playback-complete and progress events to a listener kept in a static field. The
 * listener set through any instance therefore serves every instance, and events are dropped while
 * no listener is set.
 */
package com.bc.avm.audio.speed.rate.changer.event.notifier;

public class AudioEventNotifier {
    public static IAudioLisner lisner;
    public AudioEventNotifier(IAudioLisner lisner){
        AudioEventNotifier.lisner=lisner;
    }

    public AudioEventNotifier() {

    }

    public void notifyEventPlaybackComplete(){
        if (lisner!=null){
            lisner.notifyEventPlaybackComplete();
        }
    }
    public void notifyEventProgressChanged(int progress){
        if (lisner!=null){
            lisner.notifyEventProgressChanged(progress);
        }
    }

}
