/*
 * Ad listener that records whether the last ad load succeeded and, when built with an
 * EpisodeFragmentAdapter, has that adapter refresh its list after every load success or failure.
 */
package com.bc.big.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import com.bc.big.series.SeriesListViewAdapter;
import com.bc.big.series.episodes.EpisodeFragmentAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class ToastAdListener extends AdListener {
    private static final String TAG = "ToastAdListener";
    private Context mContext;
    private boolean isAdLoaded = false;
    private EpisodeFragmentAdapter episodeFragmentAdapter;
    private SeriesListViewAdapter seriesListViewAdapter;

    public ToastAdListener(Context context)
    {
        mContext = context;
    }


    /**
     * Keeps the adapter only when it is one of the two recognised adapter types; any other
     * adapter, or null, leaves both fields null, so load events then only change the flag.
     */
    public ToastAdListener(Context context, BaseAdapter adapter)
    {
        mContext = context;
        if(adapter instanceof EpisodeFragmentAdapter)
        {
            episodeFragmentAdapter = (EpisodeFragmentAdapter)adapter;
        }
        else
        {
            if (adapter instanceof  SeriesListViewAdapter)
                seriesListViewAdapter = (SeriesListViewAdapter)adapter;
        }
    }



    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The flag is set before updateList runs, so anything reading isAdLoaded() during that
        // refresh sees the new value.
        isAdLoaded = true;

        if (episodeFragmentAdapter != null)
            episodeFragmentAdapter.updateList();

    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        isAdLoaded = false;

        if (episodeFragmentAdapter != null)
            episodeFragmentAdapter.updateList();

        adError.getCode();

    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public void setAdLoaded(boolean isAdLoaded) {
        this.isAdLoaded = isAdLoaded;
    }
}
