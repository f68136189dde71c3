/*
 * Background task that starts the OAuth sign-in. It asks the provider for a request token, which
 * also stores that token on the consumer for the later access-token step. It then opens the
 * returned authorize URL in a browser, with the callback URL from TwitterConstants. The share
 * screen's progress dialog is dismissed on both paths. On failure the given activity is also
 * finished and an error toast is posted.
 */
package com.bc.big.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bc.big.R;
import com.bc.big.series.episodes.ShareDialog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthRequestTokenTask extends AsyncTask<Void,Void,Void> {

    final String TAG = getClass().getName();
    private Context context;
    private OAuthConsumer consumer;
    private OAuthProvider provider;
    private Activity activity;
    /**
     * A Handler built with no looper uses the thread that creates the task, so runnables posted
     * here run there and not on the background thread.
     */
    private final Handler mTwitterHandler = new Handler();
   final Runnable mUpdateTwitterNotificationError = new Runnable() {
       public void run() {
                   Toast.makeText(context, context.getResources().getString(R.string.TWITTER_FAILURE_MSG), Toast.LENGTH_LONG).show();
   }
 };
    public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider, Activity activity) {
        this.context = context;
        this.consumer = consumer;
        this.provider = provider;
        this.activity=activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.i(TAG, "Retrieving request token from Google servers");
            final String url = provider.retrieveRequestToken(consumer, TwitterConstants.OAUTH_CALLBACK_URL);
            Log.i(TAG, "Popping a browser with the authorize URL : " + url);
            // NO_HISTORY keeps the browser activity out of the back stack. FROM_BACKGROUND marks
            // the launch as coming from background work rather than from the user.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_FROM_BACKGROUND);
            context.startActivity(intent);
            ShareDialog.twitterPd.dismiss();
        }catch (Exception e) {
            ShareDialog.twitterPd.dismiss();
            Log.e(TAG, "Error during OAUth retrieve request token", e);
            activity.finish();
            // The toast is posted through the handler because doInBackground runs off the thread
            // that owns the handler.
            mTwitterHandler.post(mUpdateTwitterNotificationError);
        }
        return null;
    }
}
