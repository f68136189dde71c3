/*
 * Handles function-call tags fired by a Google Tag Manager container and applies server-configured
 * values chosen by the function name: an interstitial delay, a series-to-episode mapping and an
 * app deprecation version. The first two are written into static fields of GTMConstants that the
 * rest of the app reads. The third compares this build's version code with the server value and
 * may show a blocking upgrade dialog. That dialog needs a context given earlier through
 * setContext; without one the check does nothing visible.
 */
package com.bc.big.tagmanager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bc.big.BuildConfig;
import com.bc.big.R;
import com.google.android.gms.tagmanager.Container;

import java.util.Map;

/**
 * Class to read the GTM function mapping, for configurable interstitial time from server
 *
 */
public class FunctionCallTagCallbackListener implements Container.FunctionCallTagCallback {

    private static final String TAG = FunctionCallTagCallbackListener.class.getSimpleName();

    /**
     * Static, so every listener instance shares the last context passed to setContext; showing an
     * AlertDialog needs an Activity context.
     */
    private static Context mContext;

    public static void setContext(Context mContext) {
        FunctionCallTagCallbackListener.mContext = mContext;
    }

    @Override
    public void execute(String functionName, Map<String, Object> params) {
        Log.i(TAG, "got mapping 0 ");
        if (functionName.equals(GTMConstants.INTERSTITIAL_TIME_FUNCTION_NAME)) {
            // A missing key gives null, which parseInt rejects; the exception is caught and
            // minutes stays 0.
            String stringMin = (String) params.get(GTMConstants.INTERSTITIAL_TIME_KEY);
            int minutes = 0;
            try {
                minutes = Integer.parseInt(stringMin);
            } catch (Exception e) {
                Log.i(TAG, "Not a valid time");
            }

            // Example: "3" sets 180 seconds; "0", a negative number or text that is not a number
            // keeps the previous value, which starts at 240.
            if (minutes > 0) {
                GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL = minutes * 60;
            }

        }
        if (functionName.equals(GTMConstants.SERIES_EPISODE_MAPPING_FUNCTION_NAME)) {
            // Stores the container's params map itself, replacing the previous map as a whole
            // rather than merging into it.
            GTMConstants.SERIES_EPISODE_MAPPING = params;

        }

        if(functionName.equals(GTMConstants.APP_DEPRECATION_VERSION)) {

            String versionCodeString = (String)params.get(GTMConstants.VERSION_CODE);
            // A missing or non-numeric version leaves 0. Example: server "12" with a build version
            // code of 12 shows the dialog, with 13 it does not.
            int versionCode = 0;
            try {
                versionCode = Integer.parseInt(versionCodeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ask for an upgrade when the deprecated version reaches this build's version
            if(BuildConfig.VERSION_CODE <= versionCode)
                showUpgradeAlertDialog();
        }
    }



    /**
     * The dialog is not cancelable, so Back does not close it and the OK button is its only
     * action.
     */
    private void showUpgradeAlertDialog() {
        if (mContext != null) {
            AlertDialog.Builder alertBox =
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.AppUpgradeRequired)
                            .setMessage(R.string.AppUpgradeMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int which) {
                                            // this code will launch playstore
                                            String appPackageName = mContext.getPackageName();
                                            // Tries the store app's market: scheme first and falls
                                            // back to the web store page when no app handles that
                                            // scheme.
                                            try {
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                                + appPackageName)));
                                            }
                                        }
                                    }
                            )
                    ;

            // show it
            alertBox.show();
        }
    }
}
