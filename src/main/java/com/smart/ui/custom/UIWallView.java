/*
 * Shows a pull-to-refresh list of wall rows for one user profile, with a header row on top, and
 * turns taps on rows and on the navigation bar into service requests or calls on an
 * IWallActionsListener. setUserProfile starts the first load, and onFinishInflate wires pull down
 * to load from the first row id and pull up to load from the last. The wall callback either builds
 * CWallAdapter wrapped in CSWallHeaderAdapter or merges new rows into it. Most row actions call an
 * injected service and then copy the result into the shared CWallRow and redraw through
 * adapterNotifyDataSetChanged. mSupportListRefreshing lets only one wall load run at a time, and
 * mUserProfile must be set before any action does anything.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.model.adapters.CSectionAdapter;
import com.model.adapters.CSectionCell;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CEntity;
import com.smart.data.CEventRow;
import com.smart.data.CMediaRecent;
import com.smart.data.CNotification;
import com.smart.data.CNotifications;
import com.smart.data.CSelectItem;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.services.EventService;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.adapters.CEventPager;
import com.smart.ui.cells.UIWallCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.NotificationsDialog;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class UIWallView extends RelativeLayout implements UIWallCell.OnWallItemPanelClickListener, 
																UINavigation.INavigationListener,
																CEventPager.IEventPagerListener{
	
	/**
	 * Passed as the limit argument to prepareListBegin and prepareListEnd on every merge of loaded
	 * rows.
	 */
	private final static int MAX_ITEMS_COUNT = 100;

	/**
	 * The injected services are filled by RoboGuice inside each constructor, so they are set
	 * before onFinishInflate or any load runs.
	 */
	@Inject private WallService mWallService;
	@Inject private EventService mEventService;
	@Inject private UserService mUserService;
	@Inject private MediaService mMediaService;
	@Inject private FollowerService mFollowerService;
	/**
	 * Set only by setUserProfile. The action methods return early while it is null, but
	 * updateWall() and the header adapter dereference it directly.
	 */
	private CUserProfile mUserProfile = null;
	
	private UINavigation mNavigation = null;
	private PullToRefreshListView mListWall = null;
	/**
	 * Outer section adapter; it stays null until the first successful wall load, and
	 * adapterNotifyDataSetChanged skips it while null.
	 */
	private CSWallHeaderAdapter mAdapter = null;
	/**
	 * Holds the loaded rows; getFirstId, getLastId and updateWall read their anchor ids from it.
	 */
	private CWallAdapter mWallAdapter = null;
	private ImageFetcher mImageFetcher = null;
	private IWallActionsListener mWallActionsListener = null;
	/**
	 * Passed to the header's show call; it becomes false once an older page is appended (PREV) and
	 * is not set back to true anywhere here.
	 */
	private boolean mShowTopHeader = true;
	/**
	 * Events for the header, stored by loadCurrentsEvents and pushed into the header only while
	 * mNeedVisibleTopEvents is true.
	 */
	private List<CEventRow> mEventList = null;
	/**
	 * Set when new events arrive and cleared by getHeaderView after it applies them, so the events
	 * are applied on one header bind rather than on every redraw.
	 */
	private boolean mNeedVisibleTopEvents = false;
	/**
	 * Load guard: true means no wall request is pending; loadWall clears it and only the wall
	 * callbacks restore it.
	 */
	private boolean mSupportListRefreshing = true;

	public UIWallView(Context context) {
		super(context);
		// Injection runs here in all three constructors so that the services exist whichever
		// constructor the layout inflater uses.
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}

	public UIWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}

	public UIWallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}

	/**
	 * Starts a DEFAULT load anchored at -1. It must come after inflation, because loadWall touches
	 * mListWall and its callbacks touch mNavigation, both found in onFinishInflate.
	 */
	public void setUserProfile(CUserProfile userProfile) {
		mUserProfile = userProfile;		

		loadWall(mUserProfile, LoadedParam.DEFAULT, -1);
	}
	
	/**
	 * Refreshes using the stored profile's church id, so mUserProfile must already be set or this
	 * throws.
	 */
	public void updateWall(){
		updateWall(mUserProfile.getChurchId());
	}
	
	public void setWallActionsListener(IWallActionsListener listener){
		mWallActionsListener = listener;
	}

	/**
	 * Looks up the list and navigation children by id, so it depends on the layout containing
	 * listWall and navigation.
	 */
	@Override
	protected void onFinishInflate() {		
		
		mImageFetcher = ImageFetcher.setupCache(getContext());
		mListWall = (PullToRefreshListView) findViewById(R.id.listWall);
		
		mListWall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down sends NEXT with the first row's id; the result is merged through
				// prepareListBegin.
				loadWall(mUserProfile, LoadedParam.NEXT, getFirstId());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up sends PREV with the last row's id; the result is merged through
				// prepareListEnd.
				loadWall(mUserProfile, LoadedParam.PREV, getLastId());
			}
		});

		mNavigation = (UINavigation) findViewById(R.id.navigation);
		mNavigation.setNavigationListener(this);

		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		
		// Null only if the view is detached before inflation finished; the cache opened in
		// onFinishInflate is closed here.
		if(mImageFetcher != null)
		{
			mImageFetcher.closeCache();
		}
                		
		super.onDetachedFromWindow();
	}

	/**
	 * Chooses how loadWall asks for rows and how the result is merged: DEFAULT for a full load
	 * anchored at -1, NEXT from the first id, PREV from the last id.
	 */
	public enum LoadedParam {
		DEFAULT,
		NEXT,
		PREV
	}
	
	/**
	 * Load wall from server.
	 */
	private void loadWall(final CUserProfile userProfile, final LoadedParam loadedParam, int objectId) {
		
		// Ending the refresh here keeps a pull gesture from spinning forever when no profile is
		// set yet.
		if(userProfile == null || loadedParam == null) {
			
			mListWall.onRefreshComplete();
			return;
		}
		
		// Only one wall load runs at a time. A call made while a load is pending returns here at
		// once. The flag is set back to true only in the wall callbacks.
		if(mSupportListRefreshing){
			
			mSupportListRefreshing = false;
		}
		else{
			
			return;
		}
				
		// The wall, profile-update and notification requests below are all started at once without
		// waiting for each other; only the wall callbacks touch the load guard.
		mWallService.loadWallAsync(userProfile.getChurchId(), loadedParam, objectId, new AsyncCallback<List<CWallRow>>() {
			
			@Override
			public void onSuccess(List<CWallRow> wallRows) {
				
				// A null mAdapter means this is the first successful load, so the adapters are
				// built below. Later loads merge into mWallAdapter. A DEFAULT load at that point
				// fills an empty list; otherwise it keeps the rows and only refreshes the views.
				if(mAdapter != null) {
					
					if(loadedParam == LoadedParam.NEXT ||
							(loadedParam == LoadedParam.DEFAULT && mWallAdapter.getCount() == 0)){
						
						// Example: a NEXT pull returning 5 rows passes those 5 and the cap of 100
						// to prepareListBegin, and the redraw below shows them.
						mWallAdapter.prepareListBegin(wallRows, MAX_ITEMS_COUNT);						
					}
					else
						if(loadedParam == LoadedParam.PREV) {
							
							mWallAdapter.prepareListEnd(wallRows, MAX_ITEMS_COUNT);
							// After older rows are appended, the header is redrawn with its top
							// part hidden.
							mShowTopHeader = false;
							mAdapter.notifyDataSetChanged();
						}

					adapterNotifyDataSetChanged();					
				}
				else {

					// First success: the rows become the adapter's list and sit in one section
					// whose header data is an empty string, which getHeaderView ignores.
					mWallAdapter = new CWallAdapter(getContext(), wallRows);
					
					List<CSectionCell<String>> listSectionData = new ArrayList<CSectionCell<String>>();					
					listSectionData.add(new CSectionCell<String>("", mWallAdapter));
					
					mAdapter = new CSWallHeaderAdapter(getContext(), listSectionData);

					mListWall.setAdapter(mAdapter);
					
					// The fade-in is applied only on this first build, not on later merges.
					mListWall.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
				}

				// Loads started by setUserProfile or updateWall have no active pull gesture, so
				// the spinner is stopped only when one is showing.
				if(mListWall.isRefreshing()) {

					mListWall.onRefreshComplete();
				}				
				
				// Events are fetched again after every successful wall load, so the header follows
				// each refresh.
				loadCurrentsEvents(userProfile);
				
				// Restored last, after merging and starting the events request, so the next pull
				// can start a new load.
				mSupportListRefreshing = true;
			}

			@Override
			public void onFailed(Exception e) {
				
				if(mListWall.isRefreshing()) {
					
					mListWall.onRefreshComplete();
				}		
				
				CUtils.processError(getContext(), e, false);
				
				mSupportListRefreshing = true;
			}
		});
		
		// The profile update's result is not used here; only its error is reported.
		mUserService.updateUserProfilesAsync(false, new AsyncCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean result) {
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
		
		mUserService.loadNotificationsAsync(userProfile.getChurchId(), new AsyncCallback<CNotifications>() {
			
			@Override
			public void onSuccess(CNotifications notifications) {
				
				if(mWallActionsListener != null) {
					
					mWallActionsListener.OnNotificationsListLoaded(notifications);
				}
				
				// The badge count comes from the profile's getNotificationsCount, not from the
				// notifications object just loaded.
				mNavigation.showAvailableNotificationsCount(userProfile.getNotificationsCount());
			}
			
			@Override
			public void onFailed(Exception e) {
				
				// A notification failure also stops a pull spinner, though it leaves the load
				// guard alone.
				if(mListWall.isRefreshing()) {
					
					mListWall.onRefreshComplete();
				}		
				
				CUtils.processError(getContext(), e, false);
				
			}
		});
	}

	/**
	 * Does nothing unless the profile supports the EVENT module; on success the header gets the
	 * new list on its next bind.
	 */
	private void loadCurrentsEvents(CUserProfile userProfile) {

		if(userProfile.isSupportModule(UILeftPanel.SupportModule.EVENT)) {

			mEventService.getCurrentRsvpEventsAsync(userProfile.getChurchId(), new AsyncCallback<List<CEventRow>>() {

				@Override
				public void onSuccess(List<CEventRow> result) {
					mEventList = result;
					mNeedVisibleTopEvents = true;
					adapterNotifyDataSetChanged();
				}

				@Override
				public void onFailed(Exception e) {		
					
					CUtils.processError(getContext(), e, false);
				}
			});
		}		
	}

	/**
	 * Sends the opposite of the row's current like state, so a row liked by the user is sent
	 * false. The returned row's social fields are copied into the shown row before the redraw.
	 */
	private void likeWall(CUserProfile userProfile, final CWallRow wallRow) {	
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		mWallService.likeAsync(userProfile.getChurchId(), wallRow.getId(), !wallRow.isLikedByMe(), new AsyncCallback<CWallRow>() {
			
			@Override
			public void onSuccess(CWallRow result) {
				
				wallRow.updateSocialFields(result);
				
				adapterNotifyDataSetChanged();				
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});			
	}		
	
	/**
	 * Only hands the row to the listener; the edit itself happens outside this view.
	 */
	private void editPost(CUserProfile userProfile, final CWallRow wallRow) {	
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		if(mWallActionsListener != null) {
		
			mWallActionsListener.OnEditPost(userProfile, wallRow);			
		}			
	}		
	
	/**
	 * Asks for confirmation first; the delete request is sent only when the tapped button is
	 * btnOk.
	 */
	private void deletePost(final CUserProfile userProfile, final CWallRow wallRow) {	
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		String msg = "Are you sure you want to delete your post?";
		MessageDialog dlg = new MessageDialog(getContext(), "", msg, "YES", "NO") {
			
			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk){
		
					// On success the row is removed from the adapter's own list. On failure the
					// list is left as it is and the error is reported.
					mWallService.deletePostAsync(userProfile.getChurchId(), wallRow.getId(), new AsyncCallback<String>() {
						
						@Override
						public void onSuccess(String result) {
				
							if(mWallAdapter != null) {
										
								// mWallAdapter can be null if the wall never loaded, in which case
								// only the redraw runs.
								mWallAdapter.removeItem(wallRow);
							}	
							
							adapterNotifyDataSetChanged();				
						}
						
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});	
				}
			}
		};
		
		dlg.showFullscreen();
	}	

	/**
	 * Toggles the RSVP in the same way as likeWall, sending the opposite of isRsvpByMe and copying
	 * the returned social fields into the row.
	 */
	private void rsvp(CUserProfile userProfile, final CWallRow wallRow) {	
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		mEventService.rsvpAsync(userProfile.getChurchId(), wallRow.getId(), !wallRow.isRsvpByMe(), new AsyncCallback<CEventRow>() {
			
			@Override
			public void onSuccess(CEventRow result) {
				
				wallRow.updateSocialFields(result);
				
				adapterNotifyDataSetChanged();				
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});	
	}
	
	/**
	 * Fetches a link for the post from the server, then hands it to CUtils.share. The cast means
	 * this view's context must be a FragmentActivity.
	 */
	private void share(CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		mUserService.sharePostAsync(userProfile.getChurchId(), wallRow.getId(), new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String urlLink) {
				CUtils.share((FragmentActivity)getContext(), wallRow, urlLink);
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});		
	}
	
	/**
	 * Rows already flagged by the user return at once; otherwise a single-choice dialog of reasons
	 * from CUtils.createFlagsList is shown.
	 */
	private void flag(final CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		if(wallRow.isFlaggedByMe() ) {
			
			return;
		}
		
		SingleDialog dlg = new SingleDialog(getContext(), "Flag", "I am Flagging this post because of:",
				CUtils.createFlagsList()) {
			
			@Override
			public void OnItemsSelected(List<CSelectItem> items) {
				if(items != null && items.size() > 0){
					
					// Only the first selected item is used; its data must be a CValue, whose id is
					// sent as the flag reason.
					CValue v = (CValue) items.get(0).getData();
					
					mWallService.flagAsync(userProfile.getChurchId(), wallRow.getId(), v.getId(), new AsyncCallback<CWallRow>() {

						@Override
						public void onSuccess(CWallRow result) {
							
							wallRow.updateSocialFields(result);
							
							adapterNotifyDataSetChanged();
						}

						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});
				}				
			}
		};
		
		dlg.showFullscreen();
	}
	
	private void checkIn(final CUserProfile userProfile, final CWallRow wallRow) {
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		if(wallRow.isCheckInByMe()) {
			
			return;
		}
		
		//TODO check in	
	}
	
	/**
	 * The status string is parsed as an int. Status 3 goes to accept, 0 or 4 go to connect, and
	 * any other value does nothing.
	 */
	private void connectUser(final CUserProfile userProfile, final CWallRow wallRow) {
		
		if(userProfile == null || wallRow == null || wallRow.getProfileConnectionStatus() == null) {
			
			return;
		}
		
		int connectionStatus = Integer.valueOf(wallRow.getProfileConnectionStatus());
		
		if(connectionStatus == 3){
			
			accept(userProfile, wallRow);
		}
		else{
			if(connectionStatus == 0 ||
					connectionStatus == 4){
				
				connect(userProfile, wallRow);
			}
		}		
	}
	
	/**
	 * After confirmation, sends the user's own profile id and the post creator's id. The returned
	 * status is written into the row, the row is redrawn, and GoToProfileDialog is shown.
	 */
	private void connect(final CUserProfile userProfile, final CWallRow wallRow) {
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		String msg = "Are you sure you want to connect with " + wallRow.getCreatorName() + "?";
		MessageDialog dlg = new MessageDialog(getContext(), "", msg, "YES", "NO") {
			
			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk){
					
					mFollowerService.connectUserAsync(userProfile.getChurchId(), userProfile.getId(), 
							wallRow.getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {
						
						@Override
						public void onSuccess(CConnectionUserInfo result) {
							
							wallRow.setProfileConnectionStatus(result.getConnectionStatus());
							adapterNotifyDataSetChanged();	
							GoToProfileDialog(result, wallRow);		
						}
						
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});	
				}
			}
		};
		
		dlg.showFullscreen();
	}
	
	/**
	 * Same flow as connect, but it calls acceptUserAsync, takes its dialog strings from resources,
	 * and on success offers to open the new connection's profile.
	 */
	private void accept(final CUserProfile userProfile, final CWallRow wallRow) {
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		final Context context = getContext();
		final Resources res = context.getResources();
		
		String msg = res.getString(R.string.are_you_sure_you_want_to_connect_with) + " " + wallRow.getCreatorName() + "?";
		MessageDialog dlg = new MessageDialog(context, "", msg, 
				res.getString(R.string.yes), res.getString(R.string.no)) {
			
			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk){
					
					mFollowerService.acceptUserAsync(userProfile.getChurchId(), userProfile.getId(), 
							wallRow.getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {
						
						@Override
						public void onSuccess(final CConnectionUserInfo result) {		
							
							wallRow.setProfileConnectionStatus(result.getConnectionStatus());
							adapterNotifyDataSetChanged();
							
							new MessageDialog(context, res.getString(R.string.connect), 
									res.getString(R.string.you_are_now_connected_with) + wallRow.getCreatorName(), 
									res.getString(R.string.view_profile), res.getString(R.string.ok)){
								@Override
								public void OnButtonClick(MessageDialog dialog, View v) {
									if(v.getId() == R.id.btnOk){
										wallRow.setProfileConnectionStatus(result.getConnectionStatus());
										adapterNotifyDataSetChanged();
										
										if(mWallActionsListener != null) {
											mWallActionsListener.OnShowUserInfo(mUserProfile, result);
										}
									}
								}
							}.showFullscreen();
						}
						
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});	
				}
			}
		};
		
		dlg.showFullscreen();
	}		
	
	/**
	 * Tells the user the request was sent; btnOk passes the returned user info to the listener so
	 * the host can show the profile.
	 */
	private void GoToProfileDialog(final CConnectionUserInfo user, final CWallRow wallRow) {
		String msg = "Your Connect request was just sent to " + user.getFullName() + 
				". You'll be notified once you are connected. ";
		new MessageDialog(getContext(), "Connect", msg, "View profile", "OK"){
			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk){					
					if(mWallActionsListener != null) {
						mWallActionsListener.OnShowUserInfo(mUserProfile, user);
					}
				}
			}
		}.showFullscreen();
	}
	
	/**
	 * With rows loaded, asks the server for updates between the last and first ids, for example
	 * toId 30 and fromId 50 when the first row has id 50 and the last has id 30. With no rows it
	 * falls back to a DEFAULT load.
	 */
	private void updateWall(final int churchId){		
		
		if(mWallAdapter != null && 
				mWallAdapter.getCount() > 0) {
			
			int toId = mWallAdapter.getLastObject().getId();
			int fromId = mWallAdapter.getFirstObject().getId();
			mWallService.updateAsync(churchId, toId, fromId, new AsyncCallback<List<CWallRow>>() {
				
				@Override
				public void onSuccess(List<CWallRow> result) {
					
					List<CWallRow> storedList = mWallAdapter.getItems();
					
					// Each stored row is compared with every returned row by id, and matching rows
					// take the new social fields in place. Returned rows with no stored match are
					// ignored.
					for(CWallRow oldRow : storedList){
						
						for(CWallRow newRow : result){
							
							if(oldRow.getId() == newRow.getId()){
								oldRow.updateSocialFields(newRow);
							}
						}
					}
					
					adapterNotifyDataSetChanged();
					// After the in-place update, a NEXT load pulls rows newer than the first one;
					// if updateAsync fails, this load is skipped.
					loadWall(mUserProfile, LoadedParam.NEXT, getFirstId());
				}
				
				@Override
				public void onFailed(Exception e) {
					
					CUtils.processError(getContext(), e, false);
				}
			});
		}
		else{
			
			loadWall(mUserProfile, LoadedParam.DEFAULT, -1);
		}
	}

	/**
	 * Returns -1 when there is no adapter or it is empty, the same anchor a DEFAULT load uses.
	 */
	private int getLastId() {
		return mWallAdapter != null && mWallAdapter.getCount() > 0 ?
				((CEntity) mWallAdapter.getItem(mWallAdapter.getCount() - 1)).getId() : -1;
	}
	
	/**
	 * First row's id, or -1 when nothing is loaded; used as the NEXT anchor.
	 */
	private int getFirstId() {
		return mWallAdapter != null && mWallAdapter.getCount() > 0 ? 
				((CEntity) mWallAdapter.getItem(0)).getId() : -1;
	}
	
	/**
	 * Nothing runs without a listener, even actions that only call services, such as like or
	 * share.
	 */
	@Override
	public void OnWallItemPanelClick(CWallRow wallRow, View v) {	
		
		if(mWallActionsListener != null) {
			
			switch(v.getId()) {
			case R.id.btnFollow:
				likeWall(mUserProfile, wallRow);
				break;
			case R.id.btnComment:
				getWall(mUserProfile, wallRow);
				break;
			case R.id.btnShare:
				share(mUserProfile, wallRow);
				break;
			case R.id.txtTitle:
				userInfo(mUserProfile, wallRow);
				break;
			case R.id.btnFlag:
				flag(mUserProfile, wallRow);
				break;
			case R.id.btnMedia:
				CUtils.openUrl(getContext(), wallRow.getMediaUrl());
				break;
			case R.id.btnCheckIn:
				checkIn(mUserProfile, wallRow);
				break;
			case R.id.btnRsvp:
				rsvp(mUserProfile, wallRow);
				break;
	        case R.id.btnEdit:
	            showAction(v, wallRow);
	            break;
	        case R.id.btnConnectUser:
	        	connectUser(mUserProfile, wallRow);
	        	break;	        	
			case R.id.txtViewEvent:
				// The post type is parsed as an int: 14 or 15 open media, 10 or 11 go to
				// OnViewNeed, and any other type loads the event linked to the post.
				int postType = Integer.valueOf(wallRow.getPostType());
				
				if(postType == 15 ||
                postType == 14){
					loadMedia(mUserProfile, wallRow);
				}
				else{
					if(postType == 10 ||
						postType == 11){
						
						if(mWallActionsListener != null) {
							mWallActionsListener.OnViewNeed(mUserProfile, wallRow);
						}
					}
					else{
						
						loadEvent(mUserProfile, wallRow);
					}
				}
				break;
			// Taps on any view id not listed open the full post through viewPost.
			default:
				viewPost(mUserProfile, wallRow);		
				break;
			}
		}
	}
	
	/**
	 * Navigation taps: the notifications button is handled here with a dialog, and other unlisted
	 * ids go to OnNavigationItemClick.
	 */
	@Override
	public void onItemClick(UINavigation navigation, View itemView) {
		
		if(mWallActionsListener != null) {
		
			switch(itemView.getId()) {
			case R.id.btnCheckIn:
				mWallActionsListener.OnCheckIn(mUserProfile);
				break;
			case R.id.btnPost:
				mWallActionsListener.OnPost(mUserProfile);
				break;
			case R.id.btnNotification:
				this.showNotifications(itemView, mUserProfile);
				break;
			default:
				mWallActionsListener.OnNavigationItemClick(itemView);
				break;
			}
		}
	}
	
	/**
	 * Fetches the event tied to the post's id and passes it to OnViewEvent.
	 */
	private void loadEvent(final CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {		
			return;
		}
		
		mEventService.getEventByPostAsync(userProfile.getChurchId(), 
											wallRow.getId(), 
												new AsyncCallback<CEventRow>() {
			
			@Override
			public void onSuccess(CEventRow result) {
				if(mWallActionsListener != null) {
					mWallActionsListener.OnViewEvent(userProfile, result);
				}				
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});		
	}
	
	/**
	 * Looks up media by the row's media id, not its post id, and passes the result to OnViewMedia.
	 */
	private void loadMedia(final CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		mMediaService.getInfoAsync(userProfile.getChurchId(), wallRow.getMediaId(), new AsyncCallback<CMediaRecent>() {
			
			@Override
			public void onSuccess(CMediaRecent result) {
				if(mWallActionsListener != null) {
					mWallActionsListener.OnViewMedia(userProfile, result);
				}
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});		
	}
	
	/**
	 * When the post is the user's own, the profile is shown without any request. Otherwise the
	 * creator's info is fetched by creator profile id.
	 */
	private void userInfo(final CUserProfile userProfile, final CWallRow wallRow) {
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		if(userProfile.getId() == wallRow.getCreatorProfileId()) {
			
			if(mWallActionsListener != null) {				
				mWallActionsListener.OnShowUserProfile(userProfile);
			}
						
			return;
		}

		// A missing status counts as "0", so it passes the check below and info is fetched.
		String connectionStatusId = wallRow.getProfileConnectionStatus() != null ? 
				wallRow.getProfileConnectionStatus() : "0";
		
		// The creator no longer follows the church.
		if(Integer.valueOf(connectionStatusId) == 5){
			
			String str = wallRow.getCreatorName() + " is not following the church anymore";
			new AlertDialog(getContext(), "", str).showFullscreen();
			
			return;
		}		
		
		mFollowerService.userInfoAsync(userProfile.getChurchId(), wallRow.getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {
			
			@Override
			public void onSuccess(CConnectionUserInfo info) {
				
				if(mWallActionsListener != null) {
					mWallActionsListener.OnShowUserInfo(userProfile, info);
				}
			}
			
			@Override
			public void onFailed(Exception e) {
				
				CUtils.processError(getContext(), e, false);	
			}
		});		
	}	
	
	/**
	 * Row adapter that reuses cell_wall views. The click listener is attached only when a cell is
	 * inflated, while each bind passes the profile, row and shared image fetcher again.
	 */
	private class CWallAdapter extends CBaseAdapter<CWallRow>{

		public CWallAdapter(Context context, List<CWallRow> rows) {
			super(context, rows);
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if(row == null){
				LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = i.inflate(R.layout.cell_wall, null);
				((UIWallCell)row).setOnWallItemPanelClickListener(UIWallView.this);
			}
			((UIWallCell)row).showWall(mUserProfile, (CWallRow)getItem(position), mImageFetcher);
			return row;
		}
	}

	/**
	 * Only the outer section adapter is notified, and before the first successful load this does
	 * nothing.
	 */
	private void adapterNotifyDataSetChanged() {

		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}		
	}

	/**
	 * Header view: on each bind it shows the profile image and church name, and shows or hides the
	 * top part according to mShowTopHeader.
	 */
	private class CSWallHeaderAdapter extends CSectionAdapter<String>{

		public CSWallHeaderAdapter(Context context,
				List<CSectionCell<String>> sectionData) {
			super(context, sectionData);
		}	

		@Override
		protected View getHeaderView(String data, int index, View row, ViewGroup parent) {

			if(row == null) {

				LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = i.inflate(R.layout.header_church, null);				
			}

			((UIChurchHeader)row)
				.show(mUserProfile.getImageUrl(), 
						mUserProfile.getChurchName(), "", mShowTopHeader);
                        
            if(mNeedVisibleTopEvents) {
            	
            	((UIChurchHeader)row).updateEvents(mEventList, UIWallView.this);
            	// Cleared right after use, so later header binds keep whatever events the header
            	// already holds.
            	mNeedVisibleTopEvents = false;
            }
            
			return row;
		}		
	}
	
	/**
	 * Fetches the full post, copies it into the shown row, then opens comments. The in-place
	 * update happens only when a listener is set.
	 */
	private void getWall(final CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {
		
			return;
		}
		
		mWallService.getWallAsync(userProfile.getChurchId(), wallRow.getId(), new AsyncCallback<CWallRow>() {
			
			@Override
			public void onSuccess(CWallRow result) {
				if(mWallActionsListener != null) {
					wallRow.update(result);				
					mWallActionsListener.OnCommentItemClick(userProfile, wallRow);
				}
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);			
			}
		});
	}	
	
	/**
	 * Same fetch-and-update as getWall, but it ends in OnPostItemClick.
	 */
	private void viewPost(final CUserProfile userProfile, final CWallRow wallRow){
		
		if(userProfile == null || wallRow == null) {
			
			return;
		}
		
		mWallService.getWallAsync(userProfile.getChurchId(), wallRow.getId(), new AsyncCallback<CWallRow>() {
			
			@Override
			public void onSuccess(CWallRow result) {
				if(mWallActionsListener != null) {					
					wallRow.update(result);
					mWallActionsListener.OnPostItemClick(userProfile, wallRow);
				}
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
	}

	/**
	 * Each override reports the notification to the listener first and then lets the dialog's own
	 * handling run. The dialog lists the profile's stored notifications.
	 */
	private void showNotifications(View itemView, CUserProfile userProfile){	
		NotificationsDialog dlg = new NotificationsDialog(getContext(), itemView){
			
			@Override
			public void onNotificationClick(CNotification notification) {
				if(mWallActionsListener != null) {					
					mWallActionsListener.OnShowNotification(mUserProfile, notification);
				}
				
				super.onNotificationClick(notification);
			}

			@Override
			public void onNotificationMakeRead(CNotification notification, int notificationCount) {

				if(mWallActionsListener != null) {					
					mWallActionsListener.OnMakeReadNotification(mUserProfile, notification);
				}
				
				super.onNotificationMakeRead(notification, notificationCount);
			}

			@Override
			public void onNotificationMakeDelete(CNotification notification, int notificationCount) {

				if(mWallActionsListener != null) {					
					mWallActionsListener.OnMakeDeleteNotification(mUserProfile, notification);
				}
				
				super.onNotificationMakeDelete(notification, notificationCount);
			}
		};
		
		dlg.show(userProfile.getNotifications());
	}

	/**
	 * Shares this view's image cache with whoever uses this interface method, so they draw from
	 * the same cache that onDetachedFromWindow closes.
	 */
	@Override
	public ImageFetcher getImageFetcher() {
		
		return mImageFetcher;
	}

	/**
	 * Event taps from the header are sent on as OnViewEvent with the current profile.
	 */
	@Override
	public void onEventItemClick(CEventRow eventRow) {
	
		if(mWallActionsListener != null) {
			
			mWallActionsListener.OnViewEvent(mUserProfile, eventRow);
		}
	}

    /**
     * Post types other than 3 and 9 always get the full action menu. For types 3 and 9 the menu
     * follows the EVENT permissions: both gives the full menu, delete only gives the delete menu,
     * update only gives the update menu, and with neither no menu resource is inflated.
     */
    public void showAction(View v, final CWallRow wallRow){
        if(wallRow == null)
            return;

        PopupMenu popupMenu = new PopupMenu(getContext(), v);

        if(wallRow.getPostType() != 3 &&
           wallRow.getPostType() != 9) {

            popupMenu.inflate(R.menu.action_list);
        }
        else{
            if(mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.DELETE) &&
                    mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE)) {

                popupMenu.inflate(R.menu.action_list);
            }
            else if(mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.DELETE)){

                popupMenu.inflate(R.menu.action_delete_list);
            }
            else if(mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE)){

                popupMenu.inflate(R.menu.action_update_list);
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Delete goes through deletePost's confirmation dialog; edit is passed to the
                // listener.
                switch(item.getItemId()){
                    case R.id.menuDelete:
                        deletePost(mUserProfile, wallRow);
                        return true;
                    case R.id.menuEdit:
                        editPost(mUserProfile, wallRow);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }
	
	/**
	 * Callbacks through which the view hands navigation and loaded data to its host. Every call
	 * site checks that a listener is set first.
	 */
	public interface IWallActionsListener {
		
		void OnCheckIn(CUserProfile userProfile);
        void OnPost(CUserProfile userProfile);
        void OnViewEvent(CUserProfile userProfile, CEventRow wallRow);
        void OnViewNeed(CUserProfile userProfile, CWallRow wallRow);
        void OnViewMedia(CUserProfile userProfile, CMediaRecent media);
        void OnPostItemClick(CUserProfile userProfile, CWallRow wallRow);        
        void OnShowUserProfile(CUserProfile userProfile);        
        void OnShowUserInfo(CUserProfile userProfile, CConnectionUserInfo connectionUserInfo);
        void OnMakeDeleteNotification(CUserProfile userProfile, CNotification notification);
        void OnMakeReadNotification(CUserProfile userProfile, CNotification notification);
        void OnNotificationsListLoaded(CNotifications notifications);        
        void OnNavigationItemClick(View itemView);
        void OnCommentItemClick(CUserProfile userProfile, CWallRow wallRow);
        void OnShowNotification(CUserProfile userProfile, CNotification notification);
        void OnEditPost(CUserProfile userProfile, CWallRow wallRow);
		void OnViewMedia(CUserProfile userProfile, CWallRow wallRow);
	}
}
