/*
 * Shows the episodes of one series, taken from the launching intent's "searchResult" extra or else
 * from Constants.seriesDownloadInProgress, with placeholder rows spliced in as ad slots.
 * onCreateView copies the episodes into the static episodes list, inserts the placeholders and
 * builds the static adapter. onResume refreshes that adapter, registers a connectivity receiver
 * that onPause unregisters, and starts loading an interstitial ad. updateProgess and
 * updateUIAfterInstallation update the on-screen row for a position from Constants.dataMap, which
 * is keyed by series id and then by episode id. showAdAfterLoading shows a loaded ad before
 * starting the next activity, or starts it at once.
 */
package com.bc.big.series.episodes;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.FirebaseEpisodeWatched;
import com.bc.big.model.ProgressData;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;
import com.bc.big.series.SeriesActivity;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.bc.big.utils.MSgCommunicator;
import com.bc.big.utils.NetworkChangeReceiver;
import com.bc.big.utils.PermissionHandler;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.todddavies.components.progressbar.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EpisodeFragment extends Fragment {
    /**
     * Set while sleepRunnable sleeps; while it is true, updateProgess skips redrawing the wheel.
     * updateSpinner sets it back to false.
     */
    private boolean running;
    private ArrayList<Series> seriesList,cloneSeriesList;
    private ListView episodeListView;
    private ProgressWheel customProgressBar;
    /**
     * Last percentage, 0 to 100, read in updateProgess; the thread started by updateSpinner reads
     * it too.
     */
    private int progress;
    /**
     * One of "english", "spanish" or "japanese", taken from the device language and passed to the
     * adapter.
     */
    private String locale;
    /**
     * Static, so it outlives this instance and is shared by every EpisodeFragment; onResume and
     * the progress methods refresh it.
     */
    private static EpisodeFragmentAdapter episodeFragmentAdapter;
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSIONS_REQUEST_READ_SDCARD = 21;
    private PermissionHandler permissionHandler;
    private String parentFragmentName;
    /**
     * Public and static, and changed in place by addShowAd, so other readers see the list with the
     * placeholder rows. It is a copy of the series' list, which keeps no placeholders.
     */
    public static ArrayList<Episode> episodes;
    private Series seriesSearchResult;
    private String seriesID;
    private Activity activity;
    /**
     * Ad slot count for the adapter, computed from the episode count before placeholders are
     * added.
     */
    int adCount;
    /**
     * A single instance is inserted at every ad slot, so all placeholder rows are the same object.
     */
    private Episode dummyEpisode = new Episode();
    /**
     * Set by the load callback in showInterstitial. It is null when no ad is ready, and after an
     * ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private Utils utils;

    public boolean isInterstitialAdShown=false;

    private static final String TAG = "EpisodeFragment";
    private NetworkChangeReceiver networkChangeReceiver;
    Thread spinnerThread;

    public EpisodeFragment() {
    }

    /**
     * Holds running true for 15 ms, so updateProgess leaves the wheel alone during that time.
     */
    final Runnable sleepRunnable = new Runnable() {
        public void run() {
            running = true;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            running = false;

        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Null unless the activity was started with a "searchResult" extra; onCreateView then
        // falls back to the series being downloaded.
        seriesSearchResult = (Series) activity.getIntent().getSerializableExtra("searchResult");
        String contentType = activity.getIntent().getStringExtra("screentype");
        parentFragmentName = "mycontentEpisode";
        utils = new Utils(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_episode_screen");
        GTMUtility.pushOpenScreenEvent(activity,"Episode List");

        // The fire event is pushed only once per launch, because the flag is cleared right after.
        if(utils.getIsGettingInterstitialConfigTimeOnLaunch()) {
            GTMUtility.pushFireEvent();
            utils.setIsGettingInterstitialConfigTimeOnLaunch(false);
        }
        // Both branches refresh the adapter. The played-episode flags are cleared only when an
        // episode was played and its id was recorded.
        if(episodeFragmentAdapter != null && Constants.isEpisodePlayed) {
            if (Constants.playedEpisodeid != null) {
                episodeFragmentAdapter.updateList();
                Constants.playedEpisodeid = null;
                Constants.isEpisodePlayed = false;
            }

        } else {
            if(episodeFragmentAdapter != null){
                episodeFragmentAdapter.updateList();
            }

        }
        FlurryAgent.logEvent("Load Episode List");
        // Registered here and unregistered in onPause, so every resume must be paired with a
        // pause; unregistering a receiver that is not registered throws IllegalArgumentException.
        registerNetWorkChangeReceiver();

        // Load the interstitial ad
        showInterstitial();
    }

    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycontent_episode_list, container, false);
        episodeListView =  view.findViewById(R.id.mycontent_episode_list);
        String language= Locale.getDefault().getISO3Language();
        try {
            // The search result takes priority; otherwise the id comes from the series being
            // downloaded. A failure is printed and leaves seriesID null.
            if (seriesSearchResult == null) {
                seriesID = Constants.seriesDownloadInProgress.getSeriesId();
            } else {
                seriesID = seriesSearchResult.getSeriesId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        locale = "english";
        Constants.isEpisodePlayed = false;
        Constants.playedEpisodeid = null;
        // Matches ISO 639-2 three-letter codes; any other language keeps "english".
        if(language.equalsIgnoreCase("eng")){
            locale = "english";
        }else  if(language.equalsIgnoreCase("spa")){
            locale = "spanish";
        }else  if(language.equalsIgnoreCase("jpn")){
            locale = "japanese";
        }

        Utils.trackingFlurryEvent(activity);
        SeriesDao seriesDao = new SeriesDao(activity);
        try {
            seriesList = seriesDao.getSeriesList();
            // ArrayList.clone is shallow, so both lists hold the same Series objects.
            cloneSeriesList = (ArrayList<Series>) seriesList.clone();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Hands this fragment to the MSgCommunicator singleton.
        MSgCommunicator.getInstance().setEpisodeFragment(this);

        try {
            if (seriesSearchResult == null) {
                // The rest of the code reads seriesSearchResult, so it is set to the downloading
                // series as well.
                seriesSearchResult = Constants.seriesDownloadInProgress;
                episodes = new ArrayList<Episode>(Constants.seriesDownloadInProgress.getSeriesEpisodeList());
            } else {
                episodes = new ArrayList<Episode>(seriesSearchResult.getSeriesEpisodeList());
            }

            // Runs each time the list is built and may log "all_episode_watched" for several
            // series, not only this one.
            checkAllEpisodeWatchedEventFirebase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One slot per full three episodes, plus one when there are fewer than three. For example,
        // 7 episodes give 0 + 2 = 2, and 2 episodes give 1 + 0 = 1, matching the placeholders
        // addShowAd inserts.
        adCount = 0;
        if (episodes.size() < 3){
            adCount = adCount + 1;
        }
        for (int i = 3; i <= episodes.size(); i = i + 3){
            adCount = adCount + 1;
        }
        addShowAd();
        // The adapter receives the list with the placeholders already in place.
        episodeFragmentAdapter = new EpisodeFragmentAdapter(this, episodes, locale, parentFragmentName, seriesSearchResult,episodeListView,adCount);
        episodeListView.setAdapter(episodeFragmentAdapter);
        return view;
    }

    private void checkAllEpisodeWatchedEventFirebase(){
        // A TypeToken keeps the generic element type, so Gson builds FirebaseEpisodeWatched
        // objects rather than maps.
        Type episodeWatchedListType = new TypeToken<List<FirebaseEpisodeWatched>>(){}.getType();

        if (GTMUtility.getFirebaseSeriesList() != null) {
            ArrayList<FirebaseEpisodeWatched> firebaseEpisodeWatchedList = new Gson().fromJson(GTMUtility.getFirebaseSeriesList(), episodeWatchedListType);
            for(int i=0 ; i < firebaseEpisodeWatchedList.size();i++) {
                // Logs the event for each stored series whose watched count equals its total
                // count.
                if (firebaseEpisodeWatchedList.get(i).episode_watched_count == firebaseEpisodeWatchedList.get(i).total_count) {

                    logAllWatchedFirebaseEvent(firebaseEpisodeWatchedList.get(i).series_id);
                }
            }
        }
    }

    private void logAllWatchedFirebaseEvent(String seriesId){
        Bundle allEpisodeBundle = new Bundle();
        allEpisodeBundle.putString("series_id",seriesId);
        FirebaseAnalytics.getInstance(activity).logEvent("all_episode_watched",allEpisodeBundle);
    }

    // Inserts a placeholder episode after every third entry (or at the end for short lists) as ad slots
    private void addShowAd(){
        // isAddAdd stays true only until the while loop inserts a placeholder; adIntervel is the
        // index of the next ad slot.
        boolean isAddAdd = true;
        int adIntervel = 3;
        for (int i = 0; i < episodes.size(); i++) {
            // A list of 1 to 3 entries gets a single placeholder at the end, so 2 episodes become
            // e0 e1 ad. An empty list never enters the loop and gets none.
            if (isAddAdd && episodes.size() > 0 && episodes.size() <= 3){
                episodes.add(episodes.size(), dummyEpisode);
                break;
            }
            // Does all its work on the first pass. Each insert grows the list, and the next slot
            // is 4 further on: one ad plus three episodes. With 7 episodes it inserts at 3 (size
            // 8), then at 7 (size 9), then stops because 11 > 9, giving e0 e1 e2 ad e3 e4 e5 ad
            // e6. Later outer passes find adIntervel past the end and do nothing.
            while (adIntervel <= episodes.size()){
                episodes.add(adIntervel, dummyEpisode);
                adIntervel = adIntervel + 4;
                isAddAdd = false;
            }
        }
    }

    /**
     * Redraws the given wheel from the shared progress field on a new thread, then clears running.
     */
    public void updateSpinner(final ProgressWheel customProgressBar, final int position)
    {
        spinnerThread = new Thread(new Runnable() {
            public void run() {
                customProgressBar.incrementProgress((int) (progress * 3.6), progress);
            }
        });
        spinnerThread.start();
        running = false;
    }

    /**
     * For this fragment's series, only a row that is currently visible is updated. For another
     * series, only completion at 100 is handled.
     */
    public void updateProgess(final int position, String episodeId, final String seriesID)
    {
        ImageView imageView;

        if (this.seriesID.trim().equals(seriesID.trim())) {
            // ListView children are only the visible rows, so the adapter position is shifted by
            // the first visible position: position 12 with first visible 10 is child 2.
            if (episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()) != null) {
                customProgressBar = (ProgressWheel) episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()).findViewById(R.id.custom_progress_bar);
                imageView = (ImageView) episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()).findViewById(R.id.episode_play_download);
                if (Constants.dataMap.containsKey(seriesID)) {
                    Map<String, ProgressData> map = Constants.dataMap.get(seriesID);
                    if (map.containsKey(episodeId)) {
                        ProgressData data = map.get(episodeId);
                        if ((customProgressBar != null && data != null)) {
                            customProgressBar.setVisibility(View.VISIBLE);

                            // Skips the redraw while sleepRunnable holds running true.
                            if (!running) {
                                progress = data.getProgress();
                                // A reading of zero clears the wheel first, so a restarted
                                // download starts empty.
                                if(progress == 0){
                                    customProgressBar.resetCount();
                                    customProgressBar.invalidate();
                                }

                                // Scales 0 to 100 onto 0 to 360; for example, 50 gives 180.
                                customProgressBar.incrementProgress((int) (progress * 3.6),progress);
                                imageView.setVisibility(View.GONE);

                            }
                            // At 100 the entry is removed from dataMap, so later calls for this
                            // episode no longer find it. The database row gets status 5 and the
                            // adapter reloads.
                            if(data.getProgress() == 100) {
                                map.remove(episodeId);
                                Constants.dataMap.put(seriesID, map);
                                try{
                                    EpisodeDao episodeDao = new EpisodeDao(activity);
                                    episodeDao.updateEpisodeDownloadStatus(episodeId,5);
                                }
                                catch (Exception e){
                                    Log.e("Exception","UPDATE Exception "+e);
                                }

                                episodeFragmentAdapter.updateList();
                            }
                        }
                    }
                }else{
                    // There is no progress map for this series, so the wheel is hidden.
                    customProgressBar.setVisibility(View.GONE);
                }
            }
        }else{
            // For another series there is no row to draw, but completion is still written to the
            // database and the adapter is refreshed.
            if(Constants.dataMap.containsKey(seriesID)) {
                Map<String, ProgressData> map = Constants.dataMap.get(seriesID);
                if (map.containsKey(episodeId)) {
                    ProgressData data = map.get(episodeId);
                    if(data.getProgress() == 100) {
                        map.remove(episodeId);
                        Constants.dataMap.put(seriesID, map);
                        try{
                            EpisodeDao episodeDao = new EpisodeDao(activity);
                            episodeDao.updateEpisodeDownloadStatus(episodeId,5);
                        }
                        catch (Exception e){
                            Log.e("Exception","UPDATE Exception "+e);
                        }

                        episodeFragmentAdapter.updateList();
                    }
                }
            }
        }

    }


    public void updateUIAfterInstallation(final int position, final String episodeId, final String seriesID, final boolean isDownloaded) {
        // Only rows of the series shown here change; calls for any other series do nothing.
        if(this.seriesID.trim().equals(seriesID.trim())) {
            ImageView imageView;
            if (episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()) != null) {
                customProgressBar = (ProgressWheel) episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()).findViewById(R.id.custom_progress_bar);
                imageView = (ImageView) episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()).findViewById(R.id.episode_play_download);

                if (customProgressBar != null) {
                    customProgressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // A downloaded episode shows the play icon; any other shows the download icon
                    // again.
                    if (isDownloaded) {
                        imageView.setBackgroundResource(R.drawable.ic_playcontent);
                    } else {
                        imageView.setBackgroundResource(R.drawable.ic_downloadcontent);
                    }
                    episodeFragmentAdapter.updateList();

                }
            }
        }

    }
    public void editEpisodes(){
        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesID);
        FirebaseAnalytics.getInstance(activity).logEvent("episode_listing_edit_clicked", bundle);

        // Logs the edit click first, then switches the adapter into edit mode.
        episodeFragmentAdapter.editEpisode();
    }

    public void editEpisodesDone(){
        episodeFragmentAdapter.editEpisodeDone();
    }

    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the Flurry session for the host activity.
        FlurryAgent.onEndSession(activity);
    }

    private void registerNetWorkChangeReceiver() {
        final IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets the current static adapter, so registration relies on onCreateView
        // having built it.
        networkChangeReceiver = new NetworkChangeReceiver(episodeFragmentAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(networkChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        } else {
            activity.registerReceiver(networkChangeReceiver, intentFilter);
        }

    }

    private void ensuringStoragePermission() {
        permissionHandler = new PermissionHandler(activity, permissions, PERMISSIONS_REQUEST_READ_SDCARD
                , activity.getResources().getString(R.string.permission_denial_message));
        // Returns when the permissions are already granted. Otherwise pending notifications and
        // stored download ids are dropped before asking again.
        if (permissionHandler.checkPermission())return;
        utils.cancelNotification();
        utils.removeDownloadIds();
        permissionHandler.handleRequestPermissionRationale();

    }

    public void launchHomeScreen(){
        Intent i = new Intent(activity, SeriesActivity.class);
        // CLEAR_TOP reuses an existing SeriesActivity in the task and closes the activities above
        // it; the current activity is finished first.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        startActivity(i);
    }
    /**
     * With a loaded ad, the intent starts only after the ad is dismissed or fails to show. With no
     * ad, it starts at once.
     */
    public void showAdAfterLoading(final Intent intent) {
        if (interstitialAd != null) {
            // Marks that the app is waiting on the ad; the flag is cleared once the ad shows.
            Constants.isWaitingForInterstitialAd=true;
            interstitialAd.show(requireActivity());
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    // The pending intent starts only here, after the user closes the ad.
                    Constants.isInterstitialAdCallbackCalled=false;
                    isInterstitialAdShown=false;
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // A shown ad is single-use, so the next showAdAfterLoading call needs a fresh
                    // load from showInterstitial.
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    Constants.isInterstitialAdCallbackCalled=true;
                    interstitialAd = null;
                    startActivity(intent);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                    Constants.isInterstitialAdCallbackCalled=true;
                    Constants.isWaitingForInterstitialAd=false;
                    // Resets the stored audio time counter once an ad has been seen.
                    utils.setTimeSpentOnAudio(0l);
                }
            });
        } else  {
            startActivity(intent);
        }
    }

    public void adLoadingFailedHandling(){
        boolean isAdFailToLoad = Constants.isInterstitialAdCallbackCalled;
        // Stops waiting, closes the loading dialog and tells the user the ad failed to load.
        Constants.isWaitingForInterstitialAd=false;
        dismissProgressDialog();
        Utils.showToastMessage(getContext(),getResources().getString(R.string.LOADING_MSG_AD_FAILED),Toast.LENGTH_LONG);

    }

    public void dismissProgressDialog() {
        try {
            // Does nothing when there is no dialog or it is not showing; any exception from
            // dismiss is printed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setProgressDialog(String title, String message) {

        // Builds the dialog without showing it; a null title or message leaves that part unset.
        // Each call replaces the previous dialog.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }

    }

    public void showInterstitial() {
        // Loads only when Wi-Fi or mobile data reports a connection; otherwise interstitialAd
        // keeps its current value.
        if ((Utils.checkWifiState(getContext())!=null && Utils.checkWifiState(getContext()).isConnected())
          ||(Utils.checkMobileDataState(getContext())!=null && Utils.checkMobileDataState(getContext()).isConnected())) {
            utils = new Utils(getContext());
            long timeSpentOnPlayer = utils.getTimeSpentOnAudio();

            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous. interstitialAd is set only in the callback, so a
            // showAdAfterLoading call before then starts its intent with no ad.
            InterstitialAd.load(getActivity(), getResources().getString(R.string.ad_int_unit_id_on_player), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            interstitialAd = null;
                        }
                    });
            // Prepares the ad loading dialog once the request is sent; it is not shown here.
            setProgressDialog(null,getResources().getString(R.string.LOADING_MSG_AD));
        }
    }
}
