/*
 * Shows one wall post with its comments in a pull-to-refresh list, lets the user post, edit and
 * delete comments, and sends the post header's buttons (like, RSVP, flag, share, connect, view
 * event, media or giving) to the injected services. One of the setUserProfile overloads must run
 * before the view is created: it supplies either the post itself or only its id, which
 * onCreateView then fetches through WallService. Loading is incremental. getLastId reads the id of
 * the last comment held by CCommentAdapte, getComments passes that id to the service, and
 * upgradeAdapter appends whatever comes back. The list uses CSCommentsAdapter, a single section
 * whose header draws mWallRow and whose rows come from CCommentAdapte. The comment field's tag
 * holds the text of a send in progress, so that a failed send can restore it and the same text is
 * not sent twice.
 */
package com.smart.ui.screens.wall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.model.adapters.CSectionAdapter;
import com.model.adapters.CSectionCell;
import com.smart.church.R;
import com.smart.data.CActivity;
import com.smart.data.CComment;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CEntity;
import com.smart.data.CEventRow;
import com.smart.data.CMediaRecent;
import com.smart.data.CSelectItem;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.repositories.concrete.tasks.user.AccountAsync;
import com.smart.services.EventService;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICommentCell;
import com.smart.ui.cells.UIHeaderWallCell;
import com.smart.ui.cells.UIWallCell;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.ui.screens.event.FEvent;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.media.FMediaDetail;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.ArrayList;
import java.util.List;

public class FWallComments extends CFragment implements UIWallCell.OnWallItemPanelClickListener, IOnChangedDataListener, UICommentCell.ICommentClickListener {

	@Inject
	private WallService mWallService;
	@Inject
	private EventService mEventService;
	@Inject
	private MediaService mMediaService;
	@Inject
	private UserService mUserService;
	@Inject
	private FollowerService mFollowerService;

	/**
	 * Set through setUserProfile. Its church id goes into every service call, and the refresh,
	 * send and OnChangedData paths read it directly.
	 */
	private CUserProfile mUserProfile = null;
	/**
	 * Stays -1 unless the id overload of setUserProfile is used. It is only read when mWallRow is
	 * still null at view creation.
	 */
	private int mWallId = -1;
	/**
	 * The post drawn in the list header. It is either handed in or loaded from mWallId, and is
	 * null until then.
	 */
	private CWallRow mWallRow = null;
	/**
	 * The outer sectioned adapter. upgradeAdapter builds both adapters when this is null and
	 * appends rows otherwise.
	 */
	private CSCommentsAdapter mAdapter = null;
	/**
	 * Holds the comment rows and is created together with mAdapter. getLastId uses its last item.
	 */
	private CCommentAdapte mCommentAdapter = null;
	/**
	 * Created in onCreateView, shared by the header cell and every comment cell, and closed in
	 * onDetach.
	 */
	private ImageFetcher mImageFetcher = null;
	private EditText mEditComment = null;
	private PullToRefreshListView mListComments = null;
	/**
	 * Notified when the user goes back. If it is null, CObserver switches to the church wall panel
	 * instead.
	 */
	private IOnChangedDataListener mOnChangedDataListener = null;
	/**
	 * The comment currently being edited. While it is set, Send updates this comment instead of
	 * posting a new one. It is cleared after a successful edit or when this comment is deleted.
	 */
	private CComment mSelectedComment = null;

	public void setOnChangedDataListener(IOnChangedDataListener l) {
		this.mOnChangedDataListener = l;
	}

	/**
	 * Use when the post is already loaded. onCreateView then skips the post fetch and requests
	 * comments straight away.
	 */
	public void setUserProfile(CUserProfile userProfile,
	                           CWallRow wallRow) {
		this.mUserProfile = userProfile;
		this.mWallRow = wallRow;
	}

	/**
	 * Use when only the post id is known. onCreateView fetches the post first, and only when
	 * userProfile is non-null.
	 */
	public void setUserProfile(CUserProfile userProfile, int wallId) {
		this.mUserProfile = userProfile;
		this.mWallId = wallId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		// Builds the screen and wires the navigation bar, pull to refresh and the Send button,
		// then starts the first load for whichever post source was set.
		View v = inflater.inflate(R.layout.wall_comments, container, false);

		// A new image cache is opened for each created view; onDetach closes it.
		this.mImageFetcher = ImageFetcher.setupCache(this.getActivity());

		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {

			@Override
			public void onItemClick(UINavigation navigation, View v) {
				// Back hides the keyboard, pops this screen, then tells the listener the data may
				// have changed. With no listener it asks CObserver to show the church wall panel.
				if (v.getId() == R.id.btnBack) {
					FWallComments.this.hideSoftKeyboard();
					FWallComments.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));

					if (FWallComments.this.mOnChangedDataListener != null)
						FWallComments.this.mOnChangedDataListener.OnChangedData();
					else
						CObserver.getInstance()
								.switchSubPanel(FWallComments.this.mUserProfile, CActivity.ActivityType.ChurchWall, null);
				} else {
					// Any other navigation item opens FWhoFollow for the current profile and post.
					FWhoFollow fWhoFollow = new FWhoFollow();
					fWhoFollow.setUserProfile(FWallComments.this.mUserProfile, FWallComments.this.mWallRow);
					FWallComments.this.pushFragment(fWhoFollow, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
			}
		});
		TextView btnFollower = (TextView) navigation.findViewById(R.id.btnWhoLikes);
		// The label embeds an inline image. Html.fromHtml passes the img src to ImageGetter and
		// places the returned drawable in the text.
		btnFollower.setText(Html.fromHtml(
				"See <img src='btn_me_follow.png'>'s",
				new ImageGetter(), null));

		this.mEditComment = (EditText) v.findViewById(R.id.editComment);

		// A pull to refresh asks only for comments after the last one shown. Before mWallRow is
		// set, a refresh only stops the spinner.
		this.mListComments = (PullToRefreshListView) v.findViewById(R.id.listComments);
		this.mListComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (FWallComments.this.mWallRow == null) {
					FWallComments.this.mListComments.onRefreshComplete();
					return;
				}
				FWallComments.this.getComments(FWallComments.this.mUserProfile.getChurchId(), FWallComments.this.mWallRow.getId(), FWallComments.this.getLastId());
			}
		});
		// There are three starting cases. If a row was given, empty adapters are built and
		// comments load at once. If only an id was given and a profile exists, the post is fetched
		// first and then the same steps run. With no profile, nothing loads.
		if (this.mWallRow == null) {
			if (this.mUserProfile != null) {
				this.mWallService.getWallAsync(this.mUserProfile.getChurchId(), this.mWallId, new AsyncCallback<CWallRow>() {
					@Override
					public void onSuccess(CWallRow result) {
						// The row is stored before upgradeAdapter so the header cell has a post to
						// draw. The empty list only builds the adapters, which makes getLastId
						// return -1 for the first request.
						FWallComments.this.mWallRow = result;
						FWallComments.this.upgradeAdapter(new ArrayList<CComment>());
						FWallComments.this.getComments(FWallComments.this.mUserProfile.getChurchId(), FWallComments.this.mWallRow.getId(), FWallComments.this.getLastId());
					}

					@Override
					public void onFailed(Exception exc) {
						// If the post cannot be fetched, the error is handled by
						// CUtils.processError and no comments are requested, so the list stays
						// empty.
						CUtils.processError(FWallComments.this.getActivity(), exc, false);
					}
				});
			}
		} else {
			// Passing an empty list builds the adapters with no rows, so getLastId returns -1 for
			// this first comment request.
			this.upgradeAdapter(new ArrayList<CComment>());
			this.getComments(this.mUserProfile.getChurchId(), this.mWallRow.getId(), this.getLastId());
		}

		Button btnSend = (Button) v.findViewById(R.id.btnComment);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is ignored. When a comment is selected through the Edit menu the
				// text replaces that comment; otherwise it is posted as a new one.
				if (!CUtils.isEmpty(FWallComments.this.mEditComment)) {
					if (FWallComments.this.mSelectedComment != null) {
						updateComment(FWallComments.this.mUserProfile.getChurchId(), FWallComments.this.mWallRow.getId(), FWallComments.this.mSelectedComment.getId(), mEditComment);
					} else {
						comment(FWallComments.this.mUserProfile.getChurchId(), FWallComments.this.mWallRow.getId(), mEditComment);
					}
				}
			}
		});

		return v;
	}

	@Override
	public void onDetach() {
		// Closes the cache opened in onCreateView before the fragment leaves its activity.
		if (this.mImageFetcher != null)
			this.mImageFetcher.closeCache();

		super.onDetach();
	}

	/**
	 * On the first call, builds CCommentAdapte from the given list and wraps it as the single
	 * section of CSCommentsAdapter. On later calls, appends the new comments, redraws, and scrolls
	 * to the last position so the newest comment is visible.
	 */
	private void upgradeAdapter(List<CComment> array) {
		if (this.mAdapter != null) {
			this.mCommentAdapter.addItems(array);
			this.mAdapter.notifyDataSetChanged();
			this.mListComments.getRefreshableView().setSelection(this.mAdapter.getCount());
		} else {
			List<CSectionCell<String>> items = new ArrayList<>();
			this.mCommentAdapter = new CCommentAdapte(this.getActivity(), array);
			// The header string is empty because CSCommentsAdapter.getHeaderView ignores it and
			// draws mWallRow instead.
			items.add(new CSectionCell<>("", mCommentAdapter));

			this.mAdapter = new CSCommentsAdapter(this.getActivity(), items);
			this.mListComments.setAdapter(this.mAdapter);
		}
	}

	/**
	 * Puts the text in the field's tag and clears the field before the request, so a second tap
	 * with the same text is refused by isValidSendMessage. On success, the returned row refreshes
	 * the post's social fields and newer comments are fetched. On failure, the saved text is put
	 * back.
	 */
	private void comment(int churchId, final int postId, final EditText editComment) {
		if (isValidSendMessage(editComment)) {
			final String text = editComment.getText().toString();
			editComment.setTag(text);
			editComment.setText("");
			this.mWallService.commentAsync(churchId, postId, text, new AsyncCallback<CWallRow>() {

				@Override
				public void onSuccess(CWallRow wallRow) {
					// The server returns the updated post, and its social fields are copied onto
					// the row the header shows.
					FWallComments.this.mWallRow.updateSocialFields(wallRow);
					if (FWallComments.this.mAdapter != null) {
						FWallComments.this.mAdapter.notifyDataSetChanged();
						FWallComments.this.getComments(churchId, postId, FWallComments.this.getLastId());
					}
					// Resetting the tag to an empty string lets the same text be sent again. Empty
					// input never reaches this method.
					editComment.setTag("");
				}

				@Override
				public void onFailed(Exception exc) {
					Toast.makeText(FWallComments.this.getActivity(), "Message not sent. Try again later.", Toast.LENGTH_SHORT).show();
					// If the user typed something different while the request ran, both texts are
					// kept. For example, sending "hi" and then typing "there" restores
					// "hi\nthere". An equal text, compared ignoring case, is not repeated.
					if (editComment.getTag() != null) {
						String oldText = (String) editComment.getTag();
						String newText = editComment.getText().toString();
						if (newText != null && newText.length() > 0 && !oldText.equalsIgnoreCase(newText))
							oldText += "\n" + newText;
						editComment.setText(oldText);
					}
					editComment.setTag("");
				}
			});
		}
	}

	/**
	 * Uses the same tag scheme as comment, but sends the selected comment's id to
	 * editCommentAsync. On success, the local comment object takes the new text and the selection
	 * is cleared, so the next Send posts a new comment.
	 */
	private void updateComment(int churchId, final int postId, int mSelectedCommentId, EditText editComment) {
		if (isValidSendMessage(editComment)) {
			final String text = editComment.getText().toString();
			editComment.setTag(text);
			editComment.setText("");
			this.mWallService.editCommentAsync(churchId, mSelectedCommentId, text, new AsyncCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// The check covers the case where the comment was deleted, and the selection
					// cleared, while the edit was in flight.
					if (mSelectedComment != null) {
						mSelectedComment.setComment(text);
						mSelectedComment = null;
					}
					if (FWallComments.this.mAdapter != null) {
						FWallComments.this.mAdapter.notifyDataSetChanged();
						FWallComments.this.getComments(churchId, postId, FWallComments.this.getLastId());
					}
					editComment.setTag("");
				}

				@Override
				public void onFailed(Exception exc) {
					// Failure shows no toast. The text is restored as in comment, and
					// mSelectedComment stays set, so pressing Send again retries the edit.
					if (editComment.getTag() != null) {
						String oldText = (String) editComment.getTag();
						String newText = editComment.getText().toString();
						if (newText != null && newText.length() > 0 && !oldText.equalsIgnoreCase(newText))
							oldText += "\n" + newText;
						editComment.setText(oldText);
					}
					editComment.setTag("");
				}
			});
		}
	}

	/**
	 * Requests the post's comments from lastId onward, appends the results through upgradeAdapter,
	 * and stops the refresh spinner on both outcomes when it is running.
	 */
	private void getComments(int churchId, final int postId, int lastId) {
		this.mWallService.getCommentsAsync(churchId, postId, lastId, new AsyncCallback<List<CComment>>() {

			@Override
			public void onSuccess(List<CComment> items) {
				FWallComments.this.upgradeAdapter(items);
				if (FWallComments.this.mListComments.isRefreshing())
					FWallComments.this.mListComments.onRefreshComplete();
			}

			@Override
			public void onFailed(Exception exc) {
				if (FWallComments.this.mListComments.isRefreshing())
					FWallComments.this.mListComments.onRefreshComplete();
			}
		});
	}

	/**
	 * Returns -1 when there is no comment adapter or it is empty; otherwise returns the id of its
	 * last item read as a CEntity. For rows with ids 12 and 15, it returns 15.
	 */
	private int getLastId() {
		return this.mCommentAdapter != null && this.mCommentAdapter.getCount() > 0 ? ((CEntity) this.mCommentAdapter.getLastObject()).getId() : -1;
	}

	/**
	 * Dispatches the header cell's buttons by view id to the matching action for the given row.
	 */
	@Override
	public void OnWallItemPanelClick(final CWallRow wallRow, View v) {

		switch (v.getId()) {
			case R.id.btnCheckIn:
				this.checkIn(this.mUserProfile, wallRow);
				break;

			case R.id.btnConnectUser:
				this.connectUser(this.mUserProfile, wallRow);
				break;

			case R.id.btnEdit:
				this.showAction(v, wallRow);
				break;

			case R.id.btnFlag:
				this.flag(this.mUserProfile, wallRow);
				break;

			case R.id.btnFollow:
				this.likeWall(this.mUserProfile, wallRow);
				break;

			case R.id.btnRsvp:
				this.rsvp(this.mUserProfile, wallRow);
				break;

			case R.id.btnShare:
				this.share(this.mUserProfile, wallRow);
				break;

			case R.id.txtTitle: {
				// A null connection status counts as "0". Status 5 shows an alert that the creator
				// no longer follows the church; any other status opens the creator's info.
				int status = Integer.valueOf(wallRow.getProfileConnectionStatus() != null ? wallRow.getProfileConnectionStatus() : "0");
				if (status != 5)
					userInfo(this.mUserProfile, wallRow.getCreatorProfileId());
				else
					new AlertDialog(FWallComments.this.getActivity(), "", wallRow.getCreatorName() + " is not following the church anymore").showFullscreen();
			}
			break;

			case R.id.txtViewEvent: {
				// getPostType must be numeric text, or Integer.valueOf throws. Types 10 and 11
				// switch to the Give panel, 14 and 15 open the media detail, and every other type
				// loads the event.
				int type = Integer.valueOf(wallRow.getPostType());
				if (type == 10 || type == 11) {
					CObserver.getInstance().switchSubPanel(this.mUserProfile, CActivity.ActivityType.Give, null);
				} else if (type == 14 || type == 15) {
					this.loadMedia(this.mUserProfile, wallRow);
				} else {
					this.loadEvent(this.mUserProfile, wallRow); // ViewEvent
				}
			}
			break;
		}
	}

	/**
	 * Runs only when the profile supports the POST module. FWallPost gets this screen as its
	 * listener, so returning from it triggers OnChangedData and a comment reload.
	 */
	private void editPost(final CUserProfile profile,
	                      final CWallRow wallRow) {
		if (profile != null && wallRow != null &&
				profile.isSupportModule(UILeftPanel.SupportModule.POST)) {

			FWallPost fWallPost = new FWallPost();
			fWallPost.setUserProfile(profile, wallRow);
			fWallPost.setOnChangedDataListener(this);
			fWallPost.setBackTitle("Back");
			this.pushFragment(fWallPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
		}
	}

	/**
	 * Loads the comment's text into the field, marks the comment as selected so Send edits it,
	 * focuses the field and opens the keyboard. The cursor goes to the end of the text, or to 0
	 * when the comment text is null.
	 */
	private void editComment(final CUserProfile profile,
	                         final CComment comment) {
		if (profile != null && comment != null) {
			mSelectedComment = comment;
			mEditComment.setText(mSelectedComment.getComment());
			mEditComment.requestFocus();
			if (getActivity() != null) {
				InputMethodManager keyboard = (InputMethodManager)
						getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mEditComment, 1);
			}
			mEditComment.setSelection(mSelectedComment.getComment() != null ? mSelectedComment.getComment().length() : 0);
		}
	}

	/**
	 * Asks for confirmation, then deletes on the server. On success the screen switches to the
	 * church wall panel because the shown post no longer exists.
	 */
	private void deletePost(final CUserProfile profile,
	                        final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			String msg = "Are you sure you want to delete your post?";
			new MessageDialog(getActivity(), "", msg, "YES", "NO") {

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if (v.getId() == R.id.btnOk) {
						FWallComments.this.mWallService.deletePostAsync(profile.getChurchId(), wallRow.getId(), new AsyncCallback<String>() {

							@Override
							public void onSuccess(String result) {
								CObserver.getInstance().switchSubPanel(FWallComments.this.mUserProfile, CActivity.ActivityType.ChurchWall, null);
							}

							@Override
							public void onFailed(Exception exc) {
								CUtils.processError(FWallComments.this.getActivity(), exc, false);
							}
						});
					}
				}
			}.showFullscreen();

		}
	}

	/**
	 * Shows the Edit/Delete popup for either a post or a comment and chooses the action by the
	 * row's runtime type. Any other type is ignored, but the menu item still counts as handled.
	 * The method returns true for both listed items to mark the click as consumed.
	 */
	public <T> void showAction(View v, final T row) {
		if (row != null) {
			PopupMenu popupMenu = new PopupMenu(FWallComments.this.getActivity(), v);
			popupMenu.inflate(R.menu.action_list);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean result = false;
					switch (item.getItemId()) {
						case R.id.menuDelete:
							if (row instanceof CWallRow)
								FWallComments.this.deletePost(FWallComments.this.mUserProfile, (CWallRow) row);
							else if (row instanceof CComment) {
								FWallComments.this.deleteComment(FWallComments.this.mUserProfile, (CComment) row);
							}
							result = true;
							break;

						case R.id.menuEdit:
							if (row instanceof CWallRow) {
								FWallComments.this.editPost(FWallComments.this.mUserProfile, (CWallRow) row);
							} else if (row instanceof CComment) {
								FWallComments.this.editComment(FWallComments.this.mUserProfile, (CComment) row);
							}
							result = true;
							break;
					}

					return result;
				}
			});

			popupMenu.show();
		}
	}

	/**
	 * Asks for confirmation, then deletes on the server. On success it clears the selection when
	 * this comment was being edited, so Send cannot target it. It also updates the post through
	 * removeComment, drops the row from the comment adapter and redraws.
	 */
	private void deleteComment(final CUserProfile profile, final CComment cComment) {

		if (profile != null && cComment != null) {
			String msg = "Are you sure you want to delete your comment?";
			new MessageDialog(getActivity(), "", msg, "YES", "NO") {

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if (v.getId() == R.id.btnOk) {
						FWallComments.this.mWallService.deleteCommentAsync(profile.getChurchId(), cComment.getId(), new AsyncCallback<String>() {

							@Override
							public void onSuccess(String result) {
								if (mSelectedComment != null && mSelectedComment.getId() == cComment.getId())
									mSelectedComment = null;
								if (mWallRow != null)
									mWallRow.removeComment();
								mCommentAdapter.removeItem(cComment);
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailed(Exception exc) {
								CUtils.processError(FWallComments.this.getActivity(), exc, false);
							}
						});
					}
				}
			}.showFullscreen();
		}

	}

	/**
	 * Toggles the like by sending the opposite of isLikedByMe. The returned row's social fields
	 * are copied onto the header's row.
	 */
	private void likeWall(final CUserProfile profile,
	                      final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			this.mWallService.likeAsync(profile.getChurchId(), wallRow.getId(), !wallRow.isLikedByMe(), new AsyncCallback<CWallRow>() {

				@Override
				public void onSuccess(CWallRow result) {
					wallRow.updateSocialFields(result);
					FWallComments.this.mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailed(Exception exc) {
					CUtils.processError(FWallComments.this.getActivity(), exc, false);
				}
			});
		}
	}

	/**
	 * Toggles the RSVP by sending the opposite of isRsvpByMe through EventService, then copies the
	 * social fields from the returned event row.
	 */
	private void rsvp(final CUserProfile profile,
	                  final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			this.mEventService.rsvpAsync(profile.getChurchId(), wallRow.getId(), !wallRow.isRsvpByMe(), new AsyncCallback<CEventRow>() {

				@Override
				public void onSuccess(CEventRow result) {
					wallRow.updateSocialFields(result);
					FWallComments.this.mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailed(Exception exc) {
					CUtils.processError(FWallComments.this.getActivity(), exc, false);
				}
			});
		}
	}

	/**
	 * Requests share data for the post from the server and hands it, with the row, to
	 * CUtils.share. The context is cast to FragmentActivity for that call.
	 */
	private void share(final CUserProfile profile,
	                   final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			this.mUserService.sharePostAsync(profile.getChurchId(), wallRow.getId(), new AsyncCallback<String>() {
				@Override
				public void onSuccess(String result) {
					CUtils.share((FragmentActivity) FWallComments.this.getContext(), wallRow, result);
				}

				@Override
				public void onFailed(Exception exc) {
					CUtils.processError(FWallComments.this.getContext(), exc, false);
				}
			});
		}
	}

	/**
	 * Offered only for posts not yet flagged by the user. The first chosen reason's CValue id is
	 * sent as the flag reason; an empty selection sends nothing.
	 */
	private void flag(final CUserProfile profile,
	                  final CWallRow wallRow) {
		if (profile != null && wallRow != null && !wallRow.isFlaggedByMe()) {
			new SingleDialog(this.getActivity(), "Flag", "I am Flagging this post because of:", CUtils.createFlagsList()) {

				@Override
				public void OnItemsSelected(List<CSelectItem> items) {
					if (items.isEmpty())
						return;
					CValue v = (CValue) items.get(0).getData();
					FWallComments.this.mWallService.flagAsync(profile.getChurchId(), wallRow.getId(), v.getId(), new AsyncCallback<CWallRow>() {

						@Override
						public void onSuccess(CWallRow result) {
							wallRow.updateSocialFields(result);
							FWallComments.this.mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(Exception exc) {
							CUtils.processError(FWallComments.this.getActivity(), exc, false);
						}
					});
				}
			}.showFullscreen();
		}
	}

	private void checkIn(final CUserProfile profile,
	                     final CWallRow wallRow) {
		if (profile != null && wallRow != null && !wallRow.isCheckInByMe()) {

		}
	}

	/**
	 * Fetches the event behind the post and opens FEvent with "Comments" as its back title. This
	 * screen is registered as the listener, so changes there reload comments here.
	 */
	private void loadEvent(final CUserProfile profile,
	                       final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			mEventService.getEventByPostAsync(profile.getChurchId(), wallRow.getId(), new AsyncCallback<CEventRow>() {
				@Override
				public void onSuccess(CEventRow result) {
					FEvent fEvent = new FEvent();
					fEvent.setUserProfile(profile, result);
					fEvent.setOnChangedDataListener(FWallComments.this);
					fEvent.setBackTitle("Comments");
					pushFragment(fEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}

				@Override
				public void onFailed(Exception exc) {
					CUtils.processError(getActivity(), exc, false);
				}
			});
		}
	}

	/**
	 * The media request uses the post's media id, not the post id, and opens FMediaDetail with the
	 * same back title and listener pattern as loadEvent.
	 */
	private void loadMedia(final CUserProfile profile,
	                       final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			mMediaService.getInfoAsync(profile.getChurchId(), wallRow.getMediaId(), new AsyncCallback<CMediaRecent>() {
				@Override
				public void onSuccess(CMediaRecent result) {
					FMediaDetail fMediaDetail = new FMediaDetail();
					fMediaDetail.setUserProfile(profile, result);
					fMediaDetail.setOnChangedDataListener(FWallComments.this);
					fMediaDetail.setBackTitle("Comments");
					pushFragment(fMediaDetail, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}

				@Override
				public void onFailed(Exception exc) {
					CUtils.processError(getActivity(), exc, false);
				}
			});
		}
	}

	/**
	 * Shown after a connect request succeeds. The "View profile" button has the btnOk id and opens
	 * FUserInfo; "OK" only closes the dialog.
	 */
	private void GoToProfileDialog(CConnectionUserInfo user, CWallRow wallRow) {
		String msg = "Your Connect request was just sent to " + user.getFullName() + ". You'll be notified once you are connected. ";
		new MessageDialog(getActivity(), "Connect", msg, "View profile", "OK") {

			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if (v.getId() == R.id.btnOk) {
					FUserInfo fUserInfo = new FUserInfo();
					fUserInfo.setUserProfile(mUserProfile, user);
					fUserInfo.setOnChangedDataListener(FWallComments.this);
					pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				}
			}
		}.showFullscreen();
	}

	/**
	 * Called back by the child screens opened here. It fetches comments newer than the last one
	 * shown, which needs mUserProfile and mWallRow to be set.
	 */
	@Override
	public void OnChangedData() {
		this.getComments(this.mUserProfile.getChurchId(), this.mWallRow.getId(), this.getLastId());
	}

	/**
	 * Supplies the comment rows. A recycled cell keeps the listener set when it was inflated, and
	 * each call only rebinds the comment at this position.
	 */
	public class CCommentAdapte extends CBaseAdapter<CComment> {

		public CCommentAdapte(Context context, List<CComment> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_comment, null);

				((UICommentCell) convertView).setOnCommentClickListener(FWallComments.this);
			}

			((UICommentCell) convertView).showComment(FWallComments.this.mUserProfile, (CComment) this.getItem(position), FWallComments.this.mImageFetcher);
			return convertView;
		}
	}

	/**
	 * Supplies the single section header. It draws mWallRow with the header cell, whatever the
	 * header string is, and routes the cell's button clicks to OnWallItemPanelClick.
	 */
	public class CSCommentsAdapter extends CSectionAdapter<String> {

		public CSCommentsAdapter(Context context, List<CSectionCell<String>> items) {
			super(context, items);
		}

		@Override
		protected View getHeaderView(String header, int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_header_wall, null);

				((UIHeaderWallCell) convertView).setOnWallItemPanelClickListener(FWallComments.this);
			}

			((UIHeaderWallCell) convertView).showWall(FWallComments.this.mUserProfile, FWallComments.this.mWallRow, FWallComments.this.mImageFetcher);

			return convertView;
		}
	}

	/**
	 * Returns false only when the tag is a String equal to the field's text, ignoring case. For
	 * example, tag "Hello" and text "hello" gives false. A null tag or an empty tag with non-empty
	 * text gives true.
	 */
	private boolean isValidSendMessage(EditText edit) {
		boolean result = true;
		if (edit.getTag() != null && (edit.getTag() instanceof String)) {
			String oldText = (String) edit.getTag();
			String newText = edit.getText().toString();
			if (oldText.equalsIgnoreCase(newText)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * For the user's own profile id (positive and equal to userId), loads the account with
	 * AccountAsync and opens FUserProfile from the top. Any other id fetches connection info and
	 * opens FUserInfo with this screen as its listener.
	 */
	private void userInfo(final CUserProfile profile, int userId) {
		if (profile != null) {
			if (profile.getId() > 0 && profile.getId() == userId) {

				final int churchId = profile.getChurchId();
				new AccountAsync(getActivity()) {
					@Override
					protected void onPostExecute(CUser result) {
						if (result != null) {
							FUserProfile profile = new FUserProfile();
							profile.setUser(result);
							pushFragment(profile, CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
						}
						// Any exception recorded by the task is passed to CUtils.processError
						// after the screen push is attempted.
						CUtils.processError(getActivity(), getException(), false);
						super.onPostExecute(result);
					}
				}.executeTask(new CAsyncInputData<>(getUserService(), churchId));
			} else {
				mFollowerService.userInfoAsync(profile.getChurchId(), userId, new AsyncCallback<CConnectionUserInfo>() {

					@Override
					public void onSuccess(CConnectionUserInfo result) {
						FUserInfo fUserInfo = new FUserInfo();
						fUserInfo.setUserProfile(profile, result);
						fUserInfo.setOnChangedDataListener(FWallComments.this);
						pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}

					@Override
					public void onFailed(Exception exc) {
						CUtils.processError(FWallComments.this.getActivity(), exc, false);
					}
				});
			}
		}
	}

	/**
	 * Chooses the action by connection status. Status 3 leads to accept and 0 or 4 to connect; any
	 * other value, or a null status, does nothing.
	 */
	private void connectUser(final CUserProfile profile, final CWallRow wallRow) {
		if (profile != null && wallRow != null && wallRow.getProfileConnectionStatus() != null) {

			int connectionStatus = Integer.valueOf(wallRow.getProfileConnectionStatus());
			if (connectionStatus == 3) {
				accept(profile, wallRow);
			} else if (connectionStatus == 0
					|| connectionStatus == 4
					) {
				connect(profile, wallRow);
			}
		}
	}

	/**
	 * Asks for confirmation and sends the connect request. The returned status is stored on the
	 * row so the header button redraws in its new state, and then GoToProfileDialog is shown.
	 */
	private void connect(final CUserProfile profile, final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			String msg = "Are you sure you want to connect with " + wallRow.getCreatorName() + "?";
			new MessageDialog(getActivity(), "", msg, "YES", "NO") {

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if (v.getId() == R.id.btnOk) {
						FWallComments.this.mFollowerService.connectUserAsync(profile.getChurchId(), profile.getId(), wallRow.getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {

							@Override
							public void onSuccess(CConnectionUserInfo result) {
								wallRow.setProfileConnectionStatus(result.getConnectionStatus());
								FWallComments.this.mAdapter.notifyDataSetChanged();
								GoToProfileDialog(result, wallRow);
							}

							@Override
							public void onFailed(Exception exc) {
								CUtils.processError(FWallComments.this.getActivity(), exc, false);
							}
						});
					}
				}
			}.showFullscreen();
		}
	}

	/**
	 * Dialog text comes from string resources. After the server accepts, a second dialog is shown,
	 * and the row's status is updated and the profile opened only when the user taps View profile.
	 */
	private void accept(final CUserProfile profile, final CWallRow wallRow) {
		if (profile != null && wallRow != null) {
			Context context = FWallComments.this.getActivity();
			final Resources res = context.getResources();

			String msg = res.getString(R.string.are_you_sure_you_want_to_connect_with) + " " + wallRow.getCreatorName() + "?";
			new MessageDialog(context, "", msg, res.getString(R.string.yes), res.getString(R.string.no)) {

				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if (v.getId() == R.id.btnOk) {
						FWallComments.this.mFollowerService.acceptUserAsync(profile.getChurchId(), profile.getId(), wallRow.getCreatorProfileId(), new AsyncCallback<CConnectionUserInfo>() {

							@Override
							public void onSuccess(final CConnectionUserInfo result) {
								new MessageDialog(context, res.getString(R.string.connect), res.getString(R.string.you_are_now_connected_with) + wallRow.getCreatorName(), res.getString(R.string.view_profile), res.getString(R.string.ok)) {

									@Override
									public void OnButtonClick(MessageDialog dialog, View v) {
										if (v.getId() == R.id.btnOk) {
											wallRow.setProfileConnectionStatus(result.getConnectionStatus());
											FWallComments.this.mAdapter.notifyDataSetChanged();
											FUserInfo fUserInfo = new FUserInfo();
											fUserInfo.setUserProfile(FWallComments.this.mUserProfile, result);
											fUserInfo.setOnChangedDataListener(FWallComments.this);
											pushFragment(fUserInfo, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
										}
									}
								}.showFullscreen();
							}

							@Override
							public void onFailed(Exception exc) {
								CUtils.processError(FWallComments.this.getActivity(), exc, false);
							}
						});
					}
				}
			}.showFullscreen();
		}
	}

	/**
	 * The Edit button opens the action menu for this comment. Any other click follows the same
	 * rule as the header title: status 5 shows an alert, and every other status opens the author's
	 * info.
	 */
	@Override
	public void onCommentClick(View v, CComment comment) {
		if (v.getId() == R.id.btnEdit) {
			this.showAction(v, comment);
		} else {
			int status = Integer.valueOf(comment.getConnectionStatus() != null ? comment.getConnectionStatus() : "0");
			if (status != 5)
				userInfo(this.mUserProfile, comment.getCreatorProfileId());
			else
				new AlertDialog(FWallComments.this.getActivity(), "", comment.getCreatorName() + " is not following the church anymore").showFullscreen();
		}
	}

	/**
	 * Resolves only the one known image source; any other source returns null. setBounds gives the
	 * drawable its natural size, which the text layout needs to draw it inline.
	 */
	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source.equals("btn_me_follow.png")) {
				drawable = getResources().getDrawable(R.drawable.btn_follow);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};
}
