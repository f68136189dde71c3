/*
 * Shows an episode share sheet with Facebook, email and cancel rows. onCreate reads the locale,
 * episode and series data from the launching intent's extras and picks a layout by locale. The row
 * taps all go to onClick, which closes the sheet and then runs the chosen path. The Facebook path
 * checks the network, builds link content whose quote comes from getFacebookMsg, and opens the
 * Facebook SDK share dialog. The email path opens a mail chooser with text from getEmailMsg.
 * episodeName and seriesName hold JSON object text keyed by locale name, and each message builder
 * looks up the current locale in them.
 */
package com.bc.big.series.episodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.bc.big.R;
import com.bc.big.facebook.FacebookConnector;
import com.bc.big.facebook.FacebookShareDialog;
import com.bc.big.facebook.SessionEvents;
import com.bc.big.tagmanager.GTMConstants;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.StringUtils;
import com.bc.big.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Runs as a dialog-styled activity; the static fields below are reassigned by every onCreate, so
 * they point at the most recently created instance.
 */
public class ShareDialog extends Activity implements View.OnClickListener {

    private SharedPreferences prefs;
    private static final String TAG = "ShareDialog";
    private final Handler mFacebookHandler = new Handler();
    private final Handler mTwitterHandler = new Handler();
    /**
     * Set to the current instance in onCreate; the message builders read resources through ctx,
     * and the analytics and toast calls use activity.
     */
    static Context ctx;
    public static Activity activity;
    FacebookShareDialog fbShareDialog; // share dialog
    /**
     * Replaced with a new ProgressDialog on every onCreate.
     */
    public static ProgressDialog twitterPd;
    public static boolean isTwitter;
    /**
     * Static, so each new ShareDialog replaces the connector that postMessageToFacebook uses.
     */
    public static FacebookConnector facebookConnector;

    ProgressDialog mSpinner;
    TSBaseActivity playerController;
    /**
     * episodeName and seriesName are JSON object strings such as {"english":"3. Pilot"}, indexed
     * by the locale value; seriesId is also appended to the Facebook link.
     */
    String episodeName, episodeId, seriesName, seriesId, icon, locale = null;
    boolean isVideo;
    LinearLayout dialoglayout;

    /**
     * Receives the activity results forwarded from onActivityResult, which lets the Facebook SDK
     * complete its dialogs.
     */
    CallbackManager callbackManager;

    /**
     * Sets up the shared static references, reads the extras, inflates the locale layout and wires
     * the rows; the extras must be read before any message builder runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        mSpinner = new ProgressDialog(this);
        ShareDialog.ctx = this;
        ShareDialog.activity = this;
        locale = this.locale;
        twitterPd = new ProgressDialog(ctx);
        this.episodeName = episodeName;
        this.seriesName = seriesName;
        this.seriesId = seriesId;
        this.episodeId = episodeId;
        this.icon = icon;
        isVideo = this.isVideo;

        // getExtras() returns null when the intent carries no extras, so the caller must always
        // supply them, and "Locale" must be present because it is compared without a null check
        // below.
        locale = (String) getIntent().getExtras().get("Locale");
        episodeName = (String) getIntent().getExtras().get("episodeName");
        seriesName = (String) getIntent().getExtras().get("seriesName");
        seriesId = (String) getIntent().getExtras().get("seriesId");
        episodeId = (String) getIntent().getExtras().get("episodeId");
        icon = (String) getIntent().getExtras().get("icon");
        // getBoolean yields false when the "isVideo" extra is absent.
        isVideo = getIntent().getExtras().getBoolean("isVideo");

        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Must run before setContentView, because Android rejects window feature requests after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The match ignores case, so "Spanish" selects share_options_sp. The findViewById lookups
        // below expect one of these three layouts to have been set, so the locale must be english,
        // spanish or japanese.
        if (locale.equalsIgnoreCase("english")) {
            setContentView(R.layout.share_options);
        } else if (locale.equalsIgnoreCase("spanish")) {
            setContentView(R.layout.share_options_sp);
        } else if (locale.equalsIgnoreCase("japanese")) {
            setContentView(R.layout.share_options_jp);
        }

        dialoglayout = (LinearLayout) findViewById(R.id.dialogLayout);
        final RelativeLayout shareDialogBackground = (RelativeLayout) findViewById(R.id.shareDialogBackground);
        // A tap that reaches the full-screen background closes the activity, which acts as
        // dismissal outside the panel.
        shareDialogBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        TableRow facebook = (TableRow) findViewById(R.id.facebookrow);
        TableRow email = (TableRow) findViewById(R.id.emailrow);
        TableRow cancel = (TableRow) findViewById(R.id.cancelrow);
        // All three rows share this activity's onClick and are told apart by view id.
        facebook.setOnClickListener(this);
        email.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Created with the current activity and context and a single permission name;
        // postMessageToFacebook uses it for its session check and login.
        facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", activity, ctx,
                new String[]{"publish_stream"});

    }

    /**
     * finish() only marks the activity to close and does not return, so the chosen action below
     * still runs after it; for cancel, closing is the whole effect.
     */
    @Override
    public void onClick(View v) {
        finish();
        switch (v.getId()) {

            case R.id.facebookrow:
                // Sets the shared tag-manager flag before the Facebook share starts.
                GTMConstants.MailOrFBOrTwitterLaunched = true;
                Bundle facebookBundle = new Bundle();
                facebookBundle.putString("episode_id", episodeId);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                // Logged on every tap, before shareWithFacebook decides whether a dialog can be
                // shown at all.
                firebaseAnalytics.logEvent("facebook_share_clicked", facebookBundle);

                shareWithFacebook();

                GTMUtility.addShareEvent(ctx, "Facebook", episodeId);

                break;

            case R.id.emailrow:
                GTMConstants.MailOrFBOrTwitterLaunched = true;
                Bundle emailBundle = new Bundle();
                emailBundle.putString("episode_id", episodeId);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

                mFirebaseAnalytics.logEvent("email_share_clicked", emailBundle);
                sendEmail();
                // Logs the generic Firebase SHARE event on top of the email-specific event above;
                // the Facebook path logs its SHARE event inside shareWithFacebook instead.
                postShareAppFirebaseEvent("email");
                GTMUtility.addShareEvent(ctx, "Email", episodeId);
                break;

            // Nothing more to do, because finish() has already run.
            case R.id.cancelrow:
                break;
        }

    }

    /**
     * Passes results to callbackManager so that Facebook SDK flows which return through an
     * activity result can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a plain ACTION_SEND intent whose subject comes from resources and whose body comes
     * from getEmailMsg. The message/rfc822 type limits the chooser to apps that declare that MIME
     * type.
     */
    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                ctx.getResources().getString(R.string.email_subject));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailMsg());
        intent.setType("message/rfc822");
        startActivity(
                Intent.createChooser(
                        intent,
                        "Share by Email"
                )
        );
    }

    /**
     * If the connector already has a valid session, the custom share dialog opens at once.
     * Otherwise an auth listener is registered and login starts, and the dialog opens only after
     * onAuthSucceed; a failed login does nothing.
     */
    public void postMessageToFacebook() {
        if (facebookConnector.getFacebook().isSessionValid()) {
            postFacebookMessageInThread();
        } else {
            try {

                SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                    @Override
                    public void onAuthSucceed() {
                        postFacebookMessageInThread();
                    }

                    @Override
                    public void onAuthFail(String error) {
                    }
                };
                SessionEvents.addAuthListener(listener);
                facebookConnector.login();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The two fixed series ids return their own fixed resource strings. For any other series, the
     * localized episode title fills the shareMessage format. All four locale and isVideo branches
     * use the same format, so they give the same text. If any JSON lookup throws, the empty string
     * is returned.
     */
    private String getFacebookMsg() {
        String msg = "";
        if (seriesId.equalsIgnoreCase("EP10001")) {
            msg = ctx.getResources().getString(R.string.FB_FREE_MSG);
            return msg;
        } else if (seriesId.equalsIgnoreCase("EP10002")) {
            msg = ctx.getResources().getString(R.string.FB_FREE_MSG2);
            return msg;
        } else {

            try {
                String episode = null;
                // getString throws JSONException when the locale key is missing, which skips to
                // the catch and leaves msg as "".
                episode = new JSONObject(episodeName).getString(locale);

                StringUtils.getTokens(episode, " ", false);

                // The result is discarded, but the lookup still throws when seriesName is not JSON
                // or lacks the locale key, so the message is then empty.
                new JSONObject(seriesName).getString(locale);

                if (locale.equalsIgnoreCase("japanese")) {
                    if (isVideo) {
                        msg = ctx.getResources().getString(R.string.shareMessage,
                                episode);
                    } else {
                        msg = ctx.getResources().getString(R.string.shareMessage,
                                episode);
                    }
                } else {
                    if (isVideo) {
                        msg = ctx.getResources().getString(R.string.shareMessage,
                                episode);

                    } else {
                        msg = ctx.getResources().getString(R.string.shareMessage,
                                episode);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }
    }

    /**
     * Builds a longer email text around the episode number or title and the series title. The
     * branches depend on locale, on isVideo, and on whether the episode title starts with a digit
     * (nException is false when it does). Any exception returns whatever msg held at that point,
     * which is "" for the non-free series.
     */
    private String getEmailMsg1() {
        String msg = "";
        if (seriesId.equalsIgnoreCase("EP10001")) {
            msg = ctx.getResources().getString(R.string.EMAIL_FREE_MSG);
            msg = msg + " https://app.example/apps?seriesid=";
            return msg;
        } else if (seriesId.equalsIgnoreCase("EP10002")) {
            msg = ctx.getResources().getString(R.string.EMAIL_FREE_MSG2);
            msg = msg + " https://app.example/apps?seriesid=";
            return msg;
        } else {
            try {
                String episode = null;
                episode = new JSONObject(episodeName).getString(locale);
                boolean nException = false;
                try {
                    // Throws when the title does not start with a digit
                    Log.i("share_debug", episode);
                    // Throws NumberFormatException when the first character is not a digit. An
                    // empty title instead throws StringIndexOutOfBoundsException, which the outer
                    // catch handles, leaving msg empty.
                    Integer.parseInt(String.valueOf(episode.charAt(0)));
                    episode = new JSONObject(episodeName).getString(locale);
                    // The title "12. The Trip" becomes ". The Trip" after the digits go, then "
                    // The Trip" without the dot, and after trimming and quoting it becomes "\"The
                    // Trip\"".
                    episode = episode.replaceAll("[0-9]", "").replace(".",
                            "");
                    // replace removes every occurrence of U+FFFD in one pass.
                    episode = episode.replace("\ufffd", "");
                    episode = episode.replace("\ufffd", "");
                    episode = episode.trim();
                    episode = "\"" + episode + "\"";
                    // For Spanish and Japanese, the quoted title is dropped and only the digits
                    // are kept, concatenated, so "12. El Viaje" becomes "12".
                    if (locale.equalsIgnoreCase("spanish")
                            || locale.equalsIgnoreCase("japanese")) {
                        StringBuffer sb = new StringBuffer();
                        String episodeTitle = new JSONObject(episodeName)
                                .getString(locale);
                        Matcher matcher = Pattern.compile("[0-9]+").matcher(
                                episodeTitle);

                        while (matcher.find()) {
                            sb.append(matcher.group());
                        }
                        episode = sb.toString();
                    }

                } catch (NumberFormatException e) {
                    // Marks a title that does not start with a digit; the English branch later
                    // uses it to add FB_MSG2. All digit runs are joined, so "Episode 4 part 2"
                    // becomes "42", and a title with no digits gives "".
                    nException = true;
                    StringBuffer sb = new StringBuffer();
                    Matcher matcher = Pattern.compile("[0-9]+").matcher(
                            episode);

                    while (matcher.find()) {
                        sb.append(matcher.group());
                    }
                    episode = sb.toString();
                }

                StringUtils.getTokens(episode, " ", false);

                String title = new JSONObject(seriesName).getString(

                        locale);
                // Quote marks are stripped from the series title because the messages wrap it in
                // their own quotes.
                title = title.replace("\"", "");
                title = title.trim();

                // Japanese puts the quoted series title before the episode text; both isVideo
                // branches build the same string.
                if (locale.equalsIgnoreCase("japanese")) {

                    if (isVideo) {

                        msg = ctx.getResources()
                                .getString(R.string.FB_MSG1)
                                + " " + "\"" + title + "\" "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG4) + " "
                                + episode + " "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG5) + " https://app.example/apps?seriesid=";
                    } else {

                        msg = ctx.getResources()
                                .getString(R.string.FB_MSG1)
                                + " "
                                + "\""
                                + title
                                + "\" "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG4) + " "
                                + episode
                                + " "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG5) + " https://app.example/apps?seriesid=";

                    }

                } else if (locale.equalsIgnoreCase("english")) {

                    // An English title that does not start with a digit gets FB_MSG2 before the
                    // episode number. The video and non-video texts differ only in the closing
                    // string, FB_MSG5 for video and FB_MSG6 otherwise.
                    if (nException) {

                        if (isVideo) {

                            msg = ctx.getResources()
                                    .getString(R.string.FB_MSG1)
                                    + " "
                                    + ctx.getResources().getString(
                                    R.string.FB_MSG2)
                                    + " "
                                    + episode
                                    + " "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG4)
                                    + " "
                                    + "\""
                                    + title
                                    + "\" "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG5) + " https://app.example/apps?seriesid=";

                        } else {

                            msg = ctx.getResources()
                                    .getString(R.string.FB_MSG1)
                                    + " "
                                    + ctx.getResources().getString(
                                    R.string.FB_MSG2)
                                    + " "
                                    + episode
                                    + " "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG4)
                                    + " "
                                    + "\""
                                    + title
                                    + "\" "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG6) + " https://app.example/apps?seriesid=";

                        }
                    } else {
                        // An English title that starts with a digit puts the quoted episode title
                        // right after FB_MSG1, with no FB_MSG2.
                        if (isVideo) {

                            msg = ctx.getResources()
                                    .getString(R.string.FB_MSG1)
                                    + " "
                                    + episode
                                    + " "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG4)
                                    + " "
                                    + "\""
                                    + title
                                    + "\" "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG5) + " https://app.example/apps?seriesid=";

                        } else {

                            msg = ctx.getResources()
                                    .getString(R.string.FB_MSG1)
                                    + " "
                                    + episode
                                    + " "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG4)
                                    + " "
                                    + "\""
                                    + title
                                    + "\" "
                                    + ctx.getResources()
                                    .getString(R.string.FB_MSG6) + " https://app.example/apps?seriesid=";

                        }

                    }

                } else {

                    // For other locales, FB_MSG1 is joined directly to FB_MSG2 for video or to
                    // FB_MSG3 otherwise, with no space between them.
                    if (isVideo) {

                        msg = ctx.getResources()
                                .getString(R.string.FB_MSG1)
                                + ctx.getResources().getString(
                                R.string.FB_MSG2)
                                + " "
                                + episode
                                + " "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG4)
                                + " " + "\"" + title
                                + "\" "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG5) +  " https://app.example/apps?seriesid=";

                    } else {

                        msg = ctx.getResources()
                                .getString(R.string.FB_MSG1)
                                + ctx.getResources().getString(
                                R.string.FB_MSG3)
                                + " "
                                + episode
                                + " "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG4)
                                + " " + "\"" + title
                                + "\" "
                                + ctx.getResources()
                                .getString(R.string.FB_MSG6) + " https://app.example/apps?seriesid=";

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return msg;
        }

    }

    /**
     * Builds the email body from FB_MSG, then the quoted localized episode title, then the link
     * with seriesId. For episode "Pilot", the quoted title is followed by a space and then " - ",
     * so two spaces come before the dash.
     */
    private String getEmailMsg() {
        String msg = "";
        try {

            String episode = null;
            episode = new JSONObject(episodeName).getString(locale);

            // The cleaned title is not put into the message, but a missing locale key here still
            // throws and makes the whole body "".
            String title = new JSONObject(seriesName).getString(
                    locale);
            title = title.replace("\"", "");
            title = title.trim();

            msg = ctx.getResources().getString(R.string.FB_MSG)
                    + " " + "\"" + episode + "\"" + " " + " - https://app.example/apps?seriesid=" + seriesId;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Creates and shows the custom FacebookShareDialog only once per activity instance; later
     * calls do nothing while fbShareDialog is set.
     */
    private void postFacebookMessageInThread() {
        if (fbShareDialog == null) {
            fbShareDialog = new FacebookShareDialog(ctx, isVideo, seriesName,
                    episodeName, icon, seriesId, locale, episodeId);
            fbShareDialog.show();

        }

    }

    /**
     * Builds a short post from the episode number and the series title. For "12. The Trip", the
     * first space-separated token with dots removed gives "12". A title without a leading digit
     * uses all its digits joined together. Japanese puts the title before the number, and other
     * locales put the number first.
     */
    private String getTweetMsg1() {
        String tweetMsg = "";
        if (seriesId.equalsIgnoreCase("EP10001")) {

            tweetMsg = ctx.getResources().getString(R.string.TWITTER_FREE_MSG1);
            tweetMsg = tweetMsg + " https://app.example/apps?seriesid=";
        } else if (seriesId.equalsIgnoreCase("EP10002")) {
            tweetMsg = ctx.getResources().getString(R.string.TWITTER_FREE_MSG2);
            tweetMsg = tweetMsg + " https://app.example/apps?seriesid=";
        } else {

            try {
                String epid = "", epidSeries = "";
                epid = new JSONObject(episodeName).getString(locale);
                StringBuffer sb = new StringBuffer();
                String episodeTitle = new JSONObject(episodeName).getString(locale);
                try {
                    // Throws when the title does not start with a digit
                    Integer.parseInt(String.valueOf(epid.charAt(0)));
                    // This assumes getTokens returns at least one token for a title that starts
                    // with a digit, because index 0 is read.
                    String[] epidsList = StringUtils.getTokens(epid, " ", false);

                    epidSeries = String.valueOf(epidsList[0]).replace(".", "").toString();

                } catch (NumberFormatException e) {
                    Matcher matcher = Pattern.compile("[0-9]+").matcher(episodeTitle);

                    while (matcher.find()) {
                        sb.append(matcher.group());
                    }
                    epidSeries = sb.toString();
                }

                String title = "";

                title = new JSONObject(seriesName).getString(locale);
                title = title.replace("\"", "");
                title = title.replace("\ufffd", "");
                title = title.trim();

                if (locale.equalsIgnoreCase("japanese")) {
                    tweetMsg = ctx.getResources().getString(R.string.TWITTER_MSG1) + " " + "\"" + title
                            + "\" " + ctx.getResources().getString(R.string.TWITTER_MSG2)
                            + " " + epidSeries + " "
                            + ctx.getResources().getString(R.string.TWITTER_MSG3);
                    tweetMsg = tweetMsg + " https://app.example/apps?seriesid=";

                } else {
                    tweetMsg = ctx
                            .getResources().getString(R.string.TWITTER_MSG1)
                            + " " + epidSeries + " "
                            + ctx.getResources().getString(R.string.TWITTER_MSG2)
                            + " "
                            + "\"" + title + "\" "
                            + ctx.getResources().getString(R.string.TWITTER_MSG3);
                    tweetMsg = tweetMsg + " https://app.example/apps?seriesid=";

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Cuts the text to 140 UTF-16 chars, which can split the trailing link or a surrogate
        // pair.
        if (tweetMsg.length() > 140)
            tweetMsg = tweetMsg.substring(0, 140);

        return tweetMsg;
    }

    /**
     * Has the same shape as getEmailMsg. The non-Japanese branch puts two spaces after the dash,
     * and the result is cut to 200 chars.
     */
    private String getTweetMsg() {
        String tweetmsg = "";
        try {

            String episode = null;
            episode = new JSONObject(episodeName).getString(locale);

            // Parsing seriesName still throws on invalid JSON, which leaves tweetmsg empty.
            new JSONObject(seriesName);

            if (locale.equalsIgnoreCase("japanese")) {

                tweetmsg = ctx.getResources().getString(R.string.FB_MSG)
                        + " " + "\"" + episode + "\"" + " " + " - https://app.example/apps?seriesid=" + seriesId;

            } else {

                tweetmsg = ctx.getResources().getString(R.string.FB_MSG)
                        + " " + "\"" + episode + "\"" + " "+  " -  https://app.example/apps?seriesid="+seriesId;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tweetmsg.length() > 200)
            tweetmsg = tweetmsg.substring(0, 200);

        return tweetmsg;
    }

    /**
     * Shares only when Wi-Fi or mobile data reports connected; each state is null-checked before
     * isConnected is called. The Firebase SHARE event is logged just before the SDK dialog shows
     * the link and the getFacebookMsg quote. Without a connection, a toast reports failure, and
     * any exception is only logged.
     */
    public void shareWithFacebook() {
        try {
            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);

            if ((Utils.checkWifiState(ShareDialog.this) != null && Utils
                    .checkWifiState(ShareDialog.this).isConnected())
                    || (Utils.checkMobileDataState(ShareDialog.this) != null && Utils
                    .checkMobileDataState(ShareDialog.this).isConnected())) {

                // When the SDK cannot show a link share, the method returns silently, with no
                // toast and no analytics event.
                if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://app.example/apps?seriesid=" + seriesId))
                            .setQuote(getFacebookMsg())
                            .build();
                    postShareAppFirebaseEvent("facebook");
                    shareDialog.show(linkContent);
                }
            } else {
                // Uses the static activity, which by this point is the instance created by the
                // latest onCreate.
                Toast.makeText(ShareDialog.activity,
                        activity.getResources().getString(R.string.FB_FAILED_MESSAGE),
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.d("e", "exceptio==============" + e.getMessage());
        }

    }

    /**
     * Logs the standard Firebase SHARE event with the method as content type and an empty item id.
     */
    private void postShareAppFirebaseEvent(String method) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, method);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Stores the player controller reference on this instance.
     */
    public void setTSActivityInstance(TSBaseActivity playerController) {
        this.playerController = playerController;
    }
}
