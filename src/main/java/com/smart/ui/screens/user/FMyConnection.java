/*
 * Shows the people connected to the current user in a pull-to-refresh list, with a placeholder
 * when the list is empty. The caller must call setUserProfile before the view is created, because
 * onCreateView starts the first load through OnChangedData. Loads go through
 * FollowerService.loadConnectedAsync and either create the adapter or merge results into it.
 * Tapping a cell launches email, map or phone, or fetches details and pushes FUserInfo, which
 * reports back through OnChangedData to reload.
 */
package com.smart.ui.screens.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CEntity;
import com.smart.data.CFollower;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FMyConnection extends CFragment implements UIFollowerCell.OnFollowerItemClickListener, IOnChangedDataListener {
	
	/**
	 * Passed as the limit whenever a page of results is merged into the existing adapter contents.
	 */
	private static int MAX_ITEMS_COUNT 	= 100;

	/**
	 * Injected; used for both the list load and the per-user detail fetch.
	 */
	@Inject
	private FollowerService					mFollowerService;
	
	private CUserProfile					mUserProfile 		= null;
	private CUser				 			mUserInfo 			= null;
	
	private IOnChangedDataListener			mOnChangedDataListener = null;
	
	private TextView 						mTxtTopTitle 		= null;
	private TextView 						mTxtPlaceholder 	= null;
	private PullToRefreshListView 			mListFollowers		= null;
	private CFollowerAdapter 				mAdapter 			= null;
	
	private ImageFetcher					mImageFetcher 		= null;
	
	public void setOnChangedDataListener(IOnChangedDataListener l) {
		mOnChangedDataListener = l;
	}
	
	/**
	 * The argument only decides whether a load happens. The church and user ids sent to the server
	 * come from the selected profile read here from CUserManager.
	 */
	public void setUserProfile(CUser userInfo) {
		mUserInfo 		= userInfo;
		mUserProfile	= CUserManager.getSelectedUserProfile();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.who_connected, container, false);
		
		final UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					// The owning screen is notified before this one pops, so it can react to
					// changes made here.
					if (mOnChangedDataListener != null)
						mOnChangedDataListener.OnChangedData();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});	
		mImageFetcher = ImageFetcher.setupCache(getActivity());
		
		mTxtTopTitle 		= (TextView) v.findViewById(R.id.txtTopTitle);
		mListFollowers		= (PullToRefreshListView) v.findViewById(R.id.listFollowers);
		mTxtPlaceholder		= (TextView) v.findViewById(R.id.txtPlaceholder);

		navigation.setTitle("My Connections");
		
		// Pulling down requests entries relative to the first id shown, or -1 when the list is
		// empty. Pulling up loads nothing and only ends the refresh animation.
		mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFollowerList(mUserInfo, UIWallView.LoadedParam.PREV, getFirstId());
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.onRefreshComplete();
			}
		});
		
		// The first load uses DEFAULT, so a new adapter is created or the existing items are
		// replaced.
		OnChangedData();
		mTxtTopTitle.setText(R.string.i_am_connected);
		
		return v;
	}
	
	private void loadFollowerList(CUser userInfo, final UIWallView.LoadedParam loadedParam, int id) {
		// With no user or no mode, no request is made. The refresh spinner is stopped and the
		// placeholder is shown if the list is still empty.
		if (loadedParam == null || userInfo == null) {
			if (mListFollowers.isRefreshing())
				mListFollowers.onRefreshComplete();
			
			needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
			return;
		}
		
		
		// Both ids fall back to -1 when no profile was selected, and the request is still sent
		// with those values.
		int churchId = -1;
		if (mUserProfile != null) {
			churchId = mUserProfile.getChurchId();
		}
		int userId = -1;
		if(mUserProfile != null) {
			userId = mUserProfile.getId();
		}
		
		mFollowerService.loadConnectedAsync(churchId, userId, loadedParam, id, new AsyncCallback<List<CFollower>>() {
			@Override
			public void onSuccess(List<CFollower> result) {
				// The first successful load creates and attaches the adapter. Later loads merge:
				// NEXT results go through prepareListBegin, PREV through prepareListEnd, and
				// anything else replaces the items.
				if (mAdapter != null) {
					if (loadedParam == UIWallView.LoadedParam.NEXT) {
						mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
					} else if (loadedParam == UIWallView.LoadedParam.PREV) {
						mAdapter.prepareListEnd(result, MAX_ITEMS_COUNT);
					} else {
						mAdapter.setItems(result);	
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new CFollowerAdapter(getActivity(), result);
					mListFollowers.setAdapter(mAdapter);
				}
				if (mListFollowers.isRefreshing())
					mListFollowers.onRefreshComplete();
				
				// Recomputed after every response. For example, an empty first result creates an
				// adapter with count 0, so the placeholder shows and the list is hidden.
				needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
			}
			@Override
			public void onFailed(Exception e) {
				if (mListFollowers.isRefreshing())
					mListFollowers.onRefreshComplete();
				
				needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
			}
		});
	}
	
	private int getLastId() {
		return (mAdapter != null && mAdapter.getCount() > 0) ? (((CEntity) mAdapter.getItem(mAdapter.getCount()-1)).getId()) : -1;
	}

	private int getFirstId() {
		// Returns the id of the top row, or -1 when there is no adapter or it is empty.
		return (mAdapter != null && mAdapter.getCount() > 0) ? (((CEntity) mAdapter.getItem(0)).getId()) : -1;
	}

	private void needVisiblePlaceholder(boolean visible) {
		// Placeholder and list are mutually exclusive: exactly one of them is visible.
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListFollowers.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onDetach() {
		// Closes the image cache opened in onCreateView, which the cells use to display images.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();
		super.onDetach();
	}
	
	private class CFollowerAdapter extends CBaseAdapter<CFollower> {

		public CFollowerAdapter(Context context, List<CFollower> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The click listener is attached only when a new cell is inflated,
			// while show runs on every bind with that row's follower and the shared ImageFetcher.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_user_connected, null);
				((UIFollowerCell)convertView).setOnFollowerItemClickListener(FMyConnection.this);
			}
			((UIFollowerCell)convertView).show((CFollower) getItem(position), 0, mImageFetcher);
			return convertView;
		}
	}

	@Override
	public void OnFollowerItemClick(CFollower follower, View v) {
		// The email, location and phone buttons act only when the follower has that data, and the
		// address must also be non-empty. Any other view id opens the user's details.
		switch (v.getId()) {
		case R.id.btnEmail: 
			if (follower.getEmail() != null) {
				CUtils.sentMail(getActivity(), follower.getEmail(), "", "");
			}
			break;
			
		case R.id.btnLocation: 
			if (follower.getAddress() != null && !follower.getAddress().isEmpty()) {
				CFragmentExtensions.showMap(this, follower.getAddress().getFullAddress(true));
			}
			break;
			
		case R.id.btnPhone: 
			if (follower.getPhoneNumber() != null) {
				CUtils.callPhone(getActivity(), follower.getPhoneNumber());
			}
			break;
		default:
			userInfo(mUserProfile, follower.getId());
			break;
		}
	}

	@Override
	public void OnChangedData() {
		// Reloads the whole list from scratch. It also runs as this screen's callback from
		// FUserInfo after a change there.
		loadFollowerList(mUserInfo, UIWallView.LoadedParam.DEFAULT, -1);
	}
	
	private void userInfo(final CUserProfile profile, final int userId) {
		// Nothing happens without a selected profile or a valid follower id.
		if (profile == null || userId == -1) {
			return;
		}
		
		// Tapping the current user's own entry just returns to the previous screen
		if (profile != null && profile.getId() != -1 && profile.getId() == userId) {
			if (mOnChangedDataListener != null)
				mOnChangedDataListener.OnChangedData();
			popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
			return;
		}
		
		// The details are fetched first, and FUserInfo is pushed only once they arrive. This
		// screen is set as its listener so the list reloads after changes.
		mFollowerService.userInfoAsync(profile.getChurchId(), userId, new AsyncCallback<CConnectionUserInfo>() {
			@Override
			public void onSuccess(CConnectionUserInfo result) {
				FUserInfo fUserInfo = new FUserInfo();
				fUserInfo.setUserProfile(profile, result);
				fUserInfo.setOnChangedDataListener(FMyConnection.this);
				pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
			@Override
			public void onFailed(Exception e) {
				// The fragment may be detached by the time the request fails, in which case the
				// toast is skipped.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Unable to load user details", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
