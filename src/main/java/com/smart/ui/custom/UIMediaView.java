/*
 * Media screen combining a pager header of recent items with a pull-to-refresh list of media rows,
 * both filled from MediaService for the current user's church. setUserProfile or updateMedia
 * starts loadRecent, and only its success starts loadMedia, so the list loads after the header.
 * Pulls on the list call loadMedia again with the first or last row id. Taps on rows, pager items,
 * page buttons and the navigation bar become calls on IMediaActionsListener, while share and like
 * call UserService and WallService directly. mSupportListRefreshing keeps at most one list request
 * pending.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CEntity;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.adapters.CMediaRecentPager;
import com.smart.ui.cells.UIMediaCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

import roboguice.RoboGuice;

public class UIMediaView extends LinearLayout implements  UINavigation.INavigationListener,
														CMediaRecentPager.IMediaRecentPagerListener 
{

	// Custom views
	private UINavigation mNavigation = null;
	private PullToRefreshListView mMainList = null;
	private TextView mTxtPlaceholder = null;
	private TextView mTxtSeries = null;

	// Services
	@Inject private MediaService mMediaService;
	@Inject private UserService mUserService;	
	@Inject private WallService mWallService;	

	// Events
	public interface IMediaActionsListener {
		public void OnMediaRecent(CUserProfile userProfile, CMediaRecent item);
		public void OnMediaCategory(CUserProfile userProfile, CMediaShortRow item);
		public void OnMediaComment(CUserProfile userProfile, CMediaRecent item);
		public void OnNavigationItemClick(View sender);
	}
	private IMediaActionsListener mMediaActionsListener = null;

	/*
	 * Fields
	 */
	private CUserProfile mUserProfile = null;
	private ImageFetcher mImageFetcher = null;
	private UIMediaRecentHeader mRecentlyMedia = null;

	/**
	 * Replaced by a new adapter on each successful load; getFirstId and getLastId read from it.
	 */
	private MediaAdapter mAdapter = null;

	/**
	 * False while a getAllAsync request is pending; both of its callbacks set it back to true.
	 */
	private boolean mSupportListRefreshing = true;

	public UIMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Fills the @Inject service fields, which stay null until this runs, so it has to happen
		// before any load.
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}

	public void setMediaActionsListener(IMediaActionsListener l) {
		this.mMediaActionsListener = l;
	}

	/**
	 * Each call reloads everything; a null profile makes loadRecent do nothing.
	 */
	public void setUserProfile(CUserProfile userProfile) {
		this.mUserProfile = userProfile;
		
		loadRecent(mUserProfile);
	}
	
	public void updateMedia() {
		loadRecent(mUserProfile);
	}

	@Override
	protected void onFinishInflate() {
		// The fetcher made here is used by the list cells and handed out through getImageFetcher;
		// onDetachedFromWindow closes its cache.
		mImageFetcher = ImageFetcher.setupCache(getContext());

		mRecentlyMedia = (UIMediaRecentHeader)findViewById(R.id.recentlyMedia);
		
		mMainList = (PullToRefreshListView)findViewById(R.id.listView);
		mTxtPlaceholder = (TextView)findViewById(R.id.txtPlaceholder);
		mTxtSeries = (TextView)findViewById(R.id.txtSeries);

		// Pull down requests NEXT relative to the first row's id and pull up requests PREV
		// relative to the last row's id; with an empty list both pass -1.
		mMainList.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<ListView> refreshView) {
									loadMedia(mUserProfile, UIWallView.LoadedParam.NEXT, getFirstId());
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<ListView> refreshView) {
									loadMedia(mUserProfile, UIWallView.LoadedParam.PREV, getLastId());
								}

							});
		
		mMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				Object item = adapterView.getItemAtPosition(position);
				
				// Only CMediaShortRow items are forwarded; anything else at the tapped position is
				// ignored.
				if (item != null && item instanceof CMediaShortRow) {
					if (mMediaActionsListener != null) {
						mMediaActionsListener.OnMediaCategory(mUserProfile, (CMediaShortRow)item);
					}
				}
			}
			
		});
		
		mNavigation = (UINavigation)findViewById(R.id.navigation);
		mNavigation.setNavigationListener(this);
		
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(UINavigation sender, View v) {
		if (this.mMediaActionsListener != null) {
			this.mMediaActionsListener.OnNavigationItemClick(v);
		}
	}
	
	/**
	 * Id of the last row, or -1 when there is no adapter or it is empty; rows with ids 9, 7, 4
	 * give 4.
	 */
	private int getLastId() {
		return (mAdapter != null && mAdapter.getCount() > 0) ?
		           ((CEntity)mAdapter.getItem(mAdapter.getCount() - 1)).getId() : -1;
	}

	/**
	 * Id of the first row, or -1 when there is none; rows with ids 9, 7, 4 give 9.
	 */
	private int getFirstId() {
		return (mAdapter != null && mAdapter.getCount() > 0) ?
		           ((CEntity)mAdapter.getItem(0)).getId() : -1;
	}
	
	/**
	 * The header is hidden for a null or empty result and faded in otherwise, then the list loads
	 * with DEFAULT and -1. On failure the error is reported and the list is not loaded.
	 */
	private void loadRecent(final CUserProfile userProfile) {
		if (userProfile != null) {
			mMediaService.getRecentAsync(userProfile.getChurchId(), new AsyncCallback<List<CMediaRecent>>() {
	
				@Override
				public void onSuccess(List<CMediaRecent> result) {
					mRecentlyMedia.setVisibility( result == null || result.isEmpty() ? View.GONE : View.VISIBLE );
					mRecentlyMedia.setAdapter(result, UIMediaView.this);
					mRecentlyMedia.setAnimation( AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in) );
					
					loadMedia(userProfile, UIWallView.LoadedParam.DEFAULT, -1);
				}
				
				@Override
				public void onFailed(Exception e) {
					CUtils.processError(getContext(), e, false);
				}
			});
		}
	}
	
	private void loadMedia(final CUserProfile userProfile, 
			               final UIWallView.LoadedParam loadedParams,
						   final int lastId) {
		// A call made while another request is pending is dropped, and its pull animation is left
		// running; the pending request's callback ends it.
		if (userProfile != null && loadedParams != null) {
			// Only one request at a time
			if (mSupportListRefreshing) {
				mSupportListRefreshing = false;
				
				mMediaService.getAllAsync(userProfile.getChurchId(), loadedParams, lastId, 
						new AsyncCallback<List<CMediaShortRow>>() 
						{
			
							@Override
							public void onSuccess(List<CMediaShortRow> result) {
								// The result replaces the whole list rather than being merged into
								// it, so after a pull the list holds only the returned rows.
								mAdapter = new MediaAdapter(getContext(), result);
	
								needVisiblePlaceholder(result == null || result.isEmpty());
								mMainList.setAdapter(mAdapter);
								mMainList.setAnimation( AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in) );
								
								if (mMainList.isRefreshing()) {
									mMainList.onRefreshComplete();
								}
								
								// Loading reopens only after the list has been updated.
								mSupportListRefreshing = true;
							}
			
							@Override
							public void onFailed(Exception e) {
								if (mMainList.isRefreshing()) {
									mMainList.onRefreshComplete();
								}
			
								CUtils.processError(getContext(), e, false);
			
								mSupportListRefreshing = true;
			
								// A failure shows the placeholder and hides the list, even when
								// rows were already on screen.
								needVisiblePlaceholder(true);
							}
						});
			}
		} else {
			// With no profile or no parameters, only the pull animation is stopped.
			mMainList.onRefreshComplete();
		}
	}

	// Media
	
	@Override
	public void OnMediaInfoPanelClick(final CMediaRecent media, View v) {
		// Dispatches on the clicked view's id, and unlisted ids are ignored. Share, comment and
		// like read mUserProfile, so setUserProfile must have been called first.
		if (v != null) {
			switch (v.getId()) {
			case R.id.btnShare:
				mUserService.shareMediaAsync(mUserProfile.getChurchId(), media.getMedia().getId(), new AsyncCallback<String>() {
					
							@Override
							public void onSuccess(String result) {
								// The string returned by the service is passed to CUtils.share;
								// the cast requires the context to be a FragmentActivity.
								CUtils.share((FragmentActivity)getContext(), media, result);
							}
							
							@Override
							public void onFailed(Exception e) {
								CUtils.processError(getContext(), e, false);
							}
				});
				break;
			case R.id.btnComment:
				comment(mUserProfile, media);
				break;
			case R.id.btnFollow:
				like(mUserProfile, media);
				break;
			case R.id.btnMedia:
				CUtils.openUrl(getContext(), media.getMedia().getMediaUrl());
				break;
			case R.id.mediaInfo:
				if (mMediaActionsListener != null) {
					mMediaActionsListener.OnMediaRecent(mUserProfile, media);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	@Override
	public void onMediaItemClick(CMediaRecent item) {
		if (mMediaActionsListener != null) {
			mMediaActionsListener.OnMediaRecent(mUserProfile, item);
		}
	}

	@Override
	public int getChurchId() {
		// Throws NullPointerException if called before setUserProfile has set a profile.
		return mUserProfile.getChurchId();
	}

	private void comment(CUserProfile userProfile, CMediaRecent media) {
		if (mMediaActionsListener != null) {
			mMediaActionsListener.OnMediaComment(mUserProfile, media);
		}
	}
	
	/**
	 * Sends the inverse of isLikedByMe, so each tap flips the like. On success the item's social
	 * fields are copied from the returned wall row, and the pager is refreshed so its pages redraw
	 * with them.
	 */
	private void like(CUserProfile userProfile, final CMediaRecent media) {
		if (userProfile != null && media != null) {
			mWallService.likeAsync(userProfile.getChurchId(), 
					     media.getMedia().getCreateWallPostId(), 
						 !media.isLikedByMe(), 
							new AsyncCallback<CWallRow>() 
							{
								@Override
								public void onSuccess(CWallRow result) {
									media.updateSocialFields(result);
									mRecentlyMedia.notifyDataSetChanged();
								}

								@Override
								public void onFailed(Exception e) {
									CUtils.processError(getContext(), e, false);
								}
						});
		}
	}
	
	/*
	 * Adapter media
	 */

	private class MediaAdapter extends CBaseAdapter<CMediaShortRow> {

		public MediaAdapter(Context context, List<CMediaShortRow> feeds) {
			super(context, feeds);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The cast below requires the root of the cell_media layout to be a UIMediaCell;
				// recycled cells are reused without inflating.
				convertView = CUtils.inflate(getContext(), R.layout.cell_media);
			}

			((UIMediaCell)convertView).show((CMediaShortRow)getItem(position),
											mImageFetcher);
				
			return convertView;
		}
	}
	
	/**
	 * The placeholder and the list are never shown together; the series label is shown or hidden
	 * along with the list.
	 */
	private void needVisiblePlaceholder(boolean visible) {
		mTxtPlaceholder.setVisibility( visible ? View.VISIBLE : View.GONE );
		mMainList.setVisibility( visible ? View.GONE : View.VISIBLE );
		mTxtSeries.setVisibility( !visible ? View.VISIBLE : View.GONE );
	}

}
