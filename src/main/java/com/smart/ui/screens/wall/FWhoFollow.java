/*
 * Shows who liked one wall post, in a list that pages in both directions. setUserProfile must
 * supply a non-null row before onCreateView, since its id is read directly. The first load uses
 * DEFAULT with start id -1 and creates the adapter. Pulling down requests NEXT from the first
 * shown id and prepends the results, and pulling up requests PREV from the last shown id and
 * appends them. After every outcome the refresh indicator is stopped and a placeholder replaces
 * the list when it holds no items.
 */
package com.smart.ui.screens.wall;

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
import com.smart.data.CFollower;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FWhoFollow extends CFragment {

	/**
	 * Passed as the item limit to the adapter's prepend and append calls.
	 */
	private static int MAX_ITEMS_COUNT = 100;
	
	@Inject
	private FollowerService mFollowerService;
	
	/**
	 * Null until the first successful response, whatever param that response was requested with.
	 */
	private CFollowersAdapter mAdapter;
	private ImageFetcher mImageFetcher;

	private PullToRefreshListView mListFollowers;

    private CUserProfile mUserProfile = null;

    private CWallRow mWallRow = null;
    
    private TextView mTxtPlaceholder = null;
    
    public void setUserProfile(CUserProfile profile, CWallRow wallRow) {
    	this.mUserProfile = profile;
    	this.mWallRow = wallRow;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.who_likes, container, false);

        UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if(v.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					
					popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				}
			}
		});

        mImageFetcher = ImageFetcher.setupCache(getActivity());
        
        mListFollowers = (PullToRefreshListView) v.findViewById(R.id.listFollowers);
        mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);

        mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down requests items newer than the first one shown; pulling up requests
				// items older than the last one shown.
				loadFollowers(mUserProfile, mWallRow.getId(), UIWallView.LoadedParam.NEXT, getFirstId());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFollowers(mUserProfile, mWallRow.getId(), UIWallView.LoadedParam.PREV, getLastId());
			}
		});
        
		// -1 is the same start id that getFirstId and getLastId return for an empty list.
		loadFollowers(mUserProfile, mWallRow.getId(), UIWallView.LoadedParam.DEFAULT, -1);
		
		return v;
	}
	
	@Override
	public void onDetach() {
    	if(mImageFetcher != null)
	        mImageFetcher.closeCache();
		
		super.onDetach();
	}

	//////////////////////////////////////////////
	//// load service
	////////////////////////////////////////////
	private void loadFollowers(CUserProfile profile, int postId, final UIWallView.LoadedParam loadedParam, int startId) {
		// A null profile skips the request, but the indicator and placeholder are still updated so
		// the screen doesn't stay spinning.
		if(profile != null && loadedParam != null) {
			mFollowerService.whoLikesPostAsync(profile.getChurchId(), postId, loadedParam, startId, new AsyncCallback<List<CFollower>>() {
				@Override
				public void onSuccess(List<CFollower> result) {
					if(mAdapter != null) {
						// A DEFAULT result that arrives once the adapter exists changes no items;
						// only the notify runs.
						if(loadedParam == UIWallView.LoadedParam.NEXT)
							mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
						else if(loadedParam == UIWallView.LoadedParam.PREV)
							mAdapter.prepareListEnd(result, MAX_ITEMS_COUNT);

						mAdapter.notifyDataSetChanged();
					} else {
						// The first response becomes the whole list, even if it came from a NEXT
						// or PREV pull.
						mAdapter = new CFollowersAdapter(getActivity(), result);
						mListFollowers.setAdapter(mAdapter);
					}
					
	       			if(mListFollowers.isRefreshing())
	       				mListFollowers.onRefreshComplete();
					
					// The placeholder shows when there is no adapter yet or the adapter is empty;
					// for example, zero followers after the first load hides the list.
					needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
				}
				
				@Override
				public void onFailed(Exception e) {
           			if(mListFollowers.isRefreshing())
           				mListFollowers.onRefreshComplete();
           			
           			needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
				}
			});
		} else {			
   			if(mListFollowers.isRefreshing())
   				mListFollowers.onRefreshComplete();

   			needVisiblePlaceholder(mAdapter == null || mAdapter.getCount() <= 0);
		}
	}
	
	/**
	 * For a list holding ids 9, 7 and 4 this returns 4, the anchor for loading older items; an
	 * empty list gives -1.
	 */
	private int getLastId() {
		if(mAdapter != null && mAdapter.getCount() > 0) {
			CEntity follower = (CEntity) mAdapter.getItem(mAdapter.getCount() - 1);
			return follower.getId();
		}
		return -1;
	}
	
	/**
	 * Returns the top item's id as the anchor for newer items, or -1 when nothing is shown.
	 */
	private int getFirstId() {
		if(mAdapter != null && mAdapter.getCount() > 0) {
			CEntity follower = (CEntity) mAdapter.getItem(0);
			return follower.getId();
		}
		return -1;
	}
	
	/**
	 * Exactly one of the placeholder and the list is visible at any time.
	 */
	private void needVisiblePlaceholder(boolean visible) {
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListFollowers.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	
	//////////////////////////////////////////////////////
	//  adapters
	/////////////////////////////////////////////////////
	private class CFollowersAdapter extends CBaseAdapter<CFollower> {
		
		public CFollowersAdapter(Context context, List<CFollower> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled views are reused, and only a missing one is inflated from the lightweight
			// follower cell layout.
			if(convertView == null) {
			     LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			     convertView = inflater.inflate( R.layout.cell_follower_lite, null);
			}

			UIFollowerCell followerCell = (UIFollowerCell) convertView;
			
			CFollower follower = (CFollower) getItem(position);
			followerCell.show(follower, 0, mImageFetcher);
			
			return convertView;
		}
		
	}

	
}
