/*
 * Gathers app-wide helpers: preference-backed flags and download bookkeeping, HTTP GET and POST
 * calls that return response bodies as strings, building and cleaning the on-device folder tree
 * that holds downloaded episodes, mapping the device language to the keys used in localized JSON
 * strings, and a rate-the-app dialog. Instance methods read and write one SharedPreferences file
 * named after the package, through a single editor made in the constructor. Several static methods
 * open that same file, or a separate help-overlay file, on their own. The methods that read, save
 * or delete episode data build their paths from getRootDirectoryPathFORJEllyBeanAbove, with series
 * folders holding episode folders beneath it. checkForNewEpisodes compares server metadata with
 * database IDs and stores the difference per series in preferences.
 */
package com.bc.big.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.bc.big.GlobalApplication;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.RecentlyPlayedDao;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.database.dao.SettingsDao;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;
import com.bc.big.model.databse.Settings;
import com.bc.big.tagmanager.GTMUtility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Utils {
    private static final String             TAG               = "Utils";
    /**
     * Context kept by each instance; removeDownloadIds and cancelNotification use it to reach
     * system services and to build further Utils objects.
     */
    private              Context            _context;
    /**
     * Preferences file named after the package, shared with the static rating methods, which open
     * the same file by the same name.
     */
    private              SharedPreferences  sharedPreferences;
    /**
     * One editor made in the constructor and reused by every instance setter; each setter calls
     * commit, so its write lands synchronously before the setter returns.
     */
    private              SharedPreferences.Editor       editor;
    /**
     * Static, so the one DownloadManager set through setDownloadManager is seen by every caller;
     * it stays null until it is set.
     */
    private static       DownloadManager     downloadManager;
    /**
     * Static language key overwritten by setDefaultSetting, trackingFlurryEvent and
     * getLocalizedName; after any of them runs it holds english, spanish or japanese.
     */
    private              static String locale;

    /**
     * The preferences and their editor are both bound here, so every instance method needs a
     * non-null context and works on the file named by ctx.getPackageName().
     */
    public Utils(Context ctx) {
        _context = ctx;
        sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setDownloadId(String key, long downloadId) {
        editor.putLong(key, downloadId);
        editor.commit();
    }

    public long getDownloadId(String key) {
        // Returns 0 when nothing was stored under the key, so a missing id and an id of 0 read the
        // same.
        return sharedPreferences.getLong(key, 0);

    }

    //  Set the only new availableEpisodeToDownload
    public void setNewEpisodesSet(String seriesId, Set<String> episodeId) {
        // The series ID itself is the key, stored in the same file as every other key this class
        // writes.
        editor.putStringSet(seriesId, episodeId);
        editor.commit();
    }

    //  Get the only new availableEpisodeToDownload

    public Set<String> getNewEpisodesSet(String seriesId) {
        // Returns null, not an empty set, when the series has no stored set; checkForNewEpisodes
        // handles that case by starting a new set.
        return sharedPreferences.getStringSet(seriesId, null);
    }


    /**
     * set the downloadIds globally
     *
     * @param downloadIds
     */
    public void setDownloadIdsSet(Set<String> downloadIds) {
        // Replaces the whole stored set under the fixed key downloadids rather than merging with
        // what is already there.
        editor.putStringSet("downloadids", downloadIds);
        editor.commit();
    }


    /**
     * get downloadIds
     */
    public Set<String> getDownloadIdsSet() {
        // Null when no set has been stored yet.
        return sharedPreferences.getStringSet("downloadids", null);
    }


    public void setIsGettingInterstitialConfigTimeOnLaunch(boolean flag) {
        editor.putBoolean("IsGettingInterstitialConfigTimeOnLaunch", flag);
        editor.commit();
    }


    public boolean getIsGettingInterstitialConfigTimeOnLaunch() {
        // Defaults to true, unlike the other flags here, so it reads true until a value is first
        // stored.
        return sharedPreferences.getBoolean("IsGettingInterstitialConfigTimeOnLaunch", true);
    }


    public void setIsToLaunchInterstitialOnLaunch(boolean flag) {
        editor.putBoolean("IsToLaunchInterstitialOnLaunch", flag);
        editor.commit();
    }


    public boolean getIsToLaunchInterstitialOnLaunch() {
        return sharedPreferences.getBoolean("IsToLaunchInterstitialOnLaunch", false);
    }


    public void setIsOnAudioScreen(boolean flag) {
        // Stored under the key isOnAudionScreen; the getter reads that same spelling, so the two
        // must change together.
        editor.putBoolean("isOnAudionScreen", flag);
        editor.commit();
    }


    public boolean getIsOnAudioScreen() {
        return sharedPreferences.getBoolean("isOnAudionScreen", false);
    }


    public void setNewSeriesEpisodeNotification(boolean flag) {
        editor.putBoolean("newSeriesEpisodeNotification", flag);
        editor.commit();
    }


    public boolean getNewSeriesEpisodeNotification() {
        return sharedPreferences.getBoolean("newSeriesEpisodeNotification", false);
    }


    public long getTimeSpentOnAudio() {
        // Stored as a long with a default of 0; the unit is whatever callers pass to
        // setTimeSpentOnAudio.
        return sharedPreferences.getLong("timeSpentOnAudio", 0);
    }

    public void setTimeSpentOnAudio(long time) {
        editor.putLong("timeSpentOnAudio", time);
        editor.commit();
    }


    public void clearSharedPreferences() {
        // Removes every key in the package-named file, including download ids, per-series
        // new-episode sets and the appVersion marker written by setCurrentVerisonApplicationRated;
        // the help-overlay file is not touched.
        editor.clear();
        editor.commit();
    }


    /**
     * Sends the map as a form-encoded POST body and returns the response with its line breaks
     * removed, since lines are appended with no separator. A null map sends the request with no
     * body. Any IOException, including a failed connection, is swallowed and null is returned, so
     * callers must treat null as failure.
     */
    public static String postData(String urlParam, Map<String, String> map) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlParam);

        String response = null;
        try {

            if (map != null) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                Set<Entry<String, String>> entrySet = map.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }

                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            }

            // Turns off the Expect: 100-continue handshake, so the body goes out with the headers
            // instead of waiting for an interim reply from the server.
            httpPost.getParams().setParameter("http.protocol.expect-continue", false);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            // The response body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader br = new BufferedReader(new InputStreamReader(httpEntity.getContent(), HTTP.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line = null;

            while ((line = br.readLine()) != null)
                builder.append(line);

            br.close();

            response = builder.toString();
        } catch (IOException e) {

        }

        return response;

    }

    /**
     * Fetches the URL with a 3000 ms connect timeout and a 5000 ms read timeout and returns the
     * whole body decoded as UTF-8. Unlike postData, failures are thrown to the caller, including a
     * URISyntaxException for a malformed URL and the timeout exceptions.
     */
    public static String getData(String urlParam) throws Exception {
        StringBuffer response = new StringBuffer("");
        HttpGet httpGet = new HttpGet();

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        // Every request carries the same fixed Referer header value.
        httpGet.addHeader(Constants.REFERER, "f8a08230b25d4c8cc0819dd3d6c1638085067578.com");
        httpGet.setURI(new URI(urlParam));
        HttpResponse httpResponse = httpClient.execute(httpGet);
        response.append(EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));

        return response.toString();
    }


    /**
     * Reads seriesId/episodeId/datalocalised.json under the storage root and returns its lines
     * joined without newlines. A missing file throws FileNotFoundException to the caller, and the
     * finally block closes the reader on both the normal and the failing path.
     */
    public static String getDataFromExternalStorage(String seriesId, String episodeId) throws Exception {
        String hierarchy = System.getProperty("file.separator");
        StringBuffer path = new StringBuffer()
                .append(getRootDirectoryPathFORJEllyBeanAbove().toString()).append(hierarchy)
                .append(seriesId)
                .append(hierarchy)
                .append(episodeId)
                .append(hierarchy)
                .append("datalocalised.json");

        StringBuffer localizedResponse = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path.toString()));
            String line;
            while ((line = br.readLine()) != null) {
                localizedResponse.append(line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return localizedResponse.toString();
    }

    /**
     * The string is used as an intent action, so it must match an intent filter; if no activity
     * matches, the exception is printed and nothing else happens.
     */
    public static void navigate(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(packageName);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the current activity, then starts the target with the FromScreen extra. finish only
     * schedules the close, so startActivity still runs from this activity. If the start throws,
     * the current activity has already been finished.
     */
    public static void navigate(Activity activity, String packageName, String FromScreenCategories) {
        try {
            Intent intent = new Intent(packageName);
            intent.putExtra("FromScreen", FromScreenCategories);
            activity.finish();
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Show a Toast message
     */

    public static void showToastMessage(Context context, String message, int checkCase) {
        // checkCase 1 gives a short toast and 2 gives a long one; any other value leaves toast
        // null, so nothing is shown.
        Toast toast = null;
        switch (checkCase) {
            case 1:
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                break;
            case 2:
                // Control falls into default here, which only breaks, so the long toast built on
                // this line is the one shown.
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            default:
                break;
        }

        if (toast != null) {
            toast.show();
        }
    }


    /**
     * Multiplies the value by the display density and adds 0.5 before truncating, which rounds to
     * the nearest whole number: with density 1.5 and a value of 11, 16.5 + 0.5 = 17.0 gives 17;
     * with density 2.0 and 10, 20.5 truncates to 20.
     */
    public static int getDipsFromPixel(Context context, float pixels) {
        // Get the screen's density scale.
        final float scale = context.getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density.
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Creates the storage root with all missing parents. Returns true only when this call created
     * it; it returns false both when the folder already exists and when mkdirs fails, so false
     * alone does not mean the folder is missing.
     */
    public static boolean checkDir() throws Exception {
        StringBuffer path = new StringBuffer()
                .append(getRootDirectoryPathFORJEllyBeanAbove());

        File file = new File(path.toString());
        if (!file.exists()) {
            boolean isCreated = file.mkdirs();
            Log.i(TAG, "file.getAbsolutePath() creating == " + file.getAbsolutePath() + "  isCreated= " + isCreated);
            return isCreated;
        }
        Log.i(TAG, "file.getAbsolutePath() already exists == " + file.getAbsolutePath());

        return false;
    }


    /**
     * Falls back to a forward slash if reading the system property throws.
     */
    public static String getDeviceFileSeparator() {
        String hierarchy;
        try {
            hierarchy = System.getProperty("file.separator");
        } catch (Exception e) {
            hierarchy = "/";
        }
        return hierarchy;
    }


    /**
     * Stamps the play with the current time in English: abbreviated month, unpadded day,
     * four-digit year, a comma, then 12-hour hh:mm and the AM/PM marker. A DAO failure is printed
     * and ignored.
     */
    public static void setRecentlyPlayedTime(String seriesId, String episodeId, String description, Context context) {
        DateFormat df = new SimpleDateFormat("MMM d yyyy,hh:mm aaa", Locale.ENGLISH);
        String date = df.format(new Date());
        RecentlyPlayedDao recentlyPlayedDao = new RecentlyPlayedDao(context);
        try {
            recentlyPlayedDao.setRecentlyPlayedTime(episodeId, seriesId, description, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the folder root/seriesId/episodeId. Child directories go through the recursive
     * delete, plain files are deleted directly, and then the emptied episode folder itself goes.
     * The series folder stays, and nothing happens if the episode folder does not exist.
     */
    public static void deleteEpisodeDataFromExternalStorage(String seriesId, String episodeId) throws Exception {
        String hierarchy = getDeviceFileSeparator();
        StringBuffer path = new StringBuffer();
        path.append(getRootDirectoryPathFORJEllyBeanAbove());
        path.append(hierarchy);
        path.append(seriesId);
        path.append(hierarchy);
        path.append(episodeId);
        File file = new File(path.toString());
        if (file.exists()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File childFile = new File(path.toString() + hierarchy + children[i]);
                if (childFile.isDirectory()) {
                    delete(childFile);
                } else {
                    childFile.delete();
                }
            }
            // Runs last because File.delete removes a directory only once it is empty.
            file.delete();
        }
    }

    /**
     * Walks the series folder and passes each child that is a directory to the recursive delete.
     * Plain files directly inside the series folder, and the series folder itself, are left in
     * place. An error on one child is printed and the loop carries on.
     */
    public static void deleteSeriesDataFromExternalStorage(String seriesId) throws Exception {
        String hierarchy = getDeviceFileSeparator();
        StringBuffer path = new StringBuffer();
        path.append(getRootDirectoryPathFORJEllyBeanAbove());
        path.append(hierarchy);
        path.append(seriesId);
        File file = new File(path.toString());
        if (file.exists()) {
            // The loop count is taken once, before any child is deleted.
            int episodes = file.listFiles().length;
            for (int i = 0; i < episodes; i++) {
                String[] children = file.list();
                try {
                    File childFile = new File(path.toString() + hierarchy + children[i]);

                    if (childFile.isDirectory()) {
                        delete(childFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void delete(File file) {
        // Depth first, so a directory's children are deleted before the directory itself.
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                delete(child);
        }
        file.delete();
    }

    /**
     * Builds the path under public external storage: Android/data/, then the
     * ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD constant and com.bc.big, then files/assets. The
     * constant is appended with no separator of its own before the package name. It only builds a
     * string and creates nothing on disk.
     */
    public static StringBuffer getRootDirectoryPath() {
        String hierarchy = getDeviceFileSeparator();
        return new StringBuffer()
                .append(Environment.getExternalStorageDirectory())
                .append(hierarchy)
                .append("Android")
                .append(hierarchy)
                .append("data")
                .append(hierarchy)
                .append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD)
                .append("com.bc.big")
                .append(hierarchy)
                .append("files")
                .append(hierarchy)
                .append("assets");


    }

    /**
     * Builds exactly the same path as getRootDirectoryPath, step for step.
     */
    public static StringBuffer getRootDirectoryPathICSABelow() {
        String hierarchy = getDeviceFileSeparator();
        return new StringBuffer()
                .append(Environment.getExternalStorageDirectory())
                .append(hierarchy)
                .append("Android")
                .append(hierarchy)
                .append("data")
                .append(hierarchy)
                .append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD)
                .append("com.bc.big")
                .append(hierarchy)
                .append("files")
                .append(hierarchy)
                .append("assets");


    }


    /**
     * Root for every episode, thumbnail and localized JSON path used here. Whichever base is
     * chosen, the same Android/data/.../files/assets suffix is appended after it, so on the
     * app-specific branch the suffix sits inside the app's own external files directory. The else
     * branch needs GlobalApplication.context to be set, and it calls
     * checkForDownloadedEpisodesForScopeStorage on every path lookup.
     */
    public static StringBuffer getRootDirectoryPathFORJEllyBeanAbove() {
        String hierarchy = getDeviceFileSeparator();
        StringBuffer path = new StringBuffer();
        // Old public Downloads location only below Android 11, app-specific storage otherwise
        if (GlobalApplication.isToSetOldPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            path.append(Environment.getExternalStorageDirectory());
            path.append(hierarchy);
            path.append(Environment.DIRECTORY_DOWNLOADS);
        } else {
            GlobalApplication.checkForDownloadedEpisodesForScopeStorage();
            path.append(GlobalApplication.context.getExternalFilesDir(null));
        }
        path.append(hierarchy)
                .append("Android")
                .append(hierarchy)
                .append("data")
                .append(hierarchy)
                .append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD)
                .append("com.bc.big")
                .append(hierarchy)
                .append("files")
                .append(hierarchy)
                .append("assets");

        return path;

    }


    /**
     * Returns a relative path that starts with the Downloads folder name and has no storage root
     * in front, followed by the usual Android/data/.../files/assets suffix.
     */
    public static StringBuffer getRootDirectoryPathBeforeAndroid12() {
        String hierarchy = getDeviceFileSeparator();
        StringBuffer path = new StringBuffer()
                .append(Environment.DIRECTORY_DOWNLOADS)
                .append(hierarchy)
                .append("Android")
                .append(hierarchy)
                .append("data")
                .append(hierarchy)
                .append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD)
                .append("com.bc.big")
                .append(hierarchy)
                .append("files")
                .append(hierarchy)
                .append("assets");

        return path;

    }

    /**
     * True only when setCurrentVerisonApplicationRated stored a version name and it equals the
     * installed versionName. After an update that changes versionName it returns false again. Any
     * lookup failure also gives false.
     */
    public static boolean isApplicationAlreadyRated(Context context) {

        String appVersionString = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            appVersionString = sharedPreferences.getString("appVersion", null);
            if (appVersionString == null)
                return false;

            String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (appVersionString.equals(currentVersion))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Stores the installed versionName under appVersion in the package-named file, the same file
     * the instance setters use, so clearSharedPreferences removes it as well.
     */
    public static void setCurrentVerisonApplicationRated(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            editor.putString("appVersion", currentVersion);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Maps level names to string resources, ignoring case. Without a comma the result is one
     * resource string, or an empty string for an unknown name. With commas each token is mapped
     * and the results are joined with a comma and a space. An unknown token adds an empty entry
     * but keeps its separator, so Beginner,Foo,Advanced gives the beginners text, an empty entry
     * and the advanced text, as X, , Y.
     */
    public static String getLevelLocaleValue(Context context, String levelString) {
        String localeLevelValue = "";
        String localeSpecificString = "";
        String[] tokens = null;
        String beginer = "Beginner";
        String elementary = "Elementary";
        String intermediate = "Intermediate";
        String advanced = "Advanced";

        // A null levelString throws a NullPointerException here, before any mapping.
        int pos = levelString.indexOf(',');
        if (pos == -1) {
            if (levelString.equalsIgnoreCase(beginer)) {
                localeLevelValue = context.getResources().getString(R.string.BEGINNERS);
            } else if (levelString.equalsIgnoreCase(elementary)) {
                localeLevelValue = context.getResources().getString(R.string.ELEMENTARY);
            } else if (levelString.equalsIgnoreCase(intermediate)) {
                localeLevelValue = context.getResources().getString(R.string.INTERMEDIATE);
            } else if (levelString.equalsIgnoreCase(advanced)) {
                localeLevelValue = context.getResources().getString(R.string.ADVANCED);
            }
            return localeLevelValue;
        } else {
            tokens = StringUtils.getTokens(levelString, ",", false);
            for (int i = 0; i < tokens.length; i++) {
                localeSpecificString = "";
                if (tokens[i].equalsIgnoreCase(beginer)) {
                    localeSpecificString = context.getResources().getString(R.string.BEGINNERS);
                } else if (tokens[i].equalsIgnoreCase(elementary)) {
                    localeSpecificString = context.getResources().getString(R.string.ELEMENTARY);
                } else if (tokens[i].equalsIgnoreCase(intermediate)) {
                    localeSpecificString = context.getResources().getString(R.string.INTERMEDIATE);
                } else if (tokens[i].equalsIgnoreCase(advanced)) {
                    localeSpecificString = context.getResources().getString(R.string.ADVANCED);
                }

                // The separator follows every token except the last, so three tokens give two
                // separators.
                if (i < tokens.length - 1) {
                    localeLevelValue += localeSpecificString + ", ";
                } else {
                    localeLevelValue += localeSpecificString;
                }
            }
        }
        return localeLevelValue;
    }

    /**
     * Uses the same scheme as getLevelLocaleValue for Audio and Video: Audio,Video becomes the two
     * localized strings joined by a comma and a space. An unknown value gives an empty string, or
     * an empty entry in a list.
     */
    public static String getMediaTypeLocaleValue(Context context, String mediaTypeString) {
        String localeMediaTypeValue = "";
        String localeSpecificString = "";
        String[] tokens = null;
        String audio = "Audio";
        String video = "Video";


        int pos = mediaTypeString.indexOf(',');
        if (pos == -1) {
            if (mediaTypeString.equalsIgnoreCase(audio)) {
                localeMediaTypeValue = context.getResources().getString(R.string.AUDIO);
            } else if (mediaTypeString.equalsIgnoreCase(video)) {
                localeMediaTypeValue = context.getResources().getString(R.string.VIDEO);
            }
            return localeMediaTypeValue;
        } else {
            tokens = StringUtils.getTokens(mediaTypeString, ",", false);
            for (int i = 0; i < tokens.length; i++) {
                localeSpecificString = "";
                if (tokens[i].equalsIgnoreCase(audio)) {
                    localeSpecificString = context.getResources().getString(R.string.AUDIO);
                } else if (tokens[i].equalsIgnoreCase(video)) {
                    localeSpecificString = context.getResources().getString(R.string.VIDEO);
                }

                if (i < tokens.length - 1) {
                    localeMediaTypeValue += localeSpecificString + ", ";
                } else {
                    localeMediaTypeValue += localeSpecificString;
                }
            }
        }
        return localeMediaTypeValue;
    }

    /**
     * Returns the server copies of series whose ID, ignoring case, matches a database series with
     * the given cost. Results follow database order, and a server series is added once for each
     * database row that matches it. If loading the database list throws, the list stays empty and
     * an empty result comes back. Example: database A (free) and B (paid), server A and C, cost
     * free gives the server's A.
     */
    public static ArrayList<Series> matchDBSeriesToServerSeries(String costString, ArrayList<Series> serverSeriesList) {
        SeriesDao seriesDao = new SeriesDao();
        ArrayList<Series> dbSeriesList = new ArrayList<Series>();
        ArrayList<Series> matchedSeriesList = new ArrayList<Series>();
        try {
            dbSeriesList = seriesDao.getSeriesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dbSeriesList.size() > 0) {
            if (serverSeriesList.size() > 0) {
                for (int i = 0; i < dbSeriesList.size(); i++) {
                    if (dbSeriesList.get(i).getSeriesCost().equalsIgnoreCase(costString)) {
                        for (int j = 0; j < serverSeriesList.size(); j++) {
                            if (dbSeriesList.get(i).getSeriesId().equalsIgnoreCase(serverSeriesList.get(j).getSeriesId())) {
                                matchedSeriesList.add(serverSeriesList.get(j));
                            }
                        }
                    }
                }
            }
        }
        return matchedSeriesList;
    }

    /**
     * Maps the default locale's three-letter language code to a key name: eng, spa and jpn become
     * english, spanish and japanese. Any other code, such as fra, falls back to english.
     */
    public static String getLocale(Activity activity) {
        String language = Locale.getDefault().getISO3Language();
        String localeTemp = "";
        if (language.equalsIgnoreCase("eng")) {
            localeTemp = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            localeTemp = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            localeTemp = "japanese";
        } else {
            localeTemp = "english";
        }
        return localeTemp;
    }

    /**
     * Same mapping as the Activity overload, for callers that have no activity at hand.
     */
    public static String getLocale() {
        String language = Locale.getDefault().getISO3Language();
        String localeTemp = "";
        if (language.equalsIgnoreCase("eng")) {
            localeTemp = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            localeTemp = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            localeTemp = "japanese";
        } else {
            localeTemp = "english";
        }
        return localeTemp;
    }

    /**
     * Returns everything before the first space, so mp4 stream gives mp4. A string with no space
     * makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static String getExtension(String streramingServicePath) {
        String extension = streramingServicePath.substring(0, streramingServicePath.indexOf(' '));
        return extension;
    }

    /**
     * Goes through Float.toString so the short decimal that prints is rounded, not the float's
     * longer binary expansion: 2.345f becomes 2.345, and HALF_UP to two places gives 2.35.
     */
    public static float round(float d, int decimalPlace) {
        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * @param folderName folder name i.e seriesId
     * @param fileName   file name how it should be saved on the external stoage i.e episode thumnail name
     * @param URL        of the file on the server
     * @throws Exception
     */
    public static void saveThumbNailToSdCard(String folderName, String fileName, String URL) throws Exception {
        String hierarchy = getDeviceFileSeparator();
        StringBuffer path = new StringBuffer()
                .append(getRootDirectoryPathFORJEllyBeanAbove());

        File rootDir = new File(path.toString() + hierarchy + folderName);
        // Creates the series folder and any missing parents before the file is opened, because
        // FileOutputStream does not create directories.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        URL url = new URL(URL);
        InputStream in = url.openConnection().getInputStream();
        int BUFFER_SIZE = 8192;
        File outputFile = new File(rootDir + hierarchy + fileName);
        byte[] b = new byte[BUFFER_SIZE];
        // The false flag means overwrite: an existing file with the same name is truncated, not
        // appended to.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile, false));
        int len = 0;
        // Copies in 8192-byte chunks. The finally block closes both streams even if a read or
        // write throws, and a failure part way leaves a partial file in place.
        try {
            while ((len = in.read(b)) != -1) {
                output.write(b, 0, len);
            }
        } finally {
            output.close();
            in.close();
        }
    }


    /**
     * Method to check Wifi configrations
     */
    public static NetworkInfo checkWifiState(Context context) {
        // Returns the Wi-Fi NetworkInfo, or null when the connectivity service is unavailable;
        // callers read the connection state from the returned object.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        }
        return null;
    }

    /**
     * Method to check Mobile Data configrations
     */
    public static NetworkInfo checkMobileDataState(Context context) {
        // Same as checkWifiState for the mobile data network; null when the connectivity service
        // is unavailable.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            return connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        }
        return null;
    }


    /**
     * Works out the app's language key from the device locale. When it differs from the language
     * stored through SettingsDao it writes that key to settings row 1; nothing is written when the
     * two already match, ignoring case. The result is also left in the static locale field.
     */
    public static void setDefaultSetting(Context context) {
        locale = Locale.getDefault().getISO3Language();
        if (locale.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (locale.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (locale.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }

        SettingsDao settingsDao = new SettingsDao(context);
        String currentLang = settingsDao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(currentLang)) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Title for the action bar: the series title is parsed as a JSON object keyed by language
     * name, and the entry for the current locale is returned. With a null series, a title that is
     * not JSON, or one missing that key, the detailed app name resource is returned instead.
     */
    public static String setActionBarHeader(Activity activity, Series series) {
        String appName = activity.getResources().getString(R.string.app_name_detailed);
        try {
            String locale = Utils.getLocale(activity);
            if (series != null) {
                String jsonSeriesName = series.getSeriesTitle();
                appName = new JSONObject(jsonSeriesName).getString(locale);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return appName;
    }

    public static void showRateDialog(final Context context, String rateOnStore) {

        final AlertDialog alertDialog;

        String locale = Locale.getDefault().getISO3Language();
        String localeTemp = "";
        if (locale.equalsIgnoreCase("eng")) {
            localeTemp = "english";
        } else if (locale.equalsIgnoreCase("spa")) {
            localeTemp = "spanish";
        } else if (locale.equalsIgnoreCase("jpn")) {
            localeTemp = "japanese";
        } else {
            localeTemp = "english";
        }

        //Application Rate String in Locale Form


        try {
            rateOnStore = new JSONObject(rateOnStore).getString(localeTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }


        alertDialog = new AlertDialog.Builder(context).create();
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // three buttons.
        alertDialog.setCancelable(false);

        alertDialog.setTitle(R.string.application_rate_dialog_title);
        alertDialog.setMessage(context.getString(R.string.application_rate_dialog_message));

        // Rate now opens the store listing for the app package and records two events. It does not
        // mark the version as rated, so isApplicationAlreadyRated stays false afterwards.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.application_rate_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bc.big"));
                context.startActivity(intent);
                GTMUtility.pushOpenScreenEvent(context, "Rate the App");
                GTMUtility.rateAudioVideoEvent(context, "Rate it Now");
            }
        });

        // Remind me later only dismisses and logs; nothing is stored, so the dialog can be shown
        // again later.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.application_rate_remind), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();
                GTMUtility.rateAudioVideoEvent(context, "Remind Me Later");
            }
        });

        // This is the only button that marks the current version as rated.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.application_rate_thanks), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();

                //to set the current version application rated
                Utils.setCurrentVerisonApplicationRated(context);
                GTMUtility.rateAudioVideoEvent(context, "No, Thanks");

            }
        });

        alertDialog.show();
    }

    /**
     * Maps the screen density to a bucket number: low 1, medium 2, high 3, xhigh 4, xxhigh 5. Any
     * other density, such as xxxhigh or tvdpi, returns 6.
     */
    public static int getDeviceType(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                return 2;
            case DisplayMetrics.DENSITY_HIGH:
                return 3;
            case DisplayMetrics.DENSITY_LOW:
                return 1;
            case DisplayMetrics.DENSITY_XHIGH:
                return 4;
            case DisplayMetrics.DENSITY_XXHIGH:
                return 5;
            default:
                return 6;
        }

    }

    /**
     * Reads the file at the given path and joins its lines with no newline between them. On an
     * IOException the error is reported through GTMUtility, and whatever was read so far, often an
     * empty string, is returned. Closing the reader on the normal path also closes the wrapped
     * stream.
     */
    public static String readFileToString(Context context, String fileName) {
        String content = "";

        try {
            InputStream inputStream = new FileInputStream(new File(fileName));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = br.readLine();

            while (line != null) {
                content = content + line;
                line = br.readLine();
            }

            inputStreamReader.close();
        } catch (IOException e) {
            GTMUtility.trackGACrashes_Exception("Error in file access", false);
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Reads an asset into memory in one pass, sizing the buffer from available(), and decodes it
     * as UTF-8; returns null on an IOException.
     */
    public static String loadJSONFromAsset(Activity activity, String file) {
        String json = null;
        try {

            InputStream is = activity.getAssets().open(file);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Takes the same steps as setDefaultSetting: maps the device language, compares it with the
     * stored language and updates settings row 1 when they differ.
     */
    public static void trackingFlurryEvent(Activity activity) {
        locale = Locale.getDefault().getISO3Language();
        if (locale.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (locale.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (locale.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }

        SettingsDao settingsDao = new SettingsDao(activity);
        String currentLang = settingsDao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(currentLang)) {
            //if there is a change in language detected this method evoked
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

// To check the internet connectivity available or not

    public static boolean checkInternetConnectivity() {

        try {
            URL url = new URL("http://www.google.com/");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("GET");
            urlc.connect();
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Parses name as a JSON object keyed by language name and returns the entry for the device
     * language, for example the english key on an English device. Returns null if the string is
     * not JSON or lacks that key, and overwrites the static locale field.
     */
    public static String getLocalizedName(Context context, String name) {
        String localeSpecificString = null;
        locale = getLocale();

        try {
            localeSpecificString = new JSONObject(name).getString(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.i("", "localeSpecificString " + localeSpecificString);
        return localeSpecificString;
    }


    /**
     * Stores the manager in the static field that getDownloadManager returns to every caller.
     */
    public static void setDownloadManager(DownloadManager manager) {
        downloadManager = manager;
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }


    /**
     * True only when the connectivity service exists, an active network is present and it reports
     * connected; no active network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (conMgr != null) {
            networkInfo = conMgr.getActiveNetworkInfo();
        }


        boolean isConnected = false;

        if (networkInfo != null) {
            int netType = networkInfo.getType();
            String typeName = networkInfo.getTypeName();
            isConnected = networkInfo.isConnected();
        }

        if (isConnected)
            return true;
        else
            return false;
    }


    /**
     * For one series, records episode IDs that appear in the server metadata but not in the local
     * database, but only when the series already has downloads and the server count is higher. The
     * IDs are merged into the stored set for that series, so earlier new-episode IDs stay until
     * the key is overwritten. Example: 10 listed and 7 downloaded gives 3 new, and metadata IDs
     * minus database IDs are added.
     */
    public void checkForNewEpisodes(Series series, Context context) {

        String mId = series.getSeriesId();
        // Parsed before the try block, so a non-numeric count throws to the caller instead of
        // being printed.
        int totalNumberOfEpisodes = Integer.parseInt(series.getSeriesNumberOfepisode());
        ArrayList<Episode> metaDataEpisodeList = series.getSeriesEpisodeList();
        Set<String> metaDataEpisodesIdSet = getEpisodeIdSetFromJson(metaDataEpisodeList);
        //Query Local Data
        SeriesDao seriesDao = new SeriesDao(context);
        EpisodeDao episodeDao = new EpisodeDao(context);
        try {
            int downloadedCount = seriesDao.numberOfEpisodes(mId);

            ArrayList<String> ids = episodeDao.getEpisodeIdListBySeriesId(mId);
            Set<String> downloadedDatabaseIdSet = new HashSet<String>(ids);
            int newEpisodes = totalNumberOfEpisodes - downloadedCount;
            if (downloadedCount != 0 && newEpisodes > 0) {
                //this code only runs when there are downloaded episodes in our database and there are new episodes on server

                //metaDataEpisodesIdSet only new episodes
                Set<String> uniqueEpisodeId = getNewEpisodes(metaDataEpisodesIdSet, downloadedDatabaseIdSet);

                //saving the new episodes for this series into the preferences

                //getAvailableDownloadsSet
                Set<String> availableDownloadsSet = getNewEpisodesSet(mId);
                if (availableDownloadsSet == null) {
                    availableDownloadsSet = new HashSet<String>();
                } else {
                    // the set returned by the preferences must not be modified in place
                    availableDownloadsSet = new HashSet<String>(availableDownloadsSet);
                }

                // Merging into a set means IDs already recorded on earlier runs are not
                // duplicated.
                availableDownloadsSet.addAll(uniqueEpisodeId);
                // A fresh Utils on the given context writes the set to the package-named file, the
                // same file getNewEpisodesSet just read.
                Utils utils = new Utils(context);
                utils.setNewEpisodesSet(mId, availableDownloadsSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the episode IDs from the server metadata; any duplicate IDs collapse into one
     * entry.
     */
    private Set<String> getEpisodeIdSetFromJson(ArrayList<Episode> metaDataEpisodeList) {
        Set<String> idSet = new HashSet<>();
        for (Episode episode : metaDataEpisodeList) {
            idSet.add(episode.getEpisodeId());
        }

        return idSet;
    }


    /**
     * Removes the database IDs from the first set in place and returns that same object, so the
     * set the caller passed in is changed.
     */
    private Set<String> getNewEpisodes(Set<String> download, Set<String> downloadDataBase) {
        download.removeAll(downloadDataBase);
        return download;
    }

    /**
     * Cancels and removes each ID in Constants.downloadIds from the system DownloadManager; when
     * the service is unavailable, nothing is removed.
     */
    public void removeDownloadIds() {

        DownloadManager downloadManager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);

        Utils utils = new Utils(_context);
        final Set<String> downloadIdsSet = utils.getDownloadIdsSet();
        for (long downloadId : Constants.downloadIds) {
            if (downloadManager != null) {
                downloadManager.remove(downloadId);
            }
        }
    }

    /**
     * Stops DownloadManagerService first, then clears every notification the app has posted.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

        _context.stopService(new Intent(_context, DownloadManagerService.class));
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

    }



/*
 set display help overlay preference
 */

    public static void setOverlayScreenDisplayed(Context context, boolean flag) {
        // Help-overlay and resume state live in a separate preferences file, so
        // clearSharedPreferences does not reset any of it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_VALUE", flag);
        editor.commit();
    }

    /*
     get display help overlay preference
     */

    public static boolean isOverlayScreenDisplayed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        // False until setOverlayScreenDisplayed stores a value.
        return sharedPreferences.getBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_VALUE", false);
    }

    public void setIsToShowPushNotificationPopup(boolean flag) {
        editor.putBoolean("IsToShowPushNotificationPopup", flag);
        editor.commit();
    }


    public boolean getIsToShowPushNotificationPopup() {
        // Defaults to false when no value has been stored.
        return sharedPreferences.getBoolean("IsToShowPushNotificationPopup", false);
    }


    /**
     * Stores the series ID, episode ID and isRecent flag in one commit, so the getters below read
     * values written together.
     */
    public static void setDATA(Context context, String seriesId, String episodeId, boolean isRecent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRecent", isRecent);
        editor.putString("seriesId", seriesId);
        editor.putString("episodeId", episodeId);
        editor.commit();
    }

    /**
     * Writes the question index and the launched flag in one commit.
     */
    public static void setQuestionsData(Context context, boolean isQuestionPlayerLaunched, int questionIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("questionIndex", questionIndex);
        editor.putBoolean("isQuestionPlayerLaunched", isQuestionPlayerLaunched);
        editor.commit();
    }

    public static boolean isQuestionPlayerLaunched(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isQuestionPlayerLaunched", false);
    }

    public static int getQuestionIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        // Returns 0 when no index has been stored.
        return sharedPreferences.getInt("questionIndex", 0);
    }

    public static boolean isRecent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isRecent", false);
    }

    public static String getSeriesId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        // Returns an empty string when no series ID has been stored.
        return sharedPreferences.getString("seriesId", "");
    }

    public static String getEpisodeId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Context.MODE_PRIVATE);
        // Returns an empty string when no episode ID has been stored.
        return sharedPreferences.getString("episodeId", "");
    }
}
