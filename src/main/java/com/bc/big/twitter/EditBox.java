/*
 * Text field that makes the episode screen's footer visible again when the back key reaches it
 * before the input method. Normal key handling then goes on.
 */
package com.bc.big.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bc.big.series.episodes.VideoTSActivity;

public class EditBox extends EditText {

    public EditBox(Context context) {
        super(context);
    }
    
    public EditBox(Context context, AttributeSet attr) {
        super(context,attr);
    }
   
    @Override   
    public boolean dispatchKeyEventPreIme (KeyEvent event){
        // The key action is not checked, so this runs for both the down and the up event of back.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            VideoTSActivity.bottomFooterVisible();
        }
        return super.dispatchKeyEventPreIme(event);    
    }
}
