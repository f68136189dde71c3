/*
 * Full-panel dialog for writing and posting a tweet through the Twitter SDK's API client from
 * TwitterCore. The constructor fills a 200-character field from the given message and routes
 * clicks to onClick. Send stores the text and posts message 1 to a handler, which calls
 * executeAfterAccessTokenRetrieval. That method queues the status update, shows a toast and
 * finishes ShareDialog's activity. Cancel instead records a cancel event and finishes that
 * activity. Static fields of ShareDialog and TSBaseActivity hold the shared flag and the footer
 * visibility.
 */
package com.bc.big.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bc.big.R;
import com.bc.big.series.episodes.ShareDialog;
import com.bc.big.series.episodes.TSBaseActivity;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterShareDialog extends Dialog implements android.view.View.OnClickListener {
    String finalMessage = null;
    String episodeName;
    String episodeId;
    String tweetMsg;
    Context ctx;
    EditText userInput = null;
    Activity activity;

    /**
     * tweetMsg must not be null, since its length is read. ShareDialog's progress dialog is closed
     * at the end of construction, before this dialog is shown.
     */
    public TwitterShareDialog(Context ctx, Activity activity, String episodeName, String episodeId, String tweetMsg) {
        super(ctx, android.R.style.Theme_Light_Panel);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.twitter_layout);
        setCancelable(false);
        this.activity = activity;
        this.ctx = ctx;
        this.episodeName = episodeName;
        this.episodeId = episodeId;
        this.tweetMsg = tweetMsg;

        userInput = (EditText) findViewById(R.id.twitterMessage);
        TextView count = (TextView) findViewById(R.id.tweet_word_count);
        Button btnTwitterCancel = (Button) findViewById(R.id.leftIcon);
        btnTwitterCancel.setOnClickListener(this);
        final Button btnTwitterSend = (Button) findViewById(R.id.rightIcon);
        btnTwitterSend.setOnClickListener(this);

        // A message over 200 characters is cut to its first 199. For example, 250 characters show
        // 199 and a count of 1.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(200);
        userInput.setFilters(FilterArray);
        if (tweetMsg.length() <= 200) {
            userInput.setText(tweetMsg);
        } else {
            userInput.setText(tweetMsg.toCharArray(), 0, 199);
        }

        // The shown text may have been shortened, so use its own length
        userInput.setSelection(userInput.getText().length());
        count.setText(Integer.toString(200 - userInput.getText().length()));

        userInput.setOnClickListener(this);
        userInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count1) {
                count.setText(Integer.toString(200 - userInput.getText().length()));

                // An empty field turns the send button off, and any text turns it back on. Both
                // branches set the same background, so only the clickable and enabled states
                // differ.
                if (userInput.getText().length() == 0) {
                    btnTwitterSend.setClickable(false);
                    btnTwitterSend.setEnabled(false);
                    btnTwitterSend.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fb_share));
                    btnTwitterSend.setEnabled(false);
                } else {
                    btnTwitterSend.setClickable(true);
                    btnTwitterSend.setEnabled(true);
                    btnTwitterSend.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.fb_share));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count1, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // ShareDialog's screen width from Constants is used when it is known (not -1), otherwise
        // the display width. The dialog takes six sevenths of it, so 720 pixels give 617.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        if (Constants.SCREEN_WIDTH != -1)
            getWindow().setLayout(Constants.SCREEN_WIDTH * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        else {
            getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ShareDialog.twitterPd.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The text field is itself a click source; tapping it hides the bottom footer.
        if (id == R.id.twitterMessage) {
            TSBaseActivity.bottomFooterGone();
        } else if (id == R.id.leftIcon) {
            // Cancel also finishes ShareDialog's activity, so the whole share flow ends here.
            dismiss();
            TSBaseActivity.bottomFooterVisible();
            ShareDialog.isTwitter = false;
            GTMUtility.addShareEvent(getContext(), "Twitter_Cancel", episodeId);
            ShareDialog.activity.finish();
        } else if (id == R.id.rightIcon) {
            // The text is read before cancel closes the dialog; the post runs once the handler
            // processes message 1.
            finalMessage = userInput.getText().toString();
            cancel();
            handler.sendEmptyMessage(1);
            TSBaseActivity.bottomFooterVisible();
        }

    }

    /**
     * Tied to the thread that builds the dialog. Only message 1 is handled, and it logs the send
     * event after the post attempt on either of its paths.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                executeAfterAccessTokenRetrieval();
                GTMUtility.addShareEvent(getContext(), "Twitter_SendtoTwitter", episodeId);
            }
        }
    };

    /**
     * A second handler on the same thread, used only to run the toast runnables later.
     */
    private final Handler mTwitterHandler = new Handler();
    /**
     * The Firebase share event is logged inside this runnable, so it is recorded only when the
     * success path runs.
     */
    final Runnable mUpdateTwitterNotificationSucess = new Runnable() {
        public void run() {
            postShareAppFirebaseEvent();
            Toast.makeText(activity.getBaseContext(), ctx.getResources().getString(R.string.TWITTER_SUCESS_MSG), Toast.LENGTH_LONG).show();
        }
    };
    final Runnable mUpdateTwitterNotificationError = new Runnable() {
        public void run() {
            Toast.makeText(activity.getBaseContext(), ctx.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts finalMessage and queues the success toast. postATweet returns once the request is
     * queued, so only exceptions raised before that reach the catch path, which shows the error
     * toast instead. isTwitter is cleared on both paths.
     */
    void executeAfterAccessTokenRetrieval() {
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx);
            postATweet(finalMessage);
            mTwitterHandler.post(mUpdateTwitterNotificationSucess);
            ShareDialog.activity.finish();
        } catch (Exception e) {
            ShareDialog.activity.finish();
            TSBaseActivity.bottomFooterVisible();
            e.printStackTrace();
            String msg = e.getLocalizedMessage();
            System.out.println("==== error msg is ==== " + msg);
            mTwitterHandler.post(mUpdateTwitterNotificationError);
        }
        ShareDialog.isTwitter = false;
    }


    /**
     * Logs a Firebase share event with content type "twitter".
     */
    private void postShareAppFirebaseEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "twitter");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }


    /**
     * Queues a status update with the given text and every optional parameter null. The callbacks
     * take no action, so the request's outcome is not passed back to the caller.
     */
    public final void postATweet(String tweetText) {
        StatusesService service = TwitterCore.getInstance().getApiClient().getStatusesService();
        service.update(tweetText, (Long) null, (Boolean) null, (Double) null, (Double) null, null, (Boolean) null, (Boolean) null, null).enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> tweetResult) {
            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }
}
