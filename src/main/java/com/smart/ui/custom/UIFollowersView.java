/*
 * Shows the current user's followers in a pull-to-refresh list and lets the user act on each one.
 * setUserProfile and updateFollowers fetch the list through the injected FollowerService. The full
 * result is kept in mStoredList, and applyFilter feeds a filtered copy to the adapter and sets the
 * title and placeholder. Row taps come back through OnFollowerItemClick and lead to confirm
 * dialogs, to service calls that update a follower's connection status in place, or to
 * IFollowerActionsListener callbacks. onFinishInflate must have run before any load, because
 * results are written into the views it looks up.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CFollower;
import com.smart.data.CInvite;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.FilterDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class UIFollowersView extends LinearLayout implements  UINavigation.INavigationListener, UIFollowerCell.OnFollowerItemClickListener{

	/**
	 * Filled by RoboGuice in the constructor; every load and connection action goes through it.
	 */
	@Inject private FollowerService mFollowerService;
	/**
	 * Owner of the list; null until setUserProfile, and while it is null, loads and row actions do
	 * nothing.
	 */
	private CUserProfile mUserProfile = null;
	
	private PullToRefreshListView  mListFollowers = null;
	private CFollowersAdapter mAdapter = null;
	/**
	 * Last full result from the service; applyFilter always filters from this, never from what the
	 * adapter currently shows.
	 */
	private List<CFollower> mStoredList = null;
	private ImageFetcher mImageFetcher = null;
	private Button mBtnInvite = null;
	private ImageButton mBtnFilter = null;
	private IFollowerActionsListener mFollowerActionsListener = null;
	private TextView mTxtPlaceholder = null;
	private TextView mTxtFollowersListTitle = null;
	
	private final LinearLayout self = this;
	private boolean mResetFilter = false;
	/**
	 * Filter button id last applied; -1 until a reset load runs, and applyFilter maps -1 to status
	 * index 0.
	 */
	private int mFilter = -1;
	
	/**
	 * Reloads with resetFilter true, so the list opens on new requests.
	 */
	public void setUserProfile(CUserProfile userProfile){
		mUserProfile = userProfile;
		loadFollowers(mUserProfile, UIWallView.LoadedParam.DEFAULT,null, true);
	}
	
	public void setFollowerActionsListener(IFollowerActionsListener listener){
		mFollowerActionsListener = listener;
	}
	
	/**
	 * Same reload as setUserProfile with the stored profile, so the filter also resets to new
	 * requests.
	 */
	public void updateFollowers(){
		loadFollowers(mUserProfile, UIWallView.LoadedParam.DEFAULT,null, true);
	}
	
	@Override
	protected void onFinishInflate() {
	    // The image cache opened here is closed in onDetachedFromWindow.
	    mImageFetcher =	ImageFetcher.setupCache(getContext());
		mListFollowers = (PullToRefreshListView)findViewById(R.id.listFollowers);
		mTxtPlaceholder = (TextView)findViewById(R.id.txtPlaceholder);
		mTxtFollowersListTitle = (TextView)findViewById(R.id.txtFollowersListTitle);
	 
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		mBtnFilter = (ImageButton)navigation.findViewById(R.id.btnFilter);
		navigation.setNavigationListener(this);
		
		// Pull-to-refresh reloads without resetting, so the filter the user picked is applied
		// again to the new data.
		mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	            @Override
	            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            	loadFollowers(mUserProfile, UIWallView.LoadedParam.DEFAULT,null, false);
	            }
	    });
		
		mBtnInvite = (Button)findViewById(R.id.btnInvite);
		mBtnInvite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent until a profile is set, since the invite needs its church name
				// and image.
				if(mUserProfile != null){
					CUtils.invite((FragmentActivity)getContext(), new CInvite(mUserProfile.getChurchName(), mUserProfile.getImageUrl()), "https://invite.example/");
				}
			}
		});
		
		super.onFinishInflate();
	}
	
	public UIFollowersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection happens here so mFollowerService is set before onFinishInflate or any load.
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mImageFetcher != null)
			mImageFetcher.closeCache();
		
		super.onDetachedFromWindow();
	}
	
	private void loadFollowers(final CUserProfile user,final UIWallView.LoadedParam loadedParam, String fen, final boolean resetFilter){
		if(user !=null && loadedParam != null){
			
			// fen is passed to the service unchanged; both callbacks work on the view's shared
			// fields.
			mFollowerService.loadAsync(user.getChurchId(), loadedParam, fen, new AsyncCallback<List<CFollower>>() {

				@Override
				public void onSuccess(List<CFollower> result) {
					 
					mStoredList = result;
					
					// The first result creates the adapter and attaches it with a fade-in; later
					// results replace its items only for DEFAULT loads, while other load kinds
					// just redraw.
					if(mAdapter != null){
						
						if(loadedParam == UIWallView.LoadedParam.DEFAULT)
							mAdapter.setItems(mStoredList);
						
						mAdapter.notifyDataSetChanged();
					}
					else{
						mAdapter = new CFollowersAdapter(getContext(), mStoredList);
						mListFollowers.setAdapter(mAdapter);
						mListFollowers.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
					}
					
					// The refresh spinner is closed on success, on failure and in the guard below,
					// so it never stays spinning.
					if(mListFollowers.isRefreshing())
						mListFollowers.onRefreshComplete();
					
					mResetFilter = resetFilter;
					mTxtPlaceholder.setVisibility(mStoredList == null || mStoredList.isEmpty() ? View.VISIBLE : View.GONE);
					
					// A reset picks new requests and lets applyFilter fall back to all when none
					// exist; otherwise the previous filter is reapplied without fallback, so an
					// empty match shows the placeholder.
					if(resetFilter){
						mFilter = R.id.btnNewRequests;
						applyFilter(mFilter, true);
						// The tag records the current choice on the filter button, which is the
						// view FilterDialog receives.
						mBtnFilter.setTag(R.id.btnNewRequests);
					}
					else{
						applyFilter(mFilter, false);
					}
				}

				@Override
				public void onFailed(Exception exception) {
					if(mListFollowers.isRefreshing())
						mListFollowers.onRefreshComplete();
					
					CUtils.processError(getContext(), exception,false);
				}
			});
		}
		else{
			if(mListFollowers.isRefreshing())
				mListFollowers.onRefreshComplete();
		}
	}
	
	private class CFollowersAdapter extends CBaseAdapter<CFollower>{

		public CFollowersAdapter(Context context, List<CFollower> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			// Rows are recycled: the click listener is set only when a cell is first inflated,
			// while show rebinds it to this position's item every time, with 0 as the viewer id if
			// no profile is set.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_follower, null);
				
				((UIFollowerCell)convertView).setOnFollowerItemClickListener(UIFollowersView.this);
			}
			
			((UIFollowerCell)convertView).show((CFollower)getItem(position),
					mUserProfile != null ? mUserProfile.getId(): 0, mImageFetcher);
			
			return convertView;
		}
	}
	
	@Override
	public void OnFollowerItemClick(CFollower follower, View v) {
		// The id of the tapped child inside the cell selects the action; phone, email and map are
		// skipped when the follower lacks that detail.
		switch (v.getId()) {
		case R.id.imgIcon:
		case R.id.txtText:
			userInfo(mUserProfile, follower.getId());
			break;
		case R.id.btnConnect:
			connect(mUserProfile, follower);
			break;
		case R.id.btnPhone:
			if(follower.getPhoneNumber() != null)
				CUtils.callPhone(getContext(), follower.getPhoneNumber());
			break;
		case R.id.btnEmail:
			if(follower.getEmail() != null)
				CUtils.sentMail(getContext(), follower.getEmail(), "", "");
			break;
		case R.id.btnLocation:
			if(mFollowerActionsListener != null && follower.getAddress() != null)
				mFollowerActionsListener.OnOpenMap(mUserProfile, follower);
			break;
		case R.id.btnAccept:
			accept(mUserProfile, follower);
			break;
		case R.id.btnBlock:
			block(mUserProfile, follower);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation; on success the follower's status is updated in place so the row
	 * redraws, then GoToProfileDialog reports the sent request.
	 */
	private void connect(final CUserProfile user, final CFollower follower){
		if(user!=null && follower != null){
			final Resources res = getResources();
			final MessageDialog dialog = new MessageDialog(getContext(), "", 
					new StringBuilder().append(res.getString(R.string.are_you_sure_you_want_to_connect_with)) .append(" ").append(follower.getName()).append( "?").toString(),
					res.getString(R.string.yes), res.getString(R.string.no)){

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk){
						mFollowerService.connectUserAsync(user.getChurchId(), user.getId(), follower.getId(), new AsyncCallback<CConnectionUserInfo>() {

							@Override
							public void onSuccess(CConnectionUserInfo result) {
								follower.setConnectionStatus(result.getConnectionStatus());
								mAdapter.notifyDataSetChanged();			 
								GoToProfileDialog(result, follower);
							}

							@Override
							public void onFailed(Exception exception) {
								CUtils.processError(getContext(), exception,false);
							}
						});
					}
				}
			};
			
			dialog.showFullscreen();
		}
	}
	
	/**
	 * Like connect but calls acceptUserAsync; here the new status is written and the list redrawn
	 * only when btnOk is pressed in the follow-up dialog, which also opens the user's info.
	 */
	private void accept(final CUserProfile user, final CFollower follower){
		if(user!=null && follower != null){
			final Context context = getContext(); 
			final Resources res = context.getResources();
			final MessageDialog dialog = new MessageDialog(context, "", 
					new StringBuilder().append(res.getString(R.string.are_you_sure_you_want_to_connect_with)) .append(" ").append(follower.getName()).append( "?").toString(),
					res.getString(R.string.yes), res.getString(R.string.no)){

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk){
						mFollowerService.acceptUserAsync(user.getChurchId(), user.getId(), follower.getId(), new AsyncCallback<CConnectionUserInfo>() {

							@Override
							public void onSuccess(final CConnectionUserInfo result) {
								MessageDialog messageDialog = new MessageDialog(context, res.getString(R.string.connect), 
										new StringBuilder().append(res.getString(R.string.you_are_now_connected_with)).append(follower.getName()).toString(),
										res.getString(R.string.view_profile), res.getString(R.string.ok)){
											@Override
											public void OnButtonClick(MessageDialog dialog, View v) {
												if(v.getId() == R.id.btnOk){//Go to user wall
													follower.setConnectionStatus(result.getConnectionStatus());
													mAdapter.notifyDataSetChanged();
													
													if(mFollowerActionsListener != null)
														mFollowerActionsListener.OnUserInfoClick(mUserProfile, result);
												}
											}
								};
								
								messageDialog.showFullscreen();
							}

							@Override
							public void onFailed(Exception exception) {
								CUtils.processError(getContext(), exception,false);
							}
						});
					}
				}
			};
			
			dialog.showFullscreen();
		}
	}
	
	/**
	 * Confirms, then blocks through the service and redraws the row with the status it returns.
	 */
	private void block(final CUserProfile user, final CFollower follower){
		if(user!=null && follower != null){
			final String msg = "Are you sure?  They will not be able to send you another connection request.";
			final MessageDialog dialog = new MessageDialog(getContext(), "", msg,
					"YES", "NO"){

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk){
						mFollowerService.blockUserAsync(user.getChurchId(), user.getId(), follower.getId(), new AsyncCallback<CConnectionUserInfo>() {

							@Override
							public void onSuccess(CConnectionUserInfo result) {
								follower.setConnectionStatus(result.getConnectionStatus());
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailed(Exception exception) {
								CUtils.processError(getContext(), exception,false);
							}
						});
					}
				}
			};
			
			dialog.showFullscreen();
		}
	}


	/**
	 * Only btnOk with a listener set leads anywhere; it passes the returned connection info to
	 * OnUserInfoClick.
	 */
	private void GoToProfileDialog(final CConnectionUserInfo user,final CFollower follower) {
		String msg = "Your Connect request was just sent to " + user.getFullName() + ". You'll be notified once you are connected. ";
		MessageDialog messageDialog = new MessageDialog(getContext(),  "Connect", msg, "View profile", "OK"){

			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk && mFollowerActionsListener != null){ //Go to user wall
					mFollowerActionsListener.OnUserInfoClick(mUserProfile, user);
				}
			}
		};
		
		messageDialog.showFullscreen();
	}
	
	/**
	 * A tap on the viewer's own row opens their own profile without a request; any other id is
	 * first resolved by userInfoAsync.
	 */
	private void userInfo(CUserProfile user,final int userId){
		if(user !=null){
			if(user.getId() == userId){
				if(mFollowerActionsListener != null){
					mFollowerActionsListener.OnUserProfileClick(mUserProfile);
				}
			}
			else{
				mFollowerService.userInfoAsync(user.getChurchId(), userId, new AsyncCallback<CConnectionUserInfo>() {
					@Override
					public void onSuccess(CConnectionUserInfo result) {
						
						if(mFollowerActionsListener != null){
							mFollowerActionsListener.OnUserInfoClick(mUserProfile, result);
						}
					}
					
					@Override
					public void onFailed(Exception exception) {
						CUtils.processError(UIFollowersView.this.getContext(), exception, false);
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(UINavigation navigation, View v) {
		// The filter button opens FilterDialog for that view; other navigation buttons are handed
		// to the listener.
		if(v.getId() == R.id.btnFilter){
			if(mResetFilter)
				v.setTag(null);
			
			FilterDialog dialog = new FilterDialog(getContext(), v){
				@Override
				public void onFilteIndexSelected(int index) {
					// The selected value goes to applyFilter as a filter button id, with no
					// fallback to all.
					applyFilter(index, false);
				}
			};
			
			dialog.show();
		}
		else{
			if(mFollowerActionsListener != null)
				mFollowerActionsListener.OnNavigationItemClick(v);
		}
	}

	/**
	 * Maps a filter button id to a connection status index, copies matching followers from
	 * mStoredList and shows them under a matching title. For example btnSentRequests gives index
	 * 2, so only followers whose status string equals "2" are kept, minus the viewer's own entry;
	 * btnAll keeps everything. Any other id, including -1, gives index 0. If mStoredList is null
	 * or empty, the adapter, title and mFilter are left untouched.
	 */
	private void applyFilter(int resId, boolean ifZeroShowAll){
		int index = 0;
		if(resId == R.id.btnMyConnection)
			index = 1;
		else if(resId == R.id.btnNewRequests)
			index = 3;
		else if(resId == R.id.btnSentRequests)
			index = 2;
		else if(resId == R.id.btnAll)
			index = 4;
			
		if(mStoredList != null && !mStoredList.isEmpty()){
			List<CFollower> items = new ArrayList<CFollower>();
			if(resId == R.id.btnAll)
				items.addAll(mStoredList);
			else{
				String filter = String.valueOf(index);
				for(CFollower f: mStoredList){
					if(f.getConnectionStatus().equalsIgnoreCase(filter) && mUserProfile.getId() != f.getId())
						items.add(f);
				}
			}
			
			mFilter = resId;
			
			// With ifZeroShowAll, an empty match falls back to the full list and records btnAll as
			// both the current filter and the button tag, so later refreshes keep showing all. For
			// example, a reset load with no status "3" entries ends on the also-followed-by title.
			if(items.size() == 0 && ifZeroShowAll){
				items.addAll(mStoredList);
				index = 4; //Show all
				mResetFilter = false;
				mBtnFilter.setTag(R.id.btnAll);
				mFilter = R.id.btnAll;
			}
			
			if(mAdapter != null){
				mAdapter.setItems(items);
				mAdapter.notifyDataSetChanged();
			}
			
			// The title follows index, so after a fallback it is the one for the all view.
			int resTitleId = -1;
			switch (index) {
			case 0:
				resTitleId = R.string.you_are_not_yet_connected_with;
				break;
			case 1:
				resTitleId = R.string.you_are_connected_with;
				break;
			case 2:
				resTitleId = R.string.you_have_sent_connect_requests_to;
				break;
			case 3:
				resTitleId = R.string.you_have_received_the_following_connect_requests;
				break;
			case 4:
				resTitleId = R.string.also_followed_by;
				break;
			default:
				mTxtPlaceholder.setVisibility(View.GONE);
				break;
			}
			
			// An empty result hides the title and shows the placeholder instead.
			if(items.size() == 0){
				mTxtPlaceholder.setVisibility(View.VISIBLE);
				mTxtFollowersListTitle.setVisibility(GONE);
			}
			else{
				mTxtPlaceholder.setVisibility(View.GONE);
				mTxtFollowersListTitle.setVisibility(VISIBLE);
			}
			
			mTxtFollowersListTitle.setText(getContext().getString(resTitleId));
		} 
		// Cleared on every call, whether or not a list was present.
		mResetFilter = false;
	}
	
	/**
	 * Implemented by the host to handle navigation out of this view; each method is called only
	 * when a listener is set.
	 */
	public static interface IFollowerActionsListener{
		
		void OnUserInfoClick(CUserProfile user, CConnectionUserInfo connectionInfo);
		
		void OnUserProfileClick(CUserProfile user);
		
		void OnOpenMap(CUserProfile user, CFollower follower);
		
		void OnNavigationItemClick(View v);
	}
}
