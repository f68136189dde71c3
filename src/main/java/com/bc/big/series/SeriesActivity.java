/*
 * Home screen activity that loads the stored series list, reports per-series episode totals to
 * Firebase Analytics, pads the list with placeholder rows for ads and shows it through
 * SeriesListViewAdapter. onCreate reads the list from SeriesDao, computes adCount from the
 * unpadded size, and then runs callFirebaseEvent and addShowAd in that order. It also registers
 * two broadcast receivers, which onDestroy unregisters. onResume reloads the list through
 * updateAdapter when the new-episode flag in Utils is set. On its first call for each instance,
 * onResume also starts the ads consent flow, which initialises the Mobile Ads SDK at most once. A
 * seriesId extra opens that series' episode list directly.
 */
package com.bc.big.series;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

import com.bc.big.GetServerData;
import com.bc.big.R;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.FirebaseEpisodeWatched;
import com.bc.big.model.Series;
import com.bc.big.tagmanager.FunctionCallTagCallbackListener;
import com.bc.big.tagmanager.GTMUtility;
import com.bc.big.utils.Constants;
import com.bc.big.utils.GoogleMobileAdsConsentManager;
import com.bc.big.utils.NetworkChangeReceiver;
import com.bc.big.utils.PermissionHandler;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeriesActivity extends FragmentActivity {

    private static final String TAG = SeriesActivity.class.toString();
    /**
     * Holds the series read from SeriesDao, plus the placeholder rows that addShowAd inserts
     * during onCreate. updateAdapter and refreshList replace it with an unpadded list. It stays
     * null if the first DAO read throws.
     */
    ArrayList<Series> seriesList = null;
    ArrayList<Series> listWithoutAdd;
    private GetServerData getServerData;
    private Utils utils;
    private ListView seriesGrid;
    private TextView noResultTextView;
    private ActionBar actionBar;
    private SeriesListViewAdapter seriesAdapter;
    private final static int PERMISSIONS_REQUEST_READ_SDCARD = 21;
    private static final int PERMISSIONS_REQUEST_POST_NOTIFICATION = 31;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Number of ad slots passed to every adapter built here. It is set once in onCreate as the
     * unpadded list size divided by three, rounded down.
     */
    int adCount = 0;
    private SeriesUpdateNotificationReceiver seriesUpdateNotificationReciever;
    private NetworkChangeReceiver networkChangeReceiver;
    private PermissionHandler permissionHandler;
    /**
     * A single shared instance is inserted at every placeholder position, so all ad rows in the
     * list are the same object.
     */
    private Series dummySeries = new Series();
    private String[] notification_permission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Set by the first requestForConsentForm call, so later onResume calls do not gather consent
     * again for this instance.
     */
    private boolean isConsentFormShown;


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These static flags are cleared here and set again in onResume, so between onPause and
        // the next onResume they read false.
        Constants.isOnSeriesScreen = false;
        Constants.isAppInforeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunctionCallTagCallbackListener.setContext(this);
        GTMUtility.pushOpenScreenEvent(this, "Home/Series_List");
        GTMUtility.pushFireEvent();
        Constants.isOnSeriesScreen = true;
        Constants.isAppInforeground = true;

        // The flag is cleared only after the reload, so a set flag causes exactly one reload on
        // the next resume.
        if (utils.getNewSeriesEpisodeNotification()) {
            getServerData = new GetServerData(this);
            updateAdapter(this);
            utils.setNewSeriesEpisodeNotification(false);
        }
        // onCreate does not start the consent flow; the first onResume after creation does.
        if (!isConsentFormShown) {
            requestForConsentForm();
        }
        FlurryAgent.logEvent("Load Series List");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils(this);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.series);
        Log.e("series activity", "Series Actvity ");
        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_series_screen");

        seriesGrid = findViewById(R.id.series_grid);
        noResultTextView = findViewById(R.id.empty);
        // This screen requires a theme with a platform action bar, because the next two lines
        // dereference it directly.
        actionBar = getActionBar();
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_icon));
        actionBar.setTitle(getResources().getString(R.string.series_title));
        SeriesDao seriesDao = new SeriesDao(this);

        // Any exception here is caught, including a null list or a non-numeric episode count in
        // callFirebaseEvent, and the rest of the block is skipped. The adapter below is then built
        // with whatever seriesList and adCount hold at that point.
        try {
            seriesList = seriesDao.getSeriesList();
            // Counts one ad slot per full group of three series, before any placeholder is added.
            // For 7 series, i takes the values 3 and 6, so adCount is 2.
            for (int i = 3; i <= seriesList.size(); i += 3)
                adCount++;
            // Analytics must run before addShowAd so that the placeholder rows are not reported as
            // series.
            callFirebaseEvent(seriesList);
            addShowAd(seriesList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        seriesAdapter = new SeriesListViewAdapter(this, seriesList, adCount);

        // With no series, the grid is hidden and a no-connection toast is shown; the empty-text
        // view keeps its visibility.
        if (seriesList != null && seriesList.size() != 0) {
            noResultTextView.setVisibility(View.GONE);
            seriesGrid.setAdapter(seriesAdapter);
        } else {
            seriesGrid.setVisibility(View.GONE);
            Toast.makeText(this,R.string.NO_CONNECTION,Toast.LENGTH_SHORT).show();
        }
        overridePendingTransition(0, 0);
        registeringUpdateReceiver();
        registerNetWorkChangeReceiver();

        // The storage permission is requested only below Android 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ensuringStoragePermission();
        }

        // On Android 13 and later, the explanatory dialog appears on each creation until either of
        // its buttons sets the Utils flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!utils.getIsToShowPushNotificationPopup()) {
                initialiseNotificationAlertDialog();
            }
        }

        // The extra is removed from the intent before it is used, so later getIntent reads do not
        // open the series again.
        String seriesId = getIntent().getStringExtra("seriesId");
        if (seriesId != null) {
            getIntent().removeExtra("seriesId");
            // Searches the padded list; an unknown id opens nothing.
            Series preSelectedSeries = getSeriesById(seriesId);
            if (preSelectedSeries != null) {
                boolean launchPlayer = false;
                // launchPlayer defaults to false when the extra is absent, and it is removed from
                // the intent in the same way as the id.
                if (getIntent().hasExtra(Constants.launchPlayer)) {
                    launchPlayer = getIntent().getBooleanExtra(Constants.launchPlayer, false);
                    getIntent().removeExtra(Constants.launchPlayer);
                }
                seriesAdapter.launchEpisodeList(preSelectedSeries, launchPlayer);
            }
        }

    }

    /**
     * Keeps a JSON list of per-series episode counters in GTMUtility. On the first run, every
     * series gets a counter with zero watched and an empty episode id, one event is logged per
     * series, and the list is saved. On later runs, total_count of each stored counter is
     * refreshed from the current episode number. Series without a stored counter only get an event
     * logged and are not added to the saved list.
     */
    private void callFirebaseEvent(ArrayList<Series> seriesList) {

        if (GTMUtility.getFirebaseSeriesList() == null) {
            ArrayList<FirebaseEpisodeWatched> firebaseEpisodeWatcheds = new ArrayList<>();

            for (int i = 0; i < seriesList.size(); i++) {
                FirebaseEpisodeWatched firebaseEpisodeWatched = new FirebaseEpisodeWatched();
                firebaseEpisodeWatched.episode_watched_count = 0;
                firebaseEpisodeWatched.series_id = seriesList.get(i).getSeriesId();
                firebaseEpisodeWatched.episode_id = "";
                // parseInt throws NumberFormatException on a non-numeric count. The exception
                // propagates to the catch in onCreate, so addShowAd is skipped.
                firebaseEpisodeWatched.total_count = Integer.parseInt(seriesList.get(i).getSeriesNumberOfepisode());
                firebaseEpisodeWatcheds.add(firebaseEpisodeWatched);

                logFirebaseEvent(firebaseEpisodeWatched.series_id, firebaseEpisodeWatched.episode_id, firebaseEpisodeWatched.total_count, firebaseEpisodeWatched.episode_watched_count);
            }
            saveFirebaseSeriesList(firebaseEpisodeWatcheds);
        } else {
            Type type = new TypeToken<List<FirebaseEpisodeWatched>>() {
            }.getType();
            // Reads the stored JSON back as the same list type that saveFirebaseSeriesList wrote.
            ArrayList<FirebaseEpisodeWatched> firebaseEpisodeWatcheds = new Gson().fromJson(GTMUtility.getFirebaseSeriesList(), type);
            Log.e("list", firebaseEpisodeWatcheds.toString());

            ArrayList<Series> firebase_episode_total_count_List = new ArrayList<Series>();

            int index = 0;
            for (int i = 0; i < seriesList.size(); i++) {
                boolean isWatched = false;
                // Linear search for each series. The first counter with an equal series_id wins,
                // and the match is case-sensitive, unlike getSeriesById.
                for (index = 0; index < firebaseEpisodeWatcheds.size(); index++) {
                    if (firebaseEpisodeWatcheds.get(index).series_id.equals(seriesList.get(i).getSeriesId())) {
                        firebaseEpisodeWatcheds.get(index).total_count = Integer.parseInt(seriesList.get(i).getSeriesNumberOfepisode());
                        isWatched = true;
                        break;
                    }
                }
                if (!isWatched) {
                    firebase_episode_total_count_List.add(seriesList.get(i));
                }
            }

            // The list is saved even when nothing changed; counters whose series is no longer in
            // the list stay in it.
            saveFirebaseSeriesList(firebaseEpisodeWatcheds);

            if (firebase_episode_total_count_List.size() > 0) {
                for (int i = 0; i < firebase_episode_total_count_List.size(); i++) {
                    logFirebaseEvent(firebase_episode_total_count_List.get(i).getSeriesId(), "", Integer.parseInt(firebase_episode_total_count_List.get(i).getSeriesNumberOfepisode()), 0);
                }
            }
        }
    }

    private void saveFirebaseSeriesList(ArrayList<FirebaseEpisodeWatched> firebaseEpisodeWatchedsList) {

        String data = new Gson().toJson(firebaseEpisodeWatchedsList);
        Log.e("firebase_list", data);
        GTMUtility.setFirebaseSeriesList(this, data);
    }

    /**
     * Each call logs one episode_watched event with the bundle keys series_id, episode_id,
     * total_count and watch_count. Every caller here passes an empty episode id and a zero watch
     * count.
     */
    private void logFirebaseEvent(String series_id, String episode_id, int total_count, int episode_watched_count) {
        Bundle bundle = new Bundle();
        bundle.putString("series_id", series_id);
        bundle.putString("episode_id", episode_id);
        bundle.putInt("total_count", total_count);
        bundle.putInt("watch_count", episode_watched_count);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        firebaseAnalytics.logEvent("episode_watched", bundle);
    }

    /**
     * Inserts dummySeries rows in place into the given list. A list of one to three series gets a
     * single placeholder appended. A longer list gets one placeholder before original index 3 and
     * then one every four positions. For 7 series it inserts at 3 (size becomes 8) and at 7 (size
     * becomes 9), giving s0 s1 s2 ad s3 s4 s5 ad s6. An empty list is left unchanged.
     */
    private void addShowAd(ArrayList<Series> seriesList) {
        boolean nothingAdded = true;
        int adPosition = 3;
        for (int i = 0; i < seriesList.size(); i++) {
            if (nothingAdded && seriesList.size() > 0 && seriesList.size() <= 3) {
                seriesList.add(seriesList.size(),dummySeries);
                break;
            }
            // Step is 4 because each insert shifts later rows by one. The outer loop adds nothing
            // after the first pass, because adPosition already exceeds the size.
            while (adPosition <= seriesList.size()) {
                seriesList.add(adPosition,dummySeries);
                nothingAdded = false;
                adPosition += 4;
            }
        }
    }

    /**
     * The list may hold the placeholder rows. Entries whose id is null are skipped, and ids
     * compare case-insensitively. A list that failed to load holds no series.
     */
    private Series getSeriesById(String seriesId) {
        for (int i = 0; seriesList != null && i < seriesList.size(); i++) {
            if (seriesList.get(i).getSeriesId() != null && seriesList.get(i).getSeriesId().equalsIgnoreCase(seriesId)) {
                return seriesList.get(i);
            }
        }
        return null;
    }

    /**
     * Registers for the app's SERIES_UPDATE action, using the flag-taking overload from Android 8
     * onward. This registration is paired with the unregisterReceiver call in onDestroy.
     */
    private void registeringUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.bc.big.SERIES_UPDATE");
        seriesUpdateNotificationReciever = new SeriesUpdateNotificationReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(seriesUpdateNotificationReciever, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(seriesUpdateNotificationReciever, intentFilter);
        }
    }

    /**
     * NetworkChangeReceiver gets the adapter that is current during onCreate. Adapters built later
     * by updateAdapter or refreshList are not passed to it.
     */
    private void registerNetWorkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver(seriesAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(networkChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in every onCreate that reaches them, so both are
        // unregistered here.
        unregisterReceiver(seriesUpdateNotificationReciever);
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.series_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help and about items open their screens through Utils.navigate by action name; any
        // other item goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_help:
                Utils.navigate(this, "com.bc.big.HELP");
                return true;
            case R.id.action_about_us:
                Utils.navigate(this, "com.bc.big.ABOUT_US");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The reloaded list does not go through addShowAd, and adCount keeps its value from onCreate.
     * If the DAO throws, the previous list is reused, and with no previous list the screen is left
     * as it is. An empty result leaves the old adapter on screen.
     */
    public void updateAdapter(Activity activity) {
        Log.d("", "updateAdapter");
        SeriesDao seriesDao = new SeriesDao(activity);
        try {
            seriesList = seriesDao.getSeriesList();
            Log.d("", "updateAdapter " + seriesList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (seriesList == null) {
            return;
        }
        // The new adapter is stored even when it is not attached, so seriesAdapter can differ from
        // the adapter the grid shows.
        seriesAdapter = new SeriesListViewAdapter(this, seriesList, adCount);
        for (int i = 0, size = seriesList.size(); i < size; i++)
            Log.i("", "get updateAdapter " + seriesList.get(i).getSeriesId() + " " + seriesList.get(i).getSeriesNumberOfepisode());
        if (seriesList.size() != 0) {
            seriesGrid.setAdapter(seriesAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getIntent().removeExtra("seriesId");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled here; the result of the notification request is
        // ignored. An empty result array counts as a denial, which shows two toasts and closes the
        // screen.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_SDCARD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When the permission is granted, the rows are redrawn through the current
                    // adapter.
                    seriesAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                            this,
                            getString(R.string.sdcard_accesss_denial_message),
                            Toast.LENGTH_SHORT).show();
                    Toast.makeText(
                            this,
                            getString(R.string.permission_denial_message),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    /**
     * Restarts this screen by finishing the current instance and starting a fresh one with a
     * fade-out transition.
     */
    private void launchHomeScreen() {
        Intent intent = new Intent(getApplicationContext(), SeriesActivity.class);
        overridePendingTransition(0, R.anim.fade);
        SeriesActivity.this.finish();
        startActivity(intent);
    }

    /**
     * Reloads the list without placeholders. A new adapter is built only when the DAO call
     * succeeds. On failure, the old list and adapter stay and are set on the grid again if the
     * list is non-empty.
     */
    public void refreshList() {

        SeriesDao seriesDao = new SeriesDao(this);
        try {
            seriesList = seriesDao.getSeriesList();
            seriesAdapter = new SeriesListViewAdapter(this, seriesList, adCount);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (seriesList != null && seriesList.size() != 0) {
            seriesGrid.setAdapter(seriesAdapter);
        }

    }

    /**
     * PermissionHandler is built with both storage permissions. When checkPermission reports
     * false, it runs its rationale flow, whose answer arrives in onRequestPermissionsResult under
     * PERMISSIONS_REQUEST_READ_SDCARD.
     */
    private void ensuringStoragePermission() {
        permissionHandler = new PermissionHandler(this, permissions, PERMISSIONS_REQUEST_READ_SDCARD, getString(R.string.permission_denial_message));
        if (!permissionHandler.checkPermission()) {
            permissionHandler.handleRequestPermissionRationale();
        }
    }

    /**
     * Handles SERIES_UPDATE by constructing a GetServerData for this activity, but only after
     * onCreate has built an adapter. It does not refresh the list itself.
     */
    private class SeriesUpdateNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.bc.big.SERIES_UPDATE".equals(intent.getAction())) {
                if (seriesAdapter != null) {
                    getServerData = new GetServerData(SeriesActivity.this);
                }
            }
        }

    }

    private void requestPostNotificationPermission() {
        ActivityCompat.requestPermissions(this, notification_permission, PERMISSIONS_REQUEST_POST_NOTIFICATION);
    }

    /**
     * The dialog is shown only while POST_NOTIFICATIONS is not granted. Either button sets the
     * Utils flag, so onCreate stops showing the dialog. Dismissing it with back or an outside
     * touch leaves the flag unset, so the dialog returns on the next onCreate.
     */
    public void initialiseNotificationAlertDialog() {
        // Ask the user before requesting the notification permission
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(Html.fromHtml(this.getResources().getString(R.string.notification_alert_message)));
            alert.setCancelable(true);
            alert.setPositiveButton("Yes, please", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    requestPostNotificationPermission();
                    utils.setIsToShowPushNotificationPopup(true);
                }
            });
            alert.setNegativeButton("Not now", (dialog, which) -> {
                dialog.cancel();
                utils.setIsToShowPushNotificationPopup(true);
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Two paths can start the SDK. The check right after gatherConsent covers the case where ads
     * can already be requested. The callback covers the case where the consent answer makes them
     * requestable.
     */
    public void requestForConsentForm() {
        isConsentFormShown = true;
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this);
        googleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.w(
                                TAG, String.format("%s: %s",
                                        consentError.getErrorCode(),
                                        consentError.getMessage()));
                    }
                    if (googleMobileAdsConsentManager.canRequestAds()) {
                        initializeMobileAdsSdk();
                    }
                });
        if (googleMobileAdsConsentManager.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * getAndSet makes initializeMobileAdsSdk do nothing after its first call on this instance,
     * since both consent paths may call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);

    }

}
