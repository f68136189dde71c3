/*
 * Plays one episode's audio through a foreground AudioTrackDeviceService instance, which is kept
 * in the static audioTrack field, and keeps a play button, a pitch toggle, a seek bar and the base
 * class's tapescript in step with it. Once the help overlay has been shown, onResume starts the
 * service. The service answers with a "service_initialised" broadcast, and handlePlaypauseReciever
 * then calls audioInitiate to size the controls and start playback from the saved session time.
 * Notification actions, unplugged headphones and on-screen taps all go to the same pause, resume
 * and seek steps. State is shared through static flags on AudioTrackDeviceService and this class,
 * so receivers registered in onCreate and resume must be unregistered in onDestroy.
 */
package com.bc.big.series.episodes;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;

import com.bc.big.R;
import com.bc.big.help.HelpOverlayActivity;
import com.bc.big.series.SeriesDetailActivity;
import com.bc.big.tagmanager.GTMConstants;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.AudioTrackDeviceService;
import com.bc.big.utils.Constants;
import com.bc.big.utils.PermissionHandler;
import com.bc.big.utils.Scheduler;
import com.bc.big.utils.Timer;
import com.bc.big.utils.Utils;

/**
 * Listens for its own button clicks, for seek bar releases and for tapescript item taps, and
 * delegates any click it does not handle to the base class.
 */
public class AudioTSActivity extends TSBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener
{
    /**
     * Static, so it outlives this instance: once it is true, onResume stops relaunching the
     * overlay on every resume.
     */
    public static boolean isHelpOverlayVisible = false;
    private static final String TAG = "AudioTSActivity";
    private ImageView play;
    private ImageView pitch;
    private SeekBar seekbar;
    /**
     * Started by startPlayer and stopped by pausePlayer; its elapsed seconds feed the pause,
     * purchase and back analytics.
     */
    private Timer timer = GTMUtility.getTimer();
    /**
     * Takes the service instance from the binder and runs the same start-up steps as
     * audioInitiate.
     */
    private ServiceConnection audioTrackDeviceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder to obtain the bound service instance
            AudioTrackDeviceService.AudioTrackDeviceServiceBinder binder = (AudioTrackDeviceService.AudioTrackDeviceServiceBinder) service;
            audioTrack = binder.getService();
            if (audioTrack != null) {
                Log.i("service-bind", "sfdsfdgrfg is bonded successfully!");
                isBound = true;
                setPlayerController();
                startPlayer();
                audioTrack.setPlaying(true);
                audioTrack.setPause(false);
                // Playback that was saved at or past the end starts over; for example, a saved
                // time of 300 with a length of 300 becomes 0.
                if (getPlayerSessionTime() >= audioTrack.getPlayBackLength()) {
                    setPlayerSessionTime(0);
                }
                // Session times are in seconds, the same unit as getPlayBackLength and the seek
                // bar.
                audioTrack.play(getMediaFilePath(), getProgressDialog(), getPlayerSessionTime());
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                updateDownloadNotification();
                // The tapescript and seek bar are moved only when playback resumes part-way
                // through; a start at 0 needs no jump.
                if (getPlayerSessionTime() > 0) {
                    closest(secondToMilliSecond(getPlayerSessionTime()), getStartTime());
                    audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                    seekbar.setProgress(audioTrack.getAudioPlayedTime());
                }
            } else {
                Log.i("service-bind", "sfdsfdgrfg is not bonded successfully!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
            Log.i("service-bind", "sfdsfdgrfg is  unbonded successfully!");
        }
    };

    private boolean isBackPressed;
    private Utils utils;

    /**
     * Static and null until the service instance arrives; most handlers dereference it inside try
     * blocks, so an early tap only logs a stack trace.
     */
    public static AudioTrackDeviceService audioTrack = null;
    private AudioManager audioManager;


    /**
     * Holds PITCH_STATE_NORMAL or PITCH_STATE_SLOW; setPitch flips it, and setPitchOnResume
     * reapplies it after playback restarts.
     */
    private int pitchState = 1;
    private final int PITCH_STATE_NORMAL = 1;
    private final int PITCH_STATE_SLOW = 2;
    /**
     * Written by pausePlayingAudio and read by startPlayingAudio, so a restarted track comes back
     * paused if it was paused before.
     */
    private boolean playStatePause;
    /**
     * True only before the first resume; that resume leaves starting to the service_initialised
     * path instead of calling startPlayingAudio.
     */
    private boolean isActivityStart = true;
    /**
     * Guards handlePlaypauseReciever against a second registration and tells onDestroy whether
     * there is anything to unregister.
     */
    private boolean isControlReceiverRegistered = false;
    private String EpisodeName;
    private Scheduler scheduler;
    boolean isBound = false;
    NoisyAudioStreamReceiver headsetDetectorReceiver;
    private static final int PERMISSIONS_REQUEST_READ_SDCARD = 21;
    private PermissionHandler permissionHandler;
    private String[] permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String seriesNme;
    private String seriesID;
    private String episodeID;
    private String permissionDeniedMessage = "you can enable it from settings and grant storage permission manually";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reset here so that the first qualifying onResume shows the loading dialog.
        isAppLaunchedFromBg = false;
        AudioTrackDeviceService.isOnPlayerScreen = true;
        utils = new Utils(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.audio_player);
        initialiseActivity();

        play = (ImageView) this.findViewById(R.id.play);
        pitch = (ImageView) this.findViewById(R.id.pitch);
        seekbar = (SeekBar) this.findViewById(R.id.seekbar);

        play.setOnClickListener(this);
        pitch.setOnClickListener(this);
        // This receiver lives from creation to onDestroy, so it pauses playback even while the
        // screen is not in the foreground.
        IntentFilter mediaActionFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetDetectorReceiver = new NoisyAudioStreamReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             registerReceiver(headsetDetectorReceiver, mediaActionFilter,Context.RECEIVER_EXPORTED);

        } else {
            registerReceiver(headsetDetectorReceiver, mediaActionFilter);

        }



        // The flag is set even when the overlay was already displayed before, which makes
        // onResume's fallback branch a no-op.
        showHelpOverlay();
        isHelpOverlayVisible = true;
    }

    /**
     * Launches HelpOverlayActivity only while Utils reports that the overlay has not been
     * displayed.
     */
    private void showHelpOverlay() {
        if (!Utils.isOverlayScreenDisplayed(this))
        {
            isHelpOverlayVisible = true;
            Intent launchIntent = new Intent(this, HelpOverlayActivity.class);
            startActivity(launchIntent);
        }
    }

    /**
     * Shifts playback 15 seconds using getUpdatedTime, then moves the base-class tapescript
     * (milliseconds), the service position and the seek bar (seconds) to the new time. Nothing
     * happens once the played time has reached the track length. For example, a played time of 100
     * with a forward action becomes 115 seconds, or 115000 ms for closest.
     */
    protected void onPlayForwardBackwardClick(final String playAction)
    {
        try
        {
            // Marks the position as user-set before the millisecond value is stored for closest.
            setProgressOnStopTracking(true);
            int playedTime = audioTrack.getAudioPlayedTime();
            if (playedTime < (int) audioTrack.getPlayBackLength())
            {
                int updatedTime = getUpdatedTime(playedTime, playAction);
                setProgressOnStopTracking(secondToMilliSecond(updatedTime));
                closest(getProgressOnStopTracking(), getStartTime());
                audioTrack.setAudioPlayedTime(updatedTime);
                audioTrack.seekTo(audioTrack.getAudioPlayedTime());
                seekbar.setProgress(audioTrack.getAudioPlayedTime());
                if (audioTrack.isPaused())
                {
                    // While paused no playback updates arrive, so the tapescript and time label
                    // are scrolled here directly.
                    setTimeAndScrollTapeScript(secondToMilliSecond(updatedTime), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
                }

            }
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    //created common method for playForward and playBackward
    private int getUpdatedTime(final int playedTime, final String playAction)
    {
        // Any action other than the two known ones leaves the time unchanged.
        int updatedTime = playedTime;
        final int secondTimetoPauseBackOrForward = 15;
        if (playAction.equals("play_backward_action"))
        {
            // For example, 10 - 15 = -5 is clamped to 0, so rewinding never seeks before the
            // start.
            updatedTime = playedTime - secondTimetoPauseBackOrForward;
            if (updatedTime < 0)
            {
                updatedTime = 0;
            }
        }
        else if (playAction.equals("play_forward_action"))
        {
            updatedTime = playedTime + secondTimetoPauseBackOrForward;
        }
        return updatedTime;
    }

    /**
     * Registers the seek bar listener, initialises the service on the media file, and sets the
     * base-class duration in milliseconds and the seek bar maximum in seconds. It runs before
     * play, so the seek bar range matches the track before progress is set.
     */
    private void setPlayerController()
    {
        try
        {
            seekbar.setOnSeekBarChangeListener(this);
            audioTrack.init(getMediaFilePath());
            setMediaDuration(secondToMilliSecond((int) audioTrack.getPlayBackLength()));
            seekbar.setMax((int) audioTrack.getPlayBackLength());
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void onClick(final View selectedView)
    {
        switch (selectedView.getId())
        {
            case R.id.play:
                onPlayPauseClick();
                break;
            case R.id.pitch:
                setPitch();
                // Pitch analytics are always sent; the exercise event is added only when the
                // question player is launched.
                GTMUtility.addMediaEvent(this, "Audio", "Pitch Toggle", getMediaDetails(), 0L, "Audio Video Player");
                if (isQuestionPlayerLaunched())
                {
                    GTMUtility.addExerciseTrackingDetail(this, "Pitch Toggle", getMediaDetails(), "Exercise Screen");
                }
                break;
            default:
                super.onClick(selectedView);
                break;
        }

    }

    /**
     * Chooses one of three paths from the service state: paused resumes, playing pauses, and
     * neither paused nor playing (stopped) plays from 0. The tracking event afterwards reads the
     * new paused state, so it reports the action just taken.
     */
    private void onPlayPauseClick()
    {
        try
        {
            if (audioTrack.isPaused())
            {
                audioTrack.setPause(false);
                startPlayer();
                // Clearing the stopped flag lets startPlayingAudio restart the track on later
                // resumes.
                AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = false;
                audioTrack.requestFocus();
                audioTrack.resume();
                GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0L, "Audio Video Player");
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
            }
            else if (AudioTrackDeviceService.isPlaying())
            {
                audioTrack.setPause(true);
                pausePlayer();
                // Setting the stopped flag stops the next resume from restarting audio the user
                // paused.
                AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
                audioTrack.pause();
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                GTMUtility.addMediaEvent(this, "Audio", "Pause", getMediaDetails(), timer.getElapsedTimeSecs(), "Audio Video Player");

            }
            else if (!AudioTrackDeviceService.isPlaying() && !audioTrack.isPaused())
            {
                startPlayer();
                audioTrack.setPlaying(true);
                audioTrack.setPause(false);
                // Playback restarts from position 0 with no loading dialog.
                audioTrack.play(getMediaFilePath(), null, 0);
                audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                GTMUtility.addMediaEvent(this, "Audio", "Play", getMediaDetails(), 0L, "Audio Video Player");
            }

            if (isQuestionPlayerLaunched())
            {
                if (audioTrack.isPaused())
                {
                    GTMUtility.addExerciseTrackingDetail(this, "Pause", getMediaDetails(), "Exercise Screen");
                }
                else
                {
                    GTMUtility.addExerciseTrackingDetail(this, "Play", getMediaDetails(), "Exercise Screen");
                }
            }
            GTMUtility.addCustomEvent(this, "Play", "Audio Video Player");
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Toggles between the original sample rate and 85 percent of it. The multiply comes before the
     * integer divide; for example, 44100 * 85 / 100 = 37485. Changing the rate also changes the
     * pitch, and the icon is updated to match.
     */
    private void setPitch()
    {
        try
        {
            if (pitchState == PITCH_STATE_NORMAL)
            {
                pitchState = PITCH_STATE_SLOW;
                pitchSlow();
                audioTrack.getTrack().setPlaybackRate((audioTrack.mp3Info.originalRate * 85 / 100));
            }
            else
            {
                pitchState = PITCH_STATE_NORMAL;
                pitchNormal();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
            }
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Reapplies the stored pitch state to the restarted track without toggling it.
     */
    private void setPitchOnResume()
    {
        try
        {
            if (pitchState == PITCH_STATE_NORMAL)
            {

                pitchNormal();
                audioTrack.getTrack().setPlaybackRate(audioTrack.mp3Info.originalRate);
            }
            else
            {
                pitchState = PITCH_STATE_SLOW;
                pitchSlow();
                audioTrack.getTrack().setPlaybackRate((audioTrack.mp3Info.originalRate * 85 / 100));
            }
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Icon and timer changes are posted to the UI thread, so callers on other threads can use
     * these helpers.
     */
    private void pitchNormal()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pitch.setImageResource(R.drawable.ic_pitch_normal);
            }
        });
    }

    private void pitchSlow()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pitch.setImageResource(R.drawable.ic_pitch_slow);
            }
        });
    }

    private void startPlayer()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                timer.start();
                play.setImageResource(R.drawable.ic_pause);
            }
        });
    }

    /**
     * Adds this play stretch's elapsed seconds to the running total that onBackPressed reports and
     * then clears.
     */
    private void pausePlayer()
    {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                timer.stop();
                play.setImageResource(R.drawable.ic_play);
                GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
            }
        });
    }

    /**
     * Progress changes are ignored while dragging; seeking happens only on release, in
     * onStopTrackingTouch.
     */
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {

    }

    public void onStartTrackingTouch(final SeekBar seekBar)
    {
    }

    /**
     * On release, the seek bar's seconds go to the service and the same value in milliseconds goes
     * to the tapescript. For example, progress 42 becomes 42000 ms for closest.
     */
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
        try
        {
            setProgressOnStopTracking(true);
            setProgressOnStopTracking(secondToMilliSecond(seekBar.getProgress()));
            closest(getProgressOnStopTracking(), getStartTime());
            audioTrack.setAudioPlayedTime(seekBar.getProgress());
            audioTrack.seekTo(audioTrack.getAudioPlayedTime());
            if (audioTrack.isPaused())
            {
                setTimeAndScrollTapeScript(secondToMilliSecond(seekBar.getProgress()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
            }
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Runs at the end of playback. Unless playback was paused, it may show the rating dialog and
     * run the purchase handling. It then resets the session time, seek bar, tapescript and
     * duration to the start, shows the play icon, and sets the stopped flag so a later resume does
     * not replay.
     */
    public void onComplete()
    {
        try
        {
            GTMConstants.isFirstEventAfterWatchingVideo = true;
            if (!audioTrack.isPaused())
            {
                // The rating dialog is shown only within one second of the end; for example, with
                // a length of 300 the progress must be at least 299.
                if ((!isAppRated()) && (seekbar.getProgress() >= (int) audioTrack.getPlayBackLength() - 1))
                {
                    launchApplicationRateDialogForAudioAndVideo();
                }
                // Prepares a Looper on the calling thread before handleBuy runs.
                Looper.prepare();
                handleBuy();
            }
            audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
            setPlayerSessionTime(0);
            seekbar.setProgress(0);
            setProgressOnStopTracking(false);
            setProgressOnStopTracking(0);
            setSelectedTapescriptIndex(0);
            setTapeScriptToStart();
            setMediaDuration(secondToMilliSecond((int) audioTrack.getPlayBackLength()));
            pausePlayer();
            AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
            setAudioPlayedTime(audioTrack.getAudioPlayedTime());
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    protected String getMediaDetails()
    {
        // Looks up the analytics label for the current episode id in the series-episode mapping.
        return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(getEpisodeId());
    }

    /**
     * Pauses the track unless the question player is launched, saves the played time, stops the
     * scheduler and adds the timer's elapsed seconds to the pre-purchase total before the base
     * back handling. isBackPressed makes onDestroy skip saving the same state again.
     */
    public void onBackPressed()
    {
        try
        {
            isBackPressed = true;
            if (audioTrack != null && audioTrack.getTrack().getState()== AudioTrack.STATE_INITIALIZED)
            {
                if (!isQuestionPlayerLaunched()) {
                    audioTrack.pause();
                    audioTrack.setPlaying(false);
                    audioTrack.setPause(true);
                }
            }
            // Before the service instance is available there is no played time to keep.
            if (audioTrack != null) {
                setAudioPlayedTime(audioTrack.getAudioPlayedTime());
            }
            scheduler.stoptimertask();
            GTMConstants.timeSpentOnMediaBeforePurchase = GTMConstants.timeSpentOnMediaBeforePurchase + timer.getElapsedTimeSecs();
            handleBackPressed();

            GTMUtility.addMediaEvent(this, "Audio", "Back", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Player");
            GTMUtility.addMediaEvent(this, "Audio", "Time Spent", getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Player");
            // Cleared after both events are sent, so the next session counts from zero.
            GTMUtility.timeSpentOnMediaBeforeBack = 0L;
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * After the base class handles the tap, reads the stored millisecond position and converts it
     * to whole seconds by integer division, for example 65400 ms to 65. It then seeks the service
     * and updates the seek bar and tapescript.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        try {
            final int millisPerSecond = 1000;
            int progress = (getProgressOnStopTracking() / millisPerSecond);
            audioTrack.seekTo(progress);
            audioTrack.setAudioPlayedTime(progress);
            seekbar.setProgress(audioTrack.getAudioPlayedTime());
            setTimeAndScrollTapeScript(secondToMilliSecond(audioTrack.getAudioPlayedTime()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume(){

       // Playback is set up only after the help overlay has been displayed; until then, this only
       // relaunches the overlay if it is not already showing.
       if(Utils.isOverlayScreenDisplayed(this))
        {
            // One scheduler for the screen: starting it again replaces its running timer.
            if (scheduler == null) {
                // Both the delay and the period are 1000 ms.
                scheduler = new Scheduler(this, 1000L, 1000L);
            }
            scheduler.startTimer();
            if (!isAppLaunchedFromBg) {
                isAppLaunchedFromBg = true;
                setProgressDialog(null,getResources().getString(R.string.LOADING_MSG_MEDIA));
                showProgressDialog();
            }
            // The extras tell the service which series, episode and media type to load. From
            // Android O on, it is started as a foreground service.
            Intent serviceIntent = new Intent(AudioTSActivity.this, AudioTrackDeviceService.class);
            serviceIntent.putExtra("seriesId", getSeriesId());
            serviceIntent.putExtra("episodeId", getEpisodeId());
            serviceIntent.putExtra("mediaType", getMediaType());
            serviceIntent.putExtra("isFromRecent", isFromRecent());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

            utils.setIsOnAudioScreen(true);
            resume();
        }
        else if(!isHelpOverlayVisible)
        {
           showHelpOverlay();
        }
        super.onResume();
    }

    /**
     * Restarts audio on every resume except the first, registers the control receiver once, and
     * logs the screen-open event.
     */
    private void resume() {

        if(!isActivityStart)
        {
            startPlayingAudio();
        }
        isActivityStart = false;

        IntentFilter backgroundIntentFilter = new IntentFilter();
        backgroundIntentFilter.addAction("play_pause_action");
        backgroundIntentFilter.addAction("play_forward_action");
        backgroundIntentFilter.addAction("play_backward_action");
        backgroundIntentFilter.addAction("play_resume_action");
        backgroundIntentFilter.addAction("pause_action");
        backgroundIntentFilter.addAction("play_stop__action");
        backgroundIntentFilter.addAction("service_initialised");
        // From Android O on, the exported flag is passed explicitly. The play, pause and seek
        // actions come from outside this activity, for example the notification. It is registered
        // on the first resume only, so each action is delivered once; onDestroy unregisters it.
        if (!isControlReceiverRegistered) {
            isControlReceiverRegistered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(handlePlaypauseReciever, backgroundIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(handlePlaypauseReciever, backgroundIntentFilter);
            }
        }
        GTMUtility.pushOpenScreenEvent(this,"Audio Video Player");

    }
    /**
     * Builds a permission handler for storage read and write, with request code 21, and asks for
     * the permission only when checkPermission reports that it is not yet granted.
     */
    private void ensuringStoragePermission(){
        permissionHandler = new PermissionHandler(this, permissions,
                PERMISSIONS_REQUEST_READ_SDCARD,
                permissionDeniedMessage);
        if (permissionHandler.checkPermission()) {

            return;
        }
        permissionHandler.handleRequestPermissionRationale();
    }


    /**
     * Restarts playback only if audio was not stopped by the user or by completion and is not
     * already playing. It keeps the paused state recorded in playStatePause and resumes from the
     * saved session time with the stored pitch. Any failure finishes the activity.
     */
    private void startPlayingAudio(){
        try{
            if(!AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion && !AudioTrackDeviceService.isPlaying()) {
                if (!playStatePause) {
                    audioTrack.setPlaying(true);
                    audioTrack.setPause(false);
                } else {
                    audioTrack.setPlaying(true);
                    audioTrack.setPause(true);
                }
                audioTrack.play(getMediaFilePath(), null, getPlayerSessionTime());
                audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                this.seekbar.setProgress(getPlayerSessionTime());
                Log.d("", "inside of startPlayingAudio...................    " + getPlayerSessionTime());
                setPitchOnResume();
                Log.d("", "player current position==================================" + secondToMilliSecond(getPlayerSessionTime()));
                setTimeAndScrollTapeScript(secondToMilliSecond(getPlayerSessionTime()), secondToMilliSecond((int) audioTrack.getPlayBackLength()));
            }
        }catch(Exception e){
            finish();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Records the paused state and the current played time as the session time, which
     * startPlayingAudio later reads, then pauses the track.
     */
    private void pausePlayingAudio(){
        playStatePause = audioTrack.isPaused();
        audioTrack.pause();
        setPlayerSessionTime(audioTrack.getAudioPlayedTime());
        audioTrack.setPlaying(false);
        audioTrack.setPause(true);
    }




    /**
     * When the screen is closed without the back button, does the same save as onBackPressed, plus
     * the recently played time and episode progress. In every case it unregisters the receivers
     * and cancels the playback notification.
     */
    @Override public void onDestroy() {
        try {
            if (!isBackPressed) {
                if (audioTrack != null) {
                    if (audioTrack.getTrack().getState() == AudioTrack.STATE_INITIALIZED && !isQuestionPlayerLaunched()) {
                        audioTrack.pause();
                        audioTrack.setPlaying(false);
                        audioTrack.setPause(true);
                    }


                    setAudioPlayedTime(audioTrack.getAudioPlayedTime());
                }
                // No scheduler exists while the help overlay has not been seen yet.
                if (scheduler != null) {
                    // scheduler is created only in onResume, so it can still be null here.
                    scheduler.stoptimertask();
                }
                setRecentlyPlayedTime();
                setEpisodeProgress();
            }
            Log.i(TAG, "on destroy called  ");
            unregisterReceiver(headsetDetectorReceiver);
            utils.setIsOnAudioScreen(false);

                // handlePlaypauseReciever is registered by resume(), whether or not the service
                // instance came.
                if(audioTrack != null){
                    audioTrack.cancelNotification();
                    unregisterReceiver(handlePlaypauseReciever);
                    updateDownloadNotification();
                } else if (isControlReceiverRegistered) {
                    unregisterReceiver(handlePlaypauseReciever);
                }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows or cancels a minimum-priority notification with id 1, built in the
     * EpisodeFragmentAdapter activity's context, and only when that activity is non-null. Tapping
     * it opens this screen (single top, reusing the instance) while the audio screen flag is set,
     * or otherwise the series detail screen (clearing the activities above it). It is posted only
     * while Constants.OnclickCount is above zero.
     */
    public void updateDownloadNotification() {
        if(EpisodeFragmentAdapter.activity != null) {
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(EpisodeFragmentAdapter.activity)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setSmallIcon(R.drawable.ic_icon)
                    .setContentTitle(getResources().getString(R.string.app_name_detailed))
                    .setContentText(getResources().getString(R.string.Download_Notification));
            Intent notificationIntent;
            if (utils.getIsOnAudioScreen()) {
                Log.i(TAG, "getIsOnAudioScreen  " + utils.getIsOnAudioScreen());
                notificationIntent = new Intent(this, AudioTSActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                Log.i(TAG, "getIsOnAudioScreen  " + utils.getIsOnAudioScreen());
                notificationIntent = new Intent(this, SeriesDetailActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            //to be able to launch your activity from the notification
            mNotifyBuilder.setContentIntent(intent);
            Notification notification = null;
            if (get_context() != null) {
                notification = mNotifyBuilder.build();
                int NOTIFICATION_ID = 1;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Log.i(TAG, "dfdhfdfdf  1   " + Constants.OnclickCount);
                if (Constants.OnclickCount > 0) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                } else {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
            }
        }
    }

    /**
     * Runs when the service broadcasts that it is initialised. It sizes the controls, starts
     * playback from the saved session time (or from 0 if that time is at the end), and posts the
     * playback and download notifications.
     */
    public void audioInitiate(){
        try{
            Log.i("service-bind", "on audioTrack " + audioTrack);
                if (audioTrack != null) {
                    Log.i("service-bind", "on sfdsfdgrfg is bonded successfully!");
                    isBound = true;
                    setPlayerController();
                    startPlayer();
                    audioTrack.setPlaying(true);
                    audioTrack.setPause(false);
                    if (getPlayerSessionTime() >= audioTrack.getPlayBackLength()) {
                        setPlayerSessionTime(0);
                    }
                    audioTrack.play(getMediaFilePath(), getProgressDialog(), getPlayerSessionTime());
                    audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);
                    updateDownloadNotification();
                    if (getPlayerSessionTime() > 0) {
                        closest(secondToMilliSecond(getPlayerSessionTime()), getStartTime());
                        audioTrack.setAudioPlayedTime(getPlayerSessionTime());
                        seekbar.setProgress(audioTrack.getAudioPlayedTime());
                    }
                }
        }catch(Exception e){
            e.printStackTrace();
        }



    }
    /**
     * Routes the control actions to the same steps as the on-screen buttons. Unlike
     * onPlayPauseClick, the resume, pause and stop actions here leave the stopped flag and
     * analytics untouched, and pause_action and play_stop__action run identical steps.
     */
    BroadcastReceiver handlePlaypauseReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("play_pause_action")) {
                    onPlayPauseClick();

                } else if (intent.getAction().equals("play_forward_action")) {
                    onPlayForwardBackwardClick("play_forward_action");

                } else if (intent.getAction().equals("play_backward_action")) {
                    onPlayForwardBackwardClick("play_backward_action");

                } else if (intent.getAction().equals("play_resume_action")) {
                    // A paused track is resumed in place; a stopped one is played again from 0.
                    if (audioTrack.isPaused()) {
                        audioTrack.setPause(false);
                        startPlayer();
                        audioTrack.resume();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);

                    } else if (!AudioTrackDeviceService.isPlaying() && !audioTrack.isPaused()) {
                        startPlayer();
                        audioTrack.setPlaying(true);
                        audioTrack.setPause(false);
                        audioTrack.play(getMediaFilePath(), null, 0);
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, true);

                    }
                } else if (intent.getAction().equals("pause_action")) {
                    if (AudioTrackDeviceService.isPlaying()) {
                        audioTrack.setPause(true);
                        pausePlayer();
                        audioTrack.pause();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);


                    }
                } else if (intent.getAction().equals("play_stop__action")) {
                    if (AudioTrackDeviceService.isPlaying()) {
                        audioTrack.setPause(true);
                        pausePlayer();
                        audioTrack.pause();
                        audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);

                    }
                }else if (intent.getAction().equals("service_initialised")) {
                    Log.d("", "on service boardcast");
                    audioInitiate();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When output is about to switch to the speaker, for example when headphones are
                // unplugged, playback is paused. The stopped flag keeps the next resume
                // from restarting it.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    audioTrack.setPause(true);
                    pausePlayer();
                    audioTrack.pause();
                    AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = true;
                    audioTrack.createNotification(getSeriesId(), seriesName, episodeName, false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
