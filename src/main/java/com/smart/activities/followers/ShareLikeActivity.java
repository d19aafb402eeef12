/*
 * Lists the followers who liked a shared item in a pull-to-refresh list, falling back to a
 * placeholder when nothing is there. onCreate takes the rawSharedData key from the launching
 * intent, finishes when it is missing, and otherwise calls UserService.whoLikeAsync through
 * reloadLikeAsync. Each pull, up or down, repeats that request. resultCallback receives the list,
 * creates the adapter on the first success and replaces its items afterwards, then ends a running
 * refresh and picks list or placeholder. The image cache opened in onCreate is used by every row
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

public class ShareLikeActivity extends RoboFragmentActivity {

	/**
	 * Key for every like query; null when the extra is missing, which makes onCreate close the
	 * screen.
	 */
	private String mRawSharedData = null;
	private PullToRefreshListView mListFollowers = null;
	/**
	 * Null until the first successful load; a null adapter counts as empty for the placeholder.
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

		mImageFetcher = ImageFetcher.setupCache(this);

		mListFollowers = (PullToRefreshListView) findViewById(R.id.listFollowers);
		mTxtPlaceholder = (TextView) findViewById(R.id.txtPlaceholder);

		// No paging: both directions reload the full list with the same key.
		mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				reloadLikeAsync(mRawSharedData);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				reloadLikeAsync(mRawSharedData);
			}
		});

		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("rawSharedData")) {
				mRawSharedData = extras.getString("rawSharedData");
			}
		}

		// With no key there is nothing to ask for, so the activity finishes.
		if (mRawSharedData != null) {
			reloadLikeAsync(mRawSharedData);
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

	private void reloadLikeAsync(String sharedData) {

		// Passes the shared callback, so each reload updates the same adapter and views.
		mUserService.whoLikeAsync(sharedData, resultCallback);
	}

	private void reloadRsvpAsync(String sharedData) {

		mUserService.whoRsvpAsync(sharedData, resultCallback);
	}

	private void reloadCheckInAsync(String sharedData) {

		mUserService.whoCheckInAsync(sharedData, resultCallback);
	}

	private void reloadCommentAsync(String sharedData) {

	}

	private final AsyncCallback<List<CFollower>> resultCallback = new AsyncCallback<List<CFollower>>() {

		@Override
		public void onSuccess(List<CFollower> result) {
			// The first success creates and attaches the adapter; later ones only refill it and
			// notify the list.
			if (mAdapter != null) {
				mAdapter.setItems(result);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new CFollowersAdapter(ShareLikeActivity.this, result);
				mListFollowers.setAdapter(mAdapter);
			}

			// Only a pull turns the indicator on, so the first load from onCreate skips this.
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}

			needVisiblePlaceholder(mAdapter == null
					|| mAdapter.getCount() <= 0);
		}

		@Override
		public void onFailed(Exception e) {
			// On failure the items shown before stay; the placeholder appears only when nothing is
			// loaded or the list is empty.
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}

			needVisiblePlaceholder(mAdapter == null
					|| mAdapter.getCount() <= 0);
		}

	};

	/**
	 * Exactly one view is shown: true shows the placeholder and hides the list, false does the
	 * reverse.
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

			// Rows are recycled; a cell is inflated only when no view is offered for reuse.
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
