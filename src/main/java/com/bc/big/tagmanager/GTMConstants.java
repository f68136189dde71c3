/*
 * Holds string constants used as analytics event labels, screen names, link labels and tag manager
 * function and parameter names, together with mutable static fields that act as app-wide shared
 * state. FunctionCallTagCallbackListener matches incoming function names against the
 * *_FUNCTION_NAME and APP_DEPRECATION_VERSION constants and writes
 * TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL and SERIES_EPISODE_MAPPING. The mutable fields have no
 * synchronization, so their values are whatever the last writer on any thread stored.
 */
package com.bc.big.tagmanager;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the google analytics tracking constants
 *
 */
public class GTMConstants {

    public static final String GOOGLEANALYTICS_ID = "UA-XXXXXXXX-X";
	/**
	 * Event labels for button taps; the label values differ in style (plain words, underscores,
	 * "Clicked" suffixes), so compare against these constants rather than retyping the text.
	 */
	public static final String EmailButtonClicked = "Email";
	public static final String FBButtonClicked = "Facebook";
	public static final String FBButtonCancelClicked = "Facebook_Cancel";
	public static final String FBSendButtonClicked = "Facebook_SendtoFacebook";
	public static final String TwitterButtonClicked = "Twitter";
	public static final String TwitterCancelButtonClicked = "Twitter_Cancel";
	public static final String TwitterSendButtonClicked = "Twitter_SendtoTwitter";
	public static final String GlossaryButtonClicked = "Glossary";
	public static final String AudioscriptButtonClicked = "Audioscript";
	public static final String ExerciseButtonClicked = "Exercises";
	public static final String SERIES_LIST = "series_list";
	public static final String ERROR_IN_AUDIO_PLAYER = "Error in audio player";
	public static final String CopyButtonClicked = "Copy";
	public static final String RatetheAppButtonClicked = "Rate the App";
	public static final String NextButtonClicked = "Next Clicked";
    public static final String PreviousButtonClicked = "Previous Clicked";
	public static final String ResetButtonClicked = "Reset Clicked";
	public static final String BackButtonClicked = "Back";
	public static final String CheckButtonClicked = "Exercise_CheckButton";
	public static final String AnswerButtonClicked = "Exercise_AnswerButton";
	public static final String HelpButtonClicked = "Help Clicked";
	public static final String FeedBackAndSupportButtonClicked = "FeedBack & Support";
    public static final String ProgressButtonClicked = "Progress";
    public static final String ProgressOnBackButtonClicked = "Progress On Back";
    public static final String PlayButtonClicked = "Play";
    public static final String PauseButtonClicked = "Pause";
    public static final String GlossaryWordButtonClicked = "Glossary Word Button Clicked";
    public static final String PinchButtonClicked = "Pitch Toggle";
    public static final String ShareButtonClicked = "Share";
    public static final String ShareButtonCancelled = "Share_Cancel";


	/**
	 * Screen names; MyContentScreen uses a slash-separated value while the others are plain
	 * titles.
	 */
	public static final String AboutUsScreen = "About Us";
	public static final String AudioVideoScreenPortrait = "Audio Video Player";
	public static final String HelpScreen = "Help";
	public static final String MyContentScreen = "Home/Series_List";
	public static final String ExerciseScreen = "Exercise Screen";
	public static final String MyContentEpisodeScreen = "Episode List";
	public static final String ProgressPopUpScreen = "Progress PopUp Screen";

	/**
	 * Labels for purchase and rating popup choices.
	 */
	public static final String  BuyPopupYesClicked ="Yes";
	public static final String  BuyPopupLaterClicked ="Later";
	public static final String purchaseAndroidBack = "AndroidBack";
	public static final String purchaseBuy = "Buy";
	public static final String remindMeLater = "Remind Me Later";
	public static final String rateItNow = "Rate it Now";
	public static final String noThanks = "No, Thanks";

	/**
	 * Labels for error events, kept apart from the button and screen names.
	 */
	public static final String ERROR_IN_GETTING_DATA = "Error in getting data from server";
	public static final String ERROR_IN_DOWNLOAD = "Error in episode download";
	public static final String ERROR_IN_FILE_ACCESS = "Error in file access";
	public static final String NO_INTERNET_CONNECTION = "No internet connection";
	public static final String INVALID_JSON = "invalid json";

	/**
	 * Labels for time-tracking events and their media type.
	 */
	public static final String TIMETRACKING="Time Spent";
	public static final String AUDIO="Audio";
	public static final String VIDEO="Video";
	public static final String backButton="Back button";
	public static final String InstructionImageClicked="Help_info_button";

	/**
	 * No value is assigned here, so it stays null until some other code sets it.
	 */
	public static Tracker exceptionTracker;

	/**
	 * A set, so recording the same episode id twice leaves its size unchanged.
	 */
	public static Set<String> WatchedFreeEpisodesBeforeDownloadingSet = new HashSet<>();

	/**
	 * An independent int that is not derived from the set above, so the two can differ.
	 */
	public static int WatchedFreeEpisodesBeforeDownloading;

	public static boolean isFirstEventAfterWatchingVideo = false;

	/**
	 * Declared long so large accumulated values do not overflow an int.
	 */
	public static long timeSpentOnMediaBeforePurchase = 0  ;
	public static boolean MailOrFBOrTwitterLaunched=false;

	/**
	 * Compared as a value, so the exact lower-case text matters.
	 */
	public static final String purchaseCanceled = "canceled";


	/**
	 * Seconds of audio listening before an interstitial advertisement is shown.
	 */
	public static int TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL = 60 * 4;

	/**
	 * Event keys for About-screen link buttons.
	 */
	public static final String AboutUsBtnLearnEnglishOnlineLink = "about_learnenglishonline";
	public static final String AboutUsBtnGooglePlayLink = "about_moreapps";
	public static final String AboutUsBtnVistitTheBritishCouncilLink = "about_aboutbritishcouncil";
	public static final String AboutUsBtnJoinUsOnFacebookLink = "about_facebook";
	public static final String AboutUsBtnRateTheAppLink = "about_rate";

	/**
	 * Display labels for outbound links.
	 */
	public static final String learnEnglishOnlineLink = "LearnEnglish Online";
	public static final String myWordBookLink = "MyWordBook 2";
	public static final String vistitTheBritishCouncilLink = "Visit the British Council website";
	public static final String rateTheAppLink = "Rate the app";
	public static final String joinUsOnFacebookLink = "Join us on Facebook";

	public static final String learnEnglishAudioVideoLink = "LearnEnglish Audio & Video";
	public static final String learnEnglishPodcastsLink = "LearnEnglish Podcasts";
	public static final String learnEnglishSportsWorldLink = "LearnEnglish Sports World";
	public static final String bigCitySmallWorldLink = "Big City Small World Podcasts";
	public static final String learnEnglishGrammerUKLink = "LearnEnglish Grammar (UK edition)";
	public static final String learnEnglishGrammerUSLink = "LearnEnglish Grammar (US edition)";
	/**
	 * Holds the same text as learnEnglishPodcastsLink, so code that compares by value cannot tell
	 * the two apart.
	 */
	public static final String learnEnglishElementaryPodcastsLink = "LearnEnglish Podcasts";
	public static final String legGreatVideosLink = "LearnEnglish GREAT Videos";
	public static final String learnEnglishSoundsRight = "LearnEnglish Sounds Right";
	public static final String johnnyGrammarWordChallengeLink = "Johnny Grammar's Word Challenge";
	/**
	 * Matched case-sensitively with equals against the function names the container sends, so
	 * these must match the container configuration exactly.
	 */
	public static final String INTERSTITIAL_TIME_FUNCTION_NAME = "getInterestitialConfig";
	public static final String SERIES_EPISODE_MAPPING_FUNCTION_NAME = "getSeriesEpisodeMapping";
	/**
	 * Keys read from the params map; their values are cast to String and parsed as integers by the
	 * listener.
	 */
	public static final String INTERSTITIAL_TIME_KEY = "time";
	public static final String VERSION_CODE = "version";
	/**
	 * Starts empty and is replaced as a whole by the listener when the mapping function fires.
	 */
	public static Map<String, Object> SERIES_EPISODE_MAPPING = new HashMap<>();

	public static final String APP_DEPRECATION_VERSION = "appDeprecationVersion";

	/**
	 * Names used for the watched-episode in-app message configuration and for the user id.
	 */
	public static final String USER_WATCHED_X_NUMBER_OF_EPISODES = "user_watched_x_episodes";
	public static final String USER_WATCHED_X_NUMBER_OF_EPISODES_FUNCTION_NAME = "getEpisodeWatchCountToShowInAppMessage";
	public static final String USER_ID = "userid";

	/**
	 * Names used for the total watched-episode count.
	 */
	public static final String TOTAL_EPISODES_WATCHED = "total_episodes_watched";
	public static final String TOTAL_EPISODE_WATCH_COUNT = "totalEpisodesWatchCount";

	/**
	 * Defaults to 0 when no value has been stored.
	 */
	public static int USER_WATCHED_X_NUMBER_OF_EPISODES_VALUE = 0;

}
