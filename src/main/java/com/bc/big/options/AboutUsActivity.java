/*
 * Shows an About screen whose text, links and rate button come from layout and string resources,
 * and sends each tap to an external page or store listing through ACTION_VIEW intents while
 * logging it to Firebase, Flurry and the GTMUtility helpers. onCreate picks a language from the
 * device locale, stores it through SettingsDao when it differs from the saved one, and then
 * chooses the body view: a WebView asset for Japanese, an HTML TextView for every other language.
 * The activity is the click listener for its rows and buttons, and onClick dispatches on the view
 * id. Lifecycle callbacks keep Constants.isAppInforeground and the Flurry session in step with the
 * screen's visibility.
 */
package com.bc.big.options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.bc.big.R;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.facebook.FacebookConstants;
import com.bc.big.model.databse.Settings;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.Locale;

public class AboutUsActivity extends Activity implements View.OnClickListener
{
	private static final String TAG=AboutUsActivity.class.getSimpleName();
	/**
	 * Language name chosen in onCreate, compared with the stored setting and used to pick the body
	 * view; null until onCreate runs.
	 */
	String locale=null;
	/**
	 * Static, so it is shared by all instances; each onCreate refreshes it before
	 * logFirebaseRateApppEvent reads it.
	 */
	private static boolean isAppRated;

	@Override
	protected void onResume(){
		super.onResume();
		// Set true here and false in onPause, so the flag is true only while this screen is
		// between resume and pause.
		Constants.isAppInforeground = true;
		GTMUtility.pushOpenScreenEvent(this, "About Us");

		FlurryAgent.logEvent("Load About Page");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Called right after super.onCreate so the push-up animation applies to this activity's
		// entry.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		getActionBar().hide();
		// With true, the window insets the content so the layout sits inside the status and
		// navigation bars, not under them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

		setContentView(R.layout.about_us);
		
		Log.i(TAG, "onCreate()");
		//in-app message for firebase
		FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_aboutus_screen");


		//firebase event for rate the app
		isAppRated = Utils.isApplicationAlreadyRated(this);
		// Must follow the isAppRated assignment, because the method reads the static field instead
		// of taking a parameter.
		logFirebaseRateApppEvent();

		// Three-letter ISO 639-2 code, e.g. "eng" for English; any code not matched below, such as
		// "fra", keeps the default "english".
		String language = Locale.getDefault().getISO3Language();
		locale="english";
		if(language.equalsIgnoreCase("eng")){
			locale = "english";
		}else if(language.equalsIgnoreCase("spa")){
			locale = "spanish";
		}else if(language.equalsIgnoreCase("jpn")){
			locale = "japanese";
		}
		
		SettingsDao settingsDao = new SettingsDao(this);
		String currentLang = settingsDao.getCurrentLanguage();
		
		// Writes only when the detected language differs, ignoring case, from the stored one; e.g.
		// a Japanese device with "english" stored saves "japanese".
		if(!locale.equalsIgnoreCase(currentLang)){
			
			Settings settings = new Settings();
			// The update targets the settings row with id 1.
			settings.setId(1);
			settings.setCurrentLanguage(locale);
			// A failed update is printed and ignored, so the screen still loads using the detected
			// locale.
			try {
				settingsDao.updateCurrentLanguage(settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		((Button) findViewById(R.id.leftbutton)).setOnClickListener(this);
		((TextView) findViewById(R.id.screenName)).setText(getResources().getString(R.string.ABOUT_US_TITLE));

		((TableRow) findViewById(R.id.abtavmRow)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtLegRow)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtLegRowUS)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtJohnnyRow)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtLegGreatVideos)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtPodcastRow)).setOnClickListener(this);
		((TableRow) findViewById(R.id.abtbcgp)).setOnClickListener(this);
		((TableRow) findViewById(R.id.learnSoundsRight)).setOnClickListener(this);

		((TextView) findViewById(R.id.abtversion)).setText(getResources().getString(R.string.versionTitle)+" "+getResources().getString(R.string.version));

		// Exactly one of the WebView and the TextView stays visible, chosen by the locale.
		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.setBackgroundColor(Color.rgb(65, 65, 65));
		TextView abt_body = (TextView) findViewById(R.id.abt_body);
		if(locale.equalsIgnoreCase("japanese")){
			// The Japanese body is a bundled HTML asset, so the TextView is hidden instead of
			// filled.
			web_view.loadUrl("file:///android_asset/japanese.html");
			abt_body.setVisibility(View.GONE);
		}else{
			web_view.setVisibility(View.GONE);
			// Other languages render the string resource as HTML; LinkMovementMethod makes its
			// anchors respond to taps.
			abt_body.setText(Html.fromHtml(getResources().getString(R.string.ABOUT_US_TEXT)));
			abt_body.setMovementMethod(LinkMovementMethod.getInstance());
		}

		((Button) findViewById(R.id.about_rate)).setOnClickListener(this);
	}

	
	/**
	 * Logs "rate_the_app" with the int parameter "value" set to 1 if the app is already rated and
	 * 0 if not.
	 */
	private void logFirebaseRateApppEvent() {
		int ratedValue;
		if (isAppRated){
			ratedValue = 1;
		}else{
			ratedValue = 0;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("value", ratedValue);
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent(
				"rate_the_app", 
				bundle);
	}


	@Override
	public void onClick(View view) {		
		// Each case opens one external target with ACTION_VIEW and records the tap; an id with no
		// case falls to default and does nothing.
		switch (view.getId()) 
		{
		case R.id.leftbutton:
			// The header back button goes to the HOME action and passes "AboutUs" as the source,
			// the same as onBackPressed.
			Utils.navigate(this,"com.bc.big.HOME",
					"AboutUs");
			break;
		case R.id.about_rate:
			// Opens the store listing in whichever app handles the https link, then logs it to
			// Firebase and through three GTMUtility events.
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bc.big")));
			logFirebaseEvent("rate the app");
			
			GTMUtility.pushOpenScreenEvent(this, "Rate the App");
			GTMUtility.aboutUsOutBoundEvent(this, "Rate the app", "About Us");
			GTMUtility.aboutUsBtnClick(this, "about_rate", "About Us");
			break;
		case R.id.abtavmRow:
			Log.d(TAG, "AVM link clicked");
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "http://ad.apps.fm/p-9YIC0qn6wGYB7hIg13Pl5KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYf0w2sdoHrlx2lEwZjq0PRyTAsH2E2O41C9tXS5G81DGIXspve_tA-FhEcYXKxADEE" )));
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Audio & Video", "About Us");
			break;
		case R.id.abtPodcastRow:
			Log.d(TAG, "podcasts link clicked");
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "https://play.google.com/store/apps/details?id=hk.hkbc.epodcast&referrer=utm_source%3Dmobile-app%26utm_medium%3DLEVid-Android%26utm_campaign%3Dapp-about-us-page%26anid%3Dadmob" )));
			logFirebaseEvent("learnenglish podcasts app");
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Podcasts", "About Us");
			break;
		case R.id.abtLegGreatVideos:
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "http://ad.apps.fm/heSu67__si0s-HR06g0pFV5KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfUDu0Si3-nv9yUMUSqT4atDAsH2E2O41C9tXS5G81DGIXspve_tA-FhEcYXKxADEE" )));
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish GREAT Videos", "About Us");
			break;
		case R.id.abtLegRowUS:
			Log.d(TAG, "LEG US link clicked");
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "http://ad.apps.fm/xlaZTAVayB69fnE4Bdo8g15KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfbN-hzwdaouj3XVJyXIszWOT6nojgL98Vih02304KBLvwmGoCp43dyUyi8sCzsPeK" )));
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Grammar (US edition)", "About Us");
			break;


			
		case R.id.abtLegRow:
			Log.d(TAG, "LEG link clicked");
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "https://play.google.com/store/apps/details?id=bc.leg&referrer=utm_source%3Dmobile-app%26utm_medium%3DLEVid-Android%26utm_campaign%3Dapp-about-us-page%26anid%3Dadmob" )));
			logFirebaseEvent("learnenglish grammar app");
			// Unlike the other store links, this case also pushes an "About Us" screen event
			// before the outbound event.
			GTMUtility.pushOpenScreenEvent(this, "About Us");
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Grammar (UK edition)", "About Us");
			break;
			
		case R.id.abtJohnnyRow:
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "https://play.google.com/store/apps/details?id=com.ubl.spellmaster&referrer=utm_source%3Dmobile-app%26utm_medium%3DLEVid-Android%26utm_campaign%3Dapp-about-us-page%26anid%3Dadmob" )));
			logFirebaseEvent("johnny grammar's word challenge app");
			GTMUtility.aboutUsOutBoundEvent(this, "Johnny Grammar's Word Challenge", "About Us");
			break;
		
		case R.id.abtbcgp:
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "https://play.google.com/store/apps/developer?id=British+Council")));
			logFirebaseEvent("example publisher google play page");
			GTMUtility.aboutUsBtnClick(this, "about_moreapps", "About Us");
			break;
		case R.id.learnSoundsRight:
			Log.d(TAG, "Learn sounds right link");
			startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "https://play.google.com/store/apps/details?id=com.britishcouncil.phonemicchart&referrer=utm_source%3Dmobile-app%26utm_medium%3DLEVid-Android%26utm_campaign%3Dapp-about-us-page%26anid%3Dadmob" )));
			logFirebaseEvent("learnenglish sounds right app");
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Sounds Right", "About Us");
			break;	
			
		case R.id.learnenglishonline:
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://learnenglish.examplepublisher.example/?utm_source=app&utm_medium=about-us_screen&utm_campaign=LEVideos-Android-app-about-us-screen")));
			logFirebaseEvent("learnenglish online");
			GTMUtility.aboutUsOutBoundEvent(this, "LearnEnglish Online", "About Us");
			GTMUtility.aboutUsBtnClick(this, "about_learnenglishonline", "About Us");
			break;		
		case R.id.bcwebsite:
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.examplepublisher.example/?utm_source=mobile-app&utm_medium=LEVid-Android&utm_campaign=app-about-us-page")));
			logFirebaseEvent("example publisher website");
			GTMUtility.aboutUsOutBoundEvent(this, "Visit the Example Publisher website", "About Us");
			GTMUtility.aboutUsBtnClick(this, "about_aboutexamplepublisher", "About Us");
			break;		
		case R.id.joinusonfacebook:
			openFacebookIntent(this);
			FlurryAgent.logEvent("Press FB button in About Us");
			logFirebaseEvent("join us on facebook");
			GTMUtility.aboutUsOutBoundEvent(this, "Join us on Facebook", "About Us");
			GTMUtility.aboutUsBtnClick(this, "about_facebook", "About Us");
			break;			
		case R.id.moreongreatcampaign:
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://bit.ly/1kH20H9")));
			break;
		case R.id.moreaboutenglish:
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://bit.ly/1dc3KZ6")));
			break;
		default:
			break;
		}
	} 	
	/**
	 * Every tap shares the single "about_us" event; the label passed in tells them apart through
	 * the "button_clicked" parameter.
	 */
	private void logFirebaseEvent(String btn) {
		Bundle bundle = new Bundle();
		bundle.putString("button_clicked", btn);
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent(
				"about_us",
				bundle);
		Log.e("Firebase event", "about_us");
	}

	//open facebook page, falling back to the web page if no app handles the fb:// link
	private void openFacebookIntent(Context context) {

		try {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("fb://page/" + FacebookConstants.BRITISHCOUNCIL_PROFILEID)));
		} catch (Exception e) {
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/LearnEnglish.BritishCouncil")));
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called; finish closes this screen and navigate opens HOME.
		Log.i(TAG, "onBackPressed()");
		this.finish();				
		Utils.navigate(this,"com.bc.big.HOME",
				"AboutUs");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
		// Started here and ended in onStop, so Flurry events logged while the screen is visible,
		// such as those in onResume and onClick, fall within one session.
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause to match the assignment in onResume.
		Constants.isAppInforeground = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session that onStart opened.
		FlurryAgent.onEndSession(this);
	}
	
}
