package com.bc.big.utils;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.bc.big.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * The ad banners of a list's placeholder rows, one for each placeholder, made when first shown.
 */
public class AdBanners {

    private AdView[] adViews;

    /**
     * adCount is the number of placeholder rows in the list.
     */
    public AdBanners(int adCount) {
        adViews = new AdView[adCount];
    }

    /**
     * The banner of the placeholder counted adIndex among the placeholders. A failed or loaded ad
     * refreshes the list through ToastAdListener.
     */
    public AdView get(int adIndex, Activity activity, BaseAdapter adapter) {
        if (adIndex >= adViews.length) {
            adViews = Arrays.copyOf(adViews, adIndex + 1);
        }
        if (adViews[adIndex] == null) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getResources().getString(R.string.ad_unit_id));
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new ToastAdListener(activity, adapter));
            adView.loadAd(new AdRequest.Builder().build());
            adViews[adIndex] = adView;
        }
        return adViews[adIndex];
    }
}
