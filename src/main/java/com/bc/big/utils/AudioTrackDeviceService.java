/*
 * Plays an MP3 file through an AudioTrack from a service and posts a media notification whose
 * buttons call back into the service. A caller binds, calls init with a file path to open an
 * Mpg123Decoder and build a stream track of the same rate and channels, sets the playing flag,
 * then calls play. play seeks and starts a thread that feeds decoded samples to the track and
 * reports each second and completion through AudioEventNotifier. Notification taps and audio focus
 * changes become broadcasts for the player screen to act on. Synchronized methods guard the
 * decoder, sample count and thread token shared with the decode thread.
 */
package com.bc.big.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.bc.avm.audio.speed.rate.changer.Mpg123Decoder;
import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;
import com.bc.big.R;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.lazyimageloader.ImageLoader;
import com.bc.big.lazyimageloader.MemoryCache;
import com.bc.big.model.Series;
import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.series.episodes.Mp3Info;
import com.bc.big.tagmanager.GTMUtility;

public class AudioTrackDeviceService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static and shared with other classes; while true, focus gain and transient loss send no
     * resume or pause broadcast, while a full focus loss still sends stop.
     */
    public static boolean isAudioStopped_UserIntervention_OnCompletion = false;
    /**
     * Cleared by cancelNotification; nothing else in this class sets it.
     */
    public static boolean isOnPlayerScreen = false;
    private static final String Notification_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "General";
    /**
     * Broadcast action sent once the first play/toggle start of the service has registered this
     * instance in AudioTSActivity.audioTrack.
     */
    public static final String SERVICE_INITIALISED = "service_initialised";
    public static final String ACTION_TOGGLE_PLAYBACK_NOTIFICATION = "play_pause_action";
    public static final String ACTION_TOGGLE_PLAYFORWARD_NOTIFICATION = "play_forward_action";
    public static final String ACTION_TOGGLE_PLAYBACKWARD_NOTIFICATION = "play_backward_action";
    public static final String ACTION_PAUSE_PLAYBACK_NOTIFICATION = "pause_action";
    public static final String ACTION_RESUME_PLAYBACK_NOTIFICATION = "play_resume_action";
    public static final String ACTION_STOP_PLAYBACK_NOTIFICATION = "play_stop__action";
    private static final int MY_NOTIFICATION_ID = 28969;
    private static final String TAG = AudioTrackDeviceService.class.getSimpleName();
    private final IBinder audioTrackDeviceServiceBinder = new AudioTrackDeviceServiceBinder();
    AudioTrack track = null;
    public Mp3Info mp3Info = null;
    /**
     * Identity token for the decode loop: only the thread stored here keeps running, so replacing
     * it or setting it to null makes an older thread return at its next buffer.
     */
    private Thread thread = null;
    /**
     * Whole seconds played; kept equal to playedSamples divided by the original rate by seekTo and
     * decode.
     */
    private int audioPlayedTime = 0;
    public boolean checkPause = false;
    /**
     * Static, so every instance reads and writes the same flag, even through the instance method
     * setPlaying.
     */
    public static boolean checkPlaying = false;
    AudioManager audioManager;
    private NotificationManager mNotificationManager;
    private Notification notification;
    private String seriesId, episodeId;
    private boolean isFromRecent;
    private String mediaType, pathToAudioFile;
    private Mpg123Decoder decoder;
    /**
     * Decoder position in samples per channel; audioPlayedTime is this in whole seconds.
     */
    private long playedSamples;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service time", "Audioservice onBind caled");
        // Binding and starting both copy these extras, so whichever arrives last decides the
        // series, episode and media type fields.
        seriesId = intent.getStringExtra("seriesId");
        episodeId = intent.getStringExtra("episodeId");
        mediaType = intent.getStringExtra("mediaType");
        isFromRecent = intent.getBooleanExtra("isFromRecent", false);
        return audioTrackDeviceServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "on task remvoed");
        cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        seriesId = intent.getStringExtra("seriesId");
        episodeId = intent.getStringExtra("episodeId");
        mediaType = intent.getStringExtra("mediaType");
        isFromRecent = intent.getBooleanExtra("isFromRecent", false);
        // onStartCommand is the only path before play or requestFocus that sets audioManager, so
        // handleMediaAction relies on this assignment.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        handleMediaAction(action);
        return Service.START_NOT_STICKY;
    }


    /**
     * Both the notification buttons and a plain start reach here. The service does not play or
     * pause itself: every action other than the first registration is sent on as a broadcast with
     * the same action string.
     */
    private void handleMediaAction(String action) {

        // A null action is handled like play/pause so that a start without an action still asks
        // for focus and registers the service.
        if (action == null || action.equals(ACTION_TOGGLE_PLAYBACK_NOTIFICATION)) {

            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // On the first granted start no other instance is registered, so this one
                // registers itself and the toggle itself is not rebroadcast.
                if (AudioTSActivity.audioTrack == null) {
                    AudioTSActivity.audioTrack = this;
                    sendBroadcast(new Intent(SERVICE_INITIALISED));
                    return;
                }
                // Focus is granted and a service is already registered, so the screen gets the
                // toggle. If focus is refused, nothing is sent.
                sendBroadcast(new Intent(action));

            }

        } else {
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        }

    }

    /**
     * Discards audio queued in the track but not yet played. Failures are ignored so that destroy
     * still goes on to stop and release.
     */
    public void flush() {
        try {
            if (track != null) {
                track.flush();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Must run before play, seekTo or any getter that reads mp3Info or decoder, since those fields
     * stay null until then.
     */
    public void init(String pathToAudioFile) {
        Log.i(TAG, "Backgroud  init -1");
        this.pathToAudioFile = pathToAudioFile;
        init();
    }

    /**
     * Opens the file in a new decoder and builds a stopped track in its rate and channels. A
     * running decode thread ends, and the previous decoder and track are released.
     */
    private synchronized void init() {
        Log.i(TAG, "Backgroud  init 0");
        // Clearing the token before destroy makes a running decode loop return instead of reading
        // from the decoder that is about to be disposed.
        thread = null;
        // Also clears checkPlaying and checkPause, so a caller has to set playing again after
        // init.
        destroy();
        if (decoder != null) {
            decoder.dispose();
        }
        decoder = new Mpg123Decoder(pathToAudioFile);
        mp3Info = new Mp3Info();
        mp3Info.setOriginalRate(decoder.getRate());
        mp3Info.setCurrentRate(decoder.getRate());
        mp3Info.setChannel(decoder.getChannels());
        mp3Info.setMax(decoder.getLength());
        // A channel count other than 1 or 2 yields -1, which AudioTrack does not accept as a
        // channel mask.
        int channelFormat = findFormatFromChannels(mp3Info.getChannel());
        track = new AudioTrack(AudioManager.STREAM_MUSIC, mp3Info.getOriginalRate(), channelFormat, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(mp3Info.getOriginalRate(), channelFormat, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
    }

    /**
     * The decode thread returns at once unless checkPlaying is already true, so setPlaying(true)
     * has to come first. audioPlayedTime is the start position in seconds; any exception is only
     * printed.
     */
    public synchronized void play(String pFilePath, ProgressDialog pd, int audioPlayedTime) {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Log.d("", "Audioservice play method called :: " + result);
            Log.i(TAG, "Backgroud  play 1");
            if (pd != null) {
                pd.dismiss();
            }
            // A new thread object makes a running decode thread end at its next buffer.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    decode();
                }
            });
            // Seeking runs before thread.start, so the first read already comes from the requested
            // second.
            seekTo(audioPlayedTime);
            // When starting while paused, the track stays stopped and the loop idles until the
            // pause flag clears and resume starts the track.
            if (!checkPause) {
                track.play();
            }
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getOriginalPlayBackRate() {
        return mp3Info.getOriginalRate();
    }

    /**
     * Returns whatever length the decoder reported, stored in mp3Info at init.
     */
    public float getPlayBackLength() {
        return mp3Info.getMax();
    }

    /**
     * Writes go straight to the track with no state check, so they need init to have built a track
     * first.
     */
    public void writeSamples(byte[] buffer, int length) {
        track.write(buffer, 0, length);
    }

    public void writeSamples(short[] buffer, int length) {
        track.write(buffer, 0, length);
    }

    public AudioTrack getTrack() {
        return track;
    }

    /**
     * Sets the decoder's read position and the played counters together, so progress goes on
     * counting from the new second.
     */
    public synchronized void seekTo(int secs) {
        audioPlayedTime = secs;
        // Samples per channel: at 44100 Hz, 30 s gives 30 × 44100 = 1,323,000. The long cast keeps
        // long files from overflowing int.
        playedSamples = (long) secs * mp3Info.getOriginalRate();
        decoder.seek(playedSamples, 0);
    }

    /**
     * Decode thread: writes the file's samples to the track from the decoder position, reports each
     * new played second, waits while paused and ends when playing stops or another play starts. At
     * the end of the file it stops playing, goes back to the start (the played time a Back or the
     * completed screen then keeps) and reports completion.
     */
    private void decode() {
        AudioEventNotifier notifier = new AudioEventNotifier();
        // Interleaved samples: in stereo a full read of 4096 shorts is 2048 frames, about 46 ms at
        // 44100 Hz.
        short[] buffer = new short[4096];
        while (true) {
            int read;
            int second = -1;
            synchronized (this) {
                // Checked before each read, so changing the token or clearing checkPlaying ends
                // the loop within one buffer or one 100 ms sleep.
                if (thread != Thread.currentThread() || !checkPlaying) {
                    return;
                }
                // While paused nothing is read, so the decoder position and playedSamples stay
                // where they are.
                read = checkPause ? 0 : decoder.readSamples(buffer, 0, buffer.length);
                if (read > 0) {
                    // read counts all channels, so it is divided by the channel count. At 44100
                    // Hz, stereo, played reaches 1 after 22 full buffers (45,056 frames).
                    playedSamples += read / mp3Info.getChannel();
                    int played = (int) (playedSamples / mp3Info.getOriginalRate());
                    if (played != audioPlayedTime) {
                        second = audioPlayedTime = played;
                    }
                } else if (!checkPause) {
                    setPlaying(false);
                    seekTo(0);
                    break;
                }
            }
            // Progress is reported and samples written outside the lock, so a blocking track.write
            // does not hold up seekTo, play or init.
            if (second >= 0) {
                notifier.notifyEventProgressChanged(second);
            }
            if (read > 0) {
                writeSamples(buffer, read);
            } else {
                // While paused, polls every 100 ms instead of spinning; an interrupt ends the
                // thread without a completion event.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        notifier.notifyEventPlaybackComplete();
    }

    /**
     * Order matters: flush queued audio, clear the flags so any decode loop stops, then stop and
     * release. A track that never initialised is left unreleased.
     */
    public void destroy() {
        flush();
        setPause(false);
        setPlaying(false);
        try {
            if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
                getTrack().stop();
                getTrack().release();
                Log.i(TAG, "Backgroud  destroy 4");
            }
        } catch (Exception e) {
            GTMUtility.trackGACrashes_Exception("Error in audio player", false);
            e.printStackTrace();
        }
    }

    /**
     * Pauses only the track output; the decode loop keeps reading unless setPause(true) is also
     * called.
     */
    public void pause() {
        if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
            getTrack().pause();
            Log.i(TAG, "Backgroud  pause 2");
        }
    }

    /**
     * Restarts only the track output; the pause flag is cleared separately through
     * setPause(false).
     */
    public void resume() {
        if (getTrack() != null && getTrack().getState() == AudioTrack.STATE_INITIALIZED) {
            getTrack().play();
            Log.i(TAG, "Backgroud  resume 3");
        }
    }

    public boolean isPaused() {
        return checkPause;
    }

    public static boolean isPlaying() {
        return checkPlaying;
    }

    public void setPause(boolean checkPause) {
        this.checkPause = checkPause;
    }

    public void setPlaying(boolean checkPlaying) {
        this.checkPlaying = checkPlaying;
    }

    public void setAudioPlayedTime(int audioPlayedTime) {
        this.audioPlayedTime = audioPlayedTime;
    }

    public int getAudioPlayedTime() {
        return audioPlayedTime;
    }

    //Notification logic

    public void createNotification(String seriesId, String seriesTitle, String episodeTitle, boolean isPlaying) {

        // The action icon shows the opposite of the current state: pause while playing, play while
        // stopped.
        int play_pause = isPlaying == true ? android.R.drawable.ic_media_pause :
                android.R.drawable.ic_media_play;
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.audio_notification_layout);
        Series series = null;
        SeriesDao seriesDao = new SeriesDao(AudioTrackDeviceService.this);

        try {
            series = seriesDao.getSeriesById(seriesId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;
        // Only an image already in the memory cache is used; if the series lookup fails or the
        // icon is not cached, the notification has no large icon.
        MemoryCache memoryCache = ImageLoader.getInstance(this).memoryCache;
        if (series != null && series.getSeriesIcon() != null) {
            bitmap = memoryCache.get(series.getSeriesIcon());
        }
        ComponentName serviceName = new ComponentName(this, AudioTrackDeviceService.class);

        Intent playPauseIntent = new Intent(ACTION_TOGGLE_PLAYBACK_NOTIFICATION);
        Intent playFrewordIntent = new Intent(ACTION_TOGGLE_PLAYFORWARD_NOTIFICATION);
        Intent playBackwordIntent = new Intent(ACTION_TOGGLE_PLAYBACKWARD_NOTIFICATION);

        // Explicit components send these taps to onStartCommand here. With different actions the
        // three PendingIntents stay distinct even though all use request code 0.
        playPauseIntent.setComponent(serviceName);
        playFrewordIntent.setComponent(serviceName);
        playBackwordIntent.setComponent(serviceName);

        Intent intent = new Intent(this, AudioTSActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.series_icon, bitmap);
        }
        remoteViews.setImageViewResource(R.id.play_pause_icon, play_pause);
        remoteViews.setOnClickPendingIntent(R.id.play_pause_icon, PendingIntent.getService(this, 0,
                playPauseIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.previous_icon, PendingIntent.getService(this, 0,
                playBackwordIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.next_icon, PendingIntent.getService(this, 0,
                playFrewordIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setTextViewText(R.id.series_name, Utils.getLocalizedName(this, seriesTitle));
        remoteViews.setTextViewText(R.id.episode_name, Utils.getLocalizedName(this, episodeTitle));

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        // Compact view shows the three actions by the order they are added below: previous,
        // play/pause, next.
        int[] notificationActionIndices = {0, 1, 2};

        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_icon)
                .addAction(R.drawable.ic_backward, "Previous",
                        PendingIntent.getService(this, 0,
                                playBackwordIntent, PendingIntent.FLAG_IMMUTABLE))
                .addAction(play_pause, "Play", PendingIntent.getService(this, 0,
                        playPauseIntent, PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_forward, "Next", PendingIntent.getService(this, 0,
                        playFrewordIntent, PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(Utils.getLocalizedName(this, seriesTitle))
                .setContentText(Utils.getLocalizedName(this, episodeTitle));
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setStyle(new Notification.MediaStyle()
                        .setShowActionsInCompactView(notificationActionIndices));


        // From Android O a notification needs a channel, so the channel is created, or left as it
        // is if it exists, before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notificationBuilder.setChannelId(Notification_CHANNEL_ID);
        }

        notification = notificationBuilder.build();
        // Only a playing notification is made ongoing, so it cannot be swiped away while audio
        // plays.
        if (isPlaying) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        notification.contentIntent = pendingIntent;
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From O the service becomes a foreground service with this notification; earlier versions
        // only post it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(MY_NOTIFICATION_ID, notification);
        } else {
            mNotificationManager.notify(MY_NOTIFICATION_ID, notification);
        }
    }


    /**
     * Does nothing until createNotification has set mNotificationManager. Otherwise it removes the
     * notification, leaves the foreground, stops the service and clears the shared playing flag.
     */
    public void cancelNotification() {
        if (null != mNotificationManager) {
            Log.i(TAG, "cancelNotification   ");
            mNotificationManager.cancel(MY_NOTIFICATION_ID);
            isOnPlayerScreen = false;
            stopForeground(true);
            stopSelf();
            setPlaying(false);
        }

    }

    public void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(Notification_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        notificationManager.createNotificationChannel(mChannel);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the track and stops any decode loop before abandoning focus, so no audio plays
        // after the service is gone.
        destroy();
        unbindAudioFocus();
        // The next player screen then registers the service instance started for it.
        if (AudioTSActivity.audioTrack == this) {
            AudioTSActivity.audioTrack = null;
        }
    }

    /**
     * Every focus change is turned into a broadcast for the player screen; the service does not
     * pause or stop the track here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // After a user stop or a completion, regaining focus must not restart playback.
                if (!isAudioStopped_UserIntervention_OnCompletion) {
                    sendBroadcast(new Intent(ACTION_RESUME_PLAYBACK_NOTIFICATION));
                }
                break;
            // A permanent loss always asks for a stop, even when the completion flag is set.
            case AudioManager.AUDIOFOCUS_LOSS:
                sendBroadcast(new Intent(ACTION_STOP_PLAYBACK_NOTIFICATION));
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (!isAudioStopped_UserIntervention_OnCompletion) {
                    sendBroadcast(new Intent(ACTION_PAUSE_PLAYBACK_NOTIFICATION));
                }
                break;
            // Ducking is not used; a loss that allows ducking pauses like a transient loss.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (!isAudioStopped_UserIntervention_OnCompletion) {
                    sendBroadcast(new Intent(ACTION_PAUSE_PLAYBACK_NOTIFICATION));
                }
                break;
        }

    }

    /**
     * audioManager stays null until onStartCommand, play or requestFocus runs, so this does
     * nothing before then.
     */
    public void unbindAudioFocus() {
        if (null != audioManager) {
            audioManager.abandonAudioFocus(this);
        }
    }

    public void requestFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Maps the decoder's channel count to an AudioTrack output mask for init.
     */
    private int findFormatFromChannels(int numChannels) {
        switch (numChannels) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            default:
                return -1;
        }
    }

    /**
     * Returned by onBind so a bound client can call the service's methods directly.
     */
    public class AudioTrackDeviceServiceBinder extends Binder {
        public AudioTrackDeviceService getService() {
            return AudioTrackDeviceService.this;
        }
    }
}
