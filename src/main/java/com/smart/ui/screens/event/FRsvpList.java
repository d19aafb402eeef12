/*
 * Shows the RSVPs of one event in a pull-to-refresh list. setUserProfile must be called before the
 * view is created, because onCreateView starts loading at once with the profile's church id and
 * the event's id. Results from the injected EventService fill an inner adapter whose cells are
 * UIRsvpCell views. These cells draw images through a shared ImageFetcher, whose cache is closed
 * when the fragment detaches.
 */
package com.smart.ui.screens.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.data.CRsvpRow;
import com.smart.data.CUserProfile;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIRsvpCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FRsvpList extends CFragment {

	@Inject
	private EventService    mEventService;

	private PullToRefreshListView 	mListRsvp;
	private CRsvpAdapter 	mAdapter;

	private CUserProfile    mUserProfile = null;
	private CEventRow       mEventRow = null;
	
	/**
	 * Created in onCreateView and shared by every cell the adapter shows; closed in onDetach if it
	 * was created.
	 */
	private ImageFetcher 	mImageFetcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle bundle) {
		View _view = inflater.inflate(R.layout.rsvp_list, parent, false);

		UINavigation _navigation = (UINavigation) _view.findViewById(R.id.navigation);
		_navigation.setNavigationListener(new UINavigation.INavigationListener() {

			@Override
			public void onItemClick(UINavigation navigationBar, View view) {

				if (view.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		mImageFetcher = ImageFetcher.setupCache(getActivity());
		mListRsvp = (PullToRefreshListView) _view.findViewById(R.id.listRsvp);		
		mListRsvp.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mListRsvp.onRefreshComplete();
			}
		});
		loadRvsp(mUserProfile.getChurchId(), mEventRow.getEvent().getId());
		return _view;
	}

	public void setUserProfile(CUserProfile profile, CEventRow eventRow) {
		mUserProfile = profile;
		mEventRow = eventRow;
	}
	
	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
		super.onDetach();
	}

	private void loadRvsp(int churchId, int idEvent) {
		mEventService.getRsvpListAsync(churchId, idEvent,
				new AsyncCallback<List<CRsvpRow>>() {

					@Override
					public void onSuccess(
							List<CRsvpRow> result) {
						
						// The first successful result creates the adapter and attaches it. Later
						// results go to the existing adapter, and the list is told its data
						// changed, so the list keeps one adapter instance.
						if (mAdapter == null) {
							mAdapter = new CRsvpAdapter(getActivity(),result);
							mListRsvp.setAdapter(mAdapter);
						} else {
							mAdapter.prepareListBegin(result, 100);
							mAdapter.notifyDataSetChanged();
						}

						// Completes the pull-to-refresh indicator only when one is showing.
						if (mListRsvp.isRefreshing()) {
							mListRsvp.onRefreshComplete();
						}
					}

					@Override
					public void onFailed(Exception ex) {
						// Failures are reported through processError, and the list keeps whatever
						// it showed before.
						CUtils.processError(getActivity(), ex, false);
					}
				});
	}

	private class CRsvpAdapter extends CBaseAdapter<CRsvpRow> {

		public CRsvpAdapter(Context context, List<CRsvpRow> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a new cell is inflated only when the list offers no view to
			// reuse. The cell_rsvp layout's root must be a UIRsvpCell because convertView is cast
			// to one.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_rsvp, null);
			}
			
			UIRsvpCell cell = (UIRsvpCell) convertView;					
			cell.show((CRsvpRow)getItem(position), mImageFetcher);						
			return convertView;
		}
	}
}
