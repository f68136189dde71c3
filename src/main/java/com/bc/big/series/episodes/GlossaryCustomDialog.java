/*
 * Fills and shows a glossary popup for one word inside a Dialog supplied by the caller, extending
 * View to reach a context and resources. The constructor sets the layout, centres the window at
 * wrap-content size and shows it. It then reads the word's entry from GlossaryDao by word id and
 * episode id and fills in the title, the word in the device language, the definition and the
 * example. When the dialog closes, a dismiss listener restores the tapped word's button style. Any
 * failure while loading is printed, leaving the dialog on screen with its layout defaults and no
 * dismiss listener.
 */
package com.bc.big.series.episodes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.database.dao.GlossaryDao;
import com.bc.big.model.databse.Glossary;

import java.util.Locale;

import org.json.JSONObject;

public class GlossaryCustomDialog extends View implements android.view.View.OnClickListener {

	private Context _context;
	private Dialog _dialog;
	TextView _glossaryTextView  ;
	private static final String TAG = "GlossaryCustomDialog";
	String locale=null;

	/**
	 * _glossaryTextView is the tapped word's view, whose style the dismiss listener resets.
	 */
	public GlossaryCustomDialog(TextView _glossaryTextView , Dialog glossaryDialog, Activity _activity , Context c , String wordId , String word,int definitionCount,String episodeId ) {
		super(c);
		this._context = c;
		this._dialog = glossaryDialog;
		this._glossaryTextView = _glossaryTextView ;
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = li.inflate(R.layout.glossary_dialog_view,null);
		_dialog.setContentView(root);
		ImageView ivClose = (ImageView) root.findViewById(R.id.dialog_close);
		ivClose.setOnClickListener(this);

		Window glossaryDialogWindow=_dialog.getWindow();
		glossaryDialogWindow.setGravity(Gravity.CENTER);

		// The same glossary animation is also set on the activity window further down.
		_dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;

		WindowManager.LayoutParams layoutParams= new WindowManager.LayoutParams();
		layoutParams.width= ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;


		// Wrap content in both directions, so the popup sizes itself to its text.
		glossaryDialogWindow.setLayout(layoutParams.width,layoutParams.height);
		_dialog.setTitle(null);
		_dialog.setCancelable(true);
		_dialog.show();
		String language=Locale.getDefault().getISO3Language();
		locale="english";
		// The ISO 639-2 code picks the key used in the word JSON; any other language falls back to
		// "english".
		if(language.equalsIgnoreCase("eng")) {
			locale="english";
		}else  if(language.equalsIgnoreCase("spa")){
			locale="spanish";
		}else  if(language.equalsIgnoreCase("jpn")){
			locale="japanese";
		}
		_activity.getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;

		try{

			GlossaryDao glossaryDao= new GlossaryDao(_context);
			Glossary glossary = glossaryDao.getGlossaryList(wordId , episodeId);
			TextView mTitle = (TextView)root.findViewById(R.id.glossary_title);
			mTitle.setText(word);

			String definitionToSendToServer = glossary.getDef();
			String exampleToSendToServer= glossary.getExample();

			// The word field holds a JSON object of translations keyed by locale name.
			JSONObject localWords = new JSONObject(glossary.getWord());

			// For English only the title is shown. For other languages a missing key makes
			// getString throw JSONException, which the catch below prints, leaving the remaining
			// fields and the dismiss listener unset.
			if(!locale.equalsIgnoreCase("english")){
				String wordLocale = localWords.getString(locale);
				TextView lcWord = (TextView)root.findViewById(R.id.glossary_title_locale);
				lcWord.setVisibility(View.VISIBLE);
				lcWord.setText(wordLocale);
			}


			Log.i(TAG, "GlossaryDialogActivity def="+definitionToSendToServer+" , examp="+exampleToSendToServer);
			// A missing field is a Java null or the literal string "null". With both missing only
			// the "coming soon" text stays visible; otherwise it is hidden and each missing field's
			// label and value are hidden.
			if ((definitionToSendToServer==null || definitionToSendToServer.equalsIgnoreCase("null"))
					&& (exampleToSendToServer==null || exampleToSendToServer.equalsIgnoreCase("null"))) {
				Log.i(TAG, "GlossaryDialogActivity both definition and example are null");
				TextView normalText = (TextView)root.findViewById(R.id.definition_label);
				normalText.setVisibility(View.GONE);
				normalText = (TextView)root.findViewById(R.id.definition_value);
				normalText.setVisibility(View.GONE);
				normalText = (TextView)root.findViewById(R.id.example_label);
				normalText.setVisibility(View.GONE);
				normalText = (TextView)root.findViewById(R.id.example_value);
				normalText.setVisibility(View.GONE);
			}
			else {
				if (definitionToSendToServer == null || definitionToSendToServer.equalsIgnoreCase("null")) {
					TextView normalText = (TextView) root.findViewById(R.id.definition_label);
					normalText.setVisibility(View.GONE);
					normalText = (TextView) root.findViewById(R.id.definition_value);
					normalText.setVisibility(View.GONE);
				} else {
					TextView textViewDef = (TextView) root.findViewById(R.id.definition_value);
					textViewDef.setText(definitionToSendToServer);

				}
				if (exampleToSendToServer == null || exampleToSendToServer.equalsIgnoreCase("null")) {
					TextView normalText = (TextView) root.findViewById(R.id.example_label);
					normalText.setVisibility(View.GONE);
					normalText = (TextView) root.findViewById(R.id.example_value);
					normalText.setVisibility(View.GONE);
				} else {
					TextView etxtExample = (TextView) root.findViewById(R.id.example_value);
					etxtExample.setText(exampleToSendToServer);
				}
				TextView noDefinitionText= (TextView)root.findViewById(R.id.glossary_comming_soon);
				noDefinitionText.setVisibility(View.GONE);
			}



			_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Restore the default look of the tapped glossary word
					LinearLayout.LayoutParams params;
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

					// Margins are set in pixels: 10 on the left and right, none above and below.
					// Together with the text size, colour, minimum width, background and padding
					// below, they form the word's unselected look.
					int MARGIN_LEFT_RIGHT = 10;
					int MARGIN_TOP_BOTTOM = 0;
					params.setMargins(MARGIN_LEFT_RIGHT,MARGIN_TOP_BOTTOM,MARGIN_LEFT_RIGHT,MARGIN_TOP_BOTTOM);
					params.gravity=Gravity.LEFT;
					_glossaryTextView .setLayoutParams(params);
					_glossaryTextView .setGravity(Gravity.CENTER);
					_glossaryTextView .setTextSize(getResources().getInteger(R.dimen.glossary_buttons_text_size));
					_glossaryTextView .setTextColor(getResources().getColor(R.color.CLR_TAPESCRIPT_CHILD_TEXT));
					_glossaryTextView .setMinWidth(150);
					_glossaryTextView .setBackgroundDrawable(getResources().getDrawable(R.drawable.glossary_btn));
					_glossaryTextView .setPadding(20,getResources().getInteger(R.dimen.glossary_buttons_margin),20,getResources().getInteger(R.dimen.glossary_buttons_margin));

					_dialog.dismiss();
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();

		}



	}

	public void onClick(View v) {
		// Only the close icon uses this listener. Dismissing runs the dismiss listener, which
		// resets the word's style.
		if (v.getId() == R.id.dialog_close) {
			_dialog.dismiss();
		}

	}
}
