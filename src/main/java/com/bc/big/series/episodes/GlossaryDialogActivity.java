/*
 * Builds a light panel dialog that shows one glossary entry for a word within an episode. The
 * constructor does all the work. It maps the device language to a locale key and loads the entry
 * through GlossaryDao. It then fills the title, an optional localized title read from the entry's
 * JSON word field, and the definition and example rows, hiding each row whose text is absent.
 */
package com.bc.big.series.episodes;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.database.dao.GlossaryDao;
import com.bc.big.model.databse.Glossary;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * This class is used to show Glossary dailog.
 * 
 */
public class GlossaryDialogActivity extends Dialog {

	private Context _context;
	private static final String TAG = GlossaryDialogActivity.class
			.getSimpleName();
	/**
	 * Holds english, spanish or japanese; it also serves as the key read from the word JSON.
	 */
	String locale = null;

	public GlossaryDialogActivity(Context context, String glossaryWord,
			String title, int pos, String episodeId) {
		super(context, android.R.style.Theme_Light_Panel);
		_context = context;
		setContentView(R.layout.video_player_tapescript_dialog);
		String iSO3Language = Locale.getDefault().getISO3Language();

		// Any other language, for example "fra", falls back to english, so no localized title is
		// shown.
		locale = "english";
		if (iSO3Language.equalsIgnoreCase("eng"))
			locale = "english";
		else if (iSO3Language.equalsIgnoreCase("spa"))
			locale = "spanish";
		else if (iSO3Language.equalsIgnoreCase("jpn"))
			locale = "japanese";

		getWindow().getAttributes().windowAnimations = R.style.Animations_GlossaryDialog;

		Glossary glossary;
		try {
			glossary = new GlossaryDao(_context).getGlossaryList(glossaryWord,
					episodeId);

			TextView glossaryTitle = (TextView) findViewById(R.id.glossary_title);
			glossaryTitle.setText(title);
			String def = glossary.getDef();
			String example = glossary.getExample();

			// The word field is parsed as a JSON object keyed by locale name; getString throws if
			// that key is missing, which jumps to the catch and leaves the definition and example
			// rows unfilled.
			JSONObject jlang = new JSONObject(glossary.getWord());
			
			if (!locale.equalsIgnoreCase("english")) {
				String value = jlang.getString(locale);
				glossaryTitle = (TextView) findViewById(R.id.glossary_title_locale);
				glossaryTitle.setVisibility(View.VISIBLE);
				glossaryTitle.setText(value);
			}
			Log.i(TAG, "GlossaryDialogActivity def=" + def + " , examp="
					+ example);
			// This early return skips the final step that hides glossary_comming_soon, so that
			// view keeps the visibility the layout gives it.
			if (def == null && example == null) {
				Log.i(TAG, "GlossaryDialogActivity" + " both definition "
						+ "and example are null" + "");
				((TextView) findViewById(R.id.definition_label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.definition_value))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.example_label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.example_value))
						.setVisibility(View.GONE);
				return;
			}
			// The literal text "null" in any case counts as absent, so def = "NULL" hides the
			// definition label and value like a Java null.
			if (def != null && !def.equalsIgnoreCase("null")) {
				((TextView) findViewById(R.id.definition_value)).setText(def);
			} else {
				((TextView) findViewById(R.id.definition_label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.definition_value))
						.setVisibility(View.GONE);
			}

			if (example != null && !example.equalsIgnoreCase("null")) {

				((TextView) findViewById(R.id.example_value)).setText(example);
			} else {
				((TextView) findViewById(R.id.example_label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.example_value))
						.setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.glossary_comming_soon))
					.setVisibility(View.GONE);
		} catch (Exception e) {
			// Any failure, including a missing entry or bad JSON, is only printed; the dialog is
			// still built with whatever was set before it.
			e.printStackTrace();
		}
	}

}
