package com.bc.big.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bc.big.R;
import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.tagmanager.GTMConstants;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Utils;

/**
 * The app's help, in two forms. Started with action com.bc.big.HELP (the series list's Help menu)
 * it is the help screen (layout help), left with Back. Started by the audio player it is the
 * overlay shown once before the first play (layout help_overlay): a tap anywhere or Back records
 * it as seen (Utils.isOverlayScreenDisplayed), and the player, resumed, starts playing.
 */
public class HelpOverlayActivity extends Activity implements View.OnClickListener {

	private static final String ACTION_HELP = "com.bc.big.HELP";
	private boolean isHelpScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHelpScreen = ACTION_HELP.equals(getIntent().getAction());
		if (isHelpScreen) {
			setTitle(R.string.HELP_TITLE);
			setContentView(R.layout.help);
		} else {
			setContentView(R.layout.help_overlay);
			findViewById(R.id.transparent_view).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isHelpScreen) {
			GTMUtility.pushOpenScreenEvent(this, GTMConstants.HelpScreen);
		}
	}

	@Override
	public void onClick(View view) {
		dismissOverlay();
	}

	@Override
	public void onBackPressed() {
		if (isHelpScreen) {
			super.onBackPressed();
		} else {
			// Leaving the overlay any way counts as seen; otherwise the player, which waits for it,
			// would never start.
			dismissOverlay();
		}
	}

	private void dismissOverlay() {
		Utils.setOverlayScreenDisplayed(this, true);
		AudioTSActivity.isHelpOverlayVisible = false;
		finish();
	}
}
