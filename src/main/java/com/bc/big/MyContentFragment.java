package com.bc.big;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bc.big.database.dao.SeriesDao;
import com.bc.big.model.Series;
import com.bc.big.utils.ToastAdListener;
import com.bc.big.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class MyContentFragment extends Fragment {
	ArrayList<Series> seriesList = null;
	private Activity activity;
	/**
	 * editSeries and editSeriesDone act on the adapter from this fragment's most recent
	 * onCreateView. Both throw before the first view is created.
	 */
	private MyContentFragmentAdapter myContentFragmentAdapter;
	private AdView mAdView;
	private String locale;
	ArrayList<Series> cloneSeriesList = null;
	AdView adview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mycontent_series_list, container, false);

		ListView seriesListView = (ListView) rootView.findViewById(R.id.list_view);
		mAdView = new AdView(activity);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		// Register an AdListener with the AdView to be notified of Ad
		// loading events.
		mAdView.setAdListener(new ToastAdListener(activity));

		// Let the system know the list of requirements for the layout.
		RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.episodelist_layout);
		// The banner is added to the activity's episodelist_layout, not to rootView, full width at
		// the bottom. The hosting activity must contain that view.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parentLayout.addView(mAdView, rllp);
		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		String languageCode = Locale.getDefault().getISO3Language();

		// Languages other than English, Spanish and Japanese fall back to "english". The
		// comparisons use ISO 639-2 three-letter codes.
		locale = "english";

		if (languageCode.equalsIgnoreCase("eng"))
			locale = "english";
		else if (languageCode.equalsIgnoreCase("spa"))
			locale = "spanish";
		else if (languageCode.equalsIgnoreCase("jpn"))
			locale = "japanese";

		Utils.trackingFlurryEvent(activity);

		SeriesDao seriesDao = new SeriesDao(activity);
		try {
			seriesList = seriesDao.getSeriesList();
			// Shallow copy: the adapter gets its own list, but the Series objects are shared. If
			// loading throws, the copy stays null and the list is hidden.
			cloneSeriesList = (ArrayList<Series>) seriesList.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myContentFragmentAdapter = new MyContentFragmentAdapter(this, cloneSeriesList, locale);

		if (cloneSeriesList != null && cloneSeriesList.size() != 0)
			seriesListView.setAdapter(myContentFragmentAdapter);
		else
			seriesListView.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner sits in the activity's layout, not in rootView, so it is taken out and
		// destroyed with this fragment's view; onCreateView adds a new one.
		((ViewGroup) mAdView.getParent()).removeView(mAdView);
		mAdView.destroy();
	}

	public void editSeries() {
		myContentFragmentAdapter.editEpisode();
	}

	public void editSeriesDone() {
		myContentFragmentAdapter.editSeriesDone();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session is opened and closed with this fragment's start and stop.
		FlurryAgent.onStartSession(activity, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}
}
