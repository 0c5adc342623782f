/*
 * Lists newsroom articles fetched through ApiService. onViewCreated shows the progress view and
 * starts the GET_ARTICLES call, and the result comes back as an ArticlesEvent on the bus. The
 * fragment hears that event only while registered, between onResume and onPause. onGetArticles
 * hides the progress and then shows either the error text or the new rows. A tapped row hands the
 * detail activity the whole articles JSON and the tapped index.
 */
package org.elmelix.connect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.otto.Subscribe;

import org.elmelix.connect.R;
import org.elmelix.connect.activity.DisasterNewsroomDetailActivity;
import org.elmelix.connect.adapter.DisasterNewsroomAdapter;
import org.elmelix.connect.api.ApiService;
import org.elmelix.connect.api.response.BaseResponse;
import org.elmelix.connect.otto.ArticlesEvent;
import org.elmelix.connect.otto.BusProvider;

import roboguice.inject.InjectView;

/**
 * Lists the newsroom's articles; tapping one opens the detail pager at it.
 */
public class DisasterNewsroomFragment extends RoboSherlockFragment {

	@InjectView(R.id.list) ListView list;
	@InjectView(R.id.empty) TextView empty;
	@InjectView(R.id.progress_container) FrameLayout progressContainer;

	/**
	 * Holds both the parsed articles that the rows show and the raw JSON that is passed on to the
	 * detail activity.
	 */
	private DisasterNewsroomAdapter mAdapter;
	private Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.disaster_newsroom_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(getString(R.string.ga_trackingId));
		mAdapter = new DisasterNewsroomAdapter(getActivity());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTracker.sendView("Newsroom Article Tapped");
				Intent detailIntent = new Intent(getActivity(), DisasterNewsroomDetailActivity.class);
				// The whole list goes across, not just the tapped article, so the detail pager can
				// move through all articles; the position is the row's index in that list.
				detailIntent.putExtra(DisasterNewsroomDetailActivity.EXTRA_ARTICLES_JSON, mAdapter.getArticlesJson());
				detailIntent.putExtra(DisasterNewsroomDetailActivity.EXTRA_INITIAL_POSITION, position);
				startActivity(detailIntent);
			}
		});

		// Shown before the request starts; onGetArticles hides it again on success and on error
		// alike.
		progressContainer.setVisibility(View.VISIBLE);
		Intent getArticlesIntent = new Intent(getActivity(), ApiService.class);
		getArticlesIntent.putExtra(ApiService.API_CALL, ApiService.GET_ARTICLES);
		getActivity().startService(getArticlesIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration must be paired with the unregister in onPause, or the bus would keep a
		// reference to a paused fragment.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onGetArticles(ArticlesEvent event) {
		progressContainer.setVisibility(View.GONE);
		if (event.response.error != BaseResponse.ERROR_NONE) {
			// The error message is a string resource id set by the response, shown through the
			// list's empty view because the adapter then has no rows.
			empty.setText(event.response.errorMessageResId);
			list.setEmptyView(empty);
		} else {
			// Data and JSON are both set before notifyDataSetChanged, so the redrawn rows and a
			// later tap read the same list.
			mAdapter.setData(event.response.articles);
			mAdapter.setArticlesJson(event.response.articlesJson);
			mAdapter.notifyDataSetChanged();
		}
	}
}
