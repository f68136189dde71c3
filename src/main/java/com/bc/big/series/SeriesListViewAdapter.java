package com.bc.big.series;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.big.R;
import com.bc.big.model.Series;
import com.bc.big.utils.AdBanners;
import com.bc.big.utils.Constants;
import com.bc.big.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of the series list (layout mycontent_series_list_row): thumbnail, localized title, level and
 * media type, and episode count. A series without an id is an ad placeholder row, which holds a
 * banner; each placeholder's banner is built and requested once, and takes no room while it has
 * no ad. Tapping a series opens its episode list.
 */
public class SeriesListViewAdapter extends BaseAdapter {

    private static final int TYPE_SERIES = 0;
    private static final int TYPE_AD = 1;
    private Activity activity;
    private ArrayList<Series> seriesList;
    private AdBanners adBanners;

    /**
     * adCount is the number of placeholder rows in the list.
     */
    public SeriesListViewAdapter(Activity activity, ArrayList<Series> seriesList, int adCount) {
        this.activity = activity;
        this.seriesList = seriesList;
        adBanners = new AdBanners(adCount);
    }

    @Override
    public int getCount() {
        return seriesList == null ? 0 : seriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return seriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return seriesList.get(position).getSeriesId() == null ? TYPE_AD : TYPE_SERIES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_AD) {
            return getAdView(position);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mycontent_series_list_row, parent, false);
        }
        final Series series = seriesList.get(position);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.series_thumbnail);
        // The thumbnail drawable is named after the lowercased series id; without one the row keeps
        // the layout's placeholder.
        int imageResource = activity.getResources().getIdentifier(series.getSeriesId().toLowerCase(),
                "drawable", activity.getPackageName());
        thumbnail.setImageResource(imageResource != 0 ? imageResource : R.drawable.series_thumbnail_placeholder);
        ((TextView) convertView.findViewById(R.id.series_name)).setText(Utils.getLocalizedName(activity, series.getSeriesTitle()));
        ((TextView) convertView.findViewById(R.id.series_level)).setText(
                Utils.getLevelLocaleValue(activity, series.getSeriesLevel()) + " | "
                        + Utils.getMediaTypeLocaleValue(activity, series.getSeriesMediaType()));
        ((TextView) convertView.findViewById(R.id.number_of_episode)).setText(
                activity.getResources().getString(R.string.series_episode_count, series.getSeriesNumberOfepisode()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchEpisodeList(series, false);
            }
        });
        return convertView;
    }

    /**
     * The banner of the placeholder at this position, counted among the placeholders before it.
     */
    private View getAdView(int position) {
        int adIndex = 0;
        for (int i = 0; i < position; i++) {
            if (seriesList.get(i).getSeriesId() == null) {
                adIndex++;
            }
        }
        return adBanners.get(adIndex, activity, this);
    }

    /**
     * Opens the episode list of the series. With launchPlayer, the episode list goes on to open the
     * player of the episode played last (Utils.setDATA).
     */
    public void launchEpisodeList(Series series, boolean launchPlayer) {
        Intent episodesIntent = new Intent(activity, SeriesDetailActivity.class);
        episodesIntent.putExtra("screentype", "mycontentRow");
        episodesIntent.putExtra("searchResult", series);
        episodesIntent.putExtra("seriesId", series.getSeriesId());
        episodesIntent.putExtra(Constants.launchPlayer, launchPlayer);
        activity.startActivity(episodesIntent);
    }
}
