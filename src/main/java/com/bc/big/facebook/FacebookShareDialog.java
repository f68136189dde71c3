/*
 * Builds a non-cancelable share dialog whose text box is filled with a message made from localized
 * episode text and a share link. TSBaseActivity's footer is hidden whenever the user touches or
 * edits the text. getFacebookMsg reads the current locale's entry from the episode JSON.
 * getFacebookMsg1 builds longer wording that depends on the series id, locale, isVideo and whether
 * the episode text starts with a digit. The cancel button closes the dialog and restores the
 * footer. Both buttons log a share event through GTMUtility, tagged with the episode id.
 */
package com.bc.big.facebook;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bc.big.R;
import com.bc.big.series.episodes.TSBaseActivity;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.bc.big.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FacebookShareDialog extends Dialog implements OnClickListener {

	private static final String FACEBOOK_SHARE_URL = "https://learning.example/apps";

	EditText textBox;
	Context ctx;
	boolean isVideo;
	/**
	 * seriesName and episodeName hold JSON text that maps locale names to strings; locale is the
	 * key read from both.
	 */
	String seriesName, seriesId, episodeName, iconUrl, episodeId;
	String locale = null;

	public FacebookShareDialog(Context ctx, boolean isVideo, String seriesName,
			String episodeName, String iconUrl, String seriesId,
			String locale, String episodeId) {
		super(ctx, android.R.style.Theme_Light_Panel);
		this.ctx = ctx;
		this.isVideo = isVideo;
		this.seriesName = seriesName;
		this.episodeName = episodeName;
		this.iconUrl = iconUrl;
		this.seriesId = seriesId;
		this.locale = locale;
		this.episodeId = episodeId;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_share_layout);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		Button cancel = (Button) findViewById(R.id.leftIcon);
		cancel.setOnClickListener(this);

		final Button send = (Button) findViewById(R.id.rightIcon);
		send.setOnClickListener(this);

		textBox = (EditText) findViewById(R.id.twitterMessage);
		// The watcher is added only after setText, so the prefilled text does not trigger it. Send
		// therefore starts in its layout state even when the message is empty, which is why
		// onClick checks the length again.
		textBox.setText(getFacebookMsg());
		textBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TSBaseActivity.bottomFooterGone();
			}
		});
		// getFacebookMsg runs a second time with unchanged fields, so the length matches the text
		// just set and the cursor lands at the end.
		textBox.setSelection(getFacebookMsg().length());
		textBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TSBaseActivity.bottomFooterGone();
				// Only allow sending when there is some text
				if (textBox.getText().length() == 0) {
					send.setClickable(false);
					send.setEnabled(false);
				} else {
					send.setClickable(true);
					send.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				TSBaseActivity.bottomFooterGone();
			}

			@Override
			public void afterTextChanged(Editable s) {
				TSBaseActivity.bottomFooterGone();
			}
		});

		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();

		// A SCREEN_WIDTH of -1 falls back to the display width. Either way the dialog takes 95
		// percent of it: 1080 gives 1026 and 720 gives 684.
		if (Constants.SCREEN_WIDTH != -1) {
			getWindow().setLayout(Constants.SCREEN_WIDTH * 95 / 100,
					LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(screenWidth * 95 / 100,
					LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Returns "" when any step throws, such as bad JSON, a missing locale key, or an empty episode
	 * string, where charAt(0) throws StringIndexOutOfBoundsException and skips the inner catch.
	 * Every message it builds ends with the share URL followed by an empty seriesid parameter.
	 */
	private String getFacebookMsg1() {

		String displayMsg = "";
		
		// The two fixed series ids skip all JSON parsing and return a fixed resource message plus
		// the link.
		if (seriesId.equalsIgnoreCase("EP10001")) {
			displayMsg = ctx.getResources().getString(R.string.FB_FREE_MSG)
					+ " "
					+ FACEBOOK_SHARE_URL+ "?seriesid=";
			return displayMsg;
		}else if (seriesId.equalsIgnoreCase("EP10002")) {
			displayMsg = ctx.getResources().getString(R.string.FB_FREE_MSG2)
					+ " "
					+ FACEBOOK_SHARE_URL+ "?seriesid=";
			return displayMsg;
		}

		try {
			JSONObject jsonObject = new JSONObject(episodeName);
			Boolean noLeadingDigit = false;
			String sentence_temp = jsonObject.getString(locale);	
			
			try {
				// Throws when the text does not start with a digit
				Integer.parseInt(String.valueOf(sentence_temp.charAt(0)));
				// For a leading digit, every digit, dot, double quote and U+FFFD is removed before
				// trimming, so "3. Hello" becomes "Hello" and is then wrapped in quotes.
				sentence_temp = jsonObject.getString(locale)
						.replaceAll("[0-9]", "").replace(".", "")
						.replace("\"", "").replace("\ufffd", "").replace("\ufffd", "")
						.trim();
				sentence_temp = "\"" + sentence_temp + "\"";
				// For Spanish and Japanese, the quoted text is replaced by the digits alone, so
				// "3. Hello" gives "3".
				if(locale.equalsIgnoreCase("spanish") || locale.equalsIgnoreCase("japanese")){
					StringBuffer digits = new StringBuffer();
				    Matcher matcher = Pattern.compile("[0-9]+").matcher(jsonObject.getString(locale));
				    while (matcher.find())
				    {
				        digits.append(matcher.group());
				    }
				    sentence_temp = digits.toString();
				}
			} catch (NumberFormatException e) {
				// noLeadingDigit: the text does not start with a digit. Only digits are kept:
				// "Part 3 of 12" gives "312", and text with no digits gives "".
				noLeadingDigit = true;
				StringBuffer digits = new StringBuffer();
			    Matcher matcher = Pattern.compile("[0-9]+").matcher(sentence_temp);
			    while (matcher.find())
			    {
			        digits.append(matcher.group());
			    }
			    sentence_temp = digits.toString();
				
			}
			
			StringUtils.getTokens(sentence_temp, " ", false);
			
			JSONObject seriesJsonObject = new JSONObject(seriesName);
			// The series name gets the same cleanup minus digit removal and is quoted again when
			// the message is built.
			String seriesName_temp = seriesJsonObject.getString(locale).replace(
					"\"", "").replace("\ufffd", "").replace("\ufffd", "").trim();

			// The Japanese order puts the series name before the episode text, and both isVideo
			// branches build the same string.
			if(locale.equalsIgnoreCase("japanese")){
				
				if (isVideo) {
					displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
						+ " \""
						+ seriesName_temp
						+ "\" "
						+ ctx.getResources().getString(R.string.FB_MSG4)
						+ " "
						+ sentence_temp
						+ " "
						+ ctx.getResources().getString(R.string.FB_MSG5)
						+ " "
						+ FACEBOOK_SHARE_URL+ "?seriesid=";
				} else {
					displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
						+ " \""
						+ seriesName_temp
						+ "\" "
						+ ctx.getResources().getString(R.string.FB_MSG4)
						+ " "
						+ sentence_temp
						+ " "
						+ ctx.getResources().getString(R.string.FB_MSG5)
						+ " "
						+ FACEBOOK_SHARE_URL+ "?seriesid=";
			
				}
				return displayMsg;
			}else if(locale.equalsIgnoreCase("english")){			
				// For English, noLeadingDigit adds FB_MSG2. Video text ends with FB_MSG5 and other text
				// with FB_MSG6.
				if(noLeadingDigit){
					if (isVideo) {
						displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG2)
							+ " "
							+ sentence_temp
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG4)
							+ " "
							+ "\""
							+ seriesName_temp
							+ "\" "
							+ ctx.getResources().getString(R.string.FB_MSG5)
							+ " "
							+ FACEBOOK_SHARE_URL+ "?seriesid=";
					} else {
						displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG2)
							+ " "
							+ sentence_temp
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG4)
							+ " "
							+ "\""
							+ seriesName_temp
							+ "\" "
							+ ctx.getResources().getString(R.string.FB_MSG6)
							+ " "
							+ FACEBOOK_SHARE_URL+ "?seriesid=";				
					}
				}else{					
					if (isVideo) {
						displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
							+ " "		
							+ sentence_temp
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG4)
							+ " "
							+ "\""
							+ seriesName_temp
							+ "\" "
							+ ctx.getResources().getString(R.string.FB_MSG5)
							+ " "
							+ FACEBOOK_SHARE_URL+ "?seriesid=";
					} else {
						displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
							+ " "
							+ sentence_temp
							+ " "
							+ ctx.getResources().getString(R.string.FB_MSG4)
							+ " "
							+ "\""
							+ seriesName_temp
							+ "\" "
							+ ctx.getResources().getString(R.string.FB_MSG6)
							+ " "
							+ FACEBOOK_SHARE_URL+ "?seriesid=";				
					}
				}				
			}else{
				// For other locales, video text uses FB_MSG2 with spaces around it, while other
				// text puts FB_MSG3 directly after FB_MSG1 with no space.
				if (isVideo) {
					displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
						+ " "
						+ ctx.getResources().getString(R.string.FB_MSG2)
						+ " "
						+ sentence_temp
						+ " "
						+ ctx.getResources().getString(R.string.FB_MSG4)
						+ " "
						+ "\""
						+ seriesName_temp
						+ "\" "
						+ ctx.getResources().getString(R.string.FB_MSG5)
						+ " "
						+ FACEBOOK_SHARE_URL+ "?seriesid=";
				} else {
					displayMsg = ctx.getResources().getString(R.string.FB_MSG1)
						+ ctx.getResources().getString(R.string.FB_MSG3)
						+ " "
						+ sentence_temp
						+ " "
						+ ctx.getResources().getString(R.string.FB_MSG4)
						+ " "
						+ "\""
						+ seriesName_temp
						+ "\" "
						+ ctx.getResources().getString(R.string.FB_MSG6)
						+ " "
						+ FACEBOOK_SHARE_URL+ "?seriesid=";				
				}
			
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

		return displayMsg;
	}

	/**
	 * Builds FB_MSG, a space, the episode text in quotes, "  - " and the link. With episode text
	 * Hello, the result ends in "Hello"  - followed by the URL and ?seriesid=. Any parse failure
	 * is printed and leaves the result "", so the dialog opens with an empty box.
	 */
	private String getFacebookMsg() {
		String displayMsg = "";

		try {

			JSONObject jsonObject = new JSONObject(episodeName);
			String sentence_temp = jsonObject.getString(locale);
			 
			 String seriesName_temp = new JSONObject(seriesName)
					.getString(locale).replace("\"", "").trim();

						
			// This value is replaced by the next assignment, which adds the opening quote and a
			// space.
			displayMsg = ctx.getResources().getString(R.string.FB_MSG)				
					+ sentence_temp + "\"  - " + FACEBOOK_SHARE_URL+ "?seriesid=";
			 displayMsg = ctx.getResources().getString(R.string.FB_MSG)+	" \""		
								+ sentence_temp + "\"  - " + FACEBOOK_SHARE_URL+ "?seriesid=";

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return displayMsg;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// Cancel closes the dialog, shows the footer again and logs the cancel event.
		case R.id.leftIcon:
			this.cancel();
			TSBaseActivity.bottomFooterVisible();
			GTMUtility.addShareEvent(this.getContext(),"Facebook_Cancel",episodeId);
			break;

		case R.id.rightIcon:
			
			// postMessage runs only with non-empty text, but the send event is logged in either
			// case.
			if (textBox.getText().toString().length() == 0) {
				// error, empty string
			} else {
				postMessage();
			}
			GTMUtility.addShareEvent(this.getContext(),"Facebook_SendtoFacebook",episodeId);
			break;

		}
	}

	private void postMessage() {
	}

	private final Handler mFacebookHandler = new Handler();

	/**
	 * These runnables show long toasts with the shared success and failure strings when posted to
	 * mFacebookHandler.
	 */
	final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
		public void run() {
			Toast.makeText(
					ctx,
					ctx.getResources().getString(
							com.bc.big.R.string.FB_SUCESS_MESSAGE),
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mUpdateFacebookNotificationFailed = new Runnable() {
		public void run() {
			Toast.makeText(
					ctx,
					ctx.getResources().getString(
							com.bc.big.R.string.FB_FAILED_MESSAGE),
					Toast.LENGTH_LONG).show();
		}
	};

}
