/*
 * Shows one shared wall post, passed in as JSON extras, with its comments below it. From this
 * screen the user can add, edit and delete comments, and can like, share, flag, RSVP, edit or
 * delete the post. onCreate parses the post and loads the church to get its name, then fetches the
 * comments keyed by mRawSharedData; each load rebuilds a one-section adapter whose header draws
 * the post and whose rows draw the comments. Every action is gated by validateChurch, which
 * requires a login and a followed church and otherwise offers to finish the screen with a result.
 * The comment box doubles as an editor: mSelectedComment switches the send button between a new
 * comment and an edit, and the EditText tag holds the text in flight. The activity observes
 * ShareObservable from onCreate until onDestroy and rereads the user profile on each notice.
 */
package com.smart.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.model.adapters.CSectionAdapter;
import com.model.adapters.CSectionCell;
import com.smart.activities.followers.ShareLikeActivity;
import com.smart.activities.posts.WallPostActivity;
import com.smart.church.CSettings;
import com.smart.church.Config;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CComment;
import com.smart.data.CEntity;
import com.smart.data.CEventRow;
import com.smart.data.CSelectItem;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.services.ChurchService;
import com.smart.services.EventService;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICommentCell;
import com.smart.ui.cells.UIHeaderWallCell;
import com.smart.ui.cells.UIWallCell;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives the header's action-button clicks, the comment cells' edit-button clicks, data-change
 * notices and ShareObservable updates, so all these callbacks act on this activity's fields.
 */
public class SharePostActivity extends ShareActivity implements UIWallCell.OnWallItemPanelClickListener, IOnChangedDataListener, UICommentCell.ICommentClickListener, Observer {

    @Inject
    private WallService mWallService;
    @Inject
    private FollowerService mFollowerService;
    @Inject
    private MediaService mMediaService;
    @Inject
    private UserService mUserService;
    @Inject
    private EventService mEventService;
    @Inject
    private ChurchService mChurchService;

    /**
     * Profile for the post's church, reread on every observer notice. It is handed to every cell
     * on each bind, and editPost checks it for the POST module; it may be null.
     */
    private CUserProfile mUserProfile = null;
    /**
     * Used only to word the validateChurch dialogs; it is filled when the church load succeeds and
     * stays empty otherwise.
     */
    private String mChurchName = "";
    /**
     * Raw shared string from the extras. It keys the comment fetch, is appended to the share URL
     * and is forwarded to the likes screen; it is null if the extra is absent.
     */
    private String mRawSharedData = null;
    /**
     * The displayed post; onCreate finishes the screen when this is null, so later code reads its
     * id without a check.
     */
    private CWallRow mWallRow = null;
    /**
     * Both adapters are replaced on every upgradeAdapter call; mCommentAdapter is the single
     * section inside mAdapter.
     */
    private CSCommentsAdapter mAdapter = null;
    private CCommentAdapte mCommentAdapter = null;
    private ImageFetcher mImageFetcher = null;
    private EditText mEditComment = null;
    private PullToRefreshListView mListComments = null;
    /**
     * Non-null while an existing comment is being edited; it is cleared after a successful edit or
     * when that same comment is deleted.
     */
    private CComment mSelectedComment = null;
    private int mChurchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registered before anything else and removed in onDestroy, so the observable holds this
        // activity only while it lives.
        ShareObservable.getInstance().addObserver(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post);

        // One image cache shared by the header and the comment cells; it is cleared and closed in
        // onDestroy.
        mImageFetcher = ImageFetcher.setupCache(SharePostActivity.this);

        UINavigation navigationBar = (UINavigation) findViewById(R.id.navigation);
        navigationBar.setNavigationListener(new UINavigation.INavigationListener() {

            @Override
            public void onItemClick(UINavigation navigation, View v) {
                // The back button finishes the screen; any other navigation item opens the likes
                // screen for the same shared data.
                if (v.getId() == R.id.btnBack) {
                    finish();
                } else {
                    Intent intent = new Intent(SharePostActivity.this, ShareLikeActivity.class);
                    intent.putExtra("rawSharedData", mRawSharedData);
                    startActivity(intent);
                }
            }

        });

        TextView txtFollower = (TextView) navigationBar.findViewById(R.id.btnWhoLikes);
        // API 24 added the fromHtml overload with a mode flag, and older devices use the
        // deprecated form. Both routes pass ImageGetter so the img tag renders as the follow icon
        // inside the label.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtFollower.setText(Html.fromHtml("See <img src='btn_me_follow.png'>'s", Html.FROM_HTML_MODE_LEGACY, new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        } else {
            //noinspection deprecation
            txtFollower.setText(Html.fromHtml("See <img src='btn_me_follow.png'>'s", new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        }

        mEditComment = (EditText) findViewById(R.id.editComment);
        mListComments = (PullToRefreshListView) findViewById(R.id.listComments);

        Button btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation may show a dialog and return false. Empty input is ignored, and a
                // selected comment turns the send into an edit instead of a new comment.
                if (validateChurch(mChurchId, mChurchName, "comment this post")) {
                    if (CUtils.isEmpty(mEditComment)) {
                        return;
                    }

                    if (mSelectedComment != null) {
                        updateComment(mChurchId, mWallRow.getId(), mSelectedComment.getId(), mEditComment);
                    } else {
                        comment(mChurchId, mWallRow.getId(), mEditComment);
                    }
                }
            }

        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Both churchId and customObject must be present; otherwise mWallRow stays null and
            // the screen finishes below. rawSharedData is read but not required.
            if (extras.containsKey("churchId") && extras.containsKey("customObject")) {
                mRawSharedData = extras.getString("rawSharedData");
                String jsonData = extras.getString("customObject");
                Gson gson = new Gson();
                mWallRow = gson.fromJson(jsonData, CWallRow.class);
                mChurchId = extras.getInt("churchId");
                if (mWallRow != null) {
                    mWallRow.upgradeFields();
                }
            }
        }

        if (mWallRow != null) {
            mUserProfile = CUserManager.getUserProfile(mChurchId);
            reloadAllData();
        } else {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1006 is the request code editPost uses. On OK the returned text replaces the post
        // locally before the full reload, so the header shows the edit even before the server data
        // arrives.
        if (requestCode == 1006 && resultCode == RESULT_OK) {

            if (mWallRow != null && data != null && data.getExtras() != null && data.getExtras().containsKey("message")) {
                String message = data.getExtras().getString("message");
                mWallRow.setPost(message);
            }

            reloadAllData();

        }

    }

    @Override
    protected void onDestroy() {

        ShareObservable.getInstance().deleteObserver(this);

        if (mImageFetcher != null) {
            mImageFetcher.clearCache();
            mImageFetcher.closeCache();
        }
        super.onDestroy();
    }

    /**
     * Only the source "btn_me_follow.png" maps to a drawable, and any other source yields null.
     * The bounds are set to the intrinsic size because a drawable without bounds would draw at
     * zero size.
     */
    private class ImageGetter implements Html.ImageGetter {

        @SuppressWarnings("deprecation")
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (source.equals("btn_me_follow.png")) {
                int drawableId = com.smart.church.R.drawable.btn_follow;
                drawable = getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    }

    /**
     * Empties the list first so the post header appears at once, then loads the church only for
     * its name. Comments are fetched whether that load succeeds or fails.
     */
    private void reloadAllData() {

        upgradeAdapter(new ArrayList<CComment>());

        final CUser user = CSettings.getInstance().getUser();
        mChurchService.loadChurchAsync(false, mChurchId, user, new AsyncCallback<CChurch>() {

            @Override
            public void onSuccess(CChurch church) {
                if (church != null) {
                    mChurchName = church.getName();
                }
                getComments(mChurchId, mWallRow.getId(), getLastId());
            }

            @Override
            public void onFailed(Exception e) {
                getComments(mChurchId, mWallRow.getId(), getLastId());
            }

        });

    }

    /**
     * The cells read mUserProfile when they bind, so the new profile shows on the next redraw;
     * nothing is redrawn here.
     */
    @Override
    public void update(Observable observable, Object data) {
        mUserProfile = CUserManager.getUserProfile(mChurchId);
    }

    /**
     * Builds a single section with an empty header string; the header view ignores that string and
     * draws mWallRow. Fresh adapter objects are made on every call, and getLastId reads from the
     * newest one.
     */
    private void upgradeAdapter(List<CComment> comments) {

        List<CSectionCell<String>> cells = new ArrayList<CSectionCell<String>>();

        mCommentAdapter = new CCommentAdapte(SharePostActivity.this, comments);
        cells.add(new CSectionCell<String>("", mCommentAdapter));
        mAdapter = new CSCommentsAdapter(SharePostActivity.this, cells);
        mListComments.setAdapter(mAdapter);

    }

    /**
     * Sends a new comment. The duplicate check runs first, the text is stashed in the tag, and the
     * field is cleared so the user can keep typing. On success the post's social fields take the
     * server values and the comments reload; on failure a toast shows and the text is put back.
     */
    private void comment(final int churchId, final int wallId, final EditText editMessage) {

        if (!isValidSendMessage(editMessage)) {
            return;
        }

        final String message = editMessage.getText().toString();
        // The tag keeps the text in flight: isValidSendMessage compares against it to block a
        // resend, and onFailed restores from it.
        editMessage.setTag(message);
        editMessage.setText("");
        mWallService.commentAsync(churchId, wallId, message, new AsyncCallback<CWallRow>() {

            @Override
            public void onSuccess(CWallRow wallRow) {
                mWallRow.updateSocialFields(wallRow);
                if (mAdapter != null) {
                    // The reload happens only when an adapter exists, but the tag is reset in
                    // either case so the next send is not treated as a duplicate.
                    mAdapter.notifyDataSetChanged();
                    getComments(churchId, wallId, getLastId());
                }
                editMessage.setTag("");
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(SharePostActivity.this, "Message not sent. Try again later.", Toast.LENGTH_SHORT).show();

                if (editMessage.getTag() != null) {
                    String text = (String) editMessage.getTag();
                    String current = editMessage.getText().toString();
                    // Restores the failed text and appends anything typed since then. For example,
                    // "Amen" fails while "Hi" was typed, so the field becomes "Amen\nHi"; if the
                    // field already equals the stash, ignoring case, it is not doubled.
                    if (current != null && current.length() > 0 && !text.equalsIgnoreCase(current)) {
                        text += "\n" + current;
                    }
                    editMessage.setText(text);
                }
                editMessage.setTag("");
            }

        });

    }

    /**
     * Works like comment() but edits commentId, and it shows no toast on failure. On success the
     * local comment text is updated and the selection cleared, so the next send creates a new
     * comment; wallId is used only for the reload.
     */
    private void updateComment(final int churchId, final int wallId, final int commentId, final EditText editMessage) {

        if (!isValidSendMessage(editMessage)) {
            return;
        }

        final String message = editMessage.getText().toString();
        editMessage.setTag(message);
        editMessage.setText("");
        mWallService.editCommentAsync(churchId, commentId, message, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String data) {
                if (mSelectedComment != null) {
                    mSelectedComment.setComment(message);
                    mSelectedComment = null;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    getComments(churchId, wallId, getLastId());
                }
                editMessage.setTag("");
            }

            @Override
            public void onFailed(Exception e) {
                if (editMessage.getTag() != null) {
                    String text = (String) editMessage.getTag();
                    String current = editMessage.getText().toString();
                    if (current != null && current.length() > 0 && !text.equalsIgnoreCase(current)) {
                        text += "\n" + current;
                    }
                    editMessage.setText(text);
                }
                editMessage.setTag("");
            }

        });

    }

    private void getComments(int churchId, int postId, int lastId) {

        // Comments are fetched by the shared data string, and the result replaces the whole list
        // through a new adapter. The pull-to-refresh spinner is stopped on success and on failure,
        // and a failure leaves the current list as it is.
        mUserService.whoCommentAsync(mRawSharedData, new AsyncCallback<List<CComment>>() {

            @Override
            public void onSuccess(List<CComment> data) {

                upgradeAdapter(data);

                if (mListComments.isRefreshing()) {
                    mListComments.onRefreshComplete();
                }

            }

            @Override
            public void onFailed(Exception e) {
                if (mListComments.isRefreshing()) {
                    mListComments.onRefreshComplete();
                }
            }

        });

    }

    /**
     * Returns -1 when there are no comments, otherwise the id of the last item; items with ids 5
     * and 9 give 9. The cast requires the list items to be CEntity instances.
     */
    private int getLastId() {
        int lastId = -1;
        if (mCommentAdapter != null && mCommentAdapter.getCount() > 0) {
            CEntity postRow = (CEntity) mCommentAdapter.getLastObject();
            lastId = postRow.getId();
        }
        return lastId;
    }

    private void likeWall(final CWallRow wallRow) {

        if (wallRow != null) {
            // Sends the opposite of the current liked state, so each tap toggles it. The row's
            // counters are then replaced from the server response and the list redraws.
            mWallService.likeAsync(mChurchId, wallRow.getId(), !wallRow.isLikedByMe(), new AsyncCallback<CWallRow>() {

                @Override
                public void onSuccess(CWallRow result) {
                    wallRow.updateSocialFields(result);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(Exception e) {
                    CUtils.processError(SharePostActivity.this, e, false);
                }

            });
        }

    }

    private void rsvp(final CWallRow wallRow) {

        if (wallRow != null) {
            // Toggles the RSVP the same way as a like, copying the event response's social fields
            // onto the row.
            mEventService.rsvpAsync(mChurchId, wallRow.getId(), !wallRow.isRsvpByMe(), new AsyncCallback<CEventRow>() {

                @Override
                public void onSuccess(CEventRow result) {
                    wallRow.updateSocialFields(result);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(Exception e) {
                    CUtils.processError(SharePostActivity.this, e, false);
                }

            });
        }

    }

    private void flag(final CWallRow wallRow) {

        // Flagging is one-way: a post already flagged by this user opens no dialog.
        if (wallRow == null || wallRow.isFlaggedByMe()) {
            return;
        }

        SingleDialog dialog = new SingleDialog(SharePostActivity.this, "Flag", "I am Flagging this post because of:", CUtils.createFlagsList()) {

            @Override
            public void OnItemsSelected(List<CSelectItem> selectedItems) {

                // Takes the first selected reason, whose data must be a CValue, and sends its id
                // as the flag reason; this relies on the dialog returning at least one item.
                CValue v = (CValue) (selectedItems.get(0).getData());

                mWallService.flagAsync(mChurchId, wallRow.getId(), v.getId(), new AsyncCallback<CWallRow>() {

                    @Override
                    public void onSuccess(CWallRow result) {
                        wallRow.updateSocialFields(result);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        CUtils.processError(SharePostActivity.this, e, false);
                    }

                });

            }

        };

        dialog.showFullscreen();

    }

    private void share(final CWallRow wallRow) {

        if (wallRow != null) {
            // The share link is Config.SHARE_WEB_URL followed directly by the raw shared data.
            CUtils.share(this, wallRow, Config.SHARE_WEB_URL + mRawSharedData);
        }

    }

    @Override
    public void OnWallItemPanelClick(final CWallRow wallRow, View v) {
        // Each header button is checked by validateChurch with its own verb phrase for the dialog
        // text; btnEdit opens the edit/delete popup for the post.
        switch (v.getId()) {
            case R.id.btnFollow:
                if (validateChurch(mChurchId, mChurchName, "like this post")) {
                    likeWall(wallRow);
                }
                break;
            case R.id.btnShare:
                if (validateChurch(mChurchId, mChurchName, "share this post")) {
                    share(wallRow);
                }
                break;
            case R.id.btnFlag:
                if (validateChurch(mChurchId, mChurchName, "flag this post")) {
                    flag(wallRow);
                }
                break;
            case R.id.btnRsvp:
                if (validateChurch(mChurchId, mChurchName, "RSVP this post")) {
                    rsvp(wallRow);
                }
                break;
            case R.id.btnEdit:
                if(validateChurch(mChurchId, mChurchName, "edit this post")){
                    showAction(v, wallRow);
                }
                break;
        }
    }

    private void editPost(CUserProfile userProfile, CWallRow row) {

        // Editing is offered only when the profile supports the POST module. The result returns to
        // onActivityResult under request code 1006 with the new text.
        if (userProfile != null && row != null && userProfile.isSupportModule(UILeftPanel.SupportModule.POST)) {

            Intent i = new Intent(SharePostActivity.this, WallPostActivity.class);
            i.putExtra("churchId", mChurchId);
            i.putExtra("wallId", row.getId());
            i.putExtra("message", row.getPost());

            startActivityForResult(i, 1006);
        }
    }

    /**
     * Loads the comment into the input box and marks it as selected, so the send button edits it.
     * It puts the cursor at the end and asks for the keyboard, repeating the request 200 ms later
     * after the focus change has had time to apply.
     */
    private void editComment(final int churchId, CComment comment) {

        if (comment != null) {
            mSelectedComment = comment;
            mEditComment.setText(mSelectedComment.getComment());
            mEditComment.requestFocus();
            if (this != null) {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mEditComment, 1);
            }
            mEditComment.setSelection(mSelectedComment.getComment() != null ? mSelectedComment.getComment().length() : 0);
            mEditComment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SharePostActivity.this != null) {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(mEditComment, 1);
                    }
                }
            }, 200);
        }
    }

    /**
     * Generic over the row type: Delete and Edit dispatch on the runtime type, CWallRow or
     * CComment. Any other type does nothing, yet the click is still consumed.
     */
    public <T>void showAction(View v, final T row) {
        if(row != null){
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.inflate(R.menu.action_list);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuDelete:
                            if (row instanceof CWallRow) {
                                deletePost(mChurchId, (CWallRow) row);
                            } else if(row instanceof CComment){
                                deleteComment(mChurchId, (CComment) row);
                            }
                            return true;
                        case R.id.menuEdit:
                            if (row instanceof CWallRow) {
                                editPost(mUserProfile, (CWallRow) row);
                            } else if(row instanceof CComment){
                                editComment(mChurchId, (CComment) row);
                            }
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Deletes after a YES confirmation. On success it clears the selection if it pointed at this
     * comment, so a later send cannot edit a deleted comment. It lowers the post's comment state
     * and removes the item locally without refetching; a failure is silent.
     */
    private void deleteComment(final int churchId, final CComment comment) {

        if (comment != null) {
            String msg = "Are you sure you want to delete your comment?";
            MessageDialog dialog = new MessageDialog(SharePostActivity.this, "", msg, "YES",
                    "NO") {

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if (v.getId() == R.id.btnOk) {
                        mWallService.deleteCommentAsync(churchId, comment.getId(), new AsyncCallback<String>() {

                            @Override
                            public void onSuccess(String data) {

                                if (mSelectedComment != null && mSelectedComment.getId() == comment.getId()) {
                                    mSelectedComment = null;
                                }

                                if (mWallRow != null) {
                                    mWallRow.removeComment();
                                }

                                mCommentAdapter.removeItem(comment);
                                mAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onFailed(Exception e) {
                            }
                        });
                    }
                }
            };
            dialog.showFullscreen();
        }

    }

    /**
     * After a confirmed delete the screen closes, since the post it shows is gone; a failure is
     * silent.
     */
    private void deletePost(final int churchId, final CWallRow wallRow) {

        if (wallRow != null) {
            String msg = "Are you sure you want to delete your post?";
            MessageDialog dialog = new MessageDialog(SharePostActivity.this, "", msg, "YES",
                    "NO") {

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if (v.getId() == R.id.btnOk) {
                        mWallService.deletePostAsync(churchId, wallRow.getId(), new AsyncCallback<String>() {

                            @Override
                            public void onSuccess(String data) {

                                finish();

                            }

                            @Override
                            public void onFailed(Exception e) {
                            }
                        });
                    }
                }
            };
            dialog.showFullscreen();
        }

    }

    /**
     * Any data-change notice refetches the whole comment list.
     */
    @Override
    public void OnChangedData() {
        getComments(mChurchId, mWallRow.getId(), getLastId());
    }

    /**
     * Returns false only when the tag is a String equal to the current text, ignoring case. For
     * example, a tag of "Amen" and a field of "amen" block the send; after a finished request the
     * tag is "" and does not block.
     */
    private boolean isValidSendMessage(EditText edit) {

        if (edit.getTag() != null && edit.getTag() instanceof String) {
            String text = (String) edit.getTag();
            String current = edit.getText().toString();
            if (text.equalsIgnoreCase(current)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The header view is inflated once and its listener set only then; showWall runs on every
     * bind, so it always reflects the current mWallRow and profile.
     */
    public class CSCommentsAdapter extends CSectionAdapter<String> {

        public CSCommentsAdapter(Context context, List<CSectionCell<String>> items) {
            super(context, items);
        }

        @Override
        protected View getHeaderView(String header, int index, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_header_wall, null);
                ((UIHeaderWallCell) convertView).setOnWallItemPanelClickListener(SharePostActivity.this);
            }
            ((UIHeaderWallCell) convertView).showWall(mChurchId, mUserProfile, mWallRow, mImageFetcher);

            return convertView;
        }

    }

    /**
     * Comment rows are recycled the same way: the listener is set on inflation and showComment
     * rebinds the row's comment on every call.
     */
    public class CCommentAdapte extends CBaseAdapter<CComment> {

        public CCommentAdapte(Context context, List<CComment> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_comment, null);
                ((UICommentCell) convertView).setOnCommentClickListener(SharePostActivity.this);
            }
            ((UICommentCell) convertView).showComment(mUserProfile, (CComment) getItem(position), mImageFetcher);
            return convertView;
        }

    }

    @Override
    public void onCommentClick(View v, CComment row) {

        // Only the comment cell's edit button is handled; it opens the same popup used for the
        // post.
        if (v.getId() == R.id.btnEdit) {
            showAction(v, row);
        }

    }

    /**
     * Returns true only when the user is logged in and follows churchId. If not logged in, the OK
     * button finishes the screen with RESULT_OK and no data. If logged in but not following, OK
     * finishes it with RESULT_OK and a churchId extra. For example, church "Grace" with suffix
     * "like this post" gives "You need to follow the church Grace to like this post".
     */
    private boolean validateChurch(int churchId, String churchName, String msgSuffix) {

        if (churchName == null) {
            churchName = "";
        }

        if (!CSettings.getInstance().isLogin()) {

            String msg = String.format(Locale.ENGLISH, "Only followers of %s church can %s", churchName, msgSuffix);
            MessageDialog dialog = new MessageDialog(SharePostActivity.this, "", msg, "Sign up Now", "Close") {

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if (v.getId() == R.id.btnOk) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };

            dialog.showFullscreen();

            return false;

        } else if (!CUserManager.isChurchExists(churchId)) {

            String msg = String.format(Locale.ENGLISH, "You need to follow the church %s to %s", churchName, msgSuffix);
            MessageDialog dialog = new MessageDialog(SharePostActivity.this, "", msg, "View Church", "Close") {

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if (v.getId() == R.id.btnOk) {
                        Intent i = new Intent();
                        i.putExtra("churchId", mChurchId);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            };

            dialog.showFullscreen();

            return false;

        }

        return true;
    }

}
