/*
 * Shows who checked in for a shared item as a pull-to-refresh list, or a placeholder text when
 * there is nothing to show. onCreate reads the rawSharedData string from the launching intent,
 * finishes at once when it is missing, and otherwise passes it to UserService.whoCheckInAsync.
 * Both pull directions repeat that same request. Results arrive through resultCallback, which
 * builds the adapter on the first success and swaps its items afterwards, then ends any running
 * refresh and picks list or placeholder. The image cache opened in onCreate is shared by every row
 * and closed in onDestroy.
 */
package com.smart.activities.followers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CFollower;
import com.smart.services.UserService;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public class ShareCheckInActivity extends RoboFragmentActivity {

	/**
	 * Request key taken from the intent; it stays null when the extra is absent, and onCreate then
	 * finishes the activity.
	 */
	private String mRawSharedData = null;
	private PullToRefreshListView mListFollowers = null;
	/**
	 * Created by the first successful load, so it is null until then; the placeholder checks treat
	 * null as an empty list.
	 */
	private CFollowersAdapter mAdapter;
	private ImageFetcher mImageFetcher = null;
	@Inject
	private UserService mUserService;
	private TextView mTxtPlaceholder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);

		UINavigation navigation = (UINavigation) findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {

			@Override
			public void onItemClick(UINavigation navigation, View v) {

				finish();

			}

		});

		// Opened before any load starts because getView hands this fetcher to every row; onDestroy
		// closes it again.
		mImageFetcher = ImageFetcher.setupCache(this);

		mListFollowers = (PullToRefreshListView) findViewById(R.id.listFollowers);
		mTxtPlaceholder = (TextView) findViewById(R.id.txtPlaceholder);
		mTxtPlaceholder.setText(R.string.no_one_yet_checked_in);

		// Pull-down and pull-up do the same thing: re-run the whole check-in query with the stored
		// key, with no paging.
		mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				reloadCheckInAsync(mRawSharedData);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				reloadCheckInAsync(mRawSharedData);
			}
		});

		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("rawSharedData")) {
				mRawSharedData = extras.getString("rawSharedData");
			}
		}

		// Without a key there is nothing to query, so the screen closes instead of showing an
		// empty list.
		if (mRawSharedData != null) {
			reloadCheckInAsync(mRawSharedData);
		} else {

			finish();

		}
	}

	@Override
	protected void onDestroy() {

		// disable the cache
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}

		super.onDestroy();
	}

	private void reloadCheckInAsync(String sharedData) {

		// The same callback instance serves the first load and every refresh, so results always
		// land in the one adapter.
		mUserService.whoCheckInAsync(sharedData, resultCallback);
	}

	private final AsyncCallback<List<CFollower>> resultCallback = new AsyncCallback<List<CFollower>>() {

		@Override
		public void onSuccess(List<CFollower> result) {
			// Later loads refill the existing adapter, so the adapter is set on the list only
			// once.
			if (mAdapter != null) {
				mAdapter.setItems(result);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new CFollowersAdapter(ShareCheckInActivity.this, result);
				mListFollowers.setAdapter(mAdapter);
			}

			// Ends the indicator only when a pull started it; the first load from onCreate is not
			// a pull.
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}

			needVisiblePlaceholder(mAdapter == null
					|| mAdapter.getCount() <= 0);
		}

		@Override
		public void onFailed(Exception e) {
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}

			needVisiblePlaceholder(mAdapter == null
					|| mAdapter.getCount() <= 0);
		}

	};

	/**
	 * Exactly one of the two views is visible: true shows the text and hides the list, false does
	 * the reverse.
	 */
	private void needVisiblePlaceholder(boolean visible) {

		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListFollowers.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	private class CFollowersAdapter extends CBaseAdapter<CFollower> {

		public CFollowersAdapter(Context context, List<CFollower> items) {
			super(context, items);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a view is inflated only when the list has none to reuse, then
			// filled for the new position.
			if (convertView == null) {
				convertView = ((LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.cell_follower_lite, null);
			}

			((UIFollowerCell) convertView).show(
					( (CFollower) getItem(position) ), 0, mImageFetcher);

			return convertView;
		}

	}

}
