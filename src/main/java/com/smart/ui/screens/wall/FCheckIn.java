/*
 * Lets the user check in to the church wall with a typed message, or to one of the church's
 * current events by tapping its cell. setUserProfile must be called before the view is created,
 * because onCreateView reads the profile for the icon, the church name and whether the event
 * module is on. When events are supported, the list is filled from the service's "currentEvents"
 * group, both on creation and on pull-to-refresh. Both check-in paths end the same way on success
 * or failure. They notify the optional IOnChangedDataListener and pop this fragment, and on
 * failure they also report the error.
 */
package com.smart.ui.screens.wall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.services.EventService;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICheckInCell;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.ViewExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the cell click callback so every inflated event cell can route its taps to
 * OnCheckInClick, which starts an event check-in.
 */
public class FCheckIn extends CFragment implements UICheckInCell.OnCheckInClickListener {

	@Inject
	private EventService mEventService;
	
	@Inject
	private WallService mWallService;
	
	/**
	 * Created in onCreateView and closed in onDetach; the adapter's cells share it to load event
	 * images.
	 */
	private ImageFetcher mImageFetcher = null;
	
	private TextView mTxtChurchName = null; 
	private EditText mEditCheckInText = null;
	private RecyclingImageView mImgIcon = null;
	/**
	 * Stays null until the first successful event load, so the list has no adapter before then.
	 */
	private CCheckInAdapter mAdapter = null;
	private PullToRefreshListView mListEvents = null;
	
    /**
     * Read without null checks in onCreateView and in the click handlers, so it must be set before
     * the view is created.
     */
    private CUserProfile mUserProfile = null;
    
    private IOnChangedDataListener mOnChangedDataListener = null;
    
    public void setOnChangedDataListener(IOnChangedDataListener listener) {
    	this.mOnChangedDataListener = listener;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.wall_check_in, container, false);

		mImageFetcher = ImageFetcher.setupCache(getActivity());
		
        mEditCheckInText = (EditText) v.findViewById(R.id.editCheckInText);
        mListEvents = (PullToRefreshListView) v.findViewById(R.id.listEvents);
        mImgIcon = (RecyclingImageView) v.findViewById(R.id.imgIcon);
        mTxtChurchName = (TextView) v.findViewById(R.id.txtChurchName);
        
        mListEvents.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without the event module there is nothing to reload, so the refresh indicator is
				// ended at once instead of spinning forever.
				if(mUserProfile.isSupportModule(UILeftPanel.SupportModule.EVENT))
            		loadCheckIn(mUserProfile.getChurchId());
				else
					mListEvents.onRefreshComplete();
			}
		});
        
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
        
        Button btnCheckIn = (Button) v.findViewById(R.id.btnCheckIn);
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
            	// Disabling the pressed button blocks a second request while the first is pending;
            	// the screen is popped in either outcome.
            	v.setEnabled(false);

            	// A null Editable becomes an empty string, so the wall check-in always gets a
            	// non-null message.
            	checkInWall(mUserProfile.getChurchId(), mEditCheckInText.getText() != null ? mEditCheckInText.getText().toString() : "");
			}
		});
        
        mImageFetcher.loadImage( mUserProfile.getImageUrl(), mImgIcon );
        mTxtChurchName.setText(mUserProfile.getChurchName());
        
        ViewExtensions.requestKeyboard(mEditCheckInText);
        
        // When the event module is off, no load starts and the list never gets an adapter.
        if(mUserProfile.isSupportModule(UILeftPanel.SupportModule.EVENT)) {
        	loadCheckIn(mUserProfile.getChurchId());
        }

		return v;
	}
	
	@Override
	public void onDetach() {
    	// The fetcher is only created in onCreateView, so it may still be null if the view was
    	// never built.
    	if(mImageFetcher != null)
	        mImageFetcher.closeCache();
		
		super.onDetach();
	}
	
	private boolean isValid() {
		boolean result = true;
		
		result = ! CUtils.isEmpty(mEditCheckInText);
		
		return result;
	}
	
	public void setUserProfile(CUserProfile profile) {
		this.mUserProfile = profile;
	}
	
	
	//////////////////////////////////////////////////////
	// load service
	/////////////////////////////////////////////////////
	private void loadCheckIn(int churchId) {
		// The service returns events grouped under string keys; only the "currentEvents" group is
		// shown here.
		mEventService.getAllEvents(churchId, new AsyncCallback<HashMap<String,List<CEventRow>>>() {
			@Override
			public void onSuccess(HashMap<String, List<CEventRow>> result) {
				List<CEventRow> currentEvents = result.get("currentEvents");

				// The first result creates and attaches the adapter, and later refreshes swap its
				// items and notify, so the same adapter instance is kept.
				if(mAdapter == null) {
					mAdapter = new CCheckInAdapter(getActivity(), currentEvents);
					mListEvents.setAdapter(mAdapter);
				} else {
					mAdapter.setItems(currentEvents);
					mAdapter.notifyDataSetChanged();
				}
				
				// Only a pull gesture puts the list into refreshing state; the initial load from
				// onCreateView skips this.
				if(mListEvents.isRefreshing())
       				mListEvents.onRefreshComplete();
          	}
			
			@Override
			public void onFailed(Exception e) {
       			// A failed load keeps whatever items are already shown and only stops the
       			// indicator.
       			if(mListEvents.isRefreshing())
       				mListEvents.onRefreshComplete();
			}
		});
	}
	
	private void checkInEvent(int churchId, int eventId, String message) {
		mEventService.checkInEventAsync(churchId, eventId, message, new AsyncCallback<CEventRow>() {
			@Override
			public void onSuccess(CEventRow result) {
				// Popping and notifying also happen on failure, so the caller refreshes its data
				// whatever the outcome; the error is shown after the screen is left.
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				
				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
			}
			
			@Override
			public void onFailed(Exception e) {
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				
				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
				
				CUtils.processError(getActivity(), e, false);
			}
		});
	}
	
	private void checkInWall(int churchId, String message) {
		mWallService.checkInAsync(churchId, message, new AsyncCallback<CWallRow>() {
			@Override
			public void onSuccess(CWallRow result) {
				// Unlike checkInEvent, the listener is notified before the fragment is popped.
				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
				
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
			}
			
			@Override
			public void onFailed(Exception e) {

				if(mOnChangedDataListener != null)
					mOnChangedDataListener.OnChangedData();
				
				popFragment( CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right) );
				
				CUtils.processError(getActivity(), e, false);
			}
		});
	}	

	//////////////////////////////////////////////////////
	//  adapters
	/////////////////////////////////////////////////////
	private class CCheckInAdapter extends CBaseAdapter<CEventRow> {
		
		public CCheckInAdapter(Context context, List<CEventRow> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled cell already has this fragment as its listener, so the listener is
			// attached only when a new cell is inflated.
			if(convertView == null) {
			     LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			     convertView = inflater.inflate( R.layout.cell_check_in, null);
			     ((UICheckInCell) convertView).setOnCheckInClickListener(FCheckIn.this);
			}

			// Every row, new or recycled, is rebound to the event at this position.
			CEventRow eventRow = (CEventRow) getItem(position);
			((UICheckInCell) convertView).show(eventRow, mImageFetcher);
			
			return convertView;
		}

	}

	//////////////////////////////////////////////////////
	////////   LISTENERS 
	/////////////////////////////////////////////////////
	@Override
	public void OnCheckInClick(CEventRow eventRow, View v) {
		// A null row is ignored; otherwise the tapped view is disabled so the same event can't be
		// checked in twice while the request runs.
		if(eventRow != null) {
			v.setEnabled(false);
			
			// The typed message is sent as the event check-in comment; unlike the wall path,
			// getText() is used without a null guard.
			checkInEvent(mUserProfile.getChurchId(), eventRow.getEvent().getId(), mEditCheckInText.getText().toString());
		}
	}
	
}
