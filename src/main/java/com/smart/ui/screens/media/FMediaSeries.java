/*
 * Shows the items of one media series, with a header describing the series and a placeholder when
 * there are no items. setUserProfile must supply the profile and series row before onCreateView,
 * which fills the header and starts the async load. Each returned CMediaRecent is drawn by a
 * UIMediaSeriesCell, and the cell's panel clicks come back to OnMediaItemPanelClick. That method
 * dispatches on the clicked view's id to comment, like, open, share, detail or author screens.
 * Screens pushed with this fragment as their IOnChangedDataListener call OnChangedData, which
 * reloads the whole series.
 */
package com.smart.ui.screens.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CMediaRecent;
import com.smart.data.CMediaShortRow;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.repositories.concrete.tasks.user.AccountAsync;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIMediaSeriesCell;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.UIMediaCategoryHeader;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.List;

public class FMediaSeries extends CFragment implements UIMediaSeriesCell.OnMediaItemPanelClickListener, IOnChangedDataListener {
	private PullToRefreshListView mListView;
	private TextView mTxtPlaceholder = null;
	@Inject private MediaService mMediaService;
	@Inject private UserService mUserService;
	@Inject private FollowerService mFollowerService;
	@Inject private WallService mWallService;
	
	private CUserProfile mUserProfile = null;
	private CMediaShortRow mMedia = null;
	private UIMediaCategoryHeader mMediaCategory = null;
	/**
	 * Null until the first successful load; each later successful load replaces it with a new
	 * adapter.
	 */
	private SeriesAdapter mAdapter = null;
	/**
	 * Created in onCreateView and closed in onDetach; the header and every cell share it for image
	 * loading.
	 */
	private ImageFetcher mImageFetcher;
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	public void setOnChangedDataListener(IOnChangedDataListener l) {
		mOnChangedDataListener = l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_series, container, false);
		
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			public void onItemClick(UINavigation navigation, View v) {
				if(v.getId() == R.id.btnBack) {
					FMediaSeries.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		mImageFetcher = ImageFetcher.setupCache(getActivity());
		mMediaCategory = (UIMediaCategoryHeader) v.findViewById(R.id.mediaCategory);
		mListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);
		
		if(getBackText() != null)
			navigation.setBackTitle(getBackText());
		
		// The header and its click handler both read mMedia, so setUserProfile must have provided
		// a non-null series row before this view is created.
		mMediaCategory.show(mMedia, mImageFetcher);
		mMediaCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FMediaText f = new FMediaText();
				// The series name and description become the title and body of the text screen.
				f.setStore(mMedia.getName(), mMedia.getDescription());
				FMediaSeries.this.pushFragment(f, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
		});
		
		// loadSeries returns at once when the profile or the series is null, leaving the list
		// without an adapter.
		loadSeries(mUserProfile, mMedia);
		
		return v;
	}
	
	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
	    }
		super.onDetach();
	}
	
	public void setUserProfile(CUserProfile profile, CMediaShortRow media) {
		mUserProfile = profile;
		mMedia = media;
	}
	
	private class SeriesAdapter extends CBaseAdapter<CMediaRecent> {
		public SeriesAdapter(Context context, List<CMediaRecent> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so the click listener is attached once, when a cell is first
			// inflated. show runs on every bind so that a reused cell displays the item at its new
			// position.
			if(convertView == null) {
				convertView = CUtils.inflate(getContext(), R.layout.cell_media_series);
				((UIMediaSeriesCell)convertView).setOnMediaItemPanelClickListener(FMediaSeries.this);
			}
			
			((UIMediaSeriesCell)convertView).show(mUserProfile.getChurchId(), (CMediaRecent) getItem(position), mImageFetcher);
			
			return convertView;
		}
	}

	private void loadSeries(final CUserProfile profile, CMediaShortRow media) {
		if(profile == null || media == null) return;
		
		// If the load fails, the error is reported: the list, the adapter and the placeholder keep
		// their previous state.
		mMediaService.getSeriesAsync(profile.getChurchId(), media.getId(), UIWallView.LoadedParam.DEFAULT, -1, new AsyncCallback<List<CMediaRecent>>() {
			@Override
			public void onSuccess(List<CMediaRecent> result) {
				// A new adapter is built on every successful load, including reloads triggered
				// through OnChangedData.
				mAdapter = new SeriesAdapter(FMediaSeries.this.getActivity(), result);
				mListView.setAdapter(mAdapter);
				
				// onRefreshComplete is called only while a pull-to-refresh is running; a load
				// started from onCreateView or OnChangedData skips it.
				if(mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				
				// A null or empty result shows the placeholder and hides the list. For example, 0
				// items makes the placeholder VISIBLE and the list GONE, and 3 items does the
				// reverse.
				needVisiblePlaceholder(result == null || result.isEmpty());
			}
			
			@Override
			public void onFailed(Exception e) {
				if(mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				CUtils.processError(getActivity(), e, false);
			}
		});
	}

	private void loadMediaDetail(CUserProfile profile, CMediaRecent media) {
		// The detail screen opens only when the profile supports the MEDIA module; otherwise the
		// click does nothing.
		if(profile.isSupportModule(UILeftPanel.SupportModule.MEDIA)) {
			FMediaDetail f = new FMediaDetail();
			f.setUserProfile(profile, media);
			f.setOnChangedDataListener(this);
			f.setBackTitle("Series");
			pushFragment(f, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
		}
	}
	
	/**
	 * Exactly one of the placeholder and the list is visible after this call.
	 */
	private void needVisiblePlaceholder(boolean visible) {
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListView.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void OnChangedData() {
		// Called by the post, detail and user-info screens pushed from here, so changes made there
		// show up after a full reload.
		loadSeries(mUserProfile, mMedia);
	}
	
	private void comment(CUserProfile profile, CMediaRecent media) {
		if(profile == null || media == null) return;
		
		FMediaPost f = new FMediaPost();
		f.setUserProfile(profile, media);
		f.setOnChangedDataListener(this);
		pushFragment(f, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
	}
	
	@Override
	public void OnMediaItemPanelClick(final CMediaRecent media, View v) {
		if(v != null) {
			switch (v.getId()) {
				case R.id.btnComment:
					comment(mUserProfile, media);
					break;
					
				case R.id.btnFollow:
					// This returns from the whole handler rather than breaking, so nothing else
					// runs for this click.
					if(mUserProfile == null || media == null) return;
					
					// The request asks for the opposite of the current liked state, so a liked
					// item gets unliked. It targets the wall post created for the media, not the
					// media id.
					mWallService.likeAsync(mUserProfile.getChurchId(), media.getMedia().getCreateWallPostId(), !media.isLikedByMe(), new AsyncCallback<CWallRow>() {
						@Override
						public void onSuccess(CWallRow result) {
							// The returned wall row updates the item's social fields in place, and
							// notifyDataSetChanged rebinds the visible cells to show the new
							// state.
							media.updateSocialFields(result);
							mAdapter.notifyDataSetChanged();
						}
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getActivity(), e, false);
						}
					});
					break;
					
				case R.id.btnMedia:
					CUtils.openUrl(getActivity(), media.getMedia().getMediaUrl());
					break;
					
				case R.id.btnShare:
					// The share call first fetches a string from the user service, which is then
					// passed with the item to CUtils.share.
					mUserService.shareMediaAsync(mUserProfile.getChurchId(), media.getMedia().getId(), new AsyncCallback<String>() {
						@Override
						public void onSuccess(String result) {
							CUtils.share((FragmentActivity) getContext(), media, result);
						}
						
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});
					break;
					
				case R.id.mediaInfo:
					loadMediaDetail(mUserProfile, media);
					break;
					
				case R.id.txtDate:
					userInfo(mUserProfile, media);
					break;

				default:
					break;
			}
		}
	}
	
	private void userInfo(final CUserProfile profile, final CMediaRecent media) {
		if(profile == null || media == null) return;
		
		// When the current user created the item, their own account is loaded and the profile
		// screen opens. Otherwise the creator's connection info is fetched and FUserInfo opens.
		if(profile.getId() == media.getMedia().getCreatorProfileId()) {
			int churchId = profile.getChurchId();
			new AccountAsync(getActivity()) {
				@Override
				protected void onPostExecute(CUser result) {
					if(result != null) {
						FUserProfile fUserProfile = new FUserProfile();
						fUserProfile.setUser(result);
						pushFragment(fUserProfile, CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
					}
					// processError runs on every completion with whatever exception the task
					// recorded, including when a user was returned.
					CUtils.processError(getActivity(), getException(), false);
					super.onPostExecute(result);
				}
			}.executeTask(new CAsyncInputData(getUserService(),churchId));
		} else {
			mFollowerService.userInfoAsync(profile.getChurchId(), media.getMedia().getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {
				@Override
				public void onSuccess(CConnectionUserInfo result) {
					FUserInfo f = new FUserInfo();
					f.setUserProfile(profile, result);
					// FUserInfo reports changes back here, which reloads the series through
					// OnChangedData.
					f.setOnChangedDataListener(FMediaSeries.this);
					pushFragment(f, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
				@Override
				public void onFailed(Exception e) {
					CUtils.processError(getActivity(), e, false);
				}
			});
		}
	}
}
