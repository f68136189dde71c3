/*
 * Plays a local video file in a full-width 16:9 SurfaceView, with a play/pause button, a seek bar
 * and a tapescript list that follows the playback position. The MediaPlayer is built only when the
 * surface is created and is prepared asynchronously. onPrepared then restores the stored position,
 * sizes the seek bar and starts playback unless the static paused flag is set. A runnable posted
 * on the preview every second moves the seek bar and the tapescript. surfaceDestroyed saves the
 * position and releases the player, and onResume rebuilds it. Play stretches are timed with a
 * shared timer and reported as media events, completed episodes are added to a JSON list kept by
 * GTMUtility, and orientation changes switch between a fullscreen landscape layout and the
 * portrait layout.
 */
package com.bc.big.series.episodes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.core.view.WindowCompat;

import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.model.FirebaseEpisodeWatched;
import com.bc.big.tagmanager.GTMConstants;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Scheduler;
import com.bc.big.utils.Timer;
import com.bc.big.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoTSActivity extends TSBaseActivity implements OnClickListener, OnSeekBarChangeListener, OnItemClickListener, SurfaceHolder.Callback, OnPreparedListener, OnCompletionListener
{
     /**
      * Shows the video; setting its size to 0x0 hides the picture while the tapescript is shown,
      * and it also carries the once-a-second ticker posts.
      */
     private SurfaceView mPreview;
     private SeekBar seekbar;
     private ImageView play;
     /**
      * Created on the first onResume with 1000 ms arguments, restarted on each resume and stopped
      * on back press and in onDestroy.
      */
     private Scheduler scheduler;
     private GestureDetector gestureDetector;
     /**
      * In landscape, true means the controller sits hidden in the main LinearLayout; false means a
      * tap has moved it over the video inside the surface frame.
      */
     private boolean singleTap;
     /**
      * Set by pausePlayingVideo to whether the video was playing when the activity paused, and
      * cleared on resume; it stops the ticker and skips the rate and buy prompts on completion.
      */
     private boolean isPaused;
     /**
      * Static, so it outlives this instance; onPrepared and onResume start playback only while it
      * is false.
      */
     static boolean isPlayerPaused;
     /**
      * Duration in milliseconds from onPrepared; it is the seek bar maximum, so seek bar progress
      * values are positions in milliseconds.
      */
     private int maxPlayerDuration;
     /**
      * Null until surfaceCreated builds it and again after surfaceDestroyed releases it.
      */
     public MediaPlayer player;
     private SurfaceHolder holder;
     public static View videoFooter;
     /**
      * Width and height from getVideoPlayerAspectRatio, used whenever the video is shown again at
      * normal size.
      */
     private int surfacewidth=0;
     private int newSurfaceheight=0;
     /**
      * Measures one play stretch: started in startPlayer, stopped on pause or back, and its
      * elapsed seconds are added to the shared totals.
      */
     private Timer timer = GTMUtility.getTimer();;
     /**
      * Stored playback position in milliseconds, read in onPrepared; it keeps its previous value
      * (0 at first) when the read fails.
      */
     private int sessionTime;
     /**
      * Set once preparation has finished; resuming playback and the orientation layouts depend on
      * it because they need a prepared player.
      */
     private boolean isOnPreparedExecuted;
     private boolean isSurfaceDestroyed;
     /**
      * Captured in onCreate so onPrepared can apply the landscape layout when the screen was
      * opened in landscape.
      */
     private int currentOreintation;
     private static final String TAG = "VideoTSActivity";
     /**
      * True while the landscape layout is active; single taps toggle the controller only then.
      */
     private boolean isConfigChanged = false;
     /**
      * Pauses playback when audio output becomes noisy, such as on headphone removal; registered
      * in onCreate and unregistered in onDestroy.
      */
     NoisyAudioStreamReceiver headsetRemovalDetectorReceiver;


     /** Called when the activity is first created. */
     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          overridePendingTransition(R.anim.slide_left, R.anim.push_left_out);
          // Read before the layout is set up; onConfigurationChanged does not handle the starting
          // orientation, so onPrepared uses this value instead.
          currentOreintation = getResources().getConfiguration().orientation;

          WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

          setContentView(R.layout.audio_video_player);

          FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_media_player_screen");

          // The dialog stays up until onPrepared or a failure in playVideo dismisses it.
          setProgressDialog(null, getResources().getString(R.string.LOADING_MSG_MEDIA));

          showProgressDialog();

          initialiseActivity();

          gestureDetector = new GestureDetector(this, new GestureListener());

          // The MediaPlayer is not created here: setSurfaceView registers the surface callback,
          // and surfaceCreated builds the player.
          setPlayerController();

          setSurfaceView();

          // startPlayer does not touch the MediaPlayer; it clears the static paused flag, starts
          // the timer and sends the Play event, so onPrepared will start playback.
          startPlayer();

          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

          //Get the footer, so that we can disable/enable
          videoFooter = this.findViewById(R.id.audio_video_player_footer);
          videoFooter.setVisibility(View.VISIBLE);

          IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
          headsetRemovalDetectorReceiver = new NoisyAudioStreamReceiver();
          // The receiver-flags overload of registerReceiver exists from API 26, so older versions
          // use the plain form.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              registerReceiver(headsetRemovalDetectorReceiver, filter, Context.RECEIVER_EXPORTED);
          } else {
              registerReceiver(headsetRemovalDetectorReceiver, filter);
          }
     }

     /**
      * Opens the media file, hands its descriptor to a new MediaPlayer drawing on the current
      * holder, and prepares asynchronously; the rest of the setup happens in onPrepared.
      */
     private void playVideo()
     {
          try
          {
          	Log.i("getMediaFilePath ", getMediaFilePath());

          	FileInputStream fs = new FileInputStream(getMediaFilePath());

               player = new MediaPlayer();
               player.setScreenOnWhilePlaying(true);
               player.setDataSource(fs.getFD());
               // MediaPlayer does not need the caller's descriptor once setDataSource has
               // returned, so the stream is closed straight away.
               fs.close();
               // The holder must already have a surface, which is why this runs from
               // surfaceCreated.
               player.setDisplay(holder);
               player.setAudioStreamType(AudioManager.STREAM_MUSIC);
               player.setOnPreparedListener(this);

               player.prepareAsync();
               player.setOnCompletionListener(this);

          }
          catch (Exception e)
          {
               e.printStackTrace();
               // onPrepared never comes, so the loading dialog goes and the user is told.
               dismissProgressDialog();
               Utils.showToastMessage(this, getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
          }
     }

     /**
      * Sizes the SurfaceView to the screen width at 16:9, centred, and registers this activity for
      * surface callbacks, which in turn create the player.
      */
     private void setSurfaceView()
     {
          mPreview = (SurfaceView) findViewById(R.id.surface);

          getVideoPlayerAspectRatio();

          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
          params.gravity = Gravity.CENTER_HORIZONTAL;

          mPreview.setLayoutParams(params);

          holder = mPreview.getHolder();
          holder.addCallback(this);
          holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
     }

     @Override
     protected void onResume()
     {
          super.onResume();
          isPaused = false;
          // The scheduler is started again and a new ticker posted on every resume; starting the
          // scheduler again replaces its running timer. The ticker stops rescheduling itself only
          // while isPaused is true.
          if (scheduler == null) {
               scheduler = new Scheduler(this, 1000, 1000);
          }
          scheduler.startTimer();
          mPreview.postDelayed(onEverySecond, 1000);
          // Once prepared, playback resumes only if the user had not paused it and the surface
          // still exists.
          if (player != null) {
               if (isOnPreparedExecuted) {
                    if (!isPlayerPaused && !isSurfaceDestroyed) {
                       player.start();
                    }
               }
          }
          // Only after surfaceDestroyed released the player; on the first opening onCreate has
          // already done this.
          else if (isSurfaceDestroyed)
          {
               setPlayerController();

               setSurfaceView();

               startPlayer();
          }

          // Runs on every resume, so each return to the screen counts as an open.
          GTMUtility.pushOpenScreenEvent(this, "Audio Video Player");
     }

     @Override
     protected void onPause()
     {
         super.onPause();
         pausePlayingVideo();
     }

     /**
      * Divides before multiplying, so the height is truncated: a width of 1080 gives 1080 / 16 =
      * 67, then 67 * 9 = 603 rather than 607.
      */
     private void getVideoPlayerAspectRatio()
     {

    	  DisplayMetrics metrics = new DisplayMetrics() ;
    	  getWindowManager().getDefaultDisplay().getMetrics(metrics) ;

          int width = metrics.widthPixels;
          this.surfacewidth = width;
          this.newSurfaceheight = (width / 16) * 9;
     }

     /**
      * Binds the play button and seek bar to this activity; if a view is missing, the exception is
      * printed and the listeners stay unset.
      */
     private void setPlayerController()
     {
          try
          {
               play = (ImageView) findViewById(R.id.play);
               seekbar = (SeekBar) findViewById(R.id.seekbar_video);

               play.setOnClickListener(this);
               seekbar.setOnSeekBarChangeListener(this);


          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

     /**
      * Updates only the UI and tracking for a play stretch; callers start the MediaPlayer
      * themselves. runOnUiThread runs at once when called on the UI thread.
      */
     private void startPlayer()
     {
          runOnUiThread(new Runnable()
          {
               public void run()
               {
                    play.setImageResource(R.drawable.ic_pause);
                    isPlayerPaused = false;
                    timer.start();

                     GTMUtility.addMediaEvent(VideoTSActivity.this, "Video",
                            "Play", getMediaDetails(), 0, "Audio Video Player");
               }
          });
     }

     /**
      * The paused flag and icon always change, but the pause, timer stop and Pause event happen
      * only when the video is actually playing, so a second call adds no time.
      */
     private void pausePlayer()
     {
          runOnUiThread(new Runnable()
          {
               public void run()
               {
                    isPlayerPaused = true;
                    play.setImageResource(R.drawable.ic_play);
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        timer.stop();

                        // This total builds up over all pauses and is reported and reset to 0 in
                        // onBackPressed.
                        GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
                        GTMUtility.addMediaEvent(VideoTSActivity.this, "Video",
                                "Pause", getMediaDetails(), timer.getElapsedTimeSecs(), "Audio Video Player");
                    }
               }
          });
     }

     public void onClick(View view)
     {
          switch (view.getId())
          {
               case R.id.play:
                    if (player != null && player.isPlaying())
                    {
                         pausePlayer();
                    }
                    else
                    {
                         if (player != null)
                         {
                              startPlayer();
                              player.start();
                         }
                    }
                    // pausePlayer and startPlayer have already run synchronously on the UI thread,
                    // so the flag tells which action was just taken.
                    if(isQuestionPlayerLaunched())//quiz
                    {
                        if(isPlayerPaused) {
                            GTMUtility.addExerciseTrackingDetail(this, "Pause",
                                   getMediaDetails(), "Exercise Screen");
                        }else{
                            GTMUtility.addExerciseTrackingDetail(this, "Play",
                                    getMediaDetails(), "Exercise Screen");
                        }
                    }
                    break;
               case R.id.tapeScript:
               case R.id.tapescriptText:
               case R.id.tapeScript_layout:
                    Bundle bundle = new Bundle();
                    bundle.putString("episode_id", getEpisodeId());
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("toggle_video_player_clicked", bundle);

                     // Toggles between video and tapescript views; the player keeps running either
                     // way, and only the surface size changes.
                     if (!isTapeScriptClicked)
                     {
                          Log.i("isTapeScriptClicked", "isTapeScriptClicked 1"+ isTapeScriptClicked);
                          isTapeScriptClicked = true;
                          getTapeScript().setImageResource(R.drawable.audio_script_active);
                         getTapescriptText().setText(getResources().getString(R.string.PlayerVideo));

                          /** Set SurfaceView(Video) invisible */
                          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
                          params.gravity = Gravity.CENTER_HORIZONTAL;

                          mPreview.setLayoutParams(params);
                          // No player exists when the media could not be opened.
                          if (player != null) {
                               setTimeAndScrollTapeScript(player.getCurrentPosition(), maxPlayerDuration);
                          }
                     }
                     else
                    {
                          Log.i("isTapeScriptClicked", "isTapeScriptClicked 2"+ isTapeScriptClicked);
                          isTapeScriptClicked = false;
                          getTapeScript().setImageResource(R.drawable.audio_script);
                          getTapescriptText().setText(getResources().getString(R.string.audioscript));

                          /** * Set SurfaceView(Video) visible */
                         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
                         params.gravity = Gravity.CENTER_HORIZONTAL;

                         // The frame may have been hidden elsewhere, so it is made visible again
                         // before the surface regains its size.
                         FrameLayout mSurfaceFrameLayout = (FrameLayout) findViewById(R.id.surfaceframe);

                         if (mSurfaceFrameLayout !=  null)
                         {
                              mSurfaceFrameLayout.setVisibility(View.VISIBLE);
                         }

                          mPreview.setLayoutParams(params);
                          if (player != null) {
                               setTimeAndScrollTapeScript(player.getCurrentPosition(), maxPlayerDuration);
                          }
                    }
                    break;
               case R.id.rightbutton:
                    // Locks portrait and hides the video before the base activity handles the
                    // button.
                    lockOrientation();
                    super.onClick(view);
                    break;
               default:
                    super.onClick(view);
          }
     }

     private void lockOrientation() {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
         params.gravity = Gravity.CENTER_HORIZONTAL;
         mPreview.setLayoutParams(params);
     }

     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
     {

     }

     public void onStartTrackingTouch(SeekBar seekBar)
     {

     }

     /**
      * Seeks to the position in milliseconds chosen on the seek bar and realigns the tapescript.
      * Progress 0 also forces the first line to be selected.
      */
     public void onStopTrackingTouch(SeekBar seekBar)
     {
          if (player != null)
          {
               setProgressOnStopTracking(true);
               setProgressOnStopTracking(seekBar.getProgress());
               closest(getProgressOnStopTracking(), getStartTime());
               player.seekTo(seekBar.getProgress());
               if (progressOnStopTracking == 0)
               {
                    selectedTapescriptIndex = 0;
                    tapeScriptListAdapter.setSelectedPosition(0);
                    tapeScriptListView.setSelection(0);
               }
               // While paused, the list follows the new position at once; while playing, the
               // selected index is passed and the ticker catches up on its next run.
               if (!player.isPlaying())
               {
                    setTimeAndScrollTapeScript(player.getCurrentPosition(), maxPlayerDuration);
               }
               else
               {
                    setTimeAndScrollTapeScript(selectedTapescriptIndex, maxPlayerDuration);
               }
          }
     }

     /**
      * Moves the seek bar and tapescript to the current position every second. It stops posting
      * itself when paused or when there is no player, and the next onResume posts it again.
      */
     private Runnable onEverySecond = new Runnable()
     {
          public void run()
          {
               if (seekbar != null && player != null)
               {
                    seekbar.setProgress(player.getCurrentPosition());
                    setTimeAndScrollTapeScript(player.getCurrentPosition(), maxPlayerDuration);
                    if (!isPaused)
                    {
                         mPreview.postDelayed(onEverySecond, 1000);
                    }
               }
          }
     };

     @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
     {

     }

     @Override
     public void surfaceCreated(SurfaceHolder holder)
     {
          // Only builds a player when none exists, so a surface recreated while a player is alive
          // does not start a second one.
          if (player == null)
          {
              isSurfaceDestroyed = false;
               playVideo();
          }
     }

     /**
      * Saves the position before release, because a released player cannot report it; onResume
      * later rebuilds everything because isSurfaceDestroyed is set.
      */
     @Override
     public void surfaceDestroyed(SurfaceHolder holder)
     {
          if (player != null)
          {
              isSurfaceDestroyed = true;
               setRecentlyPlayedTime();
               destroyPlayer();

          }
     }

     /**
      * Tapping a tapescript row seeks to that row's start time, taken from the base activity's
      * start-time array at the same index.
      */
     public void onItemClick(AdapterView<?> parent, View v, int position, long id)
     {
          super.onItemClick(parent, v, position, id);
          if (player != null)
          {
               setProgressOnStopTracking(true);
               setProgressOnStopTracking(getStartTime()[position]);
               setSelectedTapescriptIndex(position);
               player.seekTo(getProgressOnStopTracking());
          }
     }

     /**
      * The stored position is what onPrepared later reads as sessionTime; a database failure is
      * printed and does not stop the caller.
      */
     public void setRecentlyPlayedTime()
     {
          Utils.setRecentlyPlayedTime(getSeriesId(), getEpisodeId(), getEpisodeName(), this);
          try{
               new EpisodeDao(this).updateEpisodeSessionTime(getEpisodeId(), player.getCurrentPosition());
          }
          catch(Exception ex){
               ex.printStackTrace();
          }

     }

     /**
      * Nulling after release marks the player as gone for the checks elsewhere and lets
      * surfaceCreated build a new one.
      */
     private void destroyPlayer()
     {
          if (player != null)
          {
               player.release();
               player = null;
          }
     }

     @Override
     public void onBackPressed()
     {
          // In the quiz flow the player is left as it is and only orientation and video size are
          // restored; otherwise playback is paused and its position recorded.
          if(player != null)
          {
              if(isQuestionPlayerLaunched())//For Quiz
              {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
                  params.gravity = Gravity.CENTER_HORIZONTAL;

                  mPreview.setLayoutParams(params);
              }
              else
              {
                  // The paused flag is static, so the next opening of this screen will not
                  // auto-start. A play stretch still running goes into the shared total first.
                  if (player.isPlaying()) {
                      timer.stop();
                      GTMUtility.timeSpentOnMediaBeforeBack += timer.getElapsedTimeSecs();
                  }
                  player.pause();
                  isPlayerPaused = true;
                  setAudioPlayedTime(player.getCurrentPosition());
              }
          }
          else
          {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

              FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
              params.gravity = Gravity.CENTER_HORIZONTAL;

              mPreview.setLayoutParams(params);
          }

          // Called unconditionally, so it relies on onResume having created the scheduler.
          scheduler.stoptimertask();

          GTMConstants.timeSpentOnMediaBeforePurchase += timer.getElapsedTimeSecs();

          handleBackPressed();
          // Both events carry the same accumulated total, which is then reset so the next session
          // starts from 0.
          GTMUtility.addMediaEvent(this, "Video", "Back",
                  getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Player");
          GTMUtility.addMediaEvent(this, "Video", "Time Spent",
                    getMediaDetails(), GTMUtility.timeSpentOnMediaBeforeBack, "Audio Video Player");
          GTMUtility.timeSpentOnMediaBeforeBack = 0;
     }

     /**
      * Runs once per prepared player. It sets the seek bar range, resumes from the stored position
      * (for example, 90000 ms seeks to 1:30), starts playback unless the user had paused, and
      * applies landscape when needed. The ready flag is set and the dialog dismissed only after
      * that.
      */
     public void onPrepared(MediaPlayer mp)
     {
          seekbar.setProgress(0);
          this.maxPlayerDuration = player.getDuration();
          seekbar.setMax(this.maxPlayerDuration);
          setMediaDuration(maxPlayerDuration);

          try{
               this.sessionTime = new EpisodeDao(this).getEpisodeSessionTime(getEpisodeId());

          }catch(Exception e){
               e.printStackTrace();
          }

          // A stored position of 0 means start from the beginning, so no seek is done.
          if(this.sessionTime != 0){
               closest(this.sessionTime,getStartTime());
               player.seekTo(this.sessionTime);
               seekbar.setProgress(player.getCurrentPosition());
          }

          if(!isPlayerPaused){
              play.setImageResource(R.drawable.ic_pause);
              player.start();
          }


         if(currentOreintation == Configuration.ORIENTATION_LANDSCAPE){
               setVideoInLandscape();
         }
         isOnPreparedExecuted = true;
         dismissProgressDialog();
     }

     /**
      * Rewinds to 0, marks playback as paused and clears the saved session position, so a replay
      * or resume starts from the beginning.
      */
     public void onCompletion(MediaPlayer mp)
     {
          play.setImageResource(R.drawable.ic_play);
          player.seekTo(0);
          seekbar.setProgress(0);
          setMediaDuration(player.getDuration());
          isPlayerPaused = true;
          setPlayerSessionTime(0);
          setProgressOnStopTracking(false);
          setProgressOnStopTracking(0);
          setSelectedTapescriptIndex(0);
          setTapeScriptToStart();
          sendFirebaseEventForEpisodeComplete();

          // The rating and buy prompts appear only when the activity was not paused at completion.
          if(!isPaused){
               if(!isAppRated()){
                  launchApplicationRateDialogForAudioAndVideo();
               }
               handleBuy();
          }
     }

     /**
      * Parses the stored JSON list of series entries. For each entry of the current series that
      * does not yet list this episode, it appends the id, raises the per-series and total counts
      * and logs both events; the whole list is saved back either way.
      */
     private void sendFirebaseEventForEpisodeComplete() {
          Type type = new TypeToken<List<FirebaseEpisodeWatched>>() {
          }.getType();
          ArrayList<FirebaseEpisodeWatched> list = new Gson().fromJson(GTMUtility.getFirebaseSeriesList(), type);
          Log.e("list", list.toString());
          for(int i = 0 ; i < list.size(); i++){
               if(list.get(i).series_id.equals(getSeriesId())){
                    // An id is added only when it is not already one of the comma-separated ids.
                    if(!Arrays.asList(list.get(i).episode_id.split(",")).contains(getEpisodeId())){
                         list.get(i).episode_id = getCommaSeparatedValue(list.get(i).episode_id);
                         list.get(i).episode_watched_count = list.get(i).episode_watched_count + 1;
                         GTMUtility.setTotalEpisodesWatched(this, GTMUtility.getTotalEpisodesWatched() + 1);
                         logFirebaseEvent(list.get(i).series_id, list.get(i).episode_id,
                                 list.get(i).total_count, list.get(i).episode_watched_count);
                         logTotalWatchedFirebaseEvent(GTMUtility.getTotalEpisodesWatched());
                    }
               }
          }

          saveFirebaseSeriesList(list);
     }

     private void saveFirebaseSeriesList(ArrayList<FirebaseEpisodeWatched> list){
          String seriesListJson = new Gson().toJson(list);
          Log.e("firebase_list", seriesListJson);
          GTMUtility.setFirebaseSeriesList(this, seriesListJson);
     }

     /**
      * Appends the current episode id to a comma-separated list: "" becomes "7" and "3" becomes
      * "3,7", so there is no leading comma.
      */
     private String getCommaSeparatedValue(String episode_id) {
          String episodes;
          if(episode_id.equals(""))
               episodes = getEpisodeId();
          else
               episodes = episode_id + "," + getEpisodeId();

          return episodes;
     }


     /**
      * The episode_id value logged here is the whole comma-separated list, not a single id.
      */
     private void logFirebaseEvent(String series_id, String episode_id, int total_count,
                                   int episode_watched_count) {
          Bundle bundle = new Bundle();
          bundle.putString("series_id", series_id);
          bundle.putString("episode_id", episode_id);
          bundle.putInt("total_count", total_count);
          bundle.putInt("watch_count", episode_watched_count);
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
          mFirebaseAnalytics.logEvent("episode_watched", bundle);
     }

     private void logTotalWatchedFirebaseEvent(int total_count) {
          Bundle bundle = new Bundle();
          bundle.putInt("total_count", total_count);
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
          mFirebaseAnalytics.logEvent("total_episodes_watched", bundle);
     }

    /**
     * Undoes the landscape layout. If a tap had moved the controller over the video, it is put
     * back as the second child of the main layout. Header, lists and action bar are restored, and
     * the size is recomputed for the new width, staying 0x0 while the tapescript is shown.
     */
    private void setVideoInPortrait()
    {
         Log.i(TAG, "setVideoInPortrait");
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          if (!singleTap) {
               try {
                   View view = this.findViewById(R.id.playerController);
                   FrameLayout surfaceFrameLayout = (FrameLayout) this.findViewById(R.id.surfaceframe);
                   surfaceFrameLayout.removeView(view);

                   LinearLayout linearLayout = (LinearLayout) findViewById(R.id.audio_video_player);
                   linearLayout.addView(view, 1);
               } catch (Exception e) {
                  e.printStackTrace();
               }
          }
          isConfigChanged = false;
          singleTap = false;
          findViewById(R.id.audio_video_player_header).setVisibility(View.GONE);

          getActionBar().show();
          findViewById(R.id.playerController).setVisibility(View.VISIBLE);
          findViewById(R.id.mytapescriptlistview).setVisibility(View.VISIBLE);
          getVideoPlayerAspectRatio();
         if (isTapeScriptClicked) {
              Log.i(TAG,"setVideoInPortrait 1");
              FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
              params.gravity = Gravity.CENTER_HORIZONTAL;

              mPreview.setLayoutParams(params);
         } else {
              Log.i(TAG, "setVideoInPortrait 2");
              FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(surfacewidth, newSurfaceheight);
              params.gravity = Gravity.CENTER_HORIZONTAL;

              mPreview.setLayoutParams(params);
         }
    }

    /**
     * Closes any open dialogs, hides the header, controller and list, and lets the video fill the
     * frame; singleTap starts as true because the controller is still hidden in the main layout.
     */
    private void setVideoInLandscape()
    {
        getActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        singleTap = true;
        isConfigChanged = true;
        if(getgDialog() != null && getgDialog().isShowing()){
            getgDialog().cancel();
        }

        if(getShareDialog() != null){
            getShareDialog().finish();
        }

        if(getBuyDialog() != null && getBuyDialog().isShowing()){
            getBuyDialog().cancel();
        }

        findViewById(R.id.audio_video_player_header).setVisibility(View.GONE);
        findViewById(R.id.playerController).setVisibility(View.GONE);
        findViewById(R.id.mytapescriptlistview).setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        mPreview.setLayoutParams(params);
    }

    /**
     * Moves the controller between the main layout (hidden) and the surface frame (visible over
     * the video) on each confirmed tap, only while landscape is active.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
         @Override
         public boolean onSingleTapConfirmed(MotionEvent e)
         {
              if (isConfigChanged) {
                  View view = VideoTSActivity.this.findViewById(R.id.playerController);
                  if (singleTap) {
                       singleTap = false;
                       LinearLayout linearLayout = (LinearLayout) findViewById(R.id.audio_video_player);
                       linearLayout.removeView(view);
                       FrameLayout surfaceFrameLayout = (FrameLayout) findViewById(R.id.surfaceframe);
                       // Index 1 places the controller above the frame's first child, the video.
                       surfaceFrameLayout.addView(view, 1);
                       view.setVisibility(View.VISIBLE);

                  } else {
                       singleTap = true;
                       FrameLayout surfaceFrameLayout = (FrameLayout) findViewById(R.id.surfaceframe);
                       surfaceFrameLayout.removeView(view);
                       LinearLayout linearLayout = (LinearLayout) findViewById(R.id.audio_video_player);
                       linearLayout.addView(view, 1);
                       view.setVisibility(View.GONE);
                  }
                  return true;
              }else {
                  return false;
              }
          }
     }



     @Override
     public boolean onTouchEvent(MotionEvent ev)
     {
          // All touches go through the detector so single taps reach the listener.
          return gestureDetector.onTouchEvent(ev);
     }

     /**
      * Applies the layout for the new orientation only after preparation; before that, onPrepared
      * applies landscape from currentOreintation.
      */
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
          super.onConfigurationChanged(newConfig);
          int currentOrientation = getResources().getConfiguration().orientation;
          Log.i(TAG, "onConfigurationChanged 1");
          if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && isOnPreparedExecuted) {

               Log.i(TAG, "onConfigurationChanged if landscape");

               // A rating dialog would be dismissed by going fullscreen, so it is closed and the
               // rated flag cleared through setAppRated(false).
               if(getApplicationRateDialog()!=null && getApplicationRateDialog().isShowing()) {
                   getApplicationRateDialog().dismiss();
                   setAppRated(false);
               }


               setVideoInLandscape();
          } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && isOnPreparedExecuted) {
               Log.i(TAG, "onConfigurationChanged if portrait");

               setVideoInPortrait();
          }

          if (newConfig != null) {
              Log.i(TAG, "onConfigurationChanged 2");
              Locale locale = newConfig.locale;

          }
     }

     /**
      * Called from onPause. It records whether the video was playing in isPaused before pausing,
      * and saves the position through setPlayerSessionTime.
      */
     private void pausePlayingVideo()
     {
          if (player != null)
          {
               isPaused = player.isPlaying();
               player.pause();
               setPlayerSessionTime(player.getCurrentPosition());

          }
     }

     @Override
     public void onDestroy()
     {
          super.onDestroy();
          scheduler.stoptimertask();
          unregisterReceiver(headsetRemovalDetectorReceiver);
     }



     /**
      * Looks up the tracking label for the current episode id in the shared series-episode
      * mapping; used in every media event this activity sends.
      */
     protected String getMediaDetails()
     {
    	 return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(getEpisodeId());
     }

     private class NoisyAudioStreamReceiver extends BroadcastReceiver {

          public NoisyAudioStreamReceiver() {}


          public void onReceive(Context context, Intent intent) {
               // Only the noisy-audio action is handled, although the receiver is registered as
               // exported.
               if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                    // pausePlayer runs at once on this thread and must still see the video playing.
                    pausePlayer();
                    if (player != null) {
                         player.pause();
                    }
               }
          }
     }
}
