/*
 * Shows the check-ins of one event in a pull-to-refresh list that pages by check-in id.
 * setUserProfile must supply the profile and the event before the view is created, because
 * onCreateView starts the first load with them. Pulling down requests NEXT with the top row's id
 * and merges the result at the start of the list. Pulling up requests PREV with the bottom row's
 * id and merges the result at the end. Every outcome stops the refresh indicator and switches
 * between the placeholder and the list.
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
import com.smart.data.CCheckInRow;
import com.smart.data.CEntity;
import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICheckinUserCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FCheckinList extends CFragment {

	/**
	 * The limit passed to the adapter each time a page is merged at the start or end.
	 */
	private static int MAX_ITEMS_COUNT = 100;
	
	@Inject private EventService mEventService;

	/** Initialize in onCreateView() */
	private PullToRefreshListView mListFollowers = null; 
	
	/** Initialize in onCreateView() */
	private TextView mTxtPlaceholder = null;
	
	/** Initialize in onCreateView() */
	private ImageFetcher mImageFetcher = null;

	private CUserProfile mUserProfile = null;
	private CEventRow mEventRow = null;
	private CCheckInUserAdapter mAdapter = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.checkin_list, container, false);
		
		final UINavigation navigation = (UINavigation)v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation view, View v) {
				if (v.getId() == R.id.btnBack) {
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		// The image cache is set up with each view and closed in onDetach. The cells share it
		// through the adapter.
		mImageFetcher = ImageFetcher.setupCache(getActivity());
		
		mListFollowers = (PullToRefreshListView)v.findViewById(R.id.listFollowers);
		mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);
		
		mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The top row's id, or -1 when the list is empty, marks where newer items begin.
				loadCheckinList(mUserProfile, mEventRow, UIWallView.LoadedParam.NEXT, getFirstId());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCheckinList(mUserProfile, mEventRow, UIWallView.LoadedParam.PREV, getLastId());
			}
		});
		
		// The first load uses DEFAULT with -1 as its start, and its result replaces any adapter.
		loadCheckinList(mUserProfile, mEventRow, UIWallView.LoadedParam.DEFAULT, -1);
		
		return v;
	}
	
	public void setUserProfile(CUserProfile userProfile, CEventRow eventRow) {
		this.mUserProfile = userProfile;
		this.mEventRow = eventRow;
	}
	
	private void loadCheckinList(CUserProfile userProfile, CEventRow eventRow, final UIWallView.LoadedParam loadedParam, final int start) {
		// If the profile, event or load type is missing, no request is made. The refresh still
		// ends and the placeholder is still updated.
		if ((userProfile != null) && (loadedParam != null) && (eventRow != null)) {
			mEventService.getCheckInListAsync(userProfile.getChurchId(), eventRow.getEvent().getId(), loadedParam, start, new AsyncCallback<List<CCheckInRow>>() {

				@Override
				public void onSuccess(List<CCheckInRow> result) 
				{
					// A DEFAULT load, or the first result when there is no adapter yet, builds a
					// new adapter and drops the old rows. Later pages are merged into the existing
					// adapter.
					if ((mAdapter != null) && (loadedParam != UIWallView.LoadedParam.DEFAULT))
					{
                        if (loadedParam == UIWallView.LoadedParam.NEXT)
                            mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
                        else
                        if (loadedParam == UIWallView.LoadedParam.PREV)
                            mAdapter.prepareListEnd(result,   MAX_ITEMS_COUNT);
                        mAdapter.notifyDataSetChanged();
					} 
					else 
                    {
                        mAdapter = new CCheckInUserAdapter(getActivity(), result);
                        mListFollowers.setAdapter(mAdapter);
                    }
					
					// onRefreshComplete is only called while a pull refresh is active. The DEFAULT
					// load can arrive without one.
					if (mListFollowers.isRefreshing()) {
						mListFollowers.onRefreshComplete();
					}
					needVisiblePlaceholder((mAdapter == null ) || (mAdapter.getCount() <= 0));
				}

				@Override
				public void onFailed(Exception e) {
					// A failure keeps the rows already shown. The placeholder appears only if
					// nothing has been loaded.
					if (mListFollowers.isRefreshing()) {
						mListFollowers.onRefreshComplete();
					}
					needVisiblePlaceholder((mAdapter == null) || (mAdapter.getCount() <= 0));
				}
			});
		} else {
			if (mListFollowers.isRefreshing()) {
				mListFollowers.onRefreshComplete();
			}
			needVisiblePlaceholder((mAdapter == null) || (mAdapter.getCount() <= 0));
		}
	}

	/** получить id елемента с последней позиции */
    private int getLastId() {
        // The check-in id pages the list. -1 marks an empty list, the same start value as the first
        // load.
        return ((mAdapter != null) && (mAdapter.getCount() > 0)) ? ((CCheckInRow) mAdapter.getItem(mAdapter.getCount() - 1)).getCheckInId() : -1;
    }

    /** получить id елемента с 0-ой позиции (сверху списка) */
    private int getFirstId() {
        // Returns -1 when the list is empty, the same as getLastId.
        return ((mAdapter != null) && (mAdapter.getCount() > 0)) ? ((CCheckInRow) mAdapter.getItem(0)).getCheckInId() : -1;
    }
    
    private void needVisiblePlaceholder(boolean need) {
    	mTxtPlaceholder.setVisibility(need ? View.VISIBLE : View.GONE);
    	// The two views are toggled together, so exactly one of the placeholder and the list is
    	// visible.
    	mListFollowers.setVisibility(need ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}
	
	private class CCheckInUserAdapter extends CBaseAdapter<CCheckInRow> {

		public CCheckInUserAdapter(Context context, List<CCheckInRow> objects) {
			super(context, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and a new cell_checkin_user row is inflated only when
			// none is given.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_checkin_user, null);
			}
			
			UICheckinUserCell view = (UICheckinUserCell) convertView;
			// Each cell draws its row and loads its images through the fragment's shared fetcher.
			view.show((CCheckInRow)getItem(position), mImageFetcher);
			
			return convertView;
		}
	}
}
