/*
 * Shows the people who liked an event's creating wall post in a pull-to-refresh list. The host
 * must call setUserProfile before the view is built, because onCreateView reads the event row at
 * once and starts a DEFAULT load with start id -1. Pulling down requests NEXT from the first shown
 * id and adds the results at the front. Pulling up requests PREV from the last shown id and adds
 * them at the end. Every load path ends by stopping the refresh indicator and showing the
 * placeholder text instead of the list when no rows are shown.
 */
package com.smart.ui.screens.event;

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
import com.smart.data.CEntity;
import com.smart.data.CEventRow;
import com.smart.data.CFollower;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FWhoLikesEvent extends CFragment {

	@Inject
	private FollowerService mFollowerService;

	/**
	 * Cap passed to the adapter's prepareListBegin and prepareListEnd calls on each incremental
	 * load.
	 */
	private static int MAX_ITEMS_COUNT = 100;

	private CUserProfile mUserProfile = null;
	private CEventRow mEventRow = null;
	private PullToRefreshListView mListFollowers = null;
	private CFollowersAdapter mAdapter = null;

	private ImageFetcher mImageFetcher = null;

	private TextView mTxtPlaceholder = null;
	private IOnChangedDataListener mOnChangedDataListener = null;

	public void setOnChangedDataListener(
			IOnChangedDataListener onChangedDataListener) {
		mOnChangedDataListener = onChangedDataListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_likes, container, false);

		UINavigation navigation = (UINavigation) v
				.findViewById(R.id.navigation);
		navigation
				.setNavigationListener(new UINavigation.INavigationListener() {

					@Override
					public void onItemClick(UINavigation navigation, View v) {
						switch (v.getId()) {
						case R.id.btnBack:
							popFragment(CUtils.animation(
									R.anim.slide_out_right,
									R.anim.slide_in_right));
							break;
						}
					}
				});

		// Image cache shared by every follower cell for the images it shows; onDetach closes it
		// again.
		mImageFetcher = ImageFetcher.setupCache(getActivity());

		mListFollowers = (PullToRefreshListView) v
				.findViewById(R.id.listFollowers);

		mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);

		mListFollowers
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// An empty list makes getFirstId return -1, so the request is still made,
						// with -1 as the start id.
						loadFollowers(mUserProfile, mEventRow.getEvent()
								.getCreateWallPostId(), UIWallView.LoadedParam.NEXT,
								getFirstId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadFollowers(mUserProfile, mEventRow.getEvent()
								.getCreateWallPostId(), UIWallView.LoadedParam.PREV,
								getLastId());
					}
				});

		loadFollowers(mUserProfile, mEventRow.getEvent().getCreateWallPostId(),
				UIWallView.LoadedParam.DEFAULT, -1);

		return v;
	}

	public void setUserProfile(CUserProfile userProfile, CEventRow eventRow) {
		mUserProfile = userProfile;
		mEventRow = eventRow;
	}

	private void loadFollowers(final CUserProfile profile,
			final int postId,
			final UIWallView.LoadedParam loadedParam, final int startPostId) {
		// With no profile, no load mode or no post id (-1), no request is sent, but the indicator
		// is still stopped and the placeholder updated so a pull gesture is not left spinning.
		if (profile != null && loadedParam != null && postId != -1) {

			mFollowerService.whoLikesPostAsync(profile.getChurchId(), postId,
					loadedParam, startPostId, new AsyncCallback<List<CFollower>>() {

						@Override
						public void onSuccess(List<CFollower> result) {
							// The first successful result creates the adapter; later results merge
							// into it, NEXT at the front and PREV at the end.
							if (mAdapter != null) {
								if (loadedParam == UIWallView.LoadedParam.NEXT) {
									mAdapter.prepareListBegin(result,
											MAX_ITEMS_COUNT);
								} else if (loadedParam == UIWallView.LoadedParam.PREV) {
									mAdapter.prepareListEnd(result,
											MAX_ITEMS_COUNT);
								}
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter = new CFollowersAdapter(getActivity(),
										result);
								mListFollowers.setAdapter(mAdapter);
							}
							// Checked because the initial load runs without any pull gesture in
							// progress.
							if (mListFollowers.isRefreshing()) {
								mListFollowers.onRefreshComplete();
							}
							needVisiblePlaceholder(mAdapter == null
									|| mAdapter.getCount() <= 0);
						}

						@Override
						public void onFailed(Exception e) {
							// A failed request leaves the rows already shown untouched.
							if (mListFollowers.isRefreshing()) {
								mListFollowers.onRefreshComplete();
							}
							needVisiblePlaceholder(mAdapter == null
									|| mAdapter.getCount() <= 0);
						}
					});

		} else {
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}
			needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
		}
	}

	/**
	 * Id of the bottom row, used as the start id for PREV loads, or -1 when nothing is loaded;
	 * items are cast to CEntity to read the id.
	 */
	private int getLastId() {
		return mAdapter != null && mAdapter.getCount() > 0 ? ((CEntity) mAdapter
				.getItem(mAdapter.getCount() - 1)).getId() : -1;
	}

	/**
	 * Id of the top row for NEXT loads, or -1 when the adapter is missing or empty.
	 */
	private int getFirstId() {
		return mAdapter != null && mAdapter.getCount() > 0 ? ((CEntity) mAdapter
				.getItem(0)).getId() : -1;
	}

	/**
	 * Shows either the placeholder or the list, never both: true shows only the placeholder, false
	 * only the list.
	 */
	private void needVisiblePlaceholder(boolean visible) {
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListFollowers.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adapter over the loaded followers; each row is a cell_follower_lite view filled by
	 * UIFollowerCell.show.
	 */
	private class CFollowersAdapter extends CBaseAdapter<CFollower> {

		public CFollowersAdapter(Context context, List<CFollower> items) {
			super(context, items);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; a new view is inflated only when none is
			// given, and its root must be a UIFollowerCell for the cast below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_follower_lite,
						null);
			}

			((UIFollowerCell) convertView).show((CFollower) getItem(position), 0,
					mImageFetcher);

			return convertView;
		}

	}

	@Override
	public void onDetach() {
		// The null check covers a detach that happens before any view was built.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}
}
