package com.bc.big.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bc.big.R;

/**
 * Shows the instruction picture of a question type (the info button of a question) until the user
 * taps it, taps close or taps outside.
 */
public class InstructionImageHolder extends Dialog implements View.OnClickListener {

	public InstructionImageHolder(Context context, int resId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction_image_layout);
		setCanceledOnTouchOutside(true);
		ImageView image = (ImageView) findViewById(R.id.instruction_image);
		image.setImageResource(resId);
		image.setOnClickListener(this);
		findViewById(R.id.dialog_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}
}
