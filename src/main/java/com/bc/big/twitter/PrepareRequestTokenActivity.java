/*
 * Activity that receives the OAuth callback for the Twitter sign-in and exchanges it for an access
 * token. When the browser returns to the callback URI, onNewIntent checks the URI, shows a
 * progress dialog and starts RetrieveAccessTokenTask. That task stores the token and secret in the
 * default shared preferences and sends message 2 to the handler, which closes the dialog.
 * twitterDialog builds a 140-character compose dialog whose send button also goes through the
 * handler, to executeAfterAccessTokenRetrieval. Static flags here and in ShareDialog carry state
 * shared with the episode screens.
 */
package com.bc.big.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.big.R;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.model.databse.Settings;
import com.bc.big.series.episodes.ShareDialog;
import com.bc.big.series.episodes.VideoTSActivity;
import com.bc.big.utils.Constants;
import com.flurry.android.FlurryAgent;

import java.util.Locale;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class PrepareRequestTokenActivity extends Activity {
    final String TAG = getClass().getName();
    Context ctx;
    private SharedPreferences prefs;
    /**
     * Set true in both onCreate and twitterDialog; nothing in this class sets it back to false.
     */
    public static boolean isFromSyncAndShare;
    Dialog dialog = null;
    /**
     * Created while the activity is constructed on the main thread, so toast runnables posted from
     * background tasks run on the main thread.
     */
    private final Handler mTwitterHandler = new Handler();
    String finalMessage = null;
    private ProgressDialog progressDialog = null;
    /**
     * Set by onNewIntent when a usable callback arrives; onResume reads it to decide whether the
     * activity stays open.
     */
    private boolean callbackAccepted = false;
    /**
     * True until the first onResume, which comes right after creation and must not finish the
     * activity.
     */
    private boolean first = true;
    /**
     * Built once per instance from TwitterConstants; onNewIntent passes this consumer and provider
     * to RetrieveAccessTokenTask.
     */
    private OAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterConstants.CONSUMER_KEY, TwitterConstants.CONSUMER_SECRET);
    private OAuthProvider provider = new CommonsHttpOAuthProvider(TwitterConstants.REQUEST_URL, TwitterConstants.ACCESS_URL, TwitterConstants.AUTHORIZE_URL);
    private String episodeName;
    private String episodeId;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity activity;
    String locale = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Each analytics session opened here is closed in onStop, so a session lasts while the
        // activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Both runnables read ctx, which is set in onCreate, so they can only run after creation.
     */
    final Runnable mUpdateTwitterNotificationSucess = new Runnable() {
        public void run() {
            Toast.makeText(getBaseContext(), ctx.getResources().getString(R.string.TWITTER_SUCESS_MSG), Toast.LENGTH_LONG).show();
        }
    };
    final Runnable mUpdateTwitterNotificationError = new Runnable() {
        public void run() {
            Toast.makeText(getBaseContext(), ctx.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A launching intent without extras, such as the OAuth callback reaching a new instance,
     * leaves episodeName and episodeId null. onCreate also brings the stored language in line
     * with the device language.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        episodeName = getIntent().getStringExtra("episode_name");
        episodeId = getIntent().getStringExtra("episode_id");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        isFromSyncAndShare = true;
        activity = this;
        ctx = this;
        ShareDialog.isTwitter = true;

        // getISO3Language gives three-letter codes. For example, a Spanish device yields "spa" and
        // locale becomes "spanish". Any language other than the three listed keeps the default
        // "english".
        String tempLanguage=Locale.getDefault().getISO3Language();
        locale = "english";
        if (tempLanguage.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (tempLanguage.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (tempLanguage.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        }

        SettingsDao settingsDao = new SettingsDao(ctx);
        String currentLanguage = settingsDao.getCurrentLanguage();

        // The settings row with id 1 is rewritten only when its language differs, ignoring case. A
        // failed update is printed and creation continues.
        if (!locale.equalsIgnoreCase(currentLanguage)) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The first resume comes right after creation and is skipped. A later resume finishes the
     * activity unless onNewIntent accepted a callback first. onNewIntent runs before onResume, so
     * callbackAccepted is already set by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (first) {
            first = false;
        } else if (!callbackAccepted) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The non-cancelable progress dialog opens before the URI is checked. It is closed by the
        // else branch, by message 2 from the task, or by the task's error path.
        progressDialog = ProgressDialog.show(PrepareRequestTokenActivity.this, null, getResources().getString(R.string.LOADING_MSG), true);
        progressDialog.setCancelable(false);
        // This local object, not the field, is what the task writes to; both come from
        // getDefaultSharedPreferences for this context.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Uri uri = intent.getData();
        if (uri != null && uri.getScheme().equals(TwitterConstants.OAUTH_CALLBACK_SCHEME) && !uri.toString().contains("denied=")) {
            Log.i(TAG, "Callback received : " + uri);
            Log.i(TAG, "Retrieving Access Token");
            callbackAccepted = true;
            RetrieveAccessTokenTask task = new RetrieveAccessTokenTask(this, consumer, provider, prefs);
            task.execute(uri);
        } else {
            progressDialog.dismiss();
            // With the flag false, the next onResume finishes the activity.
            callbackAccepted = false;

        }
    }

    /**
     * Background task that turns the callback's verifier into an access token on the given
     * consumer and saves the token and secret in the given preferences.
     */
    public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

        private Context context;
        private OAuthProvider provider;
        private OAuthConsumer consumer;
        private SharedPreferences prefs;
        public RetrieveAccessTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider, SharedPreferences prefs) {
            this.context = context;
            this.consumer = consumer;
            this.provider = provider;
            this.prefs = prefs;
        }

        @Override
        protected Void doInBackground(Uri... params) {
            final Uri uri = params[0];
            // If the URI has no oauth_verifier parameter, null is passed on to the provider.
            final String oauth_verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
            try {
                // On success the provider sets the access token and secret on the consumer, and
                // the next lines copy them out.
                provider.retrieveAccessToken(consumer, oauth_verifier);
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString(OAuth.OAUTH_TOKEN, consumer.getToken());
                edit.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret());
                // commit writes to storage synchronously, which this background thread can afford.
                edit.commit();
                // The values are read back and set on the consumer, so it holds exactly what was
                // stored.
                String token = prefs.getString(OAuth.OAUTH_TOKEN, "");
                String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, "");
                consumer.setTokenWithSecret(token, secret);
                // Message 2 makes the handler dismiss the progress dialog on the main thread.
                handler.sendEmptyMessage(2);
                Log.i(TAG, "OAuth - Access Token Retrieved");
            } catch (Exception e) {
                Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
                progressDialog.dismiss();
                // The error toast is posted to the main-thread handler because this code runs in
                // the background.
                mTwitterHandler.post(mUpdateTwitterNotificationError);

            }
            return null;
        }
    }


    /**
     * Builds and shows a compose dialog filled from the launching intent's tweet_msg extra, which
     * must be present. Cancel restores the video footer and finishes the activity. Send keeps the
     * text in finalMessage and sends message 1 to the handler.
     */
    public void twitterDialog() {
        isFromSyncAndShare = true;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.twitter_layout);
        dialog.setCancelable(false);
        final EditText userInput = (EditText) dialog.findViewById(R.id.twitterMessage);
        final TextView count = (TextView) dialog.findViewById(R.id.tweet_word_count);
        Button btnTwitterCancel = (Button) dialog.findViewById(R.id.leftIcon);
        Button btnTwitterSend = (Button) dialog.findViewById(R.id.rightIcon);

        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        // A message longer than 140 characters is cut to its first 139. For example, a
        // 150-character message shows 139 characters and a count of 1.
        if (getIntent().getExtras().getString("tweet_msg").length() <= 140) {
            userInput.setText(getIntent().getExtras().getString("tweet_msg"));
        } else {
            userInput.setText(getIntent().getExtras().getString("tweet_msg").toCharArray(), 0, 139);
        }

        // The shown text may have been shortened, so use its own length
        userInput.setSelection(userInput.getText().length());
        count.setText(Integer.toString(140 - userInput.getText().length()));

        userInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTSActivity.bottomFooterGone();
            }
        });
        userInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count1) {
                // The count is recomputed from the whole text after every change. For example, 100
                // characters show 40.
                count.setText(Integer.toString(140 - userInput.getText().length()));
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count1, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // A known width in Constants (not -1) is used before the display's width. Either way the
        // dialog spans six sevenths of it, so 1080 pixels give 925 after integer division.
        if (Constants.SCREEN_WIDTH != -1) {
            dialog.getWindow().setLayout(Constants.SCREEN_WIDTH * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The share screen's progress dialog is closed just before this dialog appears.
        ShareDialog.twitterPd.dismiss();
        dialog.show();

        btnTwitterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the whole flow: it finishes this activity and clears the Twitter
                // flag set in onCreate.
                dialog.cancel();
                VideoTSActivity.videoFooter.setVisibility(View.VISIBLE);
                finish();
                ShareDialog.isTwitter = false;
            }
        });
        btnTwitterSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured before the dialog closes. Message 1 then runs
                // executeAfterAccessTokenRetrieval later on the main thread.
                finalMessage = userInput.getText().toString();
                dialog.cancel();
                handler.sendEmptyMessage(1);
                VideoTSActivity.bottomFooterVisible();
            }
        });
    }

    /**
     * Runs on the main thread. Message 1 comes from the send button and message 2 from
     * RetrieveAccessTokenTask; any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage()");
            if (msg.what == 1) {
                executeAfterAccessTokenRetrieval();
            }
            if (msg.what == 2) {
                // progressDialog is set here, because message 2 is only sent by the task that
                // onNewIntent starts after it shows the dialog.
                progressDialog.dismiss();
            }
        }
    };


    /**
     * Posts the success toast, finishes the activity and clears ShareDialog.isTwitter. If any of
     * that throws, the catch path finishes the activity, restores the footer, logs the error and
     * posts the error toast instead.
     */
    void executeAfterAccessTokenRetrieval() {
        try {
            mTwitterHandler.post(mUpdateTwitterNotificationSucess);
            finish();
            ShareDialog.isTwitter = false;
        } catch (Exception e) {
            finish();
            VideoTSActivity.bottomFooterVisible();
            Log.e(TAG, "OAuth - Error sending to Twitter", e);
            mTwitterHandler.post(mUpdateTwitterNotificationError);
            ShareDialog.isTwitter = false;
        }
    }
}
