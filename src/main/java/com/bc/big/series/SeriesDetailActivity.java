package com.bc.big.series;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.bc.big.R;
import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;
import com.bc.big.series.episodes.AudioTSActivity;
import com.bc.big.series.episodes.EpisodeFragment;
import com.bc.big.series.episodes.VideoTSActivity;
import com.bc.big.utils.Constants;
import com.bc.big.utils.Utils;

/**
 * The screen of one series: its episode list (EpisodeFragment) under the series title. Extras:
 * "searchResult" (the Series), or only "seriesId" to look the series up; with neither, as from the
 * download notification, the episode list shows the series being downloaded. "screentype" is
 * passed on to the fragment. Constants.launchPlayer (boolean) opens the player of the episode
 * played last (Utils.setDATA) on top of the list. The menu's edit and done switch the list's edit
 * mode, in which downloaded episodes can be deleted.
 */
public class SeriesDetailActivity extends FragmentActivity {

    private EpisodeFragment episodeFragment;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Series series = (Series) intent.getSerializableExtra("searchResult");
        String seriesId = intent.getStringExtra("seriesId");
        if (series == null && seriesId != null) {
            try {
                series = new SeriesDao(this).getSeriesById(seriesId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // EpisodeFragment reads the series from this extra.
            intent.putExtra("searchResult", series);
        }
        if (series == null) {
            series = Constants.seriesDownloadInProgress;
        }
        setContentView(R.layout.series_detail_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(Utils.setActionBarHeader(this, series));
        }

        if (savedInstanceState == null) {
            episodeFragment = new EpisodeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, episodeFragment).commitNow();
        } else {
            episodeFragment = (EpisodeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        // The extra is removed so that a recreated screen does not open the player again.
        if (intent.getBooleanExtra(Constants.launchPlayer, false)) {
            intent.removeExtra(Constants.launchPlayer);
            launchLastPlayedEpisode(series);
        }
    }

    /**
     * Opens the player of the episode saved by the last player, by that episode's media type.
     */
    private void launchLastPlayedEpisode(Series series) {
        String episodeId = Utils.getEpisodeId(this);
        String mediaType = "audio";
        if (series != null) {
            for (Episode episode : series.getSeriesEpisodeList()) {
                if (episodeId.equals(episode.getEpisodeId()) && episode.getMediaType() != null) {
                    mediaType = episode.getMediaType();
                }
            }
        }
        Intent playerIntent = new Intent(this, mediaType.equalsIgnoreCase("video") ? VideoTSActivity.class : AudioTSActivity.class);
        playerIntent.putExtra("seriesId", Utils.getSeriesId(this));
        playerIntent.putExtra("episodeId", episodeId);
        playerIntent.putExtra("mediaType", mediaType);
        playerIntent.putExtra("isFromRecent", Utils.isRecent(this));
        startActivity(playerIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.series_detail_menu, menu);
        this.menu = menu;
        menu.findItem(R.id.action_edit_episode_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_episode:
                episodeFragment.editEpisodes();
                setEditMode(true);
                return true;
            case R.id.action_edit_episode_done:
                episodeFragment.editEpisodesDone();
                setEditMode(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setEditMode(boolean editing) {
        menu.findItem(R.id.action_edit_episode).setVisible(!editing);
        menu.findItem(R.id.action_edit_episode_done).setVisible(editing);
    }
}
