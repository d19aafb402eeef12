/*
 * Runs the main signed-in screen: a drawer whose left panel lists the user's church profiles and
 * sections, and a content area (mManagedLayout) that holds the view for the chosen section.
 * Section views include the wall, events, media, give, followers, church profile, church search
 * and a forbidden notice. Navigation comes from the left panel listener, from CObserver callbacks
 * and from a push notification passed as an argument. It ends in onSwitchSubPanel or
 * openPushDirectedScreen. Most section callbacks check the profile's module and action rights,
 * then either push a detail fragment with a slide animation or fall back to onForbidden.
 * onCreateView must run before anything else, since every other path uses the views and inflater
 * it stores.
 */
package com.smart.ui.screens.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.google.inject.Inject;
import com.smart.church.CSearchHistory;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CActivity.ActivityType;
import com.smart.data.CChurch;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CEventRow;
import com.smart.data.CFollower;
import com.smart.data.CGive;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.CNotification;
import com.smart.data.CNotifications;
import com.smart.data.CPhone;
import com.smart.data.CPushNotification;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.data.internal.ProfileChurchStore;
import com.smart.repositories.concrete.tasks.GetChurchProfileAsync;
import com.smart.repositories.concrete.tasks.SearchChurchesAsync;
import com.smart.repositories.concrete.tasks.user.AccountAsync;
import com.smart.services.ChurchService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UIManageLayout;
import com.smart.ui.custom.UIChurchProfile;
import com.smart.ui.custom.UIEventView;
import com.smart.ui.custom.UIFollowersView;
import com.smart.ui.custom.UIForbiddenView;
import com.smart.ui.custom.UIGiveView;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.UILeftPanel.SupportModule;
import com.smart.ui.custom.UIMediaView;
import com.smart.ui.custom.UIPrepareSearchView;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.screens.church.FAddChurch;
import com.smart.ui.screens.church.FChurch;
import com.smart.ui.screens.church.FEditChurch;
import com.smart.ui.screens.event.FAddEvent;
import com.smart.ui.screens.event.FEvent;
import com.smart.ui.screens.event.FEventCheckIn;
import com.smart.ui.screens.event.FEventPost;
import com.smart.ui.screens.find.FSearch;
import com.smart.ui.screens.find.FSearchResults;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.give.FGivePost;
import com.smart.ui.screens.media.FMediaDetail;
import com.smart.ui.screens.media.FMediaPost;
import com.smart.ui.screens.media.FMediaSeries;
import com.smart.ui.screens.start.FStart;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.ui.screens.wall.FCheckIn;
import com.smart.ui.screens.wall.FWallComments;
import com.smart.ui.screens.wall.FWallPost;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.ui.screens.wall.IOnEventChangedListener;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.List;

/**
 * Registered with CObserver in onCreateView and removed in onDetach, so observer callbacks such as
 * onNotification and onSwitchSubPanel reach this fragment only between those two points.
 */
public class FActivity extends CFragment implements CObserver.ILaunchObserver {
	/**
	 * Bundle key under which newInstance stores the push notification; onCreateView reads it once
	 * and removes it.
	 */
	private static final String ARG_PUSH_SCREEN_OPPENER = "pushScreenOppener";
	
	/**
	 * The injected services are used directly: mUserService for marking notifications,
	 * mChurchService as input to the church tasks, and mWallService to load a single post.
	 */
	@Inject
	private UserService mUserService;	
	@Inject
	private ChurchService mChurchService;	
	@Inject
	private WallService mWallService;
	
	/**
	 * Inflater saved in onCreateView; every include method and several callbacks inflate with it,
	 * so they only work after onCreateView has run.
	 */
	private LayoutInflater mInflater;
	
	private DrawerLayout mDrawerLayout;	
	/**
	 * Content container for the current section; the include methods add their view here, and
	 * onResume and the comment-change listener in openPushDirectedScreen treat child 0 as the
	 * current section.
	 */
	private UIManageLayout mManagedLayout;
	private UILeftPanel mLeftPanel;
	/**
	 * Offset applied to the content by the previous onDrawerSlide call, used as the start of the
	 * next TranslateAnimation so each frame continues from where the last one left the content.
	 */
	private float lastTranslate = 0.0f;
	
	/**
	 * Reference to this fragment, which the church profile listeners pass to
	 * CFragmentExtensions.showMap.
	 */
	private FActivity self = this;
	
	/**
	 * With a null push the fragment has no arguments, so onCreateView takes its else branch and
	 * only fills the left panel from the home profile.
	 */
	public static FActivity newInstance(CPushNotification push)
	{
		FActivity fragment = new FActivity();
		if(push != null)
		{
			Bundle args = new Bundle();
			args.putSerializable(ARG_PUSH_SCREEN_OPPENER, push);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Resumes a flow saved in CSearchHistory. A pending ADD_CHURCH step is checked first and
		// wins over FOLLOW_CHURCH, and only one of them is handled. The history is cleared after
		// either, so the same step is not replayed the next time the view is created.
		CSearchHistory.CHistoryStep hp = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.ADD_CHURCH);
		if (hp != null && !hp.isEmpty())
		{
			FAddChurch fAddChurch = new FAddChurch();
			// Inside this branch the condition is already known to hold, so the add-church screen
			// always receives the step's property.
			fAddChurch.setProperty(hp!= null && !hp.isEmpty()? hp.getProperty() : null);
			fAddChurch.setBackTitle("Back");
			pushFragment(fAddChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			//clean up
			CSearchHistory.getInstance().clearHistory();
		}
		else
		{
			hp = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.FOLLOW_CHURCH);
			if (hp != null && !hp.isEmpty())
			{
				FChurch fChurch = new FChurch();
				// The step's property map is read under "followChurch" and cast to CChurch; any
				// other stored type raises ClassCastException here.
				fChurch.setChurch((CChurch) hp.getProperty().get("followChurch"), true);
				fChurch.setBackTitle("Back");
				pushFragment(fChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				//clean up
				CSearchHistory.getInstance().clearHistory();
			}	
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The casts below assume the layout gives these ids a DrawerLayout, a UIManageLayout and a
		// UILeftPanel; a different view type fails with ClassCastException.
		View v = inflater.inflate(R.layout.acticity, container, false);
		mInflater = inflater;
		
		mDrawerLayout = (DrawerLayout)v.findViewById(R.id.drawerLayout);
		mManagedLayout = (UIManageLayout)v.findViewById(R.id.contentLayout);				
		mLeftPanel = (UILeftPanel)v.findViewById(R.id.leftPanel);
		mLeftPanel.setLeftPanelActionListener(mActivityListener);
		// The toggle serves only as the drawer listener. The drawable and string ids satisfy its
		// constructor.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_launcher, R.string.done, R.string.cancel){
		    @SuppressLint("NewApi")
			@Override
            public void onDrawerSlide(View drawerView, float slideOffset) {                
                // The content moves right by the panel width times the slide fraction. For
                // example, a 300 px panel at 0.5 gives a 150 px shift. Duration 0 with fillAfter
                // applies the shift at once and keeps it.
                float moveFactor = (mLeftPanel.getWidth() * slideOffset);
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
            	anim.setDuration(0);
            	anim.setFillAfter(true);
            	mManagedLayout.startAnimation(anim);
                lastTranslate  = moveFactor;
            }

		    @Override
		    public void onDrawerOpened(View drawerView) {
		    	// When CUserManager flags the list as stale, the panel is rebuilt from the home
		    	// profile and the flag is cleared first, so later openings only refresh the
		    	// adapter.
		    	if (CUserManager.needRedrawList())
				{
		    		CUserManager.setNeedRedrawList(false);
		    		mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());
		    	}
				else
				{
					mLeftPanel.refreshAdapter();
				}
		        super.onDrawerOpened(drawerView);
		    }
		};
		mDrawerLayout.setDrawerListener(drawerToggle);
		// Registration here is paired with removal in onDetach; without that removal, callbacks
		// would reach a detached fragment.
		CObserver.getInstance().addObserver(this);
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARG_PUSH_SCREEN_OPPENER))
		{
			CPushNotification push = (CPushNotification) args.getSerializable(ARG_PUSH_SCREEN_OPPENER);
			// Removing the key stops a later onCreateView on the same arguments from opening the
			// push screen again; that call takes the else branch instead.
			args.remove(ARG_PUSH_SCREEN_OPPENER);
			this.openPushDirectedScreen(push);
		}
		else
		{
			mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());
		}
		return v;
	}
	
	/**
	 * Sets the left panel to the church's profile, then opens the target chosen by sectionType.
	 * Types 1, 3 and 8 (which OnShowNotification sends for POST_SUBWALL, EVENT_POST_SUBWALL and
	 * MEDIA_POST_SUBWALL) open comments for objectId. Type 2 opens the church profile, 4 an event,
	 * 5 user info, 6 the give list and 7 media detail. Any other value only updates the panel.
	 */
	public void openPushDirectedScreen(int churchId, int sectionType, int objectId)
	{
		final CUserProfile profile = CUserManager.getUserProfile(churchId);
		Log.e("push", "type: " + sectionType + " church: " + churchId + " postId: " + objectId);
		mLeftPanel.updatePanel(profile);
		switch(sectionType)
		{
		case 1:
		case 3:
		case 8:
		{
			// Refreshes the wall only while this fragment is visible and the current section view
			// is a UIWallView; in any other state the change is ignored.
			IOnChangedDataListener onChangedData = new IOnChangedDataListener(){
				@Override
				public void OnChangedData() {					
					if (isVisible() && mManagedLayout != null)
					{
						View view = mManagedLayout.getChildAt(0);
						if (view != null && view instanceof UIWallView)
						{
							UIWallView wall = (UIWallView)view;
							wall.updateWall();
						}
					}
				}};
				
		// Reading comments needs the COMMENT module plus its READ action; without both,
		// onForbidden replaces the content with the forbidden notice.
		if (profile.isSupportModule(SupportModule.COMMENT) && profile.isSupportAction(SupportModule.COMMENT, ActionSupport.READ))
		{
			//post - type 1
			//post - type 3
			//post - type 8
			FWallComments fWallComments = new FWallComments();
			fWallComments.setUserProfile(profile, objectId);
			fWallComments.setOnChangedDataListener(onChangedData);
			pushFragment(fWallComments, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));		
		}
		else
		{
			onForbidden();
		}
		}
			break;
		// Type 2 ignores objectId and loads the profile's own church; includeChurchProfile checks
		// CHURCH READ itself and builds the view when the task finishes.
		case 2:
		{
			//church - type2
			includeChurchProfile(profile, mInflater);
		}
			break;
		case 4:
		{
			// Type 4 passes objectId to FEvent with a true flag, as the media branch does, instead
			// of an already loaded event row.
			if (profile.isSupportModule(SupportModule.EVENT) && profile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
			{
				FEvent fEvent = new FEvent();
				fEvent.setUserProfile(profile, objectId, true);
				fEvent.setBackTitle(getString(R.string.back));
				pushFragment(fEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			
			}
			else
			{
				onForbidden();
			}
		}
			break;
		case 5:
		{
			// Type 5 opens user info for objectId with no module or action check.
			FUserInfo fUserInfo = new FUserInfo();
			fUserInfo.setUserProfile(profile, objectId);
			pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
		}			
			break;
		case 6:
		{
			// Type 6 shows the whole give list of the profile; objectId is not used.
			if (profile.isSupportModule(SupportModule.NEED) && profile.isSupportAction(SupportModule.NEED, ActionSupport.READ))
			{
				includeGive(profile, mInflater);
			}
			else
			{
				onForbidden();
			}
		}
			break;
		case 7:
		{
			if (profile.isSupportModule(SupportModule.MEDIA) && profile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ))
			{
				FMediaDetail fMediaDetail = new FMediaDetail();
				fMediaDetail.setUserProfile(profile, objectId, true);
				fMediaDetail.setBackTitle(getString(R.string.back));
				pushFragment(fMediaDetail, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));		
				
			}
			else
			{
				onForbidden();
			}			
		}
			break;
			default:
				break;
			}
	}
	
	/**
	 * Turns a push into ids. A missing church or object id becomes 0, and a present one is parsed
	 * with Integer.parseInt, which throws NumberFormatException on non-numeric text. For example,
	 * church "12", link type 4 and object "57" become openPushDirectedScreen(12, 4, 57).
	 */
	public void openPushDirectedScreen(CPushNotification push)
	{
		int church = 0;
		if (push.getChurchId() != null)
		{
			church = Integer.parseInt(push.getChurchId());
		}
		int screen = push.getLinkType();
		int postId = 0;
		if (push.getObjectId() != null)
		{
			postId = Integer.parseInt(push.getObjectId());
		}
		openPushDirectedScreen(church, screen, postId);
	}
	
	/**
	 * Closes the drawer and adds the forbidden view. It does not remove existing children of the
	 * content area itself, so onForbidden calls jumpBackToFragment before it.
	 */
	private void includeForbidden(LayoutInflater inflater)
	{
		mDrawerLayout.closeDrawer(Gravity.START);
		UIForbiddenView forbbiden = (UIForbiddenView) inflater.inflate(R.layout.forbidden, null);
		forbbiden.setForbiddenActionsListener(new UIForbiddenView.IForbiddenActionsListener(){

			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}});

		mManagedLayout.addView(forbbiden);		
	}
	
	/**
	 * Builds the church search panel. Each search action clears CSearchHistory first, so steps
	 * left over from an earlier flow are not resumed by onViewCreated. The name and attribute
	 * searches open the same FSearch and differ only in the flag.
	 */
	private void includeFindChurch(LayoutInflater inflater)
	{
		mDrawerLayout.closeDrawer(Gravity.START);
		UIPrepareSearchView searchView = (UIPrepareSearchView) inflater.inflate(R.layout.prepare_search_panel, null);
		searchView.setSearchActionsListener(new UIPrepareSearchView.IPrepareSearchActionsListener(){
		
			@Override
			public void OnSearch(CSearchType searchType) {
				CSearchHistory.getInstance().clearHistory();
				// Searching by type runs the asynchronous task in searchTask, which pushes the
				// results screen when the task returns.
				searchTask(searchType);
			}
			
			@Override
			public void OnSearchByName() {
				CSearchHistory.getInstance().clearHistory();
				FSearch fSearch = new FSearch();
				fSearch.setSetUsingAttr(false);
				pushFragment(fSearch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				
			}
			
			@Override
			public void OnSearchByAttr() {
				CSearchHistory.getInstance().clearHistory();
				FSearch fSearch = new FSearch();
				fSearch.setSetUsingAttr(true);
				pushFragment(fSearch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));				
			}
			
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}});

		mManagedLayout.addView(searchView);		
	}
	
	/**
	 * Builds the wall section. OnChangedData reloads this wall view and is given to every fragment
	 * pushed from here, so changes made on those screens show when the user returns.
	 */
	private void includeWall(final CUserProfile userProfile, LayoutInflater inflater)
	{		
		UIWallView wallView = (UIWallView) inflater.inflate(R.layout.wall, null);
		wallView.setUserProfile(userProfile);				
		
		final UIWallView wall = wallView;

		final IOnChangedDataListener OnChangedData = new IOnChangedDataListener(){
		
			@Override
			public void OnChangedData() {
				wall.updateWall();
			}};
			
		wallView.setWallActionsListener(new UIWallView.IWallActionsListener(){
		
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}
		
			@Override
			public void OnPost(CUserProfile userProfile) {
				// Writing a new post needs only the POST module; unlike editing, no READ action
				// check is made.
				if (userProfile.isSupportModule(SupportModule.POST))
				{
					FWallPost fWallPost = new FWallPost();
					fWallPost.setUserProfile(userProfile);
					fWallPost.setOnChangedDataListener(OnChangedData);
					pushFragment(fWallPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}
			
			@Override
			public void OnCommentItemClick(CUserProfile profile, CWallRow wall) {

				// Opening comments from the comment button and from a post tap use the same
				// COMMENT READ check and the same change listener.
				if (profile.isSupportModule(SupportModule.COMMENT) && profile.isSupportAction(SupportModule.COMMENT, ActionSupport.READ))
				{
					FWallComments fWallComments = new FWallComments();
					fWallComments.setUserProfile(profile, wall);
					fWallComments.setOnChangedDataListener(OnChangedData);
					FActivity.this.pushFragment(fWallComments, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}			
			}
			
			@Override
			public void OnCheckIn(CUserProfile userProfile) {
				// Check-in opens without any module or action check.
				FCheckIn fCheckIn = new FCheckIn();
				fCheckIn.setUserProfile(userProfile);
				fCheckIn.setOnChangedDataListener(OnChangedData);
				pushFragment(fCheckIn, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}

			@Override
			public void OnViewEvent(CUserProfile profile, CEventRow eventRow) {
				if (profile.isSupportModule(SupportModule.EVENT) && profile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
				{
					FEvent fEvent = new FEvent();
					fEvent.setUserProfile(profile, eventRow);
					fEvent.setOnChangedDataListener(OnChangedData);
					// The back title names the wall because this event screen is opened from it.
					fEvent.setBackTitle(getString(R.string.wall));
					pushFragment(fEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}				
			}

			@Override
			public void OnShowNotification(CUserProfile profile, CNotification notification) {
				// Maps the notification's object type, ignoring case, to a section type and
				// reopens through openPushDirectedScreen with this profile's church id. For
				// example, "EVENT_PROFILE" with object id "57" calls (churchId, 4, 57). A null
				// type or an unmatched type does nothing, and a non-numeric object id throws
				// NumberFormatException.
				if (notification.getObjectType() != null)
				{
					if (notification.getObjectType().equalsIgnoreCase("POST_SUBWALL"))
					{
						openPushDirectedScreen(profile.getChurchId(), 1, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("EVENT_POST_SUBWALL"))
					{
						openPushDirectedScreen(profile.getChurchId(), 3, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("EVENT_PROFILE"))
					{
						openPushDirectedScreen(profile.getChurchId(), 4, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("MEDIA_POST_SUBWALL"))
					{
						openPushDirectedScreen(profile.getChurchId(), 8, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("MEDIA_PROFILE"))
					{
						openPushDirectedScreen(profile.getChurchId(), 7, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("CHURCH_PROFILE"))
					{							
						openPushDirectedScreen(profile.getChurchId(), 2, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("USER_PROFILE"))
					{
						openPushDirectedScreen(profile.getChurchId(), 5, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase("NEED_PROFILE"))
					{
						openPushDirectedScreen(profile.getChurchId(), 6, Integer.parseInt(notification.getObjectId()));
					}
					else if (notification.getObjectType().equalsIgnoreCase(""))
					{
						openPushDirectedScreen(profile.getChurchId(), 0, Integer.parseInt(notification.getObjectId()));
					}
					
				}
			}

			@Override
			public void OnShowUserInfo(CUserProfile profile, CConnectionUserInfo userInfo) {
				FUserInfo fUserInfo = new FUserInfo();
				fUserInfo.setUserProfile(profile, userInfo);
				fUserInfo.setOnChangedDataListener(OnChangedData);
				pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));							
			}

			@Override
			public void OnPostItemClick(CUserProfile profile, CWallRow wall) {
				// A row of post type 6 switches the section to the church profile instead of
				// opening its comments; the null data makes onSwitchSubPanel pop back to this
				// fragment first.
				if (wall.getPostType() == 6)
				{
					FActivity.this.onSwitchSubPanel(profile, ActivityType.ChurchProfile, null);
				}
				else
				{
					
					if (profile.isSupportModule(SupportModule.COMMENT) && profile.isSupportAction(SupportModule.COMMENT, ActionSupport.READ))
					{
						FWallComments fWallComments = new FWallComments();
						fWallComments.setUserProfile(profile, wall);
						fWallComments.setOnChangedDataListener(OnChangedData);
						FActivity.this.pushFragment(fWallComments, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}
					else
					{
						onForbidden();
					}
				}
			}

			@Override
			public void OnNotificationsListLoaded(CNotifications notifications) {
				mLeftPanel.refreshAdapter();
			}

			@Override
			public void OnShowUserProfile(CUserProfile profile) {
				// The profile button ignores the given profile; accountAsync uses whichever
				// profile CUserManager has selected.
				accountAsync();
			}
											
			@Override
			public void OnMakeReadNotification(final CUserProfile profile, final CNotification notification) {				
				// The panel is refreshed only after the server accepts the read mark; a failure is
				// ignored and the panel stays as it was.
				mUserService.markNotificationAsLookedAsync(profile, notification, new AsyncCallback<Void>(){
	
					@Override
					public void onSuccess(Void result) {						
						mLeftPanel.refreshAdapter();						
					}
					@Override
					public void onFailed(Exception e) {
						
					}
					
				});
			}

			@Override
			public void OnMakeDeleteNotification(final CUserProfile profile, final CNotification notification) {
				// The notification is removed from the local profile only after the server
				// confirms the delete, so a failed call leaves the list and panel unchanged.
				mUserService.markNotificationAsDeletedAsync(profile, notification, new AsyncCallback<Void>(){
					@Override
					public void onSuccess(Void result) {						
						profile.removeNotification(notification);						
						mLeftPanel.refreshAdapter();						
					}
					@Override
					public void onFailed(Exception e) {
						
					}
					
				});

			}

			@Override
			public void OnViewNeed(CUserProfile profile, CWallRow wall) {
				// Viewing a need from the wall adds the give list for the profile; the wall row
				// itself is not used.
				if (profile.isSupportModule(SupportModule.NEED) && profile.isSupportAction(SupportModule.NEED, ActionSupport.READ))
				{
					includeGive(profile, mInflater);
				}
				else
				{
					onForbidden();
				}
			}

			@Override
			public void OnViewMedia(CUserProfile profile, CWallRow wall) {
				if (profile.isSupportModule(SupportModule.MEDIA) && profile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ))
				{
				}
				else
				{
					onForbidden();
				}
			}
			
			@Override
			public void OnViewMedia(CUserProfile profile, CMediaRecent media) {
				if (profile.isSupportModule(SupportModule.MEDIA) && profile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ))
				{
					// Media opened from the wall gets this wall's change listener, so changes made
					// in the detail screen reload the wall.
					FMediaDetail fMediaDetail = new FMediaDetail();
					fMediaDetail.setUserProfile(profile, media);
					fMediaDetail.setOnChangedDataListener(OnChangedData);
					fMediaDetail.setBackTitle("Back");
					pushFragment(fMediaDetail, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}


			@Override
			public void OnEditPost(CUserProfile userProfile, CWallRow wall) {
				// Editing a post needs POST with its READ action and passes the existing row to
				// FWallPost.
				if (userProfile.isSupportModule(SupportModule.POST) && userProfile.isSupportAction(SupportModule.POST, ActionSupport.READ))
				{
					FWallPost fWallPost = new FWallPost();
					fWallPost.setUserProfile(userProfile, wall);
					fWallPost.setOnChangedDataListener(OnChangedData);
					pushFragment(fWallPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}});

		mManagedLayout.addView(wallView);		
	}
	
	/**
	 * Builds the give section. Its change listener reloads the gives, and onResume also reloads
	 * them whenever this view is the current section.
	 */
	private void includeGive(CUserProfile userProfile, LayoutInflater inflater)
	{		
		UIGiveView giveView = (UIGiveView) inflater.inflate(R.layout.give, null);
		giveView.setUserProfile(userProfile);		
		final UIGiveView give = giveView;
		
		final IOnChangedDataListener OnChangedData = new IOnChangedDataListener(){
		
			@Override
			public void OnChangedData() {
				give.updateGives();				
			}};
			
		giveView.setGiveActionsListener(new UIGiveView.IGiveActionsListener(){
		
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}
		
			@Override
			public void OnCommentItemClick(CUserProfile profile, CGive give) {								
				// Commenting on a give needs only the POST module; the new FGivePost receives the
				// listener that reloads the give list.
				if (profile.isSupportModule(SupportModule.POST))
				{
					FGivePost fGivePost = new FGivePost();
					fGivePost.setUserProfile(profile, give);
					fGivePost.setOnChangedDataListener(OnChangedData);
					pushFragment(fGivePost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));	
				}
				else
				{
					onForbidden();
				}
			}
			
			@Override
			public void OnCheckIn(CUserProfile prifile, CGive give) {
			}});

		mManagedLayout.addView(giveView);		
	}
	
	/**
	 * Builds the media section. Detail and series screens opened from it get the back title "Home"
	 * and a listener that reloads this media view.
	 */
	private void includeMedia(CUserProfile userProfile, LayoutInflater inflater)
	{		
		UIMediaView mediaView = (UIMediaView) inflater.inflate(R.layout.media, null);
		mediaView.setUserProfile(userProfile);		
		final UIMediaView media = mediaView;
		
		final IOnChangedDataListener OnChangedData = new IOnChangedDataListener(){
		
			@Override
			public void OnChangedData() {
				media.updateMedia();				
			}};
		mediaView.setMediaActionsListener(new UIMediaView.IMediaActionsListener(){
		
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}

			@Override
			public void OnMediaRecent(CUserProfile profile, CMediaRecent media) {
				if (profile.isSupportModule(SupportModule.MEDIA) && profile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ) )
				{
					FMediaDetail fMediaDetail = new FMediaDetail();
					fMediaDetail.setUserProfile(profile, media);
					fMediaDetail.setOnChangedDataListener(OnChangedData);
					fMediaDetail.setBackTitle("Home");
					pushFragment(fMediaDetail, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}

			@Override
			public void OnMediaCategory(CUserProfile profile, CMediaShortRow mediaRow) {
				if (profile.isSupportModule(SupportModule.MEDIA) && profile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ) )
				{
					FMediaSeries fMediaSeries = new FMediaSeries();
					fMediaSeries.setUserProfile(profile, mediaRow);
					fMediaSeries.setOnChangedDataListener(OnChangedData);
					fMediaSeries.setBackTitle("Home");
					pushFragment(fMediaSeries, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}

			@Override
			public void OnMediaComment(CUserProfile profile, CMediaRecent media) {
				// Commenting on media checks only the COMMENT module, not its READ action.
				if (profile.isSupportModule(SupportModule.COMMENT) )
				{
					FMediaPost fMediaPost = new FMediaPost();
					fMediaPost.setUserProfile(profile, media);
					fMediaPost.setOnChangedDataListener(OnChangedData);
					pushFragment(fMediaPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			
			}});

		mManagedLayout.addView(mediaView);		
	}
	
	/**
	 * Opens comments for a single post. Data may be an Integer id or a numeric String; null does
	 * nothing, a non-numeric String throws NumberFormatException and any other type throws
	 * ClassCastException. The post is loaded first, and the COMMENT READ check runs in the success
	 * callback. Load errors go to CUtils.processError.
	 */
	private void includePost(CUserProfile userProfile, LayoutInflater inflater, Object data)
	{
		if (data != null)
		{			
			Integer postId;
			if (data instanceof Integer)
			{
				postId = (Integer) data;
			}
			else
			{
				postId = Integer.parseInt((String) data);
			}		
			final CUserProfile up = userProfile;
			mWallService.getWallAsync(userProfile.getChurchId(), postId, new AsyncCallback<CWallRow>(){
			
				@Override
				public void onSuccess(CWallRow result) {
					
					// The captured profile up is checked, since the callback runs after the load
					// and has only its own copy of the profile.
					if (up.isSupportModule(SupportModule.COMMENT) && up.isSupportAction(SupportModule.COMMENT, ActionSupport.READ))
					{
						FWallComments view = new FWallComments();
						view.setUserProfile(up, result);
						pushFragment(view, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}
					else
					{
						onForbidden();
					}
				}
				
				@Override
				public void onFailed(Exception e) {
					CUtils.processError(getActivity(), e, false);
				}});
			
			
		}
	}
		
	
	/**
	 * Builds the events section. Its IOnEventChangedListener both reloads the list and opens event
	 * details. In GoEventDetails it passes itself as the listener, so event screens opened from
	 * other event screens still reload this list.
	 */
	private void includeEvents(CUserProfile userProfile, LayoutInflater inflater)
	{
		UIEventView eventView = (UIEventView) inflater.inflate(R.layout.event, null);
		eventView.setUserProfile(userProfile);		
		final UIEventView event = eventView;
		
		final IOnEventChangedListener OnChangedData = new IOnEventChangedListener(){
		
			@Override
			public void OnChangedData() {
				event.updateEvents();				
			}

			@Override
			public void GoEventDetails(CUserProfile profile, CEventRow eventRow) {
				if (profile.isSupportModule(SupportModule.EVENT) && profile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
				{
					FEvent fEvent = new FEvent();
					fEvent.setUserProfile(profile, eventRow);
					fEvent.setOnChangedDataListener(this);
					pushFragment(fEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}};
			
		eventView.setEventActionsListener(new UIEventView.IEventActionsListener() {
						
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}
		
			@Override
			public void OnGetEvent(CUserProfile userProfile, CEventRow eventRow) {
				if (userProfile.isSupportModule(SupportModule.EVENT) && userProfile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
				{
					FEvent fEvent = new FEvent();
					fEvent.setUserProfile(userProfile, eventRow);
					fEvent.setOnChangedDataListener(OnChangedData);
					pushFragment(fEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}
			
			@Override
			public void OnCommentItemClick(CUserProfile userProfile, CEventRow eventRow) {
				// Commenting on and checking in to an event need only the POST module; viewing and
				// creating events need EVENT with READ.
				if (userProfile.isSupportModule(SupportModule.POST))
				{
										
					FEventPost fEventPost = new FEventPost();
					fEventPost.setUserProfile(userProfile, eventRow);
					fEventPost.setOnChangedDataListener(OnChangedData);
					pushFragment(fEventPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}
			
			@Override
			public void OnCreateEvent(CUserProfile userProfile) {
				if (userProfile.isSupportModule(SupportModule.EVENT) && userProfile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
				{
					FAddEvent fAddEvent = new FAddEvent();
					fAddEvent.setUserProfile(userProfile);
					fAddEvent.setOnChangedDataListener(OnChangedData);
					pushFragment(fAddEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			}

			@Override
			public void OnCheckInEvent(CUserProfile userProfile, CEventRow eventRow) {
				if (userProfile.isSupportModule(SupportModule.POST))
				{
										
					FEventCheckIn fEventCheckIn = new FEventCheckIn();
					// The false flag is passed as the third argument of
					// FEventCheckIn.setUserProfile.
					fEventCheckIn.setUserProfile(userProfile, eventRow, false);
					fEventCheckIn.setOnChangedDataListener(OnChangedData);
					pushFragment(fEventCheckIn, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				else
				{
					onForbidden();
				}
			
			}});

		mManagedLayout.addView(eventView);		
	}

	private void includeFollofers(final CUserProfile userProfile,
			LayoutInflater inflater)
	{
		// Builds the followers section. Its change listener reloads the followers, and user-info
		// screens opened from the list receive that listener.
		UIFollowersView followersView = (UIFollowersView) inflater.inflate(R.layout.followers, null);
		followersView.setUserProfile(userProfile);		
		
		final IOnChangedDataListener OnChangedData = new IOnChangedDataListener(){
		
			@Override
			public void OnChangedData() {
				followersView.updateFollowers();
			}};
			
		followersView.setFollowerActionsListener(new UIFollowersView.IFollowerActionsListener() {
		
			@Override
			public void OnUserInfoClick(CUserProfile profile, CConnectionUserInfo userInfo) {				
				FUserInfo fUserInfo = new FUserInfo();
				fUserInfo.setUserProfile(profile, userInfo);
				fUserInfo.setOnChangedDataListener(OnChangedData);
				pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
			
			@Override
			public void OnNavigationItemClick(View v) {
				if (v.getId() == R.id.btnMenu)
				{					
					mDrawerLayout.openDrawer(Gravity.START);
				}				
			}
			
			@Override
			public void OnOpenMap(CUserProfile profile, CFollower follower) {
				// Shows the follower's full address on a map; the true argument is passed to
				// getFullAddress.
				CFragmentExtensions.showMap(FActivity.this, follower.getAddress().getFullAddress(true));
			}

			@Override
			public void OnUserProfileClick(CUserProfile profile) {
				// As on the wall, the profile tap opens the selected user's account, not the
				// follower's.
				accountAsync();				
			}
			
		});

		mManagedLayout.addView(followersView);
	}
	

		
	/**
	 * Shows an already loaded church without a network call. Nothing happens when CHURCH READ is
	 * missing or church is null. Otherwise the content area is emptied first, so the profile view
	 * is its only child.
	 */
	private void includeChurch(final CUserProfile userProfile,
			CChurch church,			
			LayoutInflater inflater) {
		if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.READ) && church != null)
		{
			mManagedLayout.removeAllViews();		
			UIChurchProfile churchProfile = (UIChurchProfile)inflater.inflate(R.layout.church_profile, null);
			churchProfile.setChurch(church);
			
			churchProfile.setChurchProfileActionsListener(new UIChurchProfile.IChurchProfileActionsListener() {
	
				@Override
				public void OnUnFollowChurch(CUserProfile userProfile) {
					// Following or unfollowing changes the user's church list, so the left panel
					// is rebuilt from the home profile.
					mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());			
				}
				
				@Override
				public void OnNavigationItemClick(View v) {
					if (v.getId() == R.id.btnMenu)
					{					
						mDrawerLayout.openDrawer(Gravity.START);
					}				
					else if (v.getId() == R.id.btnEdit)
					{
						// userProfile here is the method's captured parameter; the edit button
						// needs CHURCH UPDATE and opens a blank FAddChurch screen.
						if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.UPDATE))
						{
							pushFragment(new FAddChurch(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
						}
						else
						{
							onForbidden();
						}
					}
				}
				
				@Override
				public void OnFollowChurch(CUserProfile userProfile) {
					mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());
				}
				
				@Override
				public void OnChurchInfoSelected(CChurch church, View header) {
					
				}
				
				@Override
				public void OnMapClick(CChurch church) {
					CFragmentExtensions.showMap(self, church.getAddress().getFullAddress(true));						
				}
				
				@Override
				public void OnLogin() {
				}
				
				@Override
				public void OnEditChurch(int churchId) {
					if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.UPDATE))
					{
						FEditChurch fEditChurch = new FEditChurch();
						fEditChurch.setChurchId(churchId);
						pushFragment(fEditChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}
					else
					{
						onForbidden();
					}
				}
				
				@Override
				public void OnPhoneClick(List<CPhone> phoneList) {
					// Dials only the first number in the list; an empty list does nothing.
					if (!phoneList.isEmpty())
					{
						CPhone firstPhone = phoneList.get(0);					
						CUtils.callPhone(getActivity(), firstPhone.getPhoneNumber());
					}										
				}
				
			});		
			mManagedLayout.addView(churchProfile);
		}
	}
	
	/**
	 * Loads the profile's church in a GetChurchProfileAsync task. CHURCH READ is checked before
	 * the task starts. onPostExecute replaces the content with a profile view on success, and a
	 * null result sends the task's exception to CUtils.processError.
	 */
	private void includeChurchProfile(final CUserProfile userProfile, final LayoutInflater inflater)
	{
		if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.READ))
		{
			(new GetChurchProfileAsync(getActivity())
				{
					@Override
					protected void onPostExecute(CChurch result)
					{
						if (result != null)
						{
							mManagedLayout.removeAllViews();		
							UIChurchProfile churchProfile = (UIChurchProfile)inflater.inflate(R.layout.church_profile, null);
							churchProfile.setChurch(result);
							
							churchProfile.setChurchProfileActionsListener(new UIChurchProfile.IChurchProfileActionsListener() {
		
								// The userProfile parameters of the follow callbacks shadow the
								// outer one, while the edit checks below use the captured outer
								// profile.
								@Override
								public void OnUnFollowChurch(CUserProfile userProfile) {
									mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());			
								}
								
								@Override
								public void OnNavigationItemClick(View v) {
									if (v.getId() == R.id.btnMenu)
									{					
										mDrawerLayout.openDrawer(Gravity.START);
									}				
									else if (v.getId() == R.id.btnEdit)
									{
										if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.UPDATE))
										{
											pushFragment(new FAddChurch(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
										}
										else
										{
											onForbidden();
										}
									}
								}
								
								@Override
								public void OnFollowChurch(CUserProfile userProfile) {
									mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());
								}
								
								@Override
								public void OnChurchInfoSelected(CChurch church, View header) {
									
								}
								
								@Override
								public void OnMapClick(CChurch church) {
									CFragmentExtensions.showMap(self, church.getAddress().getFullAddress(true));						
								}
								
								@Override
								public void OnLogin() {
								}
								
								@Override
								public void OnEditChurch(int churchId) {
									if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.UPDATE))
									{
										FEditChurch fEditChurch = new FEditChurch();
										fEditChurch.setChurchId(churchId);
										pushFragment(fEditChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
									}
									else
									{
										onForbidden();
									}
								}
								
								@Override
								public void OnPhoneClick(List<CPhone> phoneList) {
									if (!phoneList.isEmpty())
									{
										CPhone firstPhone = phoneList.get(0);					
										CUtils.callPhone(FActivity.this.getActivity(), firstPhone.getPhoneNumber());
									}
								}
								
							});
							
							mManagedLayout.addView(churchProfile);
						}
						else
						{
							CUtils.processError(FActivity.this.getActivity(), getException(), false);
						}
						super.onPostExecute(result);
					}					
				}).executeTask(new CAsyncInputData<>(mChurchService, userProfile.getChurchId()));
		}
		else
		{
			onForbidden();
		}
		
	}
	
	/**
	 * Loads a church by id alone with no profile, so the edit button and OnEditChurch make no
	 * module or action checks before pushing their screens.
	 */
	private void includeChurchProfile(final int churchId, final LayoutInflater inflater)
	{				
		(new GetChurchProfileAsync(getActivity())
			{
				@Override
				protected void onPostExecute(CChurch result)
				{
					if (result != null)
					{
						mManagedLayout.removeAllViews();		
						UIChurchProfile churchProfile = (UIChurchProfile)inflater.inflate(R.layout.church_profile, null);
						churchProfile.setChurch(result);
						
						churchProfile.setChurchProfileActionsListener(new UIChurchProfile.IChurchProfileActionsListener() {
	
							@Override
							public void OnUnFollowChurch(CUserProfile userProfile) {
								mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());			
							}
							
							@Override
							public void OnNavigationItemClick(View v) {
								if (v.getId() == R.id.btnMenu)
								{					
									mDrawerLayout.openDrawer(Gravity.START);
								}				
								else if (v.getId() == R.id.btnEdit)
								{									
									pushFragment(new FAddChurch(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));										
								}
							}
							
							@Override
							public void OnFollowChurch(CUserProfile userProfile) {
								mLeftPanel.updatePanel(CUserManager.getHomeUserProfile());
							}
							
							@Override
							public void OnChurchInfoSelected(CChurch church, View header) {
								
							}
							
							@Override
							public void OnMapClick(CChurch church) {
								CFragmentExtensions.showMap(self, church.getAddress().getFullAddress(true));						
							}
							
							@Override
							public void OnLogin() {
							}
							
							@Override
							public void OnEditChurch(int churchId) {								
								FEditChurch fEditChurch = new FEditChurch();
								fEditChurch.setChurchId(churchId);
								pushFragment(fEditChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
								onForbidden();
							}
							
							@Override
							public void OnPhoneClick(List<CPhone> phoneList) {
								if (!phoneList.isEmpty())
								{
									CPhone firstPhone = phoneList.get(0);					
									CUtils.callPhone(FActivity.this.getActivity(), firstPhone.getPhoneNumber());
								}
							}
							
						});
						
						mManagedLayout.addView(churchProfile);
					}
					else
					{
						CUtils.processError(FActivity.this.getActivity(), getException(), false);
					}
					super.onPostExecute(result);
				}					
			}).executeTask(new CAsyncInputData<>(mChurchService, churchId));	
	}
	
	/**
	 * Searches churches by type in a SearchChurchesAsync task. A non-null list opens
	 * FSearchResults, and getException() is passed to CUtils.processError whether or not results
	 * arrived.
	 */
	private void searchTask(CSearchType searchType)
	{
		(new SearchChurchesAsync(getActivity())
			{
				@Override
				protected void onPostExecute(List<CChurch> result)
				{
					if (result != null)
					{
						FSearchResults searchResults = new FSearchResults();
						searchResults.setListResults(result);
						pushFragment(searchResults, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}
					CUtils.processError(FActivity.this.getActivity(), getException(), false);
					super.onPostExecute(result);
				}					
			}).executeTask(new CAsyncInputData<>(mChurchService, searchType));
	}
		
	/**
	 * Loads the account for the selected profile's church, or for -1 when no profile is selected.
	 * A non-null user opens FUserProfile sliding in from the top, and the task's exception is then
	 * passed to processError.
	 */
	private void accountAsync()
	{		
		CUserProfile up = CUserManager.getSelectedUserProfile();
		int i = (up != null ? up.getChurchId() : -1);
		(new AccountAsync(getActivity())
		{
			@Override
			protected void onPostExecute(CUser result)
			{
				if (result != null)
				{
					FUserProfile profile = new FUserProfile();
					profile.setUser(result);
					pushFragment(profile, CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
				}				
				CUtils.processError(FActivity.this.getActivity(), getException(), false);
				super.onPostExecute(result);
			}
		}).executeTask(new CAsyncInputData<>(getUserService(), i));
	}
	

	/**
	 * Handles left panel actions: account, logout, church search and the switch to a profile
	 * section.
	 */
	private UILeftPanel.ILeftPanelActionListener mActivityListener =  new UILeftPanel.ILeftPanelActionListener(){

		@Override
		public void account() {
			accountAsync();
		}
		
		// Logout runs in this order: settings logout, search history cleared, all fragments
		// cleared, then the start screen pushed with a fade.
		@Override
		public void logout() {
			CSettings.getInstance().logout();
			CSearchHistory.getInstance().clearHistory();
			clearAllFragments();
			pushFragment(new FStart(), CUtils.animation(android.R.anim.fade_in, android.R.anim.fade_out));			
		}
		
		@Override
		public void findChurch() {
			includeFindChurch(mInflater);
		}

		@Override
		public void action(CUserProfile profile, ActivityType activityType) {					 
			// Section switches from the panel pass null data, so onSwitchSubPanel always pops back
			// to this fragment first.
			onSwitchSubPanel(profile, activityType, null);
		}
	};
	
	@Override
	public void onDetach() {
		// Unregisters before super.onDetach, so observer callbacks stop before the fragment is
		// detached.
		CObserver.getInstance().removeObserver(this);
		super.onDetach();
	}


	@Override
	public void onNotifyDataChanged() {
		// Observer data changes only refresh the left panel's adapter.
		mLeftPanel.refreshAdapter();		
	}

	@Override
	public void onForbidden() {
		// Clears the cached module update state, then forces a profile refresh from the server so
		// the rights are checked again. Both outcomes close the drawer, pop back to this fragment
		// and add the forbidden view. Only success also reloads the left panel.
		CUserManager.clearLastUpdateModules();
		getUserService().updateUserProfilesAsync(true, new AsyncCallback<Boolean>(){
			@Override
			public void onSuccess(Boolean result) {				   
			   mLeftPanel.forceReload();
			   mDrawerLayout.closeDrawer(Gravity.START);
			   jumpBackToFragment(FActivity.this);
			   includeForbidden(mInflater);		             
			}

			@Override
			public void onFailed(Exception e) {
				// The failure path clears the cached module state a second time before showing the
				// forbidden view.
				CUserManager.clearLastUpdateModules();
			    mDrawerLayout.closeDrawer(Gravity.START);
				jumpBackToFragment(FActivity.this);
				includeForbidden(mInflater);
			}
		});
	}
	
	/**
	 * With null data the account screen opens at once. With a store, profiles are refreshed first
	 * and the account opens whether or not the refresh succeeds; only success reloads the left
	 * panel.
	 */
	private void onWaitApproved(ProfileChurchStore data)
	{	
		if (data == null)
		{
			accountAsync();		
		}
		else
		{
			CUserManager.clearLastUpdateModules();
			getUserService().updateUserProfilesAsync(true, new AsyncCallback<Boolean>(){
				@Override
				public void onSuccess(Boolean result) {
					Log.e("onWaitApproved", "onWaitApproved - update updateUserProfilesAsync success");
					mLeftPanel.forceReload();
					accountAsync();		            
				}

				@Override
				public void onFailed(Exception e) {
					accountAsync();
				}
			});		
		}
	}
	
	@Override
	public void onWaitApproved() {
		Log.e("onWaitApproved", "ProfileChurchStore null!");
		// The observer callback carries no store, so it always takes the null branch and opens the
		// account directly.
		onWaitApproved(null);
	}

	@Override
	public void onSwitchSubPanel(int churchId, ActivityType activityType, Object data) {
	}
	
	@Override
	public void onNotification(CPushNotification notification) {
		// Pushes received while attached open their screen just like a push passed to newInstance.
		openPushDirectedScreen(notification);
	}
	
	
	/**
	 * Closes the drawer, then pops back to this fragment unless data is a ProfileChurchStore,
	 * which keeps the current stack for the Other case. Each section case checks its rights. On a
	 * denial it calls onForbidden and returns early, skipping updatePanelLight. Any type with no
	 * case, the wall included, falls to the default branch.
	 */
	@Override
	public void onSwitchSubPanel(CUserProfile userProfile,
			ActivityType activityType, Object data) {
		mDrawerLayout.closeDrawer(Gravity.START);		
		if ((data == null)||(!(data instanceof ProfileChurchStore)))
		{
			jumpBackToFragment(this);
		}
		
		switch (activityType)
		{
		case ChurchFollowers:
		{
			if (userProfile.isSupportModule(SupportModule.FOLLOWER) && userProfile.isSupportAction(SupportModule.FOLLOWER, ActionSupport.READ))
			{
				includeFollofers(userProfile, mInflater);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		case ChurchProfile:
		{
			if (userProfile.isSupportModule(SupportModule.CHURCH) && userProfile.isSupportAction(SupportModule.CHURCH, ActionSupport.READ))
			{
				includeChurchProfile(userProfile, mInflater);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		case Events:
		{
			if (userProfile.isSupportModule(SupportModule.EVENT) && userProfile.isSupportAction(SupportModule.EVENT, ActionSupport.READ))
			{
				includeEvents(userProfile, mInflater);
			}				
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		case Media:
		{
			if (userProfile.isSupportModule(SupportModule.MEDIA) && userProfile.isSupportAction(SupportModule.MEDIA, ActionSupport.READ))
			{
				includeMedia(userProfile, mInflater);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		case Post:
		{
			// Post needs only the POST module; includePost applies the COMMENT READ check once the
			// post has loaded.
			if (userProfile.isSupportModule(SupportModule.POST) )
			{
				includePost(userProfile, mInflater, data);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		case Give:
		{
			if (userProfile.isSupportModule(SupportModule.NEED) && userProfile.isSupportAction(SupportModule.NEED, ActionSupport.READ))
			{
				includeGive(userProfile, mInflater);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		
		case Other:
			// Other acts only on a ProfileChurchStore; any other data just pops back and updates
			// the panel.
			if ((data != null) && (data instanceof ProfileChurchStore))
			{			
				onWaitApproved((ProfileChurchStore)data);
			}
			break;
		default:
		{
			// any other type shows the wall
			if (userProfile.isSupportModule(SupportModule.WALL) && userProfile.isSupportAction(SupportModule.WALL, ActionSupport.READ))
			{
				includeWall(userProfile, mInflater);
			}
			else
			{
				onForbidden();
				return;
			}
		}
			break;
		}
		// Runs only after a section was shown or the Other case ran, never after a denial.
		mLeftPanel.updatePanelLight(userProfile);
	}

	@Override
	public boolean onBackOneStep() {
		// never back
		return true;
	}

	@Override
	public void onShowMenu() {
		mDrawerLayout.openDrawer(Gravity.START);		
	}
	
	@Override
	public void onResume()
	{
		// Each resume reloads user profiles in the background; both outcomes are ignored here.
		getUserService().reloadUserProfilesAsync(new AsyncCallback<List<CUserProfile>>(){
			@Override
			public void onSuccess(List<CUserProfile> result) {
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
		// If the give view is the current section, its gives are reloaded on resume; other section
		// views are left as they are.
		if ((mManagedLayout != null) && (mManagedLayout.getChildCount() > 0))
		{
			View v = mManagedLayout.getChildAt(0);
			if ((v instanceof UIGiveView))
			{
				((UIGiveView)v).updateGives();
			}
		}
		// super.onResume runs last, after the reload has started and the give view has been
		// refreshed.
		super.onResume();
	}
}
