/*
 * Builds a screen for editing a church profile as a draft and sending the edits back. onCreateView
 * inflates the manage-church view, wires its action listener and loads the draft for mChurchId,
 * which getChurchInfo converts into the view's CChurchInfo. Photo picks and removals arrive
 * through onActivityResult and are recorded in _needUpdate and mImageState, which
 * getChurchDraftUpdate reads when it builds the save request. A save from a logged-in user submits
 * the draft, reloads the user profiles into CUserManager, switches the panel and shows a dialog
 * that can open the church wall. Without a login, the form's current property is stored as a
 * history step and the login screen is pushed.
 */
package com.smart.ui.screens.church;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.smart.church.CSearchHistory;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CActivity;
import com.smart.data.CAddress;
import com.smart.data.CChurchDraft;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchInfo;
import com.smart.data.CContact;
import com.smart.data.CDraftSaveResult;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.ImageState;
import com.smart.repositories.concrete.tasks.LoadUserProfilesAsync;
import com.smart.services.ChurchService;
import com.smart.services.UserService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UIManageChurchView;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.login.FLogin;
import com.smart.utils.CFileHelper;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class FEditChurch extends CFragment {

	@Inject
	private ChurchService mChurchService;
	@Inject
	private UserService mUserService;

	private UIManageChurchView mEditChurchView;
	/**
	 * setChurchId must run before onCreateView, because loadChurchProfile reads this value there;
	 * the value -1 skips loading.
	 */
	private int mChurchId;
	/**
	 * Becomes true once a photo is picked or removed; it decides whether the image state and photo
	 * path go into the saved draft and whether popFragment deletes the temporary photo file.
	 */
	private boolean _needUpdate = false;
	/**
	 * Only sent to the server while _needUpdate is true; otherwise NotChanged is sent.
	 */
	private ImageState mImageState = ImageState.NotChanged;
	private CObserver mObserver = CObserver.getInstance();
	/**
	 * Lets the anonymous listener classes below pass the fragment itself to CFragmentExtensions.
	 */
	private FEditChurch self = this;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout must exist before loading, because the load callback writes into
		// mEditChurchView.
		initChurchLayout(inflater, container);
		loadChurchProfile();
		return mEditChurchView;
	}

	private void initChurchLayout(LayoutInflater inflater, ViewGroup container) {
		mEditChurchView = (UIManageChurchView) inflater.inflate(R.layout.manage_church, container, false);
		mEditChurchView.setManageChurchActionsListener(mManageChurchActionsListener);
		Resources resources = getResources();
		mEditChurchView.setActionTitle(resources.getString(R.string.save));
		mEditChurchView.setBackTitle(resources.getString(R.string.church));
		mEditChurchView.setViewTitle(resources.getString(R.string.edit_church));
		mEditChurchView.setStaffVisibility(View.VISIBLE);
		mEditChurchView.setWebVisibility(View.VISIBLE);
		mEditChurchView.setPhoneVisibility(View.VISIBLE);
		mEditChurchView.setScheduleVisibility(View.VISIBLE);
	}

	private UIManageChurchView.IManageChurchActionsListener mManageChurchActionsListener =
			new UIManageChurchView.IManageChurchActionsListener() {

				@Override
				public void OnSetChurchPhoto() {
					// Starts picking a photo; the chosen image comes back through
					// onActivityResult.
					CFragmentExtensions.photoFrom(self, true);
				}
				@Override
				public void OnSaveChurch(CChurchInfo registrationInfo) {
					if (CSettings.getInstance().isLogin()) {
						saveChurch(registrationInfo);
					} else {
						// Saves the form's current property as an EDIT_CHURCH history step before
						// the login screen replaces this one.
						CSearchHistory.getInstance().addStep(new CSearchHistory.CHistoryStep(CSearchHistory.HistoryStep.EDIT_CHURCH, mEditChurchView.getProperty()));
						pushFragment(new FLogin(), CUtils.animation(R.anim.slide_in_top, R.anim.slide_out_to_top));
					}
				}

				@Override
				public void OnNavigationItemClick(View v) {
					if (v.getId() == R.id.btnBack) {
						popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
					}
				}
			};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 103 is handled as removing the photo: the default church image is shown and
		// the state is marked Removed.
		if (requestCode == 103) {
			mEditChurchView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_church));
			_needUpdate = true;
			mImageState = ImageState.Removed;
		} else {
			CFragmentExtensions.processPhoto(self, requestCode, resultCode, data, new CFragmentExtensions.OnImageConfirmListener() {
				@Override
				public void onImageConfirm(String photoPath) {
					// The flag follows only the latest result, so an empty path sets it to false
					// even after an earlier removal.
					_needUpdate = !CUtils.isEmpty(photoPath);
					if (_needUpdate) {
						mImageState = ImageState.Changed;
						mEditChurchView.setImage(photoPath);
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void popFragment() {
		if (_needUpdate) {
			// Deletes the temporary photo in the app cache only when a photo change was still
			// pending, then clears the flag.
			CFileHelper.deleteFile(CFileHelper.getCacheDir(getActivity()).getAbsoluteFile() + "/DCIM_TMP.JPEG");
			_needUpdate = false;
		}
		super.popFragment();
	}

	public void setChurchId(int id) {
		mChurchId = id;
	}

	private void saveChurch(final CChurchInfo churchInfo) {
		String userLogin = mUserService.getCurrentUserLogin();
		String token = mUserService.getCurrentUserToken();
		final CUser usr = new CUser();
		// The profile is looked up by the church id, and its id is later used to find the same
		// profile in the reloaded list.
		final CUserProfile currentUserProfile = CUserManager.getUserProfile(churchInfo.getId());
		usr.setEmail(userLogin);
		usr.setToken(token);

		CChurchDraftUpdate draftUpdate = getChurchDraftUpdate(churchInfo);
		mChurchService.saveChurchDraftAsync(draftUpdate, usr, new AsyncCallback<CDraftSaveResult>() {
			@Override
			public void onSuccess(CDraftSaveResult result) {
				Resources res = getResources();
				String title = "";
				String text = "";
				// Draft state 1 gets one thank-you text with an empty title; any other state gets
				// a title plus a note that other followers must like the edit.
				if(result.getDraftState().intValue() == 1)
				{
					text = res.getString(R.string.thank_you_for_helping_church_profile);
				}
				else
				{
					title = res.getString(R.string.thank_you_for_updating);
					text = res.getString(R.string.we_require_other_followers_to_like);
				}
				int postId = result.getDraftPostId();
				// The post id is handed on so the dialog can open the church wall at the new draft
				// post.
				updateUserProfiles(currentUserProfile.getId(), title, text, postId);
			}

			private void updateUserProfiles(final int userProfileId, final String title, final String text, final int postId) {
				new LoadUserProfilesAsync(getContext(), new AsyncCallback<List<CUserProfile>>() {
					@Override
					public void onSuccess(List<CUserProfile> userProfiles) {

						if(userProfiles != null){

							CUserProfile updatedProfile = null;
							// Scans the whole list with no break, so if ids repeat, the last match
							// wins.
							for (CUserProfile up : userProfiles) {
								if(up.getId() == userProfileId){
									updatedProfile = up;
								}
							}


							if(updatedProfile != null){
								final CUserProfile up = updatedProfile;
								// The cached profiles are replaced entirely by the freshly loaded
								// list.
								CUserManager.clean();
								CUserManager.addUserProfiles(userProfiles);
								Resources res = getResources();
								MessageDialog dialog = new MessageDialog(getActivity(),title,text,res.getString(R.string.go_to_church_wall),res.getString(R.string.close)){
									@Override
									public void OnButtonClick(MessageDialog dialog, View v) {
										if(v.getId() == R.id.btnOk){
											// Only the OK button opens the church wall at the
											// draft post; Close just dismisses the dialog.
											mObserver.switchSubPanel(up, CActivity.ActivityType.ChurchWall, Integer.valueOf(postId));
										}
									}
								};
								dialog.showFullscreen();

								// The panel switches to the church profile right away, behind the
								// dialog, whatever button is later pressed.
								mObserver.switchSubPanel(updatedProfile, CActivity.ActivityType.ChurchProfile, null);
								mObserver.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailed(Exception e) {
						CUtils.processError(getActivity(), e, true);
					}
				}).executeTask(mUserService);
			}

			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, true);
			}
		});
	}

	private CChurchDraftUpdate getChurchDraftUpdate(CChurchInfo church) {
		CChurchDraftUpdate churchDraft = new CChurchDraftUpdate();
		churchDraft.setChurchId(church.getId());
		churchDraft.setCity(church.getCity());
		CValue denomination = church.getDenomination();
		if (denomination != null) {
			// Lookup ids are held as strings and parsed here; a non-numeric id throws
			// NumberFormatException out of the save.
			churchDraft.setDenominationId(Integer.parseInt(denomination.getId()));
		}
		// With no pending photo change the image state is forced to NotChanged and no photo path
		// is sent.
		if (_needUpdate) {
			churchDraft.setImageState(mImageState.getValue());
			churchDraft.setPhotoPath(church.getPhotoPath());
		} else {
			churchDraft.setImageState(ImageState.NotChanged.getValue());
		}
		CContact contact = church.getContact();
		if (contact != null) {
			churchDraft.setPhones(contact.getPhones());
		}
		churchDraft.setScheduler(church.getScheduler());
		CValue membershipStyle = church.getMembershipSize();
		if (membershipStyle != null) {
			churchDraft.setMembershipSizeId(Integer.parseInt(membershipStyle.getId()));
		}
		churchDraft.setName(church.getName());
		churchDraft.setPostCode(church.getPostCode());
		churchDraft.setStaff(church.getStaff());
		// Unlike the optional fields, the state is read without a null check, so a church with no
		// state fails here.
		churchDraft.setStateId(Integer.valueOf(church.getState().getId()));
		churchDraft.setStreet(church.getStreet());
		churchDraft.setWeb(church.getWeb());
		List<CValue> worshipStyles = church.getWorshipStyles();
		if (worshipStyles != null) {
			// For example, worship styles with ids "2" and "5" become the array {2, 5}; an absent
			// list leaves the field unset.
			List<Integer> worshipStyleIds = new ArrayList<>();
			for (CValue item : worshipStyles) {
				worshipStyleIds.add(Integer.parseInt(item.getId()));
			}
			churchDraft.setWorshipStylesId(worshipStyleIds.toArray(new Integer[worshipStyleIds.size()]));
		}
		return churchDraft;
	}

	private void loadChurchProfile() {
		// Loading is skipped only for the id -1; for any other id the draft is fetched with the
		// current user's login and token.
		if (mChurchId != -1) {
			String userLogin = mUserService.getCurrentUserLogin();
			String token = mUserService.getCurrentUserToken();
			CUser usr = new CUser();
			usr.setEmail(userLogin);
			usr.setToken(token);
			mChurchService.getChurchDraftAsync(mChurchId, usr, new AsyncCallback<CChurchDraft>() {
				@Override
				public void onSuccess(CChurchDraft result) {
					CChurchInfo churchInfo = getChurchInfo(result);
					mEditChurchView.setChurchInfo(churchInfo);
					Resources resources = getResources();
					String helpText;
					// A new draft gets a prompt to update the photo or info; an existing one is
					// shown as not yet approved, in green.
					if (result.getNew()) {
						helpText = resources.getString(R.string.update_photo_or_info);
					} else {
						helpText = resources.getString(R.string.your_edits_have_not_approved);
						int color = getResources().getColor(R.color.green_default);
						mEditChurchView.setHelpColor(color);
					}
					mEditChurchView.setHelpText(helpText);
				}

				@Override
				public void onFailed(Exception e) {
					// Load errors go to processError with false, while save errors pass true.
					CUtils.processError(getActivity(), e, false);
				}
			});
		}
	}

	private CChurchInfo getChurchInfo(CChurchDraft draft) {
		CChurchInfo churchInfo = new CChurchInfo();
		CAddress address = draft.getAddress();
		churchInfo.setAddress(address);
		churchInfo.setCity(address.getCity());
		churchInfo.setContact(draft.getContact());
		// The country is turned into a CValue whose id is the numeric country id as a string.
		churchInfo.setCountry(new CValue(String.valueOf(address.getCountry().getId()), address.getCountry().getName()));
		churchInfo.setDefaultImagePath(draft.getDefaultImagePath());
		churchInfo.setDenomination(draft.getDenomination());
		churchInfo.setDistance(draft.getDistance());
		churchInfo.setDraftImagePath(draft.getDraftImagePath());
		churchInfo.setId(draft.getId());
		// A non-empty draft image path takes priority; otherwise the published image URL is shown.
		churchInfo.setImageUrl(CUtils.isEmpty(draft.getDraftImagePath()) ? draft.getImageUrl() : draft.getDraftImagePath());
		churchInfo.setMembershipSize(draft.getMembershipSize());
		churchInfo.setName(draft.getName());
		churchInfo.setNewDraft(draft.getNew());
		// The zip and the other address parts come from the draft's address, so a draft without an
		// address fails at the city lookup above.
		churchInfo.setPostCode(address.getZip());
		churchInfo.setScheduler(draft.getScheduler());
		churchInfo.setStaff(draft.getStaff());
		churchInfo.setState(address.getStateValue());
		churchInfo.setStreet(address.getStreet());
		churchInfo.setWeb(draft.getWeb());
		churchInfo.setWorshipStyles(draft.getWorshipStyles());
		return churchInfo;
	}
}
