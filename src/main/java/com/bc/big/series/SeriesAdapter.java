/*
 * Grid adapter that shows one thumbnail per series, looked up as a drawable named after the
 * lowercased series id, and opens SeriesDetailActivity with the tapped series. Rows reuse views
 * through ViewHolder tags. getItem returns null and getItemId returns 0 for every position, so
 * callers must read the list directly.
 */
package com.bc.big.series;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bc.big.R;
import com.bc.big.model.Series;

import java.util.ArrayList;

public class SeriesAdapter extends BaseAdapter {

    private static final String TAG = "SeriesAdapter";
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Series> seriesList;

    /**
     * The list is kept by reference, so changes made to it appear after notifyDataSetChanged.
     */
    public SeriesAdapter(Activity activity, ArrayList<Series> seriesList) {
        this.activity = activity;
        this.seriesList = seriesList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return seriesList.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        public ImageView seriesThumbnail;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        inflater.inflate(R.layout.series_grid_view, null);

        ViewHolder viewHolder;
        // A new row inflates the layout once and caches the thumbnail view in its tag; a recycled
        // row reads the cached view back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.series_grid_view, null);
            viewHolder.seriesThumbnail = convertView.findViewById(R.id.series_thumbnail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder.seriesThumbnail != null) {
            // Every row needs a non-null series id. When no drawable matches the lowercased name,
            // getIdentifier returns 0 and getDrawable throws. The catch then clears the image, so a
            // recycled view does not keep showing another series' thumbnail.
            String image = seriesList.get(position).getSeriesId().toLowerCase();
            try {
                // Thumbnail drawable is named after the lowercased series id
                int imageResource = activity.getResources().getIdentifier("drawable/" + image,
                        "drawable", activity.getPackageName());
                viewHolder.seriesThumbnail.setImageDrawable(activity.getResources().getDrawable(
                        imageResource));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.seriesThumbnail.setImageDrawable(null);
            }
        }

        // The listener is set again on every bind, so a recycled view opens the series at its
        // current position.
        viewHolder.seriesThumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Series series = seriesList.get(position);

                // The Series object is passed as an intent extra, so it must be Serializable or
                // Parcelable.
                Intent episodesIntent = new Intent(activity,SeriesDetailActivity.class);
                episodesIntent.putExtra("screentype", "mycontentRow");
                episodesIntent.putExtra("searchResult", series);
                activity.startActivity(episodesIntent);
            }
        });

        return convertView;
    }
}
