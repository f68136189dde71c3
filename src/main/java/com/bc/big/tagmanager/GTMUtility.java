/*
 * Sends analytics events to the Google Tag Manager data layer and keeps a user id, a series list
 * and an episode count in the app's private SharedPreferences. Three setters store the shared
 * context, preferences and editor in static fields, and the getters and the two context-free push
 * methods read those fields, so one setter must run first. Most push methods take their own
 * Context, fetch the data layer, log, and push an event name with a map of values. Some build
 * series or episode labels from JSON titles keyed by language. Others reset counters or flags in
 * GTMConstants after pushing.
 */
package com.bc.big.tagmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.utils.Timer;
import com.bc.big.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every member is static and the private constructor blocks instances, so all callers share one
 * set of fields.
 */
public class GTMUtility {

    /**
     * Set only by the three preference setters; pushFireEvent and pushMappingEvent read it instead
     * of taking a Context.
     */
    private static Context context;
    /**
     * Points at the preferences file named after the app package, opened in private mode;
     * getUserId, getFirebaseSeriesList and getTotalEpisodesWatched all read through it.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static String userID;
    /**
     * Filled by FillFreeAndPurchasableSeriesMap with fixed series-to-episode pairs; public and
     * mutable, so any caller can change it.
     */
    public static Map<String, String> freeAndPurchasableSeriesMap = new HashMap<>();
    public static Map<String,String> freeSeriesAndEpisodeMap = new HashMap<>();
    public static Set<String> freeSeriesDownloaded = new HashSet<>();
    /**
     * Read by addContentInfo: a series id found here is reported as Free, any other id as Paid.
     */
    public static List<String> freeSeries = new ArrayList<>();
    private GTMUtility() {}
    private static final String TAG = "GTMUtility";
    public static long timeSpentOnMediaBeforePause = 0;
    public static long timeSpentOnMediaBeforeBack = 0;

    /**
     * Relies on the static context, so setUserID or one of the other setters must have stored it
     * before this is called.
     */
    public static void pushFireEvent() {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push("event", "fire");
    }
    public static void pushMappingEvent() {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push("event", "mapping");
    }

    /**
     * Reads the value for the key from the container currently held by ContainerHolderSingleton,
     * so a container must already be loaded there.
     */
    public static String getTime(String key) {
        String time = ContainerHolderSingleton.getContainerHolder().getContainer().getString(key);
        Log.i("TAG", "getTime 1 " + time);
        return time;
    }

    /**
     * Besides fixing the user id, this is the usual way the shared context and preferences get
     * set. The first run creates a random UUID and stores it under "userid". Later runs read the
     * same value back, so the id stays stable across launches.
     */
    public static void setUserID(Context applicationContext) {
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        String val = sharedPreferences.getString("userid", null);
        if(val==null){
            userID = UUID.randomUUID().toString();
            editor.putString("userid",userID);
            // commit writes synchronously, so the new id is on disk before it is pushed and before
            // getUserId can read it.
            editor.commit();
        } else {
            userID = val;
        }
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // Pushing uID as plain data, with no event key, makes it available to tags fired by later
        // events.
        dataLayer.push(DataLayer.mapOf("uID", userID ));
    }

    /**
     * Reads the stored value rather than the cached field. The preferences field is null until a
     * setter has run, so calling this first throws a NullPointerException.
     */
    public static String getUserId(){
        return sharedPreferences.getString("userid", null);
    }

    /**
     * Stores the list, replacing the one stored before.
     */
    public static void setFirebaseSeriesList(Context applicationContext, String seriesList) {
        // Like the other setters, this reinitializes the shared context, preferences and editor,
        // and the getters depend on those fields.
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("series_list", seriesList);
        editor.commit();
    }

    /**
     * Gives "" if no setter has run yet, because the null check leaves the initial value, and null
     * if nothing is stored under "series_list". Exceptions are printed and recorded to
     * Crashlytics, and the value held at that point is returned.
     */
    public static String getFirebaseSeriesList(){
        String val = "";
        try {
            if (sharedPreferences != null)
                val= sharedPreferences.getString("series_list", null);
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return val;
    }
    /**
     * Stores the count, replacing the one stored before.
     */
    public static void setTotalEpisodesWatched(Context applicationContext, int firebaseEpisodeCount) {
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("total_episodes_watched", firebaseEpisodeCount);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored. Like getUserId, it needs a setter to have run
     * first.
     */
    public static int getTotalEpisodesWatched(){
        return sharedPreferences.getInt("total_episodes_watched", 0);
    }

    /**
     * Pushes a map carrying an "event" key, which the data layer treats as firing that event with
     * the other keys.
     */
    public static void pushOpenScreenEvent(Context context, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM","Pushing screen event --"+screenName);
        dataLayer.push(DataLayer.mapOf("screenName", screenName,"event", "openScreen"));
    }
    public static void pushCloseScreenEvent(Context context, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push(DataLayer.mapOf("screenName", screenName, "event", "closeScreen"));
    }

    /**
     * Sends the category and button under the "mediausage" event; unlike the addMediaEvent
     * overloads, it has no mediaMacro check.
     */
    public static void addMediaEvent1(Context context, String screenName, String mediaCategory, String buttonClicked){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --addMediaEvent " + mediaCategory + " " + buttonClicked);
        dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                "buttonClicked", buttonClicked,
                "screenName",screenName,
                "mediaCategory", mediaCategory));
    }

    public static void addMediaEvent2(Context context, String screenName, String buttonClicked, String mediaMacro){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --addMediaEvent " + buttonClicked + " " + mediaMacro);
        dataLayer.pushEvent("mediausage",DataLayer.mapOf("buttonClicked",buttonClicked, "mediaMacro", mediaMacro, "screenName", screenName));
    }

    /**
     * Only exact lowercase "audio" and "video" are capitalized; other values pass through
     * unchanged. With mediaType "audio", buttonClicked "play", mediaMacro "" and time 12, the line
     * is logged but nothing is pushed, because an empty or null mediaMacro suppresses the event.
     */
    public static void addMediaEvent(Context context,String mediaType,String buttonClicked,String mediaMacro, long time, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // The else belongs to the inner if, and a null mediaType skips the mapping and is pushed
        // as null.
        if(mediaType != null)
            if(mediaType.equals("audio")){
                mediaType = "Audio";
            }else if(mediaType.equals("video")){
                mediaType = "Video";
            }
        Log.d("GTM", "Pushing event --addMediaEvent " + mediaType + " " + buttonClicked + " " + mediaMacro + " " + time);
        if(mediaMacro != null && !mediaMacro.isEmpty()) {
            dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                    "mediaType", mediaType,
                    "buttonClicked", buttonClicked,
                    "mediaMacro", mediaMacro,
                    "mediaSpentTime", time,
                    "screenName", screenName));
        }
    }
    public static void aboutUsBtnClick(Context context,  String buttonClicked, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --aboutUsLearnEnglishOnline " + buttonClicked);
        dataLayer.pushEvent("aboutusbtnclick", DataLayer.mapOf("aboutUsbuttonClicked", buttonClicked, "screenName",screenName));
    }
    /**
     * Same rules as the overload above, but the pushed map has no screenName.
     */
    public static void addMediaEvent(Context context,String mediaType,String buttonClicked,String mediaMacro, long time){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        if(mediaType != null)
            if(mediaType.equals("audio")){
                mediaType = "Audio";
            }else if(mediaType.equals("video")){
                mediaType = "Video";
            }
        Log.d("GTM", "Pushing event --addMediaEvent " + mediaType + " " + buttonClicked + " " + mediaMacro + " " + time);
        if(mediaMacro != null && !mediaMacro.isEmpty()) {
            dataLayer.pushEvent("mediausage", DataLayer.mapOf(
                    "mediaType", mediaType,
                    "buttonClicked", buttonClicked,
                    "mediaMacro", mediaMacro,
                    "mediaSpentTime", time));
        }
    }
    /**
     * The affiliation is always "Google Play"; the products list is placed in the map as given.
     */
    public static void addTransactionEvent(Context context, String screenName, String transactionId,
                                                   String transactionTotal,
                                                   ArrayList<Map<String, String>> transactionProducts,
                                                   String transactionCurrency
                                                   ) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM","Pushing event -- addTransactionEvent "+transactionId+"-"+transactionTotal+"-"+transactionCurrency);
        dataLayer.pushEvent("transaction",
                DataLayer.mapOf("transactionId",transactionId,
                        "transactionAffiliation","Google Play",
                        "screenName", screenName,
                        "transactionTotal",transactionTotal,
                        "transactionProducts", transactionProducts,
                        "transactionCurrency", transactionCurrency
                        ));
    }

    public static void addShareEvent(Context context, String sharingNetwork, String episodeId) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        // A null or empty episodeId skips the lookup. Ids that are missing from
        // SERIES_EPISODE_MAPPING also give null, and no event is sent for either.
        String mediaDetails = (episodeId!= null && !episodeId.isEmpty()) ? (String) GTMConstants.SERIES_EPISODE_MAPPING.get(episodeId) : null;
        Log.d("GTM", "Pushing event addShareEvent 1--" + sharingNetwork + " " + mediaDetails);
        // The screen name is fixed here, whatever screen the share came from.
        String screenName = "Audio Video Player";
        if(mediaDetails != null && !mediaDetails.isEmpty()){
            dataLayer.pushEvent("socialSharing",
                    DataLayer.mapOf("sharingAction",sharingNetwork,
                            "episodeId", mediaDetails,
                            "screenName", screenName
                    ));
        }
    }

    /**
     * Returns the value under the given key from a JSON object string. Malformed JSON or a missing
     * key throws inside the try, so the result is null.
     */
    private static String getLocalizedName(String nameVal, String key){
        String returnVal = null;
        try{
            JSONObject object = new JSONObject(nameVal);
            returnVal = object.getString(key);
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.i(TAG,"getLoaclizedName " + returnVal);
        return returnVal;
    }

    /**
     * The series label is built twice, once for the log and once for the map; see getSeriesDetails
     * for its form. uID is read from preferences, so setUserID must have run.
     */
    public static void addPurchaseCount(Context context, Series series, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addPurchaseCount--" + getUserId() + " " + getSeriesDetails(context, series));
        dataLayer.pushEvent("purchase",
                DataLayer.mapOf("uID", getUserId(),
                        "totalPurchase", getSeriesDetails(context, series),
                        "screenName", screenName
                ));
    }

    /**
     * Uses the same map keys as addPurchaseCount, including "totalPurchase", and differs only in
     * the event name "restore".
     */
    public static void addRestoreCount(Context context, Series series, String screenName) {
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM",  "Pushing event addRestoreCount--" + getUserId() + " " + getSeriesDetails(context, series));
        dataLayer.pushEvent("restore",
                DataLayer.mapOf("uID", getUserId(),
                        "totalPurchase", getSeriesDetails(context, series),
                        "screenName", screenName
                ));
    }

    public static void addUXPopUpInfo1(Context context, String uxPopup, String seriesId, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --" + seriesId);
        dataLayer.pushEvent("uxpopup", DataLayer.mapOf(
                "buttonClicked", uxPopup,
                "series", seriesId,
                "screenName", screenName
                ));
    }

    /**
     * learningTrack only appears in the log line; the pushed map carries just the button and
     * screen.
     */
    public static void addUXPopUpInfo(Context context, String uxPopup, String learningTrack, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addUXPopUpInfo--" +uxPopup + " " + learningTrack);
        dataLayer.pushEvent("uxpopup", DataLayer.mapOf(
                "buttonClicked", uxPopup, "screenName", screenName
        ));
    }

    /**
     * The exerciseTime argument is sent under the "progressPercent" key.
     */
    public static void addExerciseTrackingDetail1(Context context, String exerciseQuestionLabel, String exerciseTime, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--" + exerciseQuestionLabel);
        dataLayer.pushEvent("exerciseLearningWithProgress",
                DataLayer.mapOf("buttonClicked", exerciseQuestionLabel,
                        "progressPercent", exerciseTime,
                        "screenName", screenName
                ));
    }

    public static void addExerciseTrackingDetail2(Context context, String exerciseQuestionNumberClick, String trainingProgress, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--"  +exerciseQuestionNumberClick + " " + trainingProgress);
        dataLayer.pushEvent("exerciseLearningWithProgress",
                DataLayer.mapOf("buttonClicked", exerciseQuestionNumberClick,
                        "progressPercent", trainingProgress,
                        "screenName", screenName
                ));
    }

    /**
     * Pushes "exerciseLearning", not the "exerciseLearningWithProgress" event used by the two
     * methods above. It pushes only when timeSpent is non-empty.
     */
    public static void addExerciseTrackingDetail(Context context, String exerciseQuestionNumber, String timeSpent, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addExerciseTrackingDetail--" +exerciseQuestionNumber + " " + timeSpent);
        if(timeSpent != null && !timeSpent.isEmpty())
            dataLayer.pushEvent("exerciseLearning", DataLayer.mapOf(
                "buttonClicked", exerciseQuestionNumber,
                "progressPercent", timeSpent,
                "screenName", screenName
        ));
    }

    public static void addMediaTrackingInfo(Context context, long mediaSpentTime, String mediaCategory, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event addMediaTrackingInfo--" +mediaSpentTime + " " + mediaCategory);
        dataLayer.pushEvent("mediatracking", DataLayer.mapOf(
                "mediaSpentTime", mediaSpentTime,
                "mediaCategory" , mediaCategory,
                "screenName", screenName
        ));
    }

    /**
     * Sends the raw seconds and a series label, then zeroes
     * GTMConstants.timeSpentOnMediaBeforePurchase so the next purchase starts counting from zero.
     */
    public static void addMediaTrackingInfoBeforePurchase1(Context context, long mediaSpentTimebeforepurchase, Series series, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --addMediaTrackingInfoBeforePurchase " + mediaSpentTimebeforepurchase + " " + series);
        dataLayer.pushEvent("timespentbeforepurchase", DataLayer.mapOf(
                "mediaSpentTimebeforepurchase", mediaSpentTimebeforepurchase,
                "mediaCategory", getSeriesDetails(context, series),
                "screenName", screenName
        ));
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }

    /**
     * Sends a bucket label from getRange instead of the raw seconds; for example 45 becomes "31 -
     * 45 secs". The series appears only in the log.
     */
    public static void addMediaTrackingInfoBeforePurchase(Context context, long mediaSpentTimebeforepurchase, Series series, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --addMediaTrackingInfoBeforePurchase " + getRange(mediaSpentTimebeforepurchase) + " " + series);
        dataLayer.pushEvent("timespentbeforepurchase", DataLayer.mapOf(
                "mediaSpentTime", getRange(mediaSpentTimebeforepurchase),
                "screenName", screenName
        ));
        // Reset after the push, so the value just sent is not counted again.
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }

    /**
     * Works as a one-shot. The flag is cleared before pushing, so only the first call after
     * something sets GTMConstants.isFirstEventAfterWatchingVideo to true sends "watchedvideo", and
     * later calls do nothing.
     */
    public static void addCustomEvent(Context context, String watchedVideo, String screenName){
        if(GTMConstants.isFirstEventAfterWatchingVideo){
            GTMConstants.isFirstEventAfterWatchingVideo = false;
            DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
            Log.d("GTM", "Pushing event addCustomEvent--" +watchedVideo);
            dataLayer.pushEvent("watchedvideo", DataLayer.mapOf(
                "buttonClicked", watchedVideo, "screenName", screenName
                ));
        }
    }

    /**
     * Pushes the same "watchedvideo" event as addCustomEvent but ignores the one-shot flag, so
     * every call sends.
     */
    public static void addCopyEvent(Context context, String watchedVideo, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.pushEvent("watchedvideo", DataLayer.mapOf(
                "buttonClicked", watchedVideo, "screenName", screenName
        ));
    }


    /**
     * Labels the content Free or Paid from freeSeries and builds "title - id" from the episode's
     * JSON title in the current locale. Any failure skips the push and only prints a stack trace.
     * Failures include a missing title, malformed JSON, a missing locale key, or a context that is
     * not an Activity, which fails the cast.
     */
    public static void addContentInfo(Context context, String seriesId, String episodeId, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        String episodeName = "";
        Log.d("GTM", "Pushing event --addContentInfo " + seriesId + " " + episodeId + " " + freeSeries.size());
        try {
            String seriesType = "Paid";
            if(freeSeries!= null && freeSeries.size()>0 && freeSeries.contains(seriesId)){
                seriesType = "Free";
            }
            episodeName = new EpisodeDao(context).getEpisodeTitle(episodeId);
            // Utils.getLocale needs an Activity, so this method must be called with an Activity
            // context for the event to be sent.
            episodeName = new JSONObject(episodeName).getString(Utils.getLocale((Activity) context));
            Log.i("","fdsdfsdfsdg " + seriesType + " " + episodeName + " - " + episodeId);
            dataLayer.pushEvent("contenttrack", DataLayer.mapOf(
                    "contentCategory", "contentConsumed",
                    "buttonClicked", seriesType,
                    "episodeId", episodeName + " - " + episodeId,
                    "screenName", screenName
                    ));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * After pushing, clears GTMConstants' free-episode counter and its set, so the next count
     * starts from zero.
     */
    public static void addEpisodeCountOnScreen(Context context, String episodeCount, Series series, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing event --addEpisodeCountOnScreen " + episodeCount);
        dataLayer.pushEvent("episodecount", DataLayer.mapOf(
                "episodeCount", episodeCount,
                "series", getSeriesDetails(context, series),
                "screenName", screenName
                ));
        GTMConstants.WatchedFreeEpisodesBeforeDownloading = 0;
        GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet.clear();
    }
    public static void exerciseQuestionsEvent(Context context, String questionNumber, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event exerciseQuestionsEvent--" + questionNumber + " " + screenName);
        dataLayer.pushEvent("questions", DataLayer.mapOf(
                "buttonClicked", questionNumber, "screenName", screenName
        ));
    }
    public static void androidBackButtonEvent(Context context,  String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event androidBackButtonEvent-- " + screenName);
        dataLayer.pushEvent("androidback", DataLayer.mapOf(
                "screenName", screenName));
    }
    public static void aboutUsOutBoundEvent(Context context, String url, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event aboutUsOutBoundEvent--" + url + " " + screenName);
        dataLayer.pushEvent("aboutus", DataLayer.mapOf(
                "buttonClicked", url, "screenName", screenName
        ));
    }
    public static void rateAudioVideoEvent(Context context, String rating){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event rateAudioVideoEvent--" + rating);
        dataLayer.pushEvent("rateaudiovideo", DataLayer.mapOf(
                "buttonClicked", rating
        ));
    }
    /**
     * The event name is "nojson" and the description goes under "nodatafoundexception".
     */
    public static void NoDataFoundEvent(Context context,String  description, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event NoDataFoundEvent--" + description+ screenName);
        dataLayer.pushEvent("nojson", DataLayer.mapOf(
    "nodatafoundexception", description,"screenName", screenName
        ));
    }

    public static void purchaseClickEvent(Context context, String purchaseClicked, String screenName){
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        Log.d("GTM", "Pushing screen event purchaseClickEvent--" + purchaseClicked);
        dataLayer.pushEvent("purchaseClicked", DataLayer.mapOf(
                "purchaseClickedEvent", purchaseClicked, "screenName", screenName
        ));
    }

    /**
     * Puts eight fixed series-id-to-episode-id pairs; put replaces existing keys, so repeated
     * calls leave the same eight entries.
     */
    public static void FillFreeAndPurchasableSeriesMap(){
        freeAndPurchasableSeriesMap.put("YH0001", "EP10001");
        freeAndPurchasableSeriesMap.put("PP0001", "EP10002");
        freeAndPurchasableSeriesMap.put("WTA0001", "EP10003");
        freeAndPurchasableSeriesMap.put("LEM0001", "EP10004");
        freeAndPurchasableSeriesMap.put("HT0001", "EP10005");
        freeAndPurchasableSeriesMap.put("PP0002", "EP10006");
        freeAndPurchasableSeriesMap.put("LESP0001", "EP10007");
        freeAndPurchasableSeriesMap.put("UKL0001", "EP10008");
    }

    /**
     * Returns a fresh Timer on every call, so callers share no timer state through this method.
     */
    public static Timer getTimer(){
        return new Timer();
    }

    /**
     * Reads the title from SeriesDao and picks the current locale's value; the context must be an
     * Activity for the cast. On any failure seriesDetails stays null, and the concatenation gives
     * "null - " plus the id. For example, with id "PP0001" and an unparsable title the result is
     * "null - PP0001".
     */
    private static String getSeriesDetails1(Context context, String seriesId){
        String seriesDetails = null;
        SeriesDao seriesDao = new SeriesDao(context);
        try{
            String seriesTitle = seriesDao.getSeriesTitle(seriesId);
            Log.i("GTM utility" , "getSeriesDetails 0" + seriesTitle);
            JSONObject seriesTitleObj = new JSONObject(seriesTitle);
            seriesDetails = seriesTitleObj.getString(Utils.getLocale((Activity)context));
        }catch(Exception e){
            e.printStackTrace();
        }
        seriesDetails = seriesDetails + " - " + seriesId;
        Log.i("GTM utility" , "getSeriesDetails " + seriesDetails);
        return seriesDetails;
    }

    /**
     * Always takes the "english" value from the Series object's JSON title. For example, the title
     * {"english":"Intro"} with id "PP0001" gives "Intro - PP0001". Parse failures yield "null -
     * PP0001". A null series is not caught, because getSeriesId is called outside the try.
     */
    private static String getSeriesDetails(Context context, Series series){
        String seriesDetails = null;
        try{
            String seriesTitle = series.getSeriesTitle();
            JSONObject seriesTitleObj = new JSONObject(seriesTitle);
            seriesDetails = seriesTitleObj.getString("english");
        }catch(Exception e){
            e.printStackTrace();
        }
        seriesDetails = seriesDetails + " - " + series.getSeriesId();
        Log.i("",  "seriesDetail " + seriesDetails);
        return seriesDetails;
    }
    /**
     * The context is not read. The method returns the "english" value of the JSON title, or null
     * when parsing fails or the key is absent.
     */
    public static String getLocalizedName(Context context,String seriesTitle){
        String episodeName = null;
        try{
            JSONObject seriesTitleObj = new JSONObject(seriesTitle);
            episodeName = seriesTitleObj.getString("english");
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.i("",  "episodeName " + episodeName);
        return episodeName;
    }

    /**
     * A plain lookup in GTMConstants.SERIES_EPISODE_MAPPING that returns null for unknown ids; the
     * context is not read.
     */
    public static String getEpisodeName(Context context, String episodeId){
        return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(episodeId);
    }

    /**
     * Buckets seconds with inclusive upper bounds. Zero and negative values fall into "0 - 15
     * secs", 16 gives "16 - 30 secs", and anything above 300 matches no branch and returns null.
     * The lower-bound tests repeat what the earlier branches already exclude.
     */
    private static String getRange(long timeSpentOnMediaSeconds){
        String range = null;
        if(timeSpentOnMediaSeconds <= 15)
            range = "0 - 15 secs";
        else if(15 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 30)
            range = "16 - 30 secs";
        else if(30 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 45)
            range = "31 - 45 secs";
        else if(45 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 60)
            range = "46 - 60 secs";
        else if(60 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 120)
            range = "61 - 120 secs";
        else if(120 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 180)
            range = "121 - 180 secs";
        else if(180 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 240)
            range = "181 - 240 secs";
        else if(240 < timeSpentOnMediaSeconds && timeSpentOnMediaSeconds <= 300)
            range = "241 - 300 secs";
        return range;
    }
    /**
     * Sends an exception hit through GTMConstants.exceptionTracker only when it has been set;
     * otherwise the report is dropped without any log.
     */
    public static void trackGACrashes_Exception(String description, boolean isFatal) {
        if(GTMConstants.exceptionTracker!=null)
            GTMConstants.exceptionTracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(isFatal).build());
    }
}
