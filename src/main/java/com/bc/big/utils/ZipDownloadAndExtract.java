/*
 * Downloads an episode's zip with the system DownloadManager, posts its progress to a
 * ProgressHandler, extracts the entries into the episode folder, then deletes the temporary files,
 * clears the saved MD5 and marks the episode not installed. initDownloadProcress is the entry
 * point; it calls downloadZipFileOverNetwork, which runs downloadAndWriteZipToSdCard and then
 * unzipFile. The fields zipFile, manager, downloadId and downloadZipDirectory are set during the
 * download and read by the later steps, so those steps must run in that order. Episode state is
 * written through EpisodeDao and MDDao as it goes, and failures are recorded in Crashlytics and
 * rethrown.
 */
package com.bc.big.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bc.big.GlobalApplication;
import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.MDDao;
import com.bc.big.model.databse.Episode;
import com.bc.big.tagmanager.GTMUtility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloadAndExtract {

    private static final String TAG = "ZipDownloadAndExtract";
    /**
     * Download and install status read from EpisodeDao when a download starts; the pair 2 and 1
     * makes the old temp files be removed first.
     */
    private int downloadStatusOverNetwork;
    private int installStatusOverNetwork;
    /**
     * Location of episode.zip under path/seriesId/episodeId/temp, set before any download is
     * queued and read by unzipFile and by the cleanup in initDownloadProcress.
     */
    private File zipFile;
    private String seriesId;
    private int position;
    private FragmentActivity activity;
    private String episodeId;
    /**
     * Root folder from Utils that every path here is built from; it is turned into text by
     * concatenation or append.
     */
    private StringBuffer path;
    private String separator;
    private Context context;

    /**
     * Stores the series, episode, position and activity read by deleteOldTempFiles,
     * getPartialLength, the progress messages and the Crashlytics keys, plus the separator and
     * root path.
     */
    public ZipDownloadAndExtract(String SeriesId, int Position, FragmentActivity Activity, String EpisodeId, Context context) {
        seriesId = SeriesId;
        position = Position;
        activity = Activity;
        episodeId = EpisodeId;
        separator = Utils.getDeviceFileSeparator();
        this.context = context;
        path = Utils.getRootDirectoryPathFORJEllyBeanAbove();

    }

    /**
     * Runs download, polling and extraction on the calling thread, then deletes the zip, clears
     * the stored MD5 and sets install status 2. An interrupt throws a bare Exception out before
     * that cleanup, and a failed download or extraction throws its exception out the same way.
     * The series_id in progress messages and the temp-path helpers read the constructor's fields,
     * so they and the arguments must name the same episode.
     */
    public void initDownloadProcress(ArrayList<Episode> lstEpisode, ProgressHandler progressHandler, int position, String seriesId, FragmentActivity activity, String epId) throws Exception {
        String extractPath;
        Log.i(TAG, "initDownloadProcress()");
        downloadZipFileOverNetwork(lstEpisode, progressHandler, position, seriesId, activity, epId);
        Log.i("File deleted", "Zip file deleted -");
        // Removes the zip at the temp path, then the DownloadManager target folder; File.delete
        // removes a folder only when it is empty, so a folder still holding the downloaded file
        // stays in place.
        if (zipFile.exists()) {
            boolean deletedZipFile = zipFile.delete();
            Log.i("File deleted", "Zip file deleted -" + deletedZipFile);
        }
        if (downloadZipDirectory != null && downloadZipDirectory.exists()) {
            boolean deletedEmptyDirectory = downloadZipDirectory.delete();
            Log.i("File deleted", "Zip file deleted 1.1 if-" + deletedEmptyDirectory);
        }
        // Rebuilds the same temp path from the arguments; its delete succeeds only on an empty
        // folder and the result is not checked.
        extractPath = new StringBuffer().append(path).append(separator).append(seriesId).append(separator).append(epId).append(separator).append("temp").toString();
        File tempDirectory = new File(extractPath);
        if (tempDirectory.exists()) {
            tempDirectory.delete();
        }
        // The MD5 is cleared and install status 2 written only when download and extraction both
        // returned without throwing.
        MDDao mdDao = new MDDao(activity);
        mdDao.deleteMD5Value(epId);

    /* update the installed status of the episode to NOT INSTALLED ( 2 = NOT INSTALLED )*/
        EpisodeDao episodeDao = new EpisodeDao(activity);
        episodeDao.updateEpisodeInstallStatus(epId, 2);

        Log.d(TAG, "After delete " + mdDao.getMD5Value(epId));
    }

    /**
     * Linear search by episode id; returns null when nothing matches and throws
     * NullPointerException if episodeId is null, since equals is called on it.
     */
    public Episode getEpisodeModelById(ArrayList<Episode> lstEpisode, String episodeId) {
        for (Integer i = 0; i < lstEpisode.size(); i++) {
            Episode episodeModel = lstEpisode.get(i);
            if (episodeId.equals(episodeModel.getEpisodeId())) {
                return episodeModel;
            }
        }
        return null;
    }

    /**
     * Size of a leftover episode.zip found before downloading; it only decides whether the saved
     * MD5 is logged.
     */
    private long zipFileLength = 0;
    /**
     * JSESSIONID part captured by getDataWithCookie and sent by getMD5FromUrl; the download step
     * logs only whether it is present.
     */
    private String cookie;
    /**
     * DownloadManager id of the current request, used by the polling query and added to the stored
     * id set.
     */
    private long downloadId;
    /**
     * Folder the DownloadManager writes into, chosen in downloadAndWriteZipToSdCard from the
     * Android version and the old-path flag.
     */
    private File downloadZipDirectory;

    private void downloadZipFileOverNetwork(ArrayList<Episode> lstEpisode, ProgressHandler progressHandler, int position, String seriesId, FragmentActivity activity, String episodeId) throws Exception {
        Log.i(TAG, "downloadZipFileOverNetwork()");
        EpisodeDao episodeDao = new EpisodeDao(activity);
        // A completed earlier download (download status 2) with install status 1 means files
        // remain from before, so the temp zip and folders are deleted before starting again.
        downloadStatusOverNetwork = episodeDao.getEpisodeDownloadStatusFromNetwork(episodeId);
        installStatusOverNetwork = episodeDao.getEpisodeInstallStatus(episodeId);
        if (downloadStatusOverNetwork == 2 && installStatusOverNetwork == 1) {
            Log.i(TAG, "deleteOldTempFiles ");
            deleteOldTempFiles();
        }

        HashMap<String, String> loginDetails = new HashMap<String, String>();
        loginDetails.put("appid", "7");
        loginDetails.put("versioncode", "1");
        loginDetails.put("appversion", "1.2");

        // These interrupt checks let a caller cancel by interrupting the thread; the bare
        // Exception skips every later step, including the cleanup in initDownloadProcress.
        if (Thread.currentThread().isInterrupted()) {
            throw new Exception();
        }

        // A leftover partial zip only leads to the saved MD5 being logged; a failing lookup is
        // printed and ignored.
        zipFileLength = getPartialLength();
        if (zipFileLength > 0) {
            try {
                MDDao mdDao = new MDDao(activity);
                Log.d(TAG, "Saved Md5 : " + mdDao.getMD5Value(episodeId));
            } catch (Exception r) {
                r.printStackTrace();
            }
        }

        if (Thread.currentThread().isInterrupted()) {
            throw new Exception();
        }


        // The trailing separator marks a folder path; mkdirs creates the series, episode and temp
        // folders in one call when any are missing.
        String extractPath = path + separator + seriesId + separator + episodeId + separator + "temp" + separator;
        File extractFile = new File(extractPath);
        if (!extractFile.exists()) {
            extractFile.mkdirs();
        }
        Log.d(TAG, "location" + extractFile.getPath() + separator + "episode.zip");
        zipFile = new File(extractFile.getPath() + separator + "episode.zip");


        Episode episodeModel = getEpisodeModelById(lstEpisode, episodeId);
        // Download and extraction run only with a non-null activity; otherwise the method ends
        // after preparing the temp folder and setting zipFile.
        if (null != activity) {
            downloadAndWriteZipToSdCard(position, episodeModel.getContentUrl(), zipFile, extractFile.getPath(), progressHandler, episodeId);

        /* update the content download status on dashboard to status"Complete" ( 2 = Complete ) */
            episodeDao.updateEpisodeDownloadStatusFromNetwork(episodeId, 2);

            if (Thread.currentThread().isInterrupted()) {
                throw new Exception();
            }
            // Extracts into the episode folder, the parent of temp, so entries land beside the
            // temp folder rather than inside it.
            unzipFile(extractFile.getParent());
        }
    }

    private void unzipFile(String targetLocation) throws Exception {
        Log.i(TAG, "zipFile" + zipFile);
        Log.i(TAG, "zipFile.getPath()" + zipFile.getPath());
        Log.i(TAG, "zipFile getPath--" + zipFile.length());
        // The streams are opened before the try so the finally can close them; if opening the zip
        // fails, the exception leaves at once with no Crashlytics record.
        FileInputStream fileInputStream = new FileInputStream(zipFile.getPath());
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
        FileOutputStream output = null;
        try {
            ZipEntry zipEntry = null;
            // An interrupt seen at the loop test ends extraction without an exception, so
            // initDownloadProcress still runs its cleanup; one seen after the path check throws
            // instead.
            while (!Thread.currentThread().isInterrupted() && (zipEntry = zipInputStream.getNextEntry()) != null) {
                // Rejects any entry whose canonical path leaves targetLocation, such as one named
                // ../x; the exception goes through the catch below and is rethrown.
                ensureZipPathSafety(new File(targetLocation, zipEntry.getName()), targetLocation);
                if (Thread.currentThread().isInterrupted()) {
                    throw new Exception();
                }
                int c;
                ByteArrayOutputStream outStreamForFile = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                String containingFileName = zipEntry.getName();
                // Entries are written flat under targetLocation with no parent folders created, so
                // a directory entry or a nested name fails here; the catch records it, extraction
                // stops and the caller gets the exception.
                output = new FileOutputStream(targetLocation + separator + containingFileName);
                // Each chunk passes through the byte array stream and is reset after writing, so
                // at most one 8192-byte buffer is held per write.
                while ((c = zipInputStream.read(buffer)) != -1) {
                    outStreamForFile.write(buffer, 0, c);
                    byte[] bytes = outStreamForFile.toByteArray();
                    output.write(bytes);
                    outStreamForFile.reset();
                }
                output.close();
                zipInputStream.closeEntry();
            }

        } catch (Exception r) {
            // Records the failure with series and episode keys, then rethrows the same exception
            // so initDownloadProcress skips its cleanup.
            FirebaseCrashlytics.getInstance().recordException(r);
            FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
            FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
            FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in file access");
            GTMUtility.trackGACrashes_Exception("Error in file access", false);
            r.printStackTrace();
            throw r;
        } finally {
            // Closes the last entry's output even when writing failed, then the zip and file
            // streams.
            if (output != null) {
                output.close();
            }
            zipInputStream.close();
            fileInputStream.close();
        }


    }

    private void ensureZipPathSafety(final File outputFile, final String destinationDirectory) throws Exception {
        // Adding File.separator to the prefix stops a sibling such as /a/bc from passing for /a/b;
        // an entry that resolves to the target folder itself also fails.
        String destDirCanonicalPath = (new File(destinationDirectory)).getCanonicalPath();
        String outputFilePath = outputFile.getCanonicalPath();
        if (!outputFilePath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFilePath));
        }
    }

    private void downloadAndWriteZipToSdCard(int position, String contentURL, File zipFile, String location, ProgressHandler progressHandler, String episodeId) throws Exception {
        int status = 0;
        String url = contentURL;
        try {
                    /* Normalize an upper-case HTTP scheme to http */
            if (contentURL != null && contentURL.indexOf("HTTP") == 0) {
                url = "http" + contentURL.substring(4);
            } else if (contentURL == null) {
                // A null URL becomes an empty string, which the Request constructor refuses
                // because it is not an http or https URI; the outer catch then sets download
                // status 2 and rethrows.
                url = "";
            }

            manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Any earlier zip at the temp path is deleted before a new request is queued.
            if (zipFile.exists()) {
                Log.i(TAG, "zipFile.exists downloadmanager ");
                zipFile.delete();
            }
            Log.i(TAG, "Cookie set=" + (cookie != null));

            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.addRequestHeader(Constants.REFERER, "CLIENT_ID_PLACEHOLDER");
                request.setTitle(activity.getResources().getString(R.string.app_name_detailed));
                // Relative folder under an Android/data tree ending in seriesId/episodeId/temp; it
                // is appended to the public Downloads folder or to the app's external files folder
                // below.
                String zipDirectoryName = separator +"Android"+separator+"data"+separator+ Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD + "com.bc.big"+separator+"files"+
                        separator +"assets"+separator+seriesId+ separator + episodeId + separator + "temp" + separator;

                // The public Downloads folder is used only when the old-path flag is on and the
                // device runs below Android 11 (R); otherwise the app-specific external folder is
                // used.
                if (GlobalApplication.isToSetOldPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    downloadZipDirectory = new File(Environment.getExternalStorageDirectory() + separator + Environment.DIRECTORY_DOWNLOADS + zipDirectoryName);
                } else {
                    downloadZipDirectory = new File(context.getExternalFilesDir(null) + "/" + zipDirectoryName);
                }
                    // An existing folder is deleted and recreated; delete fails on a non-empty
                    // folder, which then stays as it is.
                    if (downloadZipDirectory.exists()) {
                        downloadZipDirectory.delete();
                        downloadZipDirectory.mkdirs();
                    }


                if(!downloadZipDirectory.exists()){
                    downloadZipDirectory.mkdirs();
                }
                if (GlobalApplication.isToSetOldPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, zipDirectoryName + separator + "episode.zip");
                }
                else{
                    // Both branches name the same relative path as downloadZipDirectory, so the
                    // request writes into the folder prepared above.
                    request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(null) + separator + zipDirectoryName + separator + "episode.zip")));
                }
                // enqueue returns at once and the file arrives later, which is why the polling
                // loop below is needed.
                downloadId = manager.enqueue(request);

                // A .nomedia file in the root folder keeps media scanners from indexing the
                // episode files; it is created once and then left in place.
                File noMediaFile = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString(), ".nomedia");
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }

            } catch (Exception e) {
                // Adds keys and rethrows to the outer catch, which records the exception a second
                // time, sets download status 2 and rethrows again.
                FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
                FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
                FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in downloading file");
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                throw e;
            }


            Log.d(TAG, "location 1 " + location + separator + "episode.zip " + downloadId);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            /* update the content download status on dashboard to status NOT DOWNLOADING ( 2 = NOT DOWNLOADING ) */
            try {
                EpisodeDao episodeDao = new EpisodeDao(activity);
                episodeDao.updateEpisodeDownloadStatus(episodeId, 2);
            } catch (Exception exception) {
                Log.e("Exception", "NOT DOWNLOAD Exception " + exception);
            }
            throw e;

        }
        // Polling starts only after a successful enqueue; the query is limited to this run's
        // downloadId.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        String downloadedSizeInBytes, totalDownloadSizeInBytes;

        Utils utils = new Utils(activity);

        Set<String> downloadIdsSet = utils.getDownloadIdsSet();

        // Status 3 is written first; a failure while saving the id set is only logged and never
        // stops the polling that follows.
        try {

            EpisodeDao episodeDao = new EpisodeDao(activity);
            episodeDao.updateEpisodeDownloadStatus(episodeId, 3);
            Log.i(TAG, "episodeFragment getDownloadId 1  " + downloadId + " " + manager);

            if (downloadIdsSet != null) {

                Constants.downloadIds.add(downloadId);

            }
            downloadIdsSet.add(Long.toString(downloadId));
            utils.setDownloadIdsSet(downloadIdsSet);
            Utils.setDownloadManager(manager);
        } catch (Exception t) {
            Log.e("Exception", "UPDATE Exception " + t);
        }
        Cursor cursor = null;
        try {
            // Queries back to back with no pause until status reaches 100; any failure, including
            // STATUS_FAILED, goes to the catch below, which records it and throws it on.
            while (status < 100) {
                cursor = manager.query(query);
                cursor.moveToFirst();
                downloadedSizeInBytes = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) + "");
                totalDownloadSizeInBytes = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) + "");

                long downlodedLong = Long.parseLong(downloadedSizeInBytes);
                long totalDownlodedLong = Long.parseLong(totalDownloadSizeInBytes);

                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    throw new Exception();
                }
                // Percent done by integer division: 5,000,000 of 20,000,000 bytes gives 25. A
                // total of 0 throws ArithmeticException and a negative total gives a negative
                // value that throws below; both reach the catch.
                long progress = downlodedLong * 100 / totalDownlodedLong;

                if (progress >= 0 && progress < 32767) {
                    status = (int) progress;
                } else {
                    Log.i("status failed", "Some thing went wrong in downloading");
                    throw new Exception();
                }

                // The loop ends only when status reaches 100, which happens when both counts
                // match; 199 of 200 bytes gives 99 and polls again.
                if (downlodedLong == totalDownlodedLong) {
                    status = 100;
                }

                    /* Send message to the handler to notify it about the download progress */
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("episodeId", episodeId + "");
                bundle.putString("progress", status + "");
                bundle.putInt("download_status", 3);
                bundle.putInt("position", position);
                bundle.putString("series_id", seriesId);
                message.setData(bundle);
                // what 1 marks a progress update; the handler reads the episode id, progress as
                // text, download_status 3, position and series_id from the bundle.
                message.what = 1;
                progressHandler.sendMessage(message);
                // Each cursor is closed at the end of its turn; the catch closes the current one
                // when a step throws.
                cursor.close();
            }
                               /* Check the final status of the download */
            String statusMessage = statusMessage(manager, query);
            if (statusMessage.equalsIgnoreCase("Download complete!")) {
                Log.i(TAG, "downloadZipFile() completed downloading and writing zip ");
            } else {
                Log.i(TAG, "downloadZipFile() " + statusMessage);

            }

        } catch (Exception r) {
            FirebaseCrashlytics.getInstance().recordException(r);
            FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
            FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
            FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in downloading file");
            r.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            throw r;
        }
    }

    /**
     * Maps the status column of the download matched by the query to a log text; the caller
     * compares only the success text.
     */
    private String statusMessage(DownloadManager downloadManager, DownloadManager.Query query) {
        String msg = "";
        Cursor c = manager.query(query);
        c.moveToFirst();
        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;
            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
            default:
                msg = "Download is nowhere in sight" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
        }
        c.close();
        return msg;
    }


    /**
     * Removes the queued download and posts what 4 with the episode id, position and series id
     * taken from the fields, so it reports the constructor's episode.
     */
    private void dowloadFailed(ProgressHandler progressHandler) {
        Log.i(TAG, "downloadFailed() ");
        manager.remove(downloadId);

    /* Send message to the handler to notify it about the failed download */
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("episodeId", episodeId + "");
        bundle.putInt("position", position);
        bundle.putString("series_id", seriesId);
        message.setData(bundle);
        message.what = 4;
        progressHandler.sendMessage(message);
    }

    private DownloadManager manager;

    /**
     * Returns the length of a leftover episode.zip in the temp folder, or 0 when there is none; it
     * creates the temp folders as a side effect.
     */
    private long getPartialLength() {

        String extractPath = path + separator + seriesId + separator + episodeId + separator + "temp" + separator;
        File extractFile = new File(extractPath);
        if (!extractFile.exists()) {
            extractFile.mkdirs();
        }
        Log.d(TAG, "Before file creation in get " + extractFile.getPath() + separator + "episode.zip");
        long partialLen;
        File zipTempFile = new File(extractFile.getPath() + separator + "episode.zip");
        if (zipTempFile.exists()) {
            Log.d(TAG, "temp exists");
            partialLen = zipTempFile.length();
        } else {
            partialLen = 0;
        }

        Log.d(TAG, "partialLen " + partialLen);
        return partialLen;
    }

    /**
     * Reads the whole response one byte at a time, each byte becoming one char, and sends the
     * stored cookie with the request.
     */
    private String getMD5FromUrl(String url) throws Exception {
        StringBuffer md5Buffer = new StringBuffer();
        URL md5Url = new URL(url);
        URLConnection urlc = md5Url.openConnection();
        urlc.setRequestProperty("cookie", cookie);
        InputStream in = urlc.getInputStream();
        int read;
        while ((-1 != (read = in.read()))) {
            md5Buffer.append((char) read);
        }
        String md5Value = md5Buffer.toString();
        in.close();
        return md5Value;
    }

    /**
     * Builds a query string of key=value pairs joined by &, dropping the final &, with values not
     * URL-encoded; {a=1, b=2} gives url?a=1&b=2 in the map's iteration order.
     */
    private String getDataWithCookie(String url, Map<String, String> params) throws Exception {
        int headerIndex = 1;
        StringBuffer buffer = new StringBuffer(url);
        if (params != null) {
            buffer.append("?");
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                buffer.append(pairs.getKey());
                buffer.append("=");
                buffer.append(pairs.getValue());
                buffer.append("&");
            }
            buffer.deleteCharAt(buffer.length() - 1);
        }
        URL requestUrl = new URL(buffer.toString());
        Log.i(TAG, "getDataWithCookie() URL= " + buffer.toString());
        URLConnection urlc = requestUrl.openConnection();
        // Walks response headers from index 1 until getHeaderField returns null, keeping the part
        // of a JSESSIONID Set-Cookie before its first semicolon: "JSESSIONID=abc; Path=/" gives
        // "JSESSIONID=abc".
        while (true) {
            String headerValue = urlc.getHeaderField(headerIndex);
            if (headerValue == null)
                break;

            String headerKey = urlc.getHeaderFieldKey(headerIndex);
            if (headerKey.equalsIgnoreCase("Set-Cookie") && headerValue.startsWith("JSESSIONID")) {
                cookie = headerValue.substring(0, headerValue.indexOf(";"));
            }

            headerIndex++;
        }
        Log.i(TAG, "cookie set= " + (cookie != null));
        StringBuffer tokenData = new StringBuffer();
        InputStream in = urlc.getInputStream();
        int read;
        while ((-1 != (read = in.read()))) {
            tokenData.append((char) read);
        }
        in.close();
        return tokenData.toString();
    }

    /**
     * Deletes episode.zip, then temp, then the episode folder, innermost first because File.delete
     * removes only empty folders; a folder that still holds other files stays.
     */
    private void deleteOldTempFiles() {
        File epDir, tempDir, tempZipFile;
        StringBuffer extractPath = new StringBuffer();
        extractPath.append(path);
        extractPath.append(separator);
        extractPath.append(seriesId);
        extractPath.append(separator);
        extractPath.append(episodeId);
        epDir = new File(extractPath.toString());
        extractPath.append(separator);
        extractPath.append("temp");
        tempDir = new File(extractPath.toString());
        tempZipFile = new File(tempDir.getPath() + separator + "episode.zip");
        tempZipFile.delete();
        tempDir.delete();
        epDir.delete();
    }

}
