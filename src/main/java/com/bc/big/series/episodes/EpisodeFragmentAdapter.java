/*
 * Binds a series' episode list and runs its downloads. Rows are drawn from each Episode's
 * in-memory status; updateStatuses copies the stored statuses over it at construction and in
 * updateList. A download marks the episode in the static downloadingEpisodes set and as status 3,
 * then works on a worker thread. Its result goes back to the UI thread, where the set entry is
 * cleared and the row redrawn. Constants.OnclickCount counts running downloads across lists and
 * keeps DownloadManagerService started until it drops to zero. Constants.dataMap (series id, then
 * episode id, to ProgressData) feeds the progress wheel.
 */
package com.bc.big.series.episodes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bc.big.R;
import com.bc.big.database.dao.EpisodeDao;
import com.bc.big.database.dao.GlossaryDao;
import com.bc.big.database.dao.QuestionsDao;
import com.bc.big.model.ProgressData;
import com.bc.big.model.Series;
import com.bc.big.model.databse.Episode;
import com.bc.big.model.databse.Glossary;
import com.bc.big.model.databse.Questions;
import com.bc.big.utils.AdBanners;
import com.bc.big.utils.Constants;
import com.bc.big.utils.DownloadManagerService;
import com.bc.big.utils.ProgressHandler;
import com.bc.big.utils.Utils;
import com.bc.big.utils.ZipDownloadAndExtract;

import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the episode list (layout mycontent_episode_list_row): localized name, size, and a play
 * or download icon, or the progress wheel while the episode downloads. Episodes without an id are
 * the ad placeholder rows, each holding a banner built and requested once. Tapping a downloaded
 * episode plays it; tapping another one downloads it on a worker thread (ZipDownloadAndExtract),
 * then stores the glossary and questions of its datalocalised.json. In edit mode a downloaded
 * episode shows a delete button. Download statuses are EpisodeDao's.
 */
public class EpisodeFragmentAdapter extends BaseAdapter {

    /**
     * View types must lie in 0 to getViewTypeCount() - 1, which is 2 here.
     */
    private static final int TYPE_EPISODE = 0;
    private static final int TYPE_AD = 1;
    /**
     * Status values as EpisodeDao stores them; deleteEpisode writes 1 for an episode that is not
     * downloaded.
     */
    private static final int STATUS_DOWNLOAD_FAILED = 2;
    private static final int STATUS_DOWNLOADING = 3;
    private static final int STATUS_DOWNLOADED = 5;

    /**
     * The activity of the latest episode list; the audio player builds its download notification
     * with it. Null until an episode list has been shown.
     */
    public static FragmentActivity activity;
    /**
     * Episodes whose download thread is running, in any list.
     */
    private static final Set<String> downloadingEpisodes = Collections.synchronizedSet(new HashSet<String>());

    private EpisodeFragment episodeFragment;
    private ArrayList<Episode> episodes;
    private Series series;
    private AdBanners adBanners;
    private boolean isEditMode;

    /**
     * adCount is the number of placeholder rows in the list. Names are shown in the device
     * language (Utils.getLocalizedName), so the locale, parent and list view given are not kept.
     */
    public EpisodeFragmentAdapter(EpisodeFragment episodeFragment, ArrayList<Episode> episodes, String locale,
                                  String parentFragmentName, Series series, ListView listView, int adCount) {
        // Both static activity and updateStatuses depend on this order: activity must be set
        // before updateStatuses, because its EpisodeDao is built from it. Every new adapter
        // replaces activity for all lists.
        this.episodeFragment = episodeFragment;
        this.episodes = episodes;
        this.series = series;
        adBanners = new AdBanners(adCount);
        activity = episodeFragment.getActivity();
        updateStatuses();
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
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
        // A null episode id marks an ad placeholder row, so both view types come from the same
        // list.
        return episodes.get(position).getEpisodeId() == null ? TYPE_AD : TYPE_EPISODE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Ad rows ignore convertView and always return the banner held by adBanners for that
        // placeholder.
        if (getItemViewType(position) == TYPE_AD) {
            return getAdView(position);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mycontent_episode_list_row, parent, false);
        }
        final Episode episode = episodes.get(position);
        ((TextView) convertView.findViewById(R.id.episode_name)).setText(Utils.getLocalizedName(activity, episode.getEpisodeName()));
        ((TextView) convertView.findViewById(R.id.episode_size)).setText(episode.getSize());

        ImageView playDownload = (ImageView) convertView.findViewById(R.id.episode_play_download);
        ProgressWheel progressWheel = (ProgressWheel) convertView.findViewById(R.id.custom_progress_bar);
        View delete = convertView.findViewById(R.id.delete_episode);
        boolean downloaded = episode.getDownloadStatus() == STATUS_DOWNLOADED;
        // A recycled row may still show another episode's progress, so the wheel is cleared before
        // each bind.
        progressWheel.resetCount();
        // The set is static, so a list shown again after leaving still draws the wheel for a
        // download begun earlier.
        if (downloadingEpisodes.contains(episode.getEpisodeId())) {
            playDownload.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            // The series may have no progress map yet, or none for this episode; then the wheel
            // stays empty until progress arrives.
            Map<String, ProgressData> seriesProgress = Constants.dataMap.get(series.getSeriesId());
            ProgressData progressData = seriesProgress == null ? null : seriesProgress.get(episode.getEpisodeId());
            if (progressData != null) {
                // Scales the progress by 3.6: 50 gives 180, 100 gives 360.
                progressWheel.incrementProgress((int) (progressData.getProgress() * 3.6), progressData.getProgress());
            }
        } else {
            progressWheel.setVisibility(View.GONE);
            playDownload.setVisibility(View.VISIBLE);
            playDownload.setBackgroundResource(downloaded ? R.drawable.ic_playcontent : R.drawable.ic_downloadcontent);
        }
        delete.setVisibility(isEditMode && downloaded ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because convertView is reused; each must capture this
        // row's episode and position.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEpisode(episode);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEpisodeClick(position, episode);
            }
        });
        return convertView;
    }

    /**
     * The banner of the placeholder at this position, counted among the placeholders before it.
     */
    private View getAdView(int position) {
        // Counts the placeholders above this row. With placeholders at positions 3 and 8, position
        // 8 counts one and gets banner index 1.
        int adIndex = 0;
        for (int i = 0; i < position; i++) {
            if (episodes.get(i).getEpisodeId() == null) {
                adIndex++;
            }
        }
        return adBanners.get(adIndex, activity, this);
    }

    /**
     * A downloaded episode plays (after the interstitial, if one is loaded); one that is neither
     * downloaded nor downloading starts downloading. Edit mode only deletes.
     */
    private void onEpisodeClick(int position, Episode episode) {
        // Taps are ignored in edit mode and while this episode downloads, so a second tap cannot
        // start a second thread.
        if (isEditMode || downloadingEpisodes.contains(episode.getEpisodeId())) {
            return;
        }
        if (episode.getDownloadStatus() == STATUS_DOWNLOADED) {
            // The episode's own media type wins; without one the series type is used.
            String mediaType = episode.getMediaType() != null ? episode.getMediaType() : series.getSeriesMediaType();
            // Any type other than "video", in any case, including null, opens the audio player.
            Intent intent = new Intent(activity, "video".equalsIgnoreCase(mediaType) ? VideoTSActivity.class : AudioTSActivity.class);
            intent.putExtra("seriesId", series.getSeriesId());
            intent.putExtra("episodeId", episode.getEpisodeId());
            intent.putExtra("mediaType", mediaType);
            intent.putExtra("isFromRecent", false);
            episodeFragment.showAdAfterLoading(intent);
        } else {
            downloadEpisode(position, episode);
        }
    }

    /**
     * Downloads and extracts the episode zip on a worker thread, reporting progress to a
     * ProgressHandler, then stores the episode's glossary and questions. On any failure the files
     * go and the row shows download again.
     */
    private void downloadEpisode(final int position, final Episode episode) {
        // These values are fixed at the tap, so the thread keeps this list's activity and episodes
        // even if a newer list replaces the static activity.
        final String seriesId = series.getSeriesId();
        final String episodeId = episode.getEpisodeId();
        final FragmentActivity downloadActivity = activity;
        final ArrayList<Episode> episodeList = episodes;
        // Added before the thread starts, so onEpisodeClick and getView see the download at once.
        downloadingEpisodes.add(episodeId);
        Constants.seriesDownloadInProgress = series;
        // One count per running download; the UI runnable below takes it back and stops the
        // service at zero.
        Constants.OnclickCount++;
        downloadActivity.startService(new Intent(downloadActivity, DownloadManagerService.class));
        // Dropping the old progress stops a retry from showing the last attempt's wheel.
        Map<String, ProgressData> seriesProgress = Constants.dataMap.get(seriesId);
        if (seriesProgress != null) {
            seriesProgress.remove(episodeId);
        }
        // A failed status write is only logged; the in-memory status and redraw below still show
        // the download.
        try {
            new EpisodeDao(downloadActivity).updateEpisodeDownloadStatus(episodeId, STATUS_DOWNLOADING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        episode.setDownloadStatus(STATUS_DOWNLOADING);
        notifyDataSetChanged();

        final ProgressHandler progressHandler = new ProgressHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set only after download, data storage and status 5 all succeed. An exception in
                // any step goes to the catch with installed still false.
                boolean installed = false;
                EpisodeDao episodeDao = new EpisodeDao(downloadActivity);
                try {
                    new ZipDownloadAndExtract(seriesId, position, downloadActivity, episodeId, downloadActivity)
                            .initDownloadProcress(episodeList, progressHandler, position, seriesId, downloadActivity, episodeId);
                    // Runs only after the zip call returns, and reads the extracted
                    // datalocalised.json. A parse error here also fails the download.
                    storeEpisodeData(downloadActivity, seriesId, episodeId);
                    episodeDao.updateEpisodeDownloadStatus(episodeId, STATUS_DOWNLOADED);
                    installed = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleanup errors are only logged; the UI runnable still rewrites the failed
                    // status.
                    try {
                        Utils.deleteEpisodeDataFromExternalStorage(seriesId, episodeId);
                        episodeDao.updateEpisodeDownloadStatus(episodeId, STATUS_DOWNLOAD_FAILED);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                final int status = installed ? STATUS_DOWNLOADED : STATUS_DOWNLOAD_FAILED;
                // The shared set, the counter, the Episode and the adapter are touched only on the
                // UI thread.
                downloadActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadingEpisodes.remove(episodeId);
                        // The list stores status 5 when it draws 100 %, before extraction; a
                        // failure is stored again here, after that progress message.
                        if (status == STATUS_DOWNLOAD_FAILED) {
                            try {
                                new EpisodeDao(downloadActivity).updateEpisodeDownloadStatus(episodeId, STATUS_DOWNLOAD_FAILED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Either status also ends the wheel, since the set no longer holds the id.
                        episode.setDownloadStatus(status);
                        Constants.OnclickCount--;
                        // Compares with <= 0 rather than == 0, so a count that went below zero
                        // still stops the service.
                        if (Constants.OnclickCount <= 0) {
                            downloadActivity.stopService(new Intent(downloadActivity, DownloadManagerService.class));
                        }
                        notifyDataSetChanged();
                    }
                });
                // The handler gets the final result with what 2 on success and 4 on failure, with
                // the same episode id, position and series id the download used.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("episodeId", episodeId);
                bundle.putInt("position", position);
                bundle.putString("series_id", seriesId);
                message.setData(bundle);
                message.what = installed ? 2 : 4;
                progressHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Stores the "glossary" and "questions" of the extracted datalocalised.json for the players
     * and the question player. A missing or unreadable file throws.
     */
    private static void storeEpisodeData(FragmentActivity context, String seriesId, String episodeId) throws Exception {
        // Parse failures throw to downloadEpisode, which treats the episode as failed.
        JSONObject data = new JSONObject(Utils.getDataFromExternalStorage(seriesId, episodeId));

        ArrayList<Glossary> glossaryList = new ArrayList<Glossary>();
        // A missing array gives null, so the loop is skipped and an empty list is inserted.
        JSONArray glossaryArray = data.optJSONArray("glossary");
        for (int i = 0; glossaryArray != null && i < glossaryArray.length(); i++) {
            JSONObject entry = glossaryArray.getJSONObject(i);
            Glossary glossary = new Glossary();
            // "_id" and "word" are required; getString throws without them, failing the whole
            // download.
            glossary.setId(entry.getString("_id"));
            glossary.setEpisodeId(episodeId);
            glossary.setWord(entry.getString("word"));
            // A missing def or example is stored as the text "null", not as a null value.
            glossary.setDef(entry.optString("def", "null"));
            glossary.setExample(entry.optString("example", "null"));
            glossaryList.add(glossary);
        }
        new GlossaryDao(context).insertGlossaryList(glossaryList);

        ArrayList<Questions> questionList = new ArrayList<Questions>();
        JSONArray questionArray = data.optJSONArray("questions");
        for (int i = 0; questionArray != null && i < questionArray.length(); i++) {
            JSONObject entry = questionArray.getJSONObject(i);
            Questions question = new Questions();
            question.setId(entry.getString("_id"));
            question.setEpisodeId(episodeId);
            // Missing question fields become empty strings through optString.
            question.setQuestionType(entry.optString("qtype"));
            question.setQuestionRubric(entry.optString("qrubric"));
            question.setQuestionBody(entry.optString("qbody"));
            question.setOptionLayout(entry.optString("olayout"));
            question.setResponseType(entry.optString("restype"));
            question.setOptions(entry.optString("options"));
            question.setAnswers(entry.optString("answers"));
            question.setModelParagraph(entry.optString("mpara"));
            question.setQuestionLayout(entry.optString("qlayout"));
            questionList.add(question);
        }
        new QuestionsDao(context).insertQuestionList(questionList);
    }

    /**
     * Removes a downloaded episode: its files, glossary and questions, and its statuses and
     * session time go back to not downloaded.
     */
    private void deleteEpisode(Episode episode) {
        // The steps run in order; an exception skips the rest and shows the failure toast.
        String episodeId = episode.getEpisodeId();
        try {
            Utils.deleteEpisodeDataFromExternalStorage(series.getSeriesId(), episodeId);
            new GlossaryDao(activity).deleteGlossaryData(episodeId);
            new QuestionsDao(activity).deleteEpisodeData(episodeId);
            EpisodeDao episodeDao = new EpisodeDao(activity);
            // Download, network-download and install statuses all go back to 1. A session time of
            // 0 makes the next play start at the beginning.
            episodeDao.updateEpisodeDownloadStatus(episodeId, 1);
            episodeDao.updateEpisodeDownloadStatusFromNetwork(episodeId, 1);
            episodeDao.updateEpisodeInstallStatus(episodeId, 1);
            episodeDao.updateEpisodeSessionTime(episodeId, 0);
            Toast.makeText(activity, R.string.EPISODE_MESSAGE_DELETED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.EPISODE_MESSAGE_DELETED_FAIL, Toast.LENGTH_SHORT).show();
        }
        // Runs after success or failure, so the row shows what the database now holds.
        updateList();
    }

    /**
     * Reads the episodes' statuses again and redraws the list.
     */
    public void updateList() {
        updateStatuses();
        notifyDataSetChanged();
    }

    /**
     * Reads the series' stored episodes into a map by id and copies three fields onto the matching
     * list rows.
     */
    private void updateStatuses() {
        try {
            Map<String, Episode> stored = new HashMap<String, Episode>();
            for (Episode episode : new EpisodeDao(activity).getEpisodeListBySeriesId(series.getSeriesId())) {
                stored.put(episode.getEpisodeId(), episode);
            }
            for (Episode episode : episodes) {
                // Ad rows have a null id and normally find no entry. Episodes missing from the
                // database keep their current status.
                Episode storedEpisode = stored.get(episode.getEpisodeId());
                if (storedEpisode != null) {
                    episode.setDownloadStatus(storedEpisode.getDownloadStatus());
                    episode.setInstallStatus(storedEpisode.getInstallStatus());
                    episode.setSessionTime(storedEpisode.getSessionTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws so downloaded rows show their delete button; row taps are ignored until
     * editEpisodeDone.
     */
    public void editEpisode() {
        isEditMode = true;
        notifyDataSetChanged();
    }

    public void editEpisodeDone() {
        isEditMode = false;
        notifyDataSetChanged();
    }
}
