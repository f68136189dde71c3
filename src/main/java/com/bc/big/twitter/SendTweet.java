/*
 * Dialog with no title bar that shows the tweet compose layout; it sets no text or listeners of
 * its own.
 */
package com.bc.big.twitter;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bc.big.R;

public class SendTweet extends Dialog {

    public SendTweet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.twitter_layout);
    }
}
