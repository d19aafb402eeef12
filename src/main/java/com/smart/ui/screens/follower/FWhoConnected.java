/*
 * Shows the list of people that one user is connected to, as a screen that the caller fills
 * through setUserProfile before the view is built. onCreateView wires the back button and
 * pull-to-refresh, then starts a first load with id -1 and sets the title from the user info.
 * loadFollowerList asks FollowerService for followers in the background. The first successful
 * result creates the adapter, and later results are merged into it with a cap of MAX_ITEMS_COUNT.
 * Every outcome, including a load that is skipped, ends any running refresh and shows either the
 * list or the placeholder. The image cache opened in onCreateView is closed in onDetach.
 */
package com.smart.ui.screens.follower;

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
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CEntity;
import com.smart.data.CFollower;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.UIWallView.LoadedParam;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshBase.OnRefreshListener2;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FWhoConnected extends CFragment {
	/**
	 * Cap handed to the adapter's prepareListBegin and prepareListEnd whenever a new page is
	 * merged into the existing list.
	 */
	private static int MAX_ITEMS_COUNT = 100;

	@Inject
	private FollowerService mFollowerService;

	private CUserProfile mUserProfile = null;
	private CConnectionUserInfo mUserInfo = null;
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	private TextView mTxtTopTitle = null;
	private TextView mTxtPlaceholder = null;
	private PullToRefreshListView mListFollowers = null;
	
	private CFollowerAdapter mAdapter = null;

	private ImageFetcher mImageFetcher = null;

	public void setOnChangedDataListener(IOnChangedDataListener onChangedDataListener) {
		mOnChangedDataListener = onChangedDataListener;
	}
	
	public void setUserProfile(CUserProfile userProfile, CConnectionUserInfo userInfo) {
		this.mUserProfile = userProfile;
		this.mUserInfo = userInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.who_connected, container, false);
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					// The listener is told about changes before the fragment pops, so the screen
					// underneath can refresh itself.
					if (mOnChangedDataListener != null) {
						mOnChangedDataListener.OnChangedData();
					}
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});

		mImageFetcher = ImageFetcher.setupCache(getActivity());

		mTxtTopTitle = (TextView) v.findViewById(R.id.txtTopTitle);
		mListFollowers = (PullToRefreshListView) v.findViewById(R.id.listFollowers);
		mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);

		mListFollowers.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down loads with PREV, anchored on the id of the first row, or -1 when the
				// list is empty.
				loadFollowerList(mUserProfile, mUserInfo, LoadedParam.PREV, getFirstId());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up loads nothing; completing at once stops the refresh indicator from
				// spinning.
				refreshView.onRefreshComplete();
			}
		});

		// Clearing the adapter makes the first load after the view is re-created build a fresh
		// adapter bound to the new list view.
		mAdapter = null;
		loadFollowerList(mUserProfile, mUserInfo, LoadedParam.DEFAULT, -1);
		
		// mUserInfo must already be set through setUserProfile, because the title reads it without
		// a null check.
		mTxtTopTitle.setText(mUserInfo.getFullName() + " is connected to");

		return v;
	}

	private void loadFollowerList(CUserProfile userProfile, CConnectionUserInfo userInfo, final LoadedParam loadedParam, final int id) {
		if ((userProfile != null) && (loadedParam != null) && (userInfo != null)) {
			mFollowerService.loadConnectedAsync(userProfile.getChurchId(), userInfo.getId(), loadedParam, id, new AsyncCallback<List<CFollower>>() {
				@Override
				public void onSuccess(List<CFollower> result) {
					// With an adapter in place, NEXT results go through prepareListBegin and PREV
					// results through prepareListEnd. A DEFAULT result changes no rows and only
					// triggers notifyDataSetChanged.
					if (mAdapter != null) {
						if (loadedParam == LoadedParam.NEXT) {
							mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
						} else if (loadedParam == LoadedParam.PREV){
							mAdapter.prepareListEnd(result, MAX_ITEMS_COUNT);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new CFollowerAdapter(getActivity(), result);
						mListFollowers.setAdapter(mAdapter);
					}

					if (mListFollowers.isRefreshing()) {
						mListFollowers.onRefreshComplete();
					}

					// The placeholder replaces the list when there are no rows; for example, a
					// first load that returns an empty list creates an adapter with a count of 0,
					// so the placeholder is shown.
					needVisiblePlaceholder((mAdapter == null) || (mAdapter.getCount() <= 0));
				}

				@Override
				public void onFailed(Exception ex) {
					if (mListFollowers.isRefreshing()) {
						mListFollowers.onRefreshComplete();
					}

					needVisiblePlaceholder((mAdapter == null) || (mAdapter.getCount() <= 0));
				}
			});
		} else {
			// With a null profile, user info or load mode, no request is sent, but the refresh
			// still ends and the placeholder state is still updated.
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}

			needVisiblePlaceholder((mAdapter == null) || (mAdapter.getCount() <= 0));
		}
	}

	private int getLastId() {
		return ((mAdapter != null) && (mAdapter.getCount() > 0)) ? ((CEntity)mAdapter.getItem(mAdapter.getCount() - 1)).getId() : -1;
	}

	private int getFirstId() {
		// Returns -1 when there is no adapter or it has no rows; otherwise it returns the id of
		// the row at position 0.
		return ((mAdapter != null) && (mAdapter.getCount() > 0)) ? ((CEntity)mAdapter.getItem(0)).getId() : -1;
	}

	private void needVisiblePlaceholder(boolean visible) {
		// Exactly one of the placeholder and the list is visible at any time.
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListFollowers.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}

	private class CFollowerAdapter extends CBaseAdapter<CFollower> {
		public CFollowerAdapter(Context context, List<CFollower> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when no recycled view is offered. The view is cast to
			// UIFollowerCell and receives the viewer's id, or 0 when there is no profile.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.cell_follower_lite, null);
			}

			((UIFollowerCell)convertView).show((CFollower)getItem(position), (mUserProfile != null ? mUserProfile.getId() : 0), mImageFetcher);
			return convertView;
		}
	}
	
	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
			// Releases the image cache that onCreateView set up.
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}
}
