/*
 * Shows a church's events in a pull-to-refresh list that switches between a sectioned list of
 * today's and coming events and a flat list of past events. loadEvents fetches a map of event
 * lists into mEventsMap and renders whichever segment is selected, while segment clicks re-render
 * from that cached map without fetching again. Button taps inside cells come back through
 * OnEventItemPanelClick, which either calls a service and then refreshes the attached adapter, or
 * forwards to IEventActionsListener. The list's tag records which adapter is attached, and every
 * refresh path reads it. setUserProfile should follow inflation, since the load callback reads
 * views that onFinishInflate assigns.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.model.adapters.CSectionAdapter;
import com.model.adapters.CSectionCell;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CEventRow;
import com.smart.data.CSelectItem;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.services.EventService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIEventCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Acts as the click listener for both the event cells and the navigation bar, so both kinds of
 * click are routed through this view.
 */
public class UIEventView extends LinearLayout implements UIEventCell.OnEventItemPanelClickListener, UINavigation.INavigationListener {
	
	/**
	 * Host callbacks for actions that lead outside this view, such as opening an event,
	 * commenting, checking in or creating an event.
	 */
	public interface IEventActionsListener {
		void OnGetEvent(CUserProfile profile, CEventRow event);
        void OnCreateEvent(CUserProfile profile);
        void OnCommentItemClick(CUserProfile profile, CEventRow event);
        void OnCheckInEvent(CUserProfile profile, CEventRow event);
        void OnNavigationItemClick(View clicked);
    }
	
	/**
	 * The three services are field-injected by RoboGuice in the constructor, so they are set
	 * before any load runs.
	 */
	@Inject
	private EventService mEventService;
	
	@Inject
	private UserService mUserService;
	
	@Inject
	private WallService mWallService;
	
	/**
	 * Null until setUserProfile runs; each action method returns early while it is null, and
	 * getView falls back to church id 0.
	 */
	private CUserProfile mUserProfile = null;
    
	private PullToRefreshListView mEventList = null;
	
	private TextView mTxtPlaceholder = null;
	
	private UISegmentLayout mSwitcherPanel = null;
	
	/**
	 * Both adapters are created on first use and then reused, so later loads refill them instead
	 * of replacing them.
	 */
	private CSEventAdapter mGroupAdapter = null;
	private CEventAdapter mPastAdapter = null;
	
	private ImageFetcher mImageFetcher = null;
	
	/**
	 * Holds the lists under the keys "currentEvents", "comingEvents" and "pastEvents"; it stays
	 * null until a load succeeds, so segment clicks before then do nothing.
	 */
	private HashMap<String, List<CEventRow>> mEventsMap = null;
	
    private IEventActionsListener mEventActionsListener = null;
	
	public UIEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}
	
	/**
	 * Stores the profile and loads at once; the profile must be non-null because loadEvents
	 * dereferences it.
	 */
	public void setUserProfile(CUserProfile userProfile) {
		this.mUserProfile = userProfile;
		loadEvents(userProfile);
	}
	
	public void setEventActionsListener(IEventActionsListener eventActionsListener) {
		this.mEventActionsListener = eventActionsListener;
	}
	
	/**
	 * Reloads with the stored profile, so it needs setUserProfile to have run first;
	 * pull-to-refresh calls it.
	 */
	public void updateEvents() {
		loadEvents(this.mUserProfile);
	}

	/**
	 * An id not found under this view is ignored.
	 */
	public void changeVisibleControl(int id, int visibility) {
		View view = (View) findViewById(id);
		if(view != null)
			view.setVisibility(visibility);
	}
	
	@Override
	protected void onFinishInflate() {
		
		// The image cache opened here is closed in onDetachedFromWindow.
		mImageFetcher = ImageFetcher.setupCache(getContext());
		
		mSwitcherPanel = (UISegmentLayout) findViewById(R.id.eventSwitcher);
		mEventList = (PullToRefreshListView)findViewById(R.id.listEvents);
		mTxtPlaceholder = (TextView)findViewById(R.id.txtPlaceholder);
		
		mSwitcherPanel.setOnItemClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				if(mEventsMap == null)
					return;
				if(clickedView.getId() == R.id.btnCurrent) {
					initGroupAdapter(mEventsMap.get("currentEvents"), mEventsMap.get("comingEvents"));
				} else {
					initPastAdapter(mEventsMap.get("pastEvents"));
				}
			}
		});
		
		// loadEvents picks the adapter from getSelectedId, so this initial selection decides which
		// list the first load shows.
		mSwitcherPanel.setSelectedItem(0);
		
		mEventList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh spinner is stopped in both the success and the failure callback of
				// loadEvents.
				updateEvents();
			}
		});

        UINavigation navigation = (UINavigation) findViewById(R.id.navigation);
        navigation.setNavigationListener(this);

		super.onFinishInflate();
	}
	
	/**
	 * Adds a section only for a non-empty list. For example, no current events and three coming
	 * ones give a single "Coming" section. The first call creates, attaches and fades in the
	 * adapter; later calls refill its sections in place.
	 */
	private void initGroupAdapter(List<CEventRow> currentEvents, List<CEventRow> comingEvents) {
		if(this.mGroupAdapter == null) {
			List<CSectionCell<String>> items = new ArrayList<CSectionCell<String>>();
			if(currentEvents != null && !currentEvents.isEmpty())
				items.add(new CSectionCell<String>("Today", new CEventAdapter(getContext(), currentEvents)));
			if(comingEvents != null && !comingEvents.isEmpty())
				items.add(new CSectionCell<String>("Coming", new CEventAdapter(getContext(), comingEvents)));
			mGroupAdapter = new CSEventAdapter(getContext(), items);
			
			mEventList.setAdapter(mGroupAdapter);
			mEventList.setTag(mGroupAdapter);
			
			mEventList.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		} else {
			// Refills the section list returned by getItems instead of building a new adapter.
			List<CSectionCell<String>> items = mGroupAdapter.getItems();
			items.clear();
			if(currentEvents != null && !currentEvents.isEmpty())
				items.add(new CSectionCell<String>("Today", new CEventAdapter(getContext(), currentEvents)));
			if(comingEvents != null && !comingEvents.isEmpty())
				items.add(new CSectionCell<String>("Coming", new CEventAdapter(getContext(), comingEvents)));
			// If the past adapter is attached, the group adapter is reattached; a notify alone
			// would not change what the list shows.
			if(mEventList.getTag() != mGroupAdapter) {
				mEventList.setAdapter(mGroupAdapter);
				mEventList.setTag(mGroupAdapter);
			} else {
				mGroupAdapter.notifyDataSetChanged();
			}
		}
		// The placeholder shows only when both lists are null or empty, even though the adapter
		// stays attached.
		if((currentEvents == null || currentEvents.isEmpty()) &&
				(comingEvents == null || comingEvents.isEmpty()))
			mTxtPlaceholder.setVisibility(View.VISIBLE);
		else
			mTxtPlaceholder.setVisibility(View.GONE);
	}
	
	/**
	 * Same create-once, reattach-or-notify pattern as initGroupAdapter, with a single flat list.
	 */
	private void initPastAdapter(List<CEventRow> pastEvents) {
		if(mPastAdapter == null) {
			mPastAdapter = new CEventAdapter(getContext(), pastEvents);
			
			mEventList.setAdapter(mPastAdapter);
			mEventList.setTag(mPastAdapter);
			
			mEventList.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
		} else {
			// After the first call, a new list goes in through setItems.
			mPastAdapter.setItems(pastEvents);
			if(mEventList.getTag() != mPastAdapter) {
				mEventList.setAdapter(mPastAdapter);
				mEventList.setTag(mPastAdapter);
			} else {
				mPastAdapter.notifyDataSetChanged();
			}
		}
		if(pastEvents == null || pastEvents.isEmpty())
			mTxtPlaceholder.setVisibility(View.VISIBLE);
		else
			mTxtPlaceholder.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mImageFetcher != null)
			mImageFetcher.closeCache();
		super.onDetachedFromWindow();
	}
	
	/**
	 * The add button is hidden unless the profile supports CREATE on the event module; INVISIBLE
	 * keeps its layout space.
	 */
	private void loadEvents(CUserProfile userProfile) {
		changeVisibleControl(R.id.btnAddEvent,
				userProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.CREATE) ? View.VISIBLE : View.INVISIBLE);
		mEventService.getAllEvents(userProfile.getChurchId(), new AsyncCallback<HashMap<String,List<CEventRow>>>() {
			
			@Override
			public void onSuccess(HashMap<String, List<CEventRow>> result) {
				mEventsMap = result;
				// Renders the segment selected when the response arrives, not the one selected
				// when the request was made.
				if(mSwitcherPanel.getSelectedId() == R.id.btnCurrent) {
					initGroupAdapter(mEventsMap.get("currentEvents"), mEventsMap.get("comingEvents"));
				} else {
					initPastAdapter(mEventsMap.get("pastEvents"));
				}
				if(mEventList.isRefreshing())
					mEventList.onRefreshComplete();
			}
			
			@Override
			public void onFailed(Exception e) {
				if(mEventList.isRefreshing())
					mEventList.onRefreshComplete();
				CUtils.processError(getContext(), e, false);
			}
		});
	}
	
	/**
	 * Recycles convertView. Each new cell gets this view as its click listener once, when it is
	 * inflated.
	 */
	private class CEventAdapter extends CBaseAdapter<CEventRow> {

		public CEventAdapter(Context context, List<CEventRow> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    convertView = inflater.inflate(R.layout.cell_event, null);
			    ((UIEventCell)convertView).setOnEventItemPanelClickListener(UIEventView.this);
			}		
			int churchId = (mUserProfile != null) ? mUserProfile.getChurchId() : 0;
			((UIEventCell)convertView).showEvent(churchId, (CEventRow) getItem(position), mImageFetcher);
			return convertView;
		}
		
	}
	
	/**
	 * Header rows show the section title, "Today" or "Coming", as plain text.
	 */
	private class CSEventAdapter extends CSectionAdapter<String> {

		public CSEventAdapter(Context context, List<CSectionCell<String>> items) {
			super(context, items);
		}

		@Override
		protected View getHeaderView(String item, int position,
				View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    convertView = inflater.inflate(R.layout.header_event, null);
			}
			((TextView)convertView).setText(item);
			return convertView;
		}
		
		
	}
	
	/**
	 * Returns early when no host listener is set, even for actions such as follow or RSVP that
	 * only call services. A click id that matches no button fetches the full event instead.
	 */
	@Override
	public void OnEventItemPanelClick(CEventRow event, View clickedView) {
		if(mEventActionsListener == null)
			return;
		switch(clickedView.getId()) {
			case R.id.btnFollow: {
				likeWall(mUserProfile, event);
				break;
			}
			case R.id.btnRsvp: {
				rsvp(mUserProfile, event);
				break;
			}
			case R.id.btnShare: {
				share(mUserProfile, event);
				break;
			}
			case R.id.btnFlag: {
				flag(mUserProfile, event);
				break;
			}
			case R.id.btnComment: {
				createPost(mUserProfile, event);
				break;
			}
			case R.id.btnCheckIn: {
				checkIn(mUserProfile, event);
				break;
			}
			default: {
				getEventInfo(mUserProfile, event);
				break;
			}
		}
	}
	
	/**
	 * Fetches a fresh copy of the event and passes that result to the host, not the row that was
	 * tapped.
	 */
	private void getEventInfo(CUserProfile userProfile, final CEventRow event) {
		if(userProfile == null || event == null)
			return;
		mEventService.getEventAsync(userProfile.getChurchId(), event.getEvent().getId(), new AsyncCallback<CEventRow>() {

			@Override
			public void onSuccess(CEventRow result) {
				if(mEventActionsListener != null)
					mEventActionsListener.OnGetEvent(mUserProfile, result);
			}

			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
	}

    /**
     * btnAddEvent becomes OnCreateEvent with the stored profile; every other navigation click is
     * forwarded unchanged.
     */
    @Override
    public void onItemClick(UINavigation uiNavigation, View clickedView) {
    	if(mEventActionsListener == null)
			return;
    	switch(clickedView.getId()) {
    		case R.id.btnAddEvent: {
    			mEventActionsListener.OnCreateEvent(this.mUserProfile);
    			break;
    		}
    		default: {
    			mEventActionsListener.OnNavigationItemClick(clickedView);
    			break;
    		}
    	}
    }
   
	/**
	 * Toggles the like by sending the inverse of isLikedByMe, so a liked event sends false. The
	 * target is the event's creation wall post. The returned row updates the same event object,
	 * and then the attached adapter is redrawn.
	 */
	private void likeWall(CUserProfile userProfile, final CEventRow event) {
        if(userProfile == null || event == null)
            return;		
		mWallService.likeAsync(userProfile.getChurchId(), event.getEvent().getCreateWallPostId(), !event.isLikedByMe(), new AsyncCallback<CWallRow>() {
			
			@Override
			public void onSuccess(CWallRow result) {
				event.updateSocialFields(result);
				notifyDatasetChanged();
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
	}
	
	/**
	 * Same toggle pattern as likeWall, using isRsvpByMe and the creation wall post id.
	 */
	private void rsvp(CUserProfile userProfile, final CEventRow event) {
        if(userProfile == null || event == null)
            return;
		mEventService.rsvpAsync(userProfile.getChurchId(), event.getEvent().getCreateWallPostId(), !event.isRsvpByMe(), new AsyncCallback<CEventRow>() {

			@Override
			public void onSuccess(CEventRow result) {
				event.updateSocialFields(result);
				notifyDatasetChanged();
			}

			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
	}
	
	/**
	 * The server supplies the share message first. The cast requires the view's context to be a
	 * FragmentActivity.
	 */
	private void share(CUserProfile userProfile, final CEventRow event) {
        if(userProfile == null || event == null)
            return;
		mUserService.shareEventAsync(userProfile.getChurchId(), event.getEvent().getId(), new AsyncCallback<String>() {

			@Override
			public void onSuccess(String message) {
				CUtils.share((FragmentActivity)getContext(), event, message);
			}

			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
	}
	
	/**
	 * Does nothing for an event already flagged by this user; otherwise asks for a reason in a
	 * fullscreen single-choice dialog.
	 */
	private void flag(final CUserProfile userProfile, final CEventRow event) {
        if(userProfile == null || event == null)
            return;
        if(event.isFlaggedByMe())
            return;
		new SingleDialog(getContext(), "Flag", "I am Flagging this post because of:",
                CUtils.createFlagsList()) {
			
			@Override
			public void OnItemsSelected(List<CSelectItem> selectedItems) {
				// Only the first selected item is used. Its data is read as a CValue whose id is
				// sent as the flag reason.
				CValue item = (CValue) selectedItems.get(0).getData();
				mWallService.flagAsync(userProfile.getChurchId(),
                        event.getEvent().getCreateWallPostId(), item.getId(), new AsyncCallback<CWallRow>() {
					
					@Override
					public void onSuccess(CWallRow result) {
                        event.updateSocialFields(result);
						notifyDatasetChanged();
					}
					
					@Override
					public void onFailed(Exception e) {
						CUtils.processError(getContext(), e, false);
					}
				});
			}
			
		}.showFullscreen();
	}
	
	/**
	 * Only forwards to the host; no service call is made here.
	 */
	private void createPost(CUserProfile userProfile, CEventRow event) {
        if(userProfile == null || event == null)
            return;
		if(this.mEventActionsListener != null)
			this.mEventActionsListener.OnCommentItemClick(userProfile, event);
	}
	
	/**
	 * Like createPost, this only forwards to the host.
	 */
	private void checkIn(CUserProfile userProfile, CEventRow event) {
        if(userProfile == null || event == null)
            return;
		if(this.mEventActionsListener != null)
			this.mEventActionsListener.OnCheckInEvent(userProfile, event);
	}
	
	/**
	 * The tag tells which adapter is attached; a null tag means no list has been shown yet, so
	 * there is nothing to redraw.
	 */
	private void notifyDatasetChanged() {
		if(mEventList == null || mEventList.getTag() == null)
			return;
		if(this.mEventList.getTag() == mPastAdapter) {
			this.mPastAdapter.notifyDataSetChanged();
		} else if(this.mEventList.getTag() == mGroupAdapter) {
			this.mGroupAdapter.notifyDataSetChanged();
		}
	}

}
