package com.bc.big.series.episodes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bc.avm.audio.speed.rate.changer.event.notifier.AudioEventNotifier;
import com.bc.avm.audio.speed.rate.changer.event.notifier.IAudioLisner;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Questions;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.bc.big.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the audio and video players. It reads the episode from the intent ("seriesId",
 * "episodeId", "mediaType", "isFromRecent"; a start without them, as from the player
 * notification, reopens the episode saved with Utils.setDATA), loads the episode's tapescript and
 * glossary words from its datalocalised.json, and handles the header and footer controls: back,
 * share, the question player, and the glossary words of the tapescript lines. Times given to the
 * tapescript helpers are in milliseconds; the start times come from the "tapescript" array of
 * datalocalised.json, one {"start": ms, "text": line} object per line, in playing order.
 */
public abstract class TSBaseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, IAudioLisner {

    /**
     * Exercise controls of the question player on screen. FIBActivity reads and sets them while
     * QuestionPlayerActivity shows its question, so that activity points them at its own views.
     */
    public static ImageView answer, checkQuestion;
    public static TextView answerText;

    /**
     * Footer of the latest player. The share dialogs hide it while their text box has the
     * keyboard and show it again when they close.
     */
    private static View bottomFooter;

    /**
     * True once the player screen was set up on its first resume; AudioTSActivity shows the
     * loading dialog only while it is false.
     */
    protected boolean isAppLaunchedFromBg;
    /**
     * Localized-name JSON texts, keyed by locale name, as SeriesDao and EpisodeDao store them.
     */
    protected String seriesName, episodeName;
    /**
     * Video player only: true while the tapescript is shown in place of the video.
     */
    protected boolean isTapeScriptClicked;
    /**
     * The time in milliseconds the user moved to (seek bar, 15 s step or a tapescript line). While
     * the flag is set, the next setTimeAndScrollTapeScript shows the line of this time instead of
     * the time it is given, since the player may still report the old position.
     */
    protected int progressOnStopTracking;
    private boolean isProgressOnStopTracking;
    protected int selectedTapescriptIndex;
    protected ListView tapeScriptListView;
    protected TapeScriptListAdapter tapeScriptListAdapter;

    private String seriesId, episodeId, mediaType;
    private boolean isFromRecent;
    private int playerSessionTime;
    private int mediaDuration;
    private boolean appRated;
    private Context context;
    private ProgressDialog progressDialog;
    private Dialog gDialog, applicationRateDialog, buyDialog;
    private ImageView tapeScript;
    private TextView tapescriptText;

    private int[] startTime = new int[0];
    private String[] tapeScriptLines = new String[0];
    /**
     * Glossary words of each tapescript line: {glossary id, word as it is shown}.
     */
    private ArrayList<ArrayList<String[]>> lineGlossaryWords = new ArrayList<ArrayList<String[]>>();

    /**
     * Runs after setContentView. A player opened again after the question player is no longer in
     * question-player mode, so Back pauses it again.
     */
    protected void initialiseActivity() {
        context = this;
        extractDataFromIntent();
        Utils.setQuestionsData(this, false, 0);
        try {
            seriesName = new SeriesDao(this).getSeriesTitle(seriesId);
            episodeName = new EpisodeDao(this).getEpisodeTitle(episodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            playerSessionTime = new EpisodeDao(this).getEpisodeSessionTime(episodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Utils.getLocalizedName(this, seriesName));
            actionBar.setSubtitle(Utils.getLocalizedName(this, episodeName));
        }
        new AudioEventNotifier(this);

        // The audio and the video layout hold different controls, so each one is bound only where
        // the layout has it.
        bottomFooter = findViewById(R.id.audio_video_player_footer);
        tapeScript = (ImageView) findViewById(R.id.tapeScript);
        tapescriptText = (TextView) findViewById(R.id.tapescriptText);
        int[] controls = {R.id.leftbutton, R.id.rightbutton, R.id.share, R.id.questionplayer,
                R.id.tapeScript, R.id.tapescriptText, R.id.tapeScript_layout};
        for (int control : controls) {
            View view = findViewById(control);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        loadTapeScript();
        tapeScriptListView = (ListView) findViewById(R.id.mytapescriptlistview);
        tapeScriptListAdapter = new TapeScriptListAdapter();
        tapeScriptListView.setAdapter(tapeScriptListAdapter);
        tapeScriptListView.setOnItemClickListener(this);
    }

    private void extractDataFromIntent() {
        Intent intent = getIntent();
        seriesId = intent.getStringExtra("seriesId");
        episodeId = intent.getStringExtra("episodeId");
        mediaType = intent.getStringExtra("mediaType");
        isFromRecent = intent.getBooleanExtra("isFromRecent", false);
        if (seriesId == null || episodeId == null) {
            seriesId = Utils.getSeriesId(this);
            episodeId = Utils.getEpisodeId(this);
            isFromRecent = Utils.isRecent(this);
        }
        if (mediaType == null) {
            mediaType = this instanceof VideoTSActivity ? "video" : "audio";
        }
        Utils.setDATA(this, seriesId, episodeId, isFromRecent);
    }

    /**
     * Reads the tapescript lines and glossary words from the episode's datalocalised.json. A
     * glossary word belongs to every line that holds its English form as a whole word, in any
     * case. Without the file the tapescript stays empty.
     */
    private void loadTapeScript() {
        try {
            JSONObject data = new JSONObject(Utils.getDataFromExternalStorage(seriesId, episodeId));
            JSONArray lines = data.optJSONArray("tapescript");
            JSONArray glossary = data.optJSONArray("glossary");
            int count = lines == null ? 0 : lines.length();
            startTime = new int[count];
            tapeScriptLines = new String[count];
            for (int i = 0; i < count; i++) {
                JSONObject line = lines.getJSONObject(i);
                startTime[i] = line.getInt("start");
                tapeScriptLines[i] = line.getString("text");
                ArrayList<String[]> words = new ArrayList<String[]>();
                for (int g = 0; glossary != null && g < glossary.length(); g++) {
                    JSONObject entry = glossary.getJSONObject(g);
                    String word = entry.getJSONObject("word").getString("english");
                    Pattern pattern = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE);
                    if (pattern.matcher(tapeScriptLines[i]).find()) {
                        words.add(new String[]{entry.getString("_id"), word});
                    }
                }
                lineGlossaryWords.add(words);
            }
        } catch (Exception e) {
            e.printStackTrace();
            startTime = new int[0];
            tapeScriptLines = new String[0];
            lineGlossaryWords.clear();
        }
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean isFromRecent() {
        return isFromRecent;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    protected Context get_context() {
        return context;
    }

    protected abstract String getMediaDetails();

    /**
     * The extracted media file of the episode: the first file in its folder under
     * Utils.getRootDirectoryPathFORJEllyBeanAbove() ending in ".mp4" for video or ".mp3" for
     * audio. Null when the folder holds none.
     */
    public String getMediaFilePath() {
        String separator = Utils.getDeviceFileSeparator();
        File folder = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString() + separator + seriesId + separator + episodeId);
        String extension = "video".equalsIgnoreCase(mediaType) ? ".mp4" : ".mp3";
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(extension)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Seconds for the audio player, milliseconds for the video player.
     */
    public int getPlayerSessionTime() {
        return playerSessionTime;
    }

    /**
     * Also stores the time as the episode's session time, where the next opening resumes.
     */
    public void setPlayerSessionTime(int time) {
        playerSessionTime = time;
        try {
            new EpisodeDao(this).updateEpisodeSessionTime(episodeId, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position playback stopped at, kept as the session time.
     */
    public void setAudioPlayedTime(int time) {
        setPlayerSessionTime(time);
    }

    public static int secondToMilliSecond(int seconds) {
        return seconds * 1000;
    }

    public int[] getStartTime() {
        return startTime;
    }

    /**
     * Selects the tapescript line playing at the given time: the last line whose start time is not
     * after it, or the first line for a time before every start. Returns its index.
     */
    public int closest(int time, int[] startTimes) {
        int index = 0;
        for (int i = 0; i < startTimes.length && startTimes[i] <= time; i++) {
            index = i;
        }
        selectedTapescriptIndex = index;
        return index;
    }

    public void setSelectedTapescriptIndex(int index) {
        selectedTapescriptIndex = index;
    }

    public void setProgressOnStopTracking(boolean isProgressOnStopTracking) {
        this.isProgressOnStopTracking = isProgressOnStopTracking;
    }

    public void setProgressOnStopTracking(int progressOnStopTracking) {
        this.progressOnStopTracking = progressOnStopTracking;
    }

    public int getProgressOnStopTracking() {
        return progressOnStopTracking;
    }

    /**
     * The length of the media in milliseconds.
     */
    public void setMediaDuration(int time) {
        mediaDuration = time;
    }

    /**
     * Highlights the tapescript line of the current time and scrolls it into view; a time past the
     * media length shows the last line. It may be called from any thread.
     */
    public void setTimeAndScrollTapeScript(int currentTime, int totalTime) {
        if (isProgressOnStopTracking) {
            currentTime = progressOnStopTracking;
            isProgressOnStopTracking = false;
        }
        final int index = closest(currentTime, startTime);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tapeScriptListAdapter != null && tapeScriptListAdapter.getSelectedPosition() != index) {
                    tapeScriptListAdapter.setSelectedPosition(index);
                    tapeScriptListView.setSelection(index);
                }
            }
        });
    }

    public void setTapeScriptToStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tapeScriptListAdapter != null) {
                    tapeScriptListAdapter.setSelectedPosition(0);
                    tapeScriptListView.setSelection(0);
                }
            }
        });
    }

    /**
     * A tapped line becomes the seek target: its start time is kept in progressOnStopTracking for
     * the player to seek to.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < startTime.length) {
            setProgressOnStopTracking(true);
            setProgressOnStopTracking(startTime[position]);
            setSelectedTapescriptIndex(position);
            tapeScriptListAdapter.setSelectedPosition(position);
        }
    }

    /**
     * The audio service reports the played seconds; the seek bar and the tapescript follow.
     */
    @Override
    public void notifyEventProgressChanged(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View seekbar = findViewById(R.id.seekbar);
                if (seekbar instanceof SeekBar) {
                    ((SeekBar) seekbar).setProgress(progress);
                }
            }
        });
        setTimeAndScrollTapeScript(secondToMilliSecond(progress), mediaDuration);
    }

    /**
     * Runs on the audio decode thread at the end of the file.
     */
    @Override
    public void notifyEventPlaybackComplete() {
        onComplete();
    }

    /**
     * End of the audio track; the audio player acts on it. The video player completes through its
     * MediaPlayer instead.
     */
    public void onComplete() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftbutton:
                onBackPressed();
                break;
            case R.id.rightbutton:
            case R.id.questionplayer:
                launchQuestionPlayer();
                break;
            case R.id.share:
                launchShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the exercises of this episode. The player closes; while the question player is
     * launched, the audio keeps playing, and Back from the questions opens the player again.
     */
    private void launchQuestionPlayer() {
        Utils.setQuestionsData(this, true, 0);
        Intent intent = new Intent(this, QuestionPlayerActivity.class);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("mediaType", mediaType);
        startActivity(intent);
        finish();
    }

    public boolean isQuestionPlayerLaunched() {
        return Utils.isQuestionPlayerLaunched(this);
    }

    private void launchShareDialog() {
        Intent intent = new Intent(this, ShareDialog.class);
        intent.putExtra("Locale", Utils.getLocale(this));
        intent.putExtra("episodeName", episodeName);
        intent.putExtra("seriesName", seriesName);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("episodeId", episodeId);
        String icon = null;
        try {
            Series series = new SeriesDao(this).getSeriesById(seriesId);
            if (series != null) {
                icon = series.getSeriesIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("icon", icon);
        intent.putExtra("isVideo", "video".equalsIgnoreCase(mediaType));
        startActivity(intent);
    }

    /**
     * The share dialog on screen, handed this player; null when none is open.
     */
    public ShareDialog getShareDialog() {
        if (ShareDialog.activity instanceof ShareDialog && !ShareDialog.activity.isFinishing()) {
            ShareDialog shareDialog = (ShareDialog) ShareDialog.activity;
            shareDialog.setTSActivityInstance(this);
            return shareDialog;
        }
        return null;
    }

    /**
     * The glossary dialog last opened from a tapescript word.
     */
    public Dialog getgDialog() {
        return gDialog;
    }

    /**
     * Highlights the tapped word and opens its definition and example.
     */
    private void showGlossary(TextView wordView, String glossaryId, String word, int definitionCount) {
        wordView.setBackgroundResource(R.drawable.glossary_btn_selected);
        gDialog = new Dialog(this);
        gDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        new GlossaryCustomDialog(wordView, gDialog, this, this, glossaryId, word, definitionCount, episodeId);
    }

    public static void bottomFooterGone() {
        if (bottomFooter != null) {
            bottomFooter.setVisibility(View.GONE);
        }
    }

    public static void bottomFooterVisible() {
        if (bottomFooter != null) {
            bottomFooter.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setRecentlyPlayedTime() {
        Utils.setRecentlyPlayedTime(seriesId, episodeId, episodeName, this);
    }

    /**
     * Marks the episode as played, so the episode list refreshes its row on return.
     */
    public void setEpisodeProgress() {
        Constants.isEpisodePlayed = true;
        Constants.playedEpisodeid = episodeId;
    }

    /**
     * Back from a player: the episode counts as played, its recently played time is kept, and the
     * screen closes to the one it was opened from.
     */
    public void handleBackPressed() {
        setEpisodeProgress();
        setRecentlyPlayedTime();
        finish();
    }

    /**
     * Rated means this version was rated (Utils.isApplicationAlreadyRated) or the rate dialog is
     * up.
     */
    public boolean isAppRated() {
        return appRated || Utils.isApplicationAlreadyRated(this);
    }

    public void setAppRated(boolean appRated) {
        this.appRated = appRated;
    }

    public Dialog getApplicationRateDialog() {
        return applicationRateDialog;
    }

    /**
     * Asks for a rating after playback. May be called from the audio decode thread. Once the dialog
     * closes, the app counts as rated only if "rate it now" stored it, so "remind me later" asks
     * again after the next playback.
     */
    public void launchApplicationRateDialogForAudioAndVideo() {
        setAppRated(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applicationRateDialog = showApplicationRateDialog(TSBaseActivity.this);
                applicationRateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setAppRated(Utils.isApplicationAlreadyRated(TSBaseActivity.this));
                    }
                });
            }
        });
    }

    /**
     * Asks for a rating once every question of the episode on the question player has been
     * answered, unless this version is already rated.
     */
    public static void launchApplicationRateDialogForActivities(int totQuestion, String episodeId) {
        Context ctx = QuestionPlayerActivity._ctx;
        if (!(ctx instanceof Activity) || QuestionPlayerActivity.qList == null || Utils.isApplicationAlreadyRated(ctx)) {
            return;
        }
        int attempted = 0;
        for (Questions question : QuestionPlayerActivity.qList) {
            if (episodeId.equals(question.getEpisodeId()) && question.isAttempted()) {
                attempted++;
            }
        }
        if (attempted == totQuestion) {
            showApplicationRateDialog((Activity) ctx);
        }
    }

    /**
     * The rate dialog (layout application_rate_dialog): "rate it now" opens the app's store page
     * and stores this version as rated; "remind me later" only closes it.
     */
    private static Dialog showApplicationRateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.application_rate_dialog);
        dialog.findViewById(R.id.rate_it_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setCurrentVerisonApplicationRated(activity);
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                GTMUtility.rateAudioVideoEvent(activity, "Rate it Now");
            }
        });
        dialog.findViewById(R.id.remind_me_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GTMUtility.rateAudioVideoEvent(activity, "Remind Me Later");
            }
        });
        dialog.show();
        GTMUtility.pushOpenScreenEvent(activity, "Rate the App");
        return dialog;
    }

    public Dialog getBuyDialog() {
        return buyDialog;
    }

    /**
     * After playback of a paid series' episode, says that buying is not available in this version.
     * Nothing is bought or unlocked. May be called from the audio decode thread.
     */
    public void handleBuy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Series series = new SeriesDao(TSBaseActivity.this).getSeriesById(seriesId);
                    if (series == null || series.getSeriesCost() == null || series.getSeriesCost().trim().equalsIgnoreCase("Free")) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                buyDialog = new AlertDialog.Builder(TSBaseActivity.this)
                        .setMessage(R.string.BUY_MESSAGE)
                        .setNegativeButton(R.string.BUY_LATER, null)
                        .create();
                buyDialog.show();
            }
        });
    }

    public ImageView getTapeScript() {
        return tapeScript;
    }

    public TextView getTapescriptText() {
        return tapescriptText;
    }

    public static void enableAnswer() {
        QuestionPlayerActivity.enableAnswer();
    }

    public static void disableAnswer() {
        QuestionPlayerActivity.disableAnswer();
    }

    public static void enableCheck() {
        QuestionPlayerActivity.enableCheck();
    }

    public static void disableCheck() {
        QuestionPlayerActivity.disableCheck();
    }

    public static void enableReset() {
        QuestionPlayerActivity.enableReset();
    }

    public static void disableReset() {
        QuestionPlayerActivity.disableReset();
    }

    public static void showResult() {
        QuestionPlayerActivity.showResult();
    }

    /**
     * Rows of the tapescript list (layout video_player_tapescript_list): the line, with its
     * glossary words as buttons below it. The selected row is the line playing.
     */
    class TapeScriptListAdapter extends BaseAdapter {

        private int selectedPosition;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return tapeScriptLines.length;
        }

        @Override
        public Object getItem(int position) {
            return tapeScriptLines[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(TSBaseActivity.this).inflate(R.layout.video_player_tapescript_list, parent, false);
            }
            boolean selected = position == selectedPosition;
            convertView.findViewById(R.id.video_player_tapescript_list_parent).setBackgroundColor(getResources().getColor(
                    selected ? R.color.tapescript_selected_color : R.color.tapescript_bg_color));
            TextView line = (TextView) convertView.findViewById(R.id.tapeScriptTextView);
            line.setText(tapeScriptLines[position]);
            line.setTextColor(getResources().getColor(
                    selected ? R.color.tapescript_selected_font_color : R.color.tapescript_nonselected_font_color));

            LinearLayout glossaryLayout = (LinearLayout) convertView.findViewById(R.id.glossary_layout);
            glossaryLayout.removeAllViews();
            ArrayList<String[]> words = lineGlossaryWords.get(position);
            glossaryLayout.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
            for (int i = 0; i < words.size(); i++) {
                final String glossaryId = words.get(i)[0];
                final String word = words.get(i)[1];
                final int definitionCount = i;
                final TextView wordView = new TextView(TSBaseActivity.this);
                // The same look GlossaryCustomDialog gives the word back when its dialog closes.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 10, 0);
                params.gravity = Gravity.LEFT;
                wordView.setLayoutParams(params);
                wordView.setGravity(Gravity.CENTER);
                wordView.setTextSize(getResources().getInteger(R.dimen.glossary_buttons_text_size));
                wordView.setTextColor(getResources().getColor(R.color.CLR_TAPESCRIPT_CHILD_TEXT));
                wordView.setMinWidth(150);
                wordView.setBackgroundResource(R.drawable.glossary_btn);
                wordView.setPadding(20, getResources().getInteger(R.dimen.glossary_buttons_margin), 20, getResources().getInteger(R.dimen.glossary_buttons_margin));
                wordView.setText(word);
                wordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGlossary(wordView, glossaryId, word, definitionCount);
                    }
                });
                glossaryLayout.addView(wordView);
            }
            return convertView;
        }
    }
}
