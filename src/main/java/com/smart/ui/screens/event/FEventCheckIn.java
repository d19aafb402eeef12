/*
 * Lists the church's current events so the user can check in to one with optional text typed above
 * the list. The view is built first, then loadCheckIn fetches events and fills a single reused
 * adapter, and pull-to-refresh runs the same load. Tapping a cell's check-in calls back into this
 * fragment, which sends the check-in and on success closes the screen and notifies the change
 * listener. A setUserProfile overload must be called before the view is created, because both
 * loading and check-in read the church id from mUserProfile.
 */
package com.smart.ui.screens.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICheckInCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.ViewExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class FEventCheckIn extends CFragment implements UICheckInCell.OnCheckInClickListener {
	@Inject
	private EventService mEventService;
	private CUserProfile mUserProfile = null;
	private CEventRow mEventRow = null;
	/**
	 * When true the list shows the service's current events; when false it shows only mEventRow.
	 */
	private boolean mShowAllEvents = true;
	private IOnChangedDataListener mOnChangedDataListener = null;
	private ImageFetcher mImageFetcher = null;
	private EditText mEditCheckInText = null;
	private CCheckInAdapter mAdapter = null;
	private PullToRefreshListView mListEvents = null;

	public void setOnChangedDataListener(IOnChangedDataListener listener) {
		mOnChangedDataListener = listener;
	}

	/**
	 * Call before the fragment's view is created; the flags set here decide which rows loadCheckIn
	 * shows.
	 */
	public void setUserProfile(CUserProfile profile, CEventRow eventRow, boolean showAllEvents) {
		mUserProfile = profile;
		mEventRow = eventRow;
		mShowAllEvents = showAllEvents;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_checkin, container, false);
		// The cache opened here is closed in onDetach.
		mImageFetcher = ImageFetcher.setupCache(getActivity());
		mEditCheckInText = (EditText) v.findViewById(R.id.editCheckInText);
		mListEvents = (PullToRefreshListView) v.findViewById(R.id.listEvents);
		mListEvents.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCheckIn(mUserProfile.getChurchId());
			}
		});
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		ViewExtensions.requestKeyboard(mEditCheckInText);
		// The first load runs as soon as the view exists; later loads come only from
		// pull-to-refresh.
		loadCheckIn(mUserProfile.getChurchId());
		return v;
	}

	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}

	/**
	 * Sets only the profile, so mEventRow and mShowAllEvents keep their previous or default
	 * values.
	 */
	public void setUserProfile(CUserProfile userProfile) {
		mUserProfile = userProfile;
	}

	/**
	 * Success and failure both end any pull-to-refresh in progress so the spinner does not stay
	 * visible.
	 */
	private void loadCheckIn(int churchId) {
		mEventService.getCurrentEventsAsync(churchId, new AsyncCallback<List<CEventRow>>() {
			public void onSuccess(List<CEventRow> result) {
				// With an empty server list, the passed-in event becomes the single row, so the
				// screen still offers one event to check in to.
				if (mShowAllEvents == true) {
					if (result.isEmpty()) {
						result.add(mEventRow);
					}
					// The adapter is created on the first load and only refreshed with new items
					// after that.
					if (mAdapter == null) {
						mAdapter = new CCheckInAdapter(getActivity(), result);
						mListEvents.setAdapter(mAdapter);
					} else {
						mAdapter.setItems(result);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// In single-event mode the adapter is built only once, so later refreshes
					// leave the list as it was.
					if (mEventRow != null) {
						List<CEventRow> checkInEvents = new ArrayList<CEventRow>();
						checkInEvents.add(mEventRow);
						if (mAdapter == null) {
							mAdapter = new CCheckInAdapter(getActivity(), checkInEvents);
							mListEvents.setAdapter(mAdapter);
						}
					}
				}
				if (mListEvents.isRefreshing()) {
					mListEvents.onRefreshComplete();
				}
			};
			public void onFailed(Exception e) {
				if (mListEvents.isRefreshing()) {
					mListEvents.onRefreshComplete();
				}
				CUtils.processError(getActivity(), e, true);
			};
		});
	}

	private void checkInEvent(int churchId, int eventId, String text) {
		mEventService.checkInEventAsync(churchId, eventId, text, new AsyncCallback<CEventRow>() {
			public void onSuccess(CEventRow result) {
				// The screen closes before the listener runs, so the listener can reload data on
				// the screen underneath.
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				if (mOnChangedDataListener != null) {
					mOnChangedDataListener.OnChangedData();
				}
			};

			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, true);
			};
		});
	}

	/**
	 * Binds each event row to a check-in cell whose clicks come back to this fragment's
	 * OnCheckInClick.
	 */
	private class CCheckInAdapter extends CBaseAdapter<CEventRow> {

		public CCheckInAdapter(Context context, List<CEventRow> objects) {
			super(context, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener is attached only when a cell is inflated; recycled cells keep it and
			// are only rebound to the new row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_check_in, null);
				((UICheckInCell) convertView).setOnCheckInClickListener(FEventCheckIn.this);
			}
			((UICheckInCell) convertView).show((CEventRow) getItem(position), mImageFetcher);
			return convertView;
		}
	}

	@Override
	public void OnCheckInClick(CEventRow eventRow, View v) {
		if (eventRow != null) {
			hideSoftKeyboard();
			// The typed text is sent as it stands, including an empty string when the user typed
			// nothing.
			checkInEvent(mUserProfile.getChurchId(), eventRow.getEvent().getId(), mEditCheckInText.getText().toString());
		}
	}
}
