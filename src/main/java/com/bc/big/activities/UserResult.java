package com.bc.big.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bc.big.R;

/**
 * Short popup after a check that shows whether the answer was right, by the image it is given
 * (the correct or the wrong answer mark). It closes by itself after a moment, or on a tap.
 */
public class UserResult extends Dialog {

	private static final long SHOW_TIME = 1500;

	public UserResult(Context context, int resId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_result);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
		ImageView image = (ImageView) findViewById(R.id.user_result_image);
		image.setImageResource(resId);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, SHOW_TIME);
	}
}
