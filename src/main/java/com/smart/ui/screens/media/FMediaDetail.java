/*
 * Shows the details screen for one media post: a header, a social panel, and titled panels stacked
 * for the description, Bible passage, credits and info taken from the post's media info. The
 * caller first hands in a user profile plus either a ready media object or a post id through one
 * of the setUserProfile overloads. onCreateView then renders the given media at once, or fetches
 * it by post id and closes the screen if that fetch fails. All taps go through one onClick switch
 * that likes, comments, shares, opens the URL or pushes a text or user screen. Like results and
 * data-changed callbacks update mMedia and re-render it through setup.
 */
package com.smart.ui.screens.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CMediaInfo;
import com.smart.data.CMediaRecent;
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
import com.smart.ui.custom.UIMediaDetailHeader;
import com.smart.ui.custom.UISocialPanel;
import com.smart.ui.custom.UISubDetailPanel;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

public class FMediaDetail extends CFragment implements View.OnClickListener, IOnChangedDataListener {

    private LinearLayout mDetailLayout = null;
    private CUserProfile mUserProfile = null;
    private CMediaRecent mMedia = null;
    private UISocialPanel mSocialPanel = null;
    private ImageFetcher mImageFetcher = null;
    private UIMediaDetailHeader mMediaDetailHeader = null;
    /**
     * Post id used to fetch the media when none was handed in; -1 means no id was set.
     */
    private int mPostId = -1;
    /**
     * Chooses the fetch call when mMedia is null: false uses getMediaByPostAsync and true uses
     * getInfoAsync, both keyed by mPostId.
     */
    private boolean mLoadMedia = false;

    private IOnChangedDataListener mOnChangedDataListener = null;

    @Inject
    private MediaService mMediaService;

    @Inject
    private WallService mWallService;

    @Inject
    private UserService mUserService;

    @Inject
    private FollowerService mFollowerService;

    public void setOnChangedDataListener(IOnChangedDataListener listener) {
        mOnChangedDataListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.media_detail, container, false);

        // The cache opened here is shared with the header in setup and is closed again in
        // onDetach.
        mImageFetcher = ImageFetcher.setupCache(getActivity());
        mDetailLayout = (LinearLayout) v.findViewById(R.id.mediaDetails);
        mSocialPanel = (UISocialPanel) v.findViewById(R.id.socialPanel);
        mMediaDetailHeader = (UIMediaDetailHeader) v.findViewById(R.id.mediaDetailHeader);
        // The header, social panel and media frame all report clicks to this fragment, so onClick
        // must handle every id they can deliver.
        mMediaDetailHeader.setOnClickListener(this);
        final UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                int viewId = v.getId();
                if (viewId == R.id.btnBack) {
                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                } else if (viewId == R.id.btnWhoLikes) {
                    // mMedia is still null while the first fetch is pending, so a tap on the likes
                    // button does nothing until the media has arrived.
                    if (mMedia != null) {
                        FMediaLikes fMediaLikes = new FMediaLikes();
                        fMediaLikes.setUserProfile(mUserProfile, mMedia);
                        pushFragment(fMediaLikes, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                    }
                }
            }
        });
        TextView btnWhoLikes = (TextView) navigation.findViewById(R.id.btnWhoLikes);
        // The img tag in this HTML is resolved by ImageGetter below, which knows only this one
        // source name; any other name would give a null drawable.
        btnWhoLikes.setText(Html.fromHtml("See <img src='btn_follow_red.png'>'s", new ImageGetter(), null));

        FrameLayout btnOpen = (FrameLayout) v.findViewById(R.id.btnMedia);
        btnOpen.setOnClickListener(this);

        mSocialPanel.setOnClickListener(this);
        if (getBackText() != null) {
            navigation.setBackTitle(getBackText());
        }
        // Three paths: handed-in media is rendered at once, otherwise mLoadMedia picks the
        // endpoint for mPostId. Both fetch paths call getChurchId, so mUserProfile must already be
        // set.
        if (mMedia == null) {
            if (!mLoadMedia) {
                mMediaService.getMediaByPostAsync(mUserProfile.getChurchId(), mPostId, new AsyncCallback<CMediaRecent>() {
                    @Override
                    public void onSuccess(CMediaRecent result) {
                        mMedia = result;
                        setup(mMedia);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // With no media there is nothing to show, so a failed fetch closes this
                        // screen instead of reporting an error.
                        popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                    }
                });
            } else {
                mMediaService.getInfoAsync(mUserProfile.getChurchId(), mPostId, new AsyncCallback<CMediaRecent>() {

                    @Override
                    public void onSuccess(CMediaRecent result) {
                        mMedia = result;
                        setup(mMedia);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                    }
                });
            }
        } else {
            setup(mMedia);
        }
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
     * The setUserProfile overloads only store fields, so they must be called before the view is
     * created, because onCreateView reads them.
     */
    public void setUserProfile(CUserProfile userProfile, CMediaRecent media) {
        mUserProfile = userProfile;
        mMedia = media;
    }

    /**
     * Leaves mLoadMedia at its current value, which is false unless set before, so the post-based
     * fetch is used.
     */
    public void setUserProfile(CUserProfile userProfile, int postId) {
        mUserProfile = userProfile;
        mPostId = postId;
    }

    public void setUserProfile(CUserProfile userProfile, int postId, boolean loadMedia) {
        mUserProfile = userProfile;
        mPostId = postId;
        mLoadMedia = loadMedia;
    }

    /**
     * Rebuilds the detail area from the given media, and is called again after each refresh. A
     * panel is added only for a non-null, non-empty field. If getMedia() returns null, only the
     * social panel is updated and the detail area stays empty.
     */
    private void setup(final CMediaRecent media) {
        mSocialPanel.updatePanelWithRecentMedia(mUserProfile.getChurchId(), media);

        // Clearing first keeps repeated calls from OnChangedData from stacking duplicate panels.
        mDetailLayout.removeAllViews();

        CMediaInfo info = media.getMedia();
        if (info != null) {
            mMediaDetailHeader.show(media, mImageFetcher);
            if (info.getDescription() != null && !info.getDescription().isEmpty()) {
                UISubDetailPanel panel = (UISubDetailPanel) CUtils.inflate(getActivity(), R.layout.sub_deteail_panel);
                panel.setTitle("Description");
                mDetailLayout.addView(panel);

                TextView textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text);
                // The id lets onClick open the full description in FMediaText; the Bible and
                // credits rows below work the same way.
                textView.setId(R.id.btnMediaDescription);
                textView.setOnClickListener(this);
                textView.setText(info.getDescription());
                textView.setTextColor(getResources().getColor(R.color.black));
                panel.addSubView(textView);
            }

            if (info.getBible() != null && !info.getBible().isEmpty()) {
                UISubDetailPanel panel = (UISubDetailPanel) CUtils.inflate(getActivity(), R.layout.sub_deteail_panel);
                panel.setTitle("Bible passage");
                mDetailLayout.addView(panel);

                TextView textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text);
                textView.setId(R.id.btnMediaBible);
                textView.setOnClickListener(this);
                textView.setText(info.getBible());
                textView.setTextColor(getResources().getColor(R.color.black));
                panel.addSubView(textView);
            }

            if (info.getAuthor() != null && !info.getAuthor().isEmpty()) {
                UISubDetailPanel panel = (UISubDetailPanel) CUtils.inflate(getActivity(), R.layout.sub_deteail_panel);
                panel.setTitle("Credits");
                mDetailLayout.addView(panel);

                TextView textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text);
                textView.setId(R.id.btnMediaCredits);
                textView.setOnClickListener(this);
                textView.setText(info.getAuthor());
                textView.setTextColor(getResources().getColor(R.color.black));
                panel.addSubView(textView);
            }

            // The creator and URL rows live inside this panel, so they appear only when the
            // created date is non-empty. A post with a URL but no date shows no URL row.
            if (info.getCreated() != null && !info.getCreated().isEmpty()) {
                UISubDetailPanel panel = (UISubDetailPanel) CUtils.inflate(getActivity(), R.layout.sub_deteail_panel);
                panel.setTitle("Info");
                mDetailLayout.addView(panel);

                TextView textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text);
                textView.setText(info.getCreated());
                textView.setTextColor(getResources().getColor(R.color.gray_lite));
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
                panel.addSubView(textView);

                if (info.getCreatorName() != null && !info.getCreatorName().isEmpty()) {
                    textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text, panel.getContainer());
                    textView.setId(R.id.btnMediaUser);
                    textView.setOnClickListener(this);
                    textView.setText(info.getCreatorName());
                    textView.setTextColor(getResources().getColor(R.color.text_blue));
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_author, 0, 0, 0);
                    panel.addSubView(textView);
                }

                if (info.getMediaUrl() != null && !info.getMediaUrl().isEmpty()) {
                    textView = (TextView) CUtils.inflate(getActivity(), R.layout.detail_text, panel.getContainer());
                    // Reuses the btnMedia id of the frame button, so both open the media URL
                    // through the same onClick case.
                    textView.setId(R.id.btnMedia);
                    textView.setOnClickListener(this);
                    textView.setText(info.getMediaUrl());
                    textView.setTextColor(getResources().getColor(R.color.text_blue));
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url, 0, 0, 0);
                    panel.addSubView(textView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.btnFollow:
                    like(mUserProfile, mMedia);
                    break;
                // Opens the text screen with the media name as its title and an empty body.
                case R.id.txtTitle:
                    mediaText(mMedia.getName(), "");
                    break;
                case R.id.btnComment:
                    comment(mUserProfile, mMedia);
                    break;
                case R.id.btnShare:
                    // Sharing needs the inner media id, so nothing happens until the media and its
                    // info exist.
                    if (mMedia == null || mMedia.getMedia() == null)
                        break;
                    // The service returns a string that is passed, together with the media, to
                    // CUtils.share from the success callback.
                    mUserService.shareMediaAsync(mUserProfile.getChurchId(), mMedia.getMedia().getId(), new AsyncCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            CUtils.share((FragmentActivity) getContext(), mMedia, result);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            CUtils.processError(getContext(), e, false);
                        }
                    });
                    break;
                case R.id.btnMediaBible:
                    mediaText("Bible passage", mMedia.getMedia().getBible());
                    break;
                case R.id.btnMediaCredits:
                    mediaText("Credits", mMedia.getMedia().getAuthor());
                    break;
                case R.id.btnMediaDescription:
                    mediaText("Description", mMedia.getMedia().getDescription());
                    break;
                case R.id.btnMedia:
                    if (mMedia != null && mMedia.getMedia() != null)
                        CUtils.openUrl(getActivity(), mMedia.getMedia().getMediaUrl());
                    break;
                case R.id.btnMediaUser:
                    userInfo(mUserProfile, mMedia);
                    break;
            }
        }
    }

    /**
     * Every text row leads here; the title and body are stored on a new FMediaText, which is
     * pushed with a slide-left animation.
     */
    private void mediaText(String title, String text) {
        FMediaText fMediaText = new FMediaText();
        fMediaText.setStore(title, text);
        pushFragment(fMediaText, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
    }

    /**
     * Registers this fragment as the post screen's listener, so a change there calls
     * OnChangedData, which reloads and redraws this screen.
     */
    private void comment(CUserProfile userProfile, CMediaRecent recentMedia) {
        if (userProfile != null && recentMedia != null) {
            FMediaPost fMediaPost = new FMediaPost();
            fMediaPost.setUserProfile(userProfile, recentMedia);
            fMediaPost.setOnChangedDataListener(this);
            pushFragment(fMediaPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
        }
    }

    /**
     * Sends the opposite of the current liked state, so a tap on a liked post unlikes it. The
     * returned wall row's social fields are copied into mMedia and the panel is redrawn from it.
     */
    private void like(CUserProfile userProfile, CMediaRecent recentMedia) {
        if (userProfile != null && recentMedia != null) {
            mWallService.likeAsync(userProfile.getChurchId(), recentMedia.getMedia().getCreateWallPostId(), !recentMedia.isLikedByMe(), new AsyncCallback<CWallRow>() {
                @Override
                public void onSuccess(CWallRow result) {
                    mMedia.updateSocialFields(result);
                    mSocialPanel.updatePanelWithRecentMedia(mUserProfile.getChurchId(), mMedia);
                }

                @Override
                public void onFailed(Exception e) {
                    CUtils.processError(getActivity(), e, false);
                }
            });
        }
    }

    /**
     * Reloads by the media id through getInfoAsync. A null result keeps the current screen
     * unchanged, and a success replaces mMedia and rebuilds the panels.
     */
    @Override
    public void OnChangedData() {
        mMediaService.getInfoAsync(mUserProfile.getChurchId(), mMedia.getMediaId(), new AsyncCallback<CMediaRecent>() {


            @Override
            public void onSuccess(CMediaRecent result) {
                if (result != null) {
                    mMedia = result;
                    setup(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                CUtils.processError(getActivity(), e, false);
            }
        });
    }

    /**
     * If the creator is the signed-in user, their own account is loaded and shown in FUserProfile.
     * Otherwise the creator's connection info is fetched and shown in FUserInfo.
     */
    private void userInfo(final CUserProfile userProfile, final CMediaRecent mediaRecent) {
        if (userProfile != null && mediaRecent != null) {
            if (userProfile.getId() == mediaRecent.getMedia().getCreatorProfileId()) {
                int churchId = userProfile.getChurchId();
                new AccountAsync(getActivity()) {
                    @Override
                    protected void onPostExecute(CUser result) {
                        if (result != null) {
                            FUserProfile profile = new FUserProfile();
                            profile.setUser(result);
                            // Only a non-null account result pushes the profile screen; the error
                            // handler on the next line still runs in both cases.
                            FMediaDetail.this.pushFragment(profile, CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
                        }
                        CUtils.processError(FMediaDetail.this.getActivity(), getException(), false);
                        super.onPostExecute(result);
                    }
                }.executeTask(new CAsyncInputData[]{new CAsyncInputData<>(getUserService(), churchId)});
            } else {
                mFollowerService.userInfoAsync(userProfile.getChurchId(), mediaRecent.getMedia().getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {

                    @Override
                    public void onSuccess(CConnectionUserInfo result) {
                        FUserInfo fUserInfo = new FUserInfo();
                        fUserInfo.setUserProfile(userProfile, result);
                        // Changes made on the user info screen call back into OnChangedData here,
                        // which reloads the media.
                        fUserInfo.setOnChangedDataListener(FMediaDetail.this);
                        pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                    }


                    @Override
                    public void onFailed(Exception e) {
                        CUtils.processError(getActivity(), e, false);
                    }
                });
            }
        }

    }

    /**
     * Maps the img source name in the likes button HTML to a drawable. The bounds are set to the
     * drawable's intrinsic size, because Html renders a drawable using the bounds it is given.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int resId;
            if (source.equals("btn_follow_red.png")) {
                resId = R.drawable.btn_follow_red;
                drawable = getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    }
}
