/*
 * Shows a shared media item that arrives as JSON in the launching intent, filling a header, a
 * social panel and a list of detail panels, and sends clicks to text screens, the media URL,
 * sharing, liking and commenting. onCreate decodes the extras and starts an asynchronous church
 * lookup that only supplies the church name used in prompts. It then calls setup, or finishes at
 * once when no media could be decoded. setup rebuilds the details from mMedia and runs again
 * whenever ShareObservable notifies this observer or OnChangedData reloads the media. Share, like
 * and comment first pass validateChurch, which may finish the screen with RESULT_OK so that the
 * caller can sign the user up or open the church.
 */
package com.smart.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.smart.activities.followers.ShareLikeActivity;
import com.smart.activities.posts.MediaPostActivity;
import com.smart.church.CSettings;
import com.smart.church.Config;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CMediaInfo;
import com.smart.data.CMediaRecent;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.services.ChurchService;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.UIMediaDetailHeader;
import com.smart.ui.custom.UISocialPanel;
import com.smart.ui.custom.UISubDetailPanel;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ShareMediaActivity extends ShareActivity implements View.OnClickListener, IOnChangedDataListener, Observer {

    /**
     * Read from the "churchId" extra only together with the media, so whenever the screen stays
     * open it holds the church the media belongs to; it is passed to every service call and to the
     * social panel.
     */
    private int mChurchId;

    @Inject
    private ChurchService mChurchService;

    @Inject
    private WallService mWallService;

    @Inject
    private FollowerService mFollowerService;

    @Inject
    private MediaService mMediaService;

    private CUserProfile mUserProfile = null;
    /**
     * The raw "rawSharedData" extra, passed unchanged to ShareLikeActivity and appended to
     * Config.SHARE_WEB_URL when sharing.
     */
    private String mRawSharedData = null;
    /**
     * Stays empty until the church load succeeds, so a prompt from validateChurch shown before
     * then has a blank church name.
     */
    private String mChurchName = "";
    private LinearLayout mDetailLayout = null;
    /**
     * Decoded from the "customObject" extra and replaced by the result of OnChangedData; onClick
     * and update always read this field, not a captured copy.
     */
    private CMediaRecent mMedia = null;
    private UISocialPanel mSocialPanel = null;
    /**
     * Created in onCreate and both cleared and closed in onDestroy.
     */
    private ImageFetcher mImageFetcher = null;
    private UIMediaDetailHeader mMediaDetailHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration on the process-wide singleton is undone in onDestroy; without that, the
        // singleton would keep notifying and referencing destroyed activities.
        ShareObservable.getInstance().addObserver(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_media);

        mImageFetcher = ImageFetcher.setupCache(this);

        mDetailLayout = (LinearLayout) findViewById(R.id.mediaDetails);
        mSocialPanel = (UISocialPanel) findViewById(R.id.socialPanel);
        mMediaDetailHeader = (UIMediaDetailHeader) findViewById(R.id.mediaDetailHeader);
        mMediaDetailHeader.setOnClickListener(this);
        /*****************************/
        /******* Bind controls *******/
        /*****************************/

        UINavigation navigation = (UINavigation) findViewById(R.id.navigation);
        // The back button finishes the screen, and any other navigation item opens the likes
        // screen with the same raw shared data.
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                if(v.getId() == R.id.btnBack) {
                    finish();
                } else {
                    Intent i = new Intent(ShareMediaActivity.this, ShareLikeActivity.class);
                    i.putExtra("rawSharedData", mRawSharedData);
                    startActivity(i);
                }
            }
        });

        // Html.fromHtml calls ImageGetter for the img tag, so the label shows the follow icon
        // between "See" and "'s".
        TextView btnFollower = (TextView) navigation.findViewById(R.id.btnWhoLikes);
        // API 24 and later need the overload with a mode flag; FROM_HTML_MODE_LEGACY keeps the
        // same parsing as the older two-argument call used below.
        if (Build.VERSION.SDK_INT >= 24) {
            btnFollower.setText(Html.fromHtml("See <img src='btn_follow_red.png'>'s", Html.FROM_HTML_MODE_LEGACY,new ImageGetter(),null), TextView.BufferType.SPANNABLE);
        } else {
            btnFollower.setText(Html.fromHtml("See <img src='btn_follow_red.png'>'s", new ImageGetter(),null), TextView.BufferType.SPANNABLE);
        }
        // This frame shares the id btnMedia with the URL row built in setup, so both reach the
        // same case in onClick and open the media URL.
        FrameLayout btnOpen = (FrameLayout) findViewById(R.id.btnMedia);
        btnOpen.setOnClickListener(this);

        mSocialPanel.setOnClickListener(this);

        if(getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Both "churchId" and "customObject" must be present; otherwise mMedia stays null and
            // the screen finishes below. "rawSharedData" is optional.
            if (bundle.containsKey("churchId") && bundle.containsKey("customObject")) {
                mRawSharedData = bundle.getString("rawSharedData");
                String jsonData = bundle.getString("customObject");
                mMedia = new Gson().fromJson(jsonData, CMediaRecent.class);
                mChurchId = bundle.getInt("churchId");
                if(mMedia != null)
                    mMedia.upgradeFields();
            }
        }

        if(mMedia != null) {
            CUser currentUser = CSettings.getInstance().getUser();

            // The result only sets mChurchName, and a failure is ignored, which leaves the name
            // empty.
            mChurchService.loadChurchAsync(false, mChurchId, currentUser, new AsyncCallback<CChurch>() {
                @Override
                public void onSuccess(CChurch result) {
                    if (result != null)
                        mChurchName = result.getName();
                }

                @Override
                public void onFailed(Exception ex) {

                }
            });

            // setup runs straight away and does not wait for the church load.
            setup(mMedia);
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        ShareObservable.getInstance().deleteObserver(this);

        if(mImageFetcher != null) {
            mImageFetcher.clearCache();
            mImageFetcher.closeCache();
        }

        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        setup(mMedia);
    }

    /**
     * The social panel is always refreshed, while the header and the detail panels appear only
     * when the media has a CMediaInfo.
     */
    private void setup(CMediaRecent media) {
        mSocialPanel.updatePanelWithRecentMedia(mChurchId, media);

        // Removing the old panels first lets update and OnChangedData call setup repeatedly
        // without stacking duplicate panels.
        mDetailLayout.removeAllViews();

        CMediaInfo info = media.getMedia();
        if(info != null) {

            mMediaDetailHeader.show(media, mImageFetcher);

            // Description, bible passage and credits each add a titled panel only when the text is
            // non-empty. Each text view gets an id that onClick maps to mediaText, so tapping it
            // opens the full text; for example, a description "Hello" yields a "Description" panel
            // whose tap opens MediaTextActivity titled "Description" with text "Hello".
            if(info.getDescription() != null && !info.getDescription().isEmpty()) {
                UISubDetailPanel subPanel = (UISubDetailPanel)CUtils.inflate(this, R.layout.sub_deteail_panel);
                subPanel.setTitle("Description");
                mDetailLayout.addView(subPanel);

                TextView txtDetail = (TextView)CUtils.inflate(this, R.layout.detail_text);
                txtDetail.setId(R.id.btnMediaDescription);
                txtDetail.setOnClickListener(this);
                txtDetail.setText(info.getDescription());
                txtDetail.setTextColor(getResources().getColor(R.color.black));
                subPanel.addSubView(txtDetail);
            }


            if(info.getBible() != null && !info.getBible().isEmpty()) {
                UISubDetailPanel subPanel = (UISubDetailPanel) CUtils.inflate(this, R.layout.sub_deteail_panel);
                subPanel.setTitle("Bible passage");
                mDetailLayout.addView(subPanel);

                TextView txtDetail = (TextView) CUtils.inflate(this, R.layout.detail_text);
                txtDetail.setId(R.id.btnMediaBible);
                txtDetail.setOnClickListener(this);
                txtDetail.setText(info.getBible());
                txtDetail.setTextColor(getResources().getColor(R.color.black));
                subPanel.addSubView(txtDetail);
            }

            if(info.getAuthor() != null && !info.getAuthor().isEmpty()) {
                UISubDetailPanel subPanel = (UISubDetailPanel) CUtils.inflate(this, R.layout.sub_deteail_panel);
                subPanel.setTitle("Credits");
                mDetailLayout.addView(subPanel);

                TextView txtDetail = (TextView) CUtils.inflate(this, R.layout.detail_text);
                txtDetail.setId(R.id.btnMediaCredits);
                txtDetail.setOnClickListener(this);
                txtDetail.setText(info.getAuthor());
                txtDetail.setTextColor(getResources().getColor(R.color.black));
                subPanel.addSubView(txtDetail);
            }

            // The creator and URL rows are nested inside this block, so they appear only when a
            // created value is present; a media item with a URL but no created value shows no URL
            // row.
            if(info.getCreated() != null && !info.getCreated().isEmpty()) {
                UISubDetailPanel subPanel = (UISubDetailPanel) CUtils.inflate(this, R.layout.sub_deteail_panel);
                subPanel.setTitle("Info");
                mDetailLayout.addView(subPanel);

                TextView txtDetail = (TextView) CUtils.inflate(this, R.layout.detail_text);
                txtDetail.setText(info.getCreated());
                txtDetail.setTextColor(getResources().getColor(R.color.gray_lite));
                txtDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
                subPanel.addSubView(txtDetail);

                if(info.getCreatorName() != null && !info.getCreatorName().isEmpty()) {
                    txtDetail = (TextView) CUtils.inflate(this, R.layout.detail_text, subPanel.getContainer());
                    txtDetail.setId(R.id.btnMediaUser);
                    txtDetail.setOnClickListener(this);
                    txtDetail.setText(info.getCreatorName());
                    txtDetail.setTextColor(getResources().getColor(R.color.text_blue));
                    txtDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_author, 0, 0, 0);
                    subPanel.addSubView(txtDetail);
                }

                if(info.getMediaUrl() != null && !info.getMediaUrl().isEmpty()) {
                    txtDetail = (TextView) CUtils.inflate(this, R.layout.detail_text, subPanel.getContainer());
                    // The shared id btnMedia routes this row to the same URL-opening case as the
                    // frame bound in onCreate.
                    txtDetail.setId(R.id.btnMedia);
                    txtDetail.setOnClickListener(this);
                    txtDetail.setText(info.getMediaUrl());
                    txtDetail.setTextColor(getResources().getColor(R.color.text_blue));
                    txtDetail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_url, 0, 0, 0);
                    subPanel.addSubView(txtDetail);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()) {
                // Opens the media name as the screen title with an empty body.
                case R.id.txtTitle:
                    mediaText(mMedia.getName(), "");
                    break;
                case R.id.btnMediaDescription:
                    mediaText("Description", mMedia.getMedia().getDescription());
                    break;
                case R.id.btnMediaBible:
                    mediaText("Bible passage", mMedia.getMedia().getBible());
                    break;
                case R.id.btnMediaCredits:
                    mediaText("Credits", mMedia.getMedia().getAuthor());
                    break;
                case R.id.btnMedia:
                    // The info is checked here because both the frame and the URL row use this id.
                    if(this.mMedia.getMedia() != null)
                        CUtils.openUrl(ShareMediaActivity.this, this.mMedia.getMedia().getMediaUrl());
                    break;
                case R.id.btnShare:
                    if(validateChurch(mChurchId, mChurchName, "share this media"))
                        share(mMedia);
                    break;
                case R.id.btnFollow:
                    if(validateChurch(mChurchId, mChurchName, "like this media"))
                        like(mMedia);
                    break;
                case R.id.btnComment:
                    // Commenting additionally needs the media info, because comment reads its id.
                    if(validateChurch(mChurchId, mChurchName, "comment this media") && mMedia.getMedia() != null)
                        comment(mMedia);
                    break;
            }
        }
    }

    private void share(CMediaRecent mediaInfo) {
        // The share link is Config.SHARE_WEB_URL followed directly by the raw shared data string.
        if(mediaInfo != null)
            CUtils.share(this, mediaInfo, Config.SHARE_WEB_URL + mRawSharedData);
    }

    private void mediaText(String screenTitle, String txt) {
        Intent i = new Intent(this, MediaTextActivity.class);
        i.putExtra("title", screenTitle);
        i.putExtra("text", txt);
        startActivity(i);
    }

    /**
     * Starts the post screen with request code 1004; onActivityResult only forwards to super, so
     * nothing here reacts to that result.
     */
    private void comment(CMediaRecent mediaInfo) {
        Intent i = new Intent(this, MediaPostActivity.class);
        i.putExtra("churchId", mChurchId);
        i.putExtra("mediaId", mediaInfo.getMedia().getId());
        startActivityForResult(i, 1004);
    }

    private void like(CMediaRecent mediaInfo) {
        if(mediaInfo != null && mediaInfo.getMedia() != null) {

            // Passing the negation of isLikedByMe makes this a toggle: a liked media item is
            // unliked, and an unliked one is liked.
            mWallService.likeAsync(mChurchId, mediaInfo.getMedia().getCreateWallPostId(), !mediaInfo.isLikedByMe(), new AsyncCallback<CWallRow>() {
                @Override
                public void onSuccess(CWallRow result) {
                    // Only the social fields and the social panel are refreshed from the returned
                    // wall row; the detail panels stay as they are.
                    mMedia.updateSocialFields(result);
                    mSocialPanel.updatePanelWithRecentMedia(mChurchId, mMedia);
                }

                @Override
                public void onFailed(Exception ex) {
                    CUtils.processError(ShareMediaActivity.this, ex, false);
                }
            });
        }
    }

    @Override
    public void OnChangedData() {

        // Reloads the media from the service by church id and media id; a null result keeps the
        // current media on screen.
        mMediaService.getInfoAsync(mChurchId, mMedia.getMediaId(), new AsyncCallback<CMediaRecent>() {
            @Override
            public void onSuccess(CMediaRecent result) {
                if(result != null) {
                    mMedia = result;
                    setup(mMedia);
                }
            }

            @Override
            public void onFailed(Exception ex) {
                CUtils.processError(ShareMediaActivity.this, ex, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Helpers
     */

    private boolean validateChurch(int churchId, String churchName, String action) {

        // A null name becomes empty so the prompt never prints "null".
        if(churchName == null)
            churchName = "";

        // A guest sees a sign-up prompt. Because the dialog does not block, the method returns
        // false at once and the action is skipped whatever the user picks; "Sign up Now" finishes
        // with RESULT_OK and no data.
        if(!CSettings.getInstance().isLogin()) {
            String message = String.format(Locale.ENGLISH, "Only followers of %s church can %s", churchName, action);
            new MessageDialog(ShareMediaActivity.this, "", message, "Sign up Now", "Close") {
                @Override
                public void OnButtonClick(MessageDialog sender, View button) {
                    if (button.getId() == R.id.btnOk) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }.showFullscreen();
            return false;
        } else {

            /*******************************************************/
            /**************** For followers only *****************/
            /*****************************************************/
            if(!CUserManager.isChurchExists(churchId)) {
                String message = String.format(Locale.ENGLISH, "You need to follow the church %s to %s", churchName, action);
                new MessageDialog(ShareMediaActivity.this, "", message, "View Church", "Close") {
                    @Override
                    public void OnButtonClick(MessageDialog sender, View button) {
                        if (button.getId() == R.id.btnOk) {
                            Intent i = new Intent();
                            i.putExtra("churchId", ShareMediaActivity.this.mChurchId);

                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                }.showFullscreen();
                return false;
            }
            // Reached only by a signed-in user who follows the church.
            return true;
        }
    }

    /**
     * Supplies the drawable for the img tag in the navigation label; any source other than the
     * exact name "btn_follow_red.png" returns null.
     */
    private class ImageGetter implements Html.ImageGetter {

        public Drawable getDrawable(String url) {
            Drawable btnUrl = null;

            if (url.equals("btn_follow_red.png")) {
                int cId = R.drawable.btn_follow_red;

                btnUrl = getResources().getDrawable(cId);
                // Html image spans draw within the drawable's bounds, so setting them to the
                // intrinsic size makes the icon render at its natural dimensions.
                btnUrl.setBounds(0, 0, btnUrl.getIntrinsicWidth(), btnUrl.getIntrinsicHeight());
            }

            return btnUrl;
        }
    }
}
