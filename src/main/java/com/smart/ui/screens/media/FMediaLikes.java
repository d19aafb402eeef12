/*
 * Lists the people who liked a media post, in a pull-to-refresh list that gives way to a
 * placeholder text when empty. setUserProfile must be called before the view is created, because
 * onCreateView at once reads the wall post id from mMedia for the first load. Pulling down
 * requests entries around the first shown id and pulling up around the last one. Each result is
 * merged into one adapter capped at MAX_ITEMS_COUNT. Every outcome ends the refresh spinner and
 * decides whether the list or the placeholder is shown.
 */
package com.smart.ui.screens.media;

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
import com.smart.data.CEntity;
import com.smart.data.CFollower;
import com.smart.data.CMediaRecent;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIFollowerCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

public class FMediaLikes extends CFragment {

    /**
     * Cap passed to the adapter's merge calls when paging results are added to an existing list.
     */
    private static int MAX_ITEMS_COUNT = 100;

    private CUserProfile mUserProfile = null;
    private CMediaRecent mMedia = null;
    private PullToRefreshListView mListFollowers = null;
    private CFollowersAdapter mAdapter = null;
    private ImageFetcher mImageFetcher = null;
    private TextView mTxtPlaceholder = null;

    private IOnChangedDataListener mOnChangedDataListener = null;

    public void setOnChangedDataListener(IOnChangedDataListener listener) {
        mOnChangedDataListener = listener;
    }

    @Inject
    private FollowerService mFollowerService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.media_likes, container, false);

        UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                int viewId = v.getId();
                if (viewId == R.id.btnBack) {
                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                }
            }
        });
        mImageFetcher = ImageFetcher.setupCache(getActivity());
        mListFollowers = (PullToRefreshListView) v.findViewById(R.id.listFollowers);
        mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);
        mListFollowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getFirstId gives -1 when the list is empty, so the request then starts from no
                // anchor.
                loadFollowers(mUserProfile, mMedia.getMedia().getCreateWallPostId(), UIWallView.LoadedParam.PREV, getFirstId());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFollowers(mUserProfile, mMedia.getMedia().getCreateWallPostId(), UIWallView.LoadedParam.NEXT, getLastId());
            }
        });
        // The first load uses DEFAULT with no anchor id; its result creates the adapter.
        loadFollowers(mUserProfile, mMedia.getMedia().getCreateWallPostId(), UIWallView.LoadedParam.DEFAULT, -1);
        return v;
    }

    public void setUserProfile(CUserProfile userProfile, CMediaRecent recentMedia) {
        mUserProfile = userProfile;
        mMedia = recentMedia;
    }

    /**
     * A post id of -1 or a missing profile sends no request but still stops the spinner and
     * updates the placeholder. On success the first result creates the adapter. Later NEXT results
     * go through prepareListBegin and PREV results through prepareListEnd, while a DEFAULT result
     * with an existing adapter only redraws.
     */
    private void loadFollowers(CUserProfile userProfile, int postId, final UIWallView.LoadedParam loadedParam, int fromId) {
        if (userProfile != null && loadedParam != null && postId != -1) {
            mFollowerService.whoLikesPostAsync(userProfile.getChurchId(), postId, loadedParam, fromId, new AsyncCallback<List<CFollower>>() {
                @Override
                public void onSuccess(List<CFollower> result) {
                    if (mAdapter != null) {
                        if (loadedParam == UIWallView.LoadedParam.NEXT) {
                            mAdapter.prepareListBegin(result, MAX_ITEMS_COUNT);
                        } else if (loadedParam == UIWallView.LoadedParam.PREV) {
                            mAdapter.prepareListEnd(result, MAX_ITEMS_COUNT);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new CFollowersAdapter(getActivity(), result);
                        mListFollowers.setAdapter(mAdapter);
                    }
                    if (mListFollowers.isRefreshing()) {
                        mListFollowers.onRefreshComplete();
                    }
                    // The placeholder is visible when there is no adapter or it holds zero items.
                    // For example, an empty first result hides the list and shows the text.
                    needVisiblePlaceholder(mAdapter != null ? (mAdapter.getCount() > 0 ? false : true) : true);
                }

                @Override
                public void onFailed(Exception e) {
                    if (mListFollowers.isRefreshing()) {
                        mListFollowers.onRefreshComplete();
                    }
                    needVisiblePlaceholder(mAdapter != null ? (mAdapter.getCount() > 0 ? false : true) : true);
                }
            });
        } else {
            if (mListFollowers.isRefreshing()) {
                mListFollowers.onRefreshComplete();
            }
            needVisiblePlaceholder(mAdapter != null ? (mAdapter.getCount() > 0 ? false : true) : true);
        }

    }

    /**
     * Id of the last row, used as the anchor for paging; with three rows it is the third row's id,
     * and -1 when the list is empty.
     */
    private int getLastId() {
        return mAdapter != null && mAdapter.getCount() > 0 ? ((CEntity) mAdapter.getItem(mAdapter.getCount() - 1)).getId() : -1;
    }

    private int getFirstId() {
        return mAdapter != null && mAdapter.getCount() > 0 ? ((CEntity) mAdapter.getItem(0)).getId() : -1;
    }

    /**
     * The placeholder and the list are toggled as opposites, so exactly one of them is visible at
     * a time.
     */
    private void needVisiblePlaceholder(final boolean needVisible) {
        mTxtPlaceholder.setVisibility(needVisible ? View.VISIBLE : View.GONE);
        mListFollowers.setVisibility(!needVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
        super.onDetach();
    }

    /**
     * Reuses convertView when one is given. The inflated root is cast to UIFollowerCell, so the
     * cell_follower_lite layout must have that view as its root.
     */
    private class CFollowersAdapter extends CBaseAdapter<CFollower> {

        public CFollowersAdapter(Context context, List<CFollower> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.cell_follower_lite, null);
            }
            ((UIFollowerCell) convertView).show((CFollower) getItem(position), 0, mImageFetcher);
            return convertView;
        }
    }
}
