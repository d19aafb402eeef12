/*
 * A fragment for registering a new church. It shows the shared manage-church view with the staff,
 * web, phone and schedule sections hidden, and it can pre-fill that view from a property map given
 * before the view is created. When a logged-in user saves, it builds registration data and creates
 * the church asynchronously with the current user's login and token. A FOLLOWER result gets a
 * welcome dialog, and any other role moves to the church profile panel. When no one is logged in,
 * it stores the form as an ADD_CHURCH search-history step and opens login instead. A confirmed
 * photo marks the cached temporary image for deletion when the fragment detaches.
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
import com.smart.data.CChurchInfo;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CRole;
import com.smart.data.CSelectItem;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.services.ChurchService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UIManageChurchView;
import com.smart.ui.dialogs.WelcomeChurchDialog;
import com.smart.ui.screens.login.FLogin;
import com.smart.utils.CFileHelper;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAddChurch extends CFragment {

    @Inject
    private ChurchService mChurchService;
    private UIManageChurchView mAddChurchView;

    /**
     * True only after a non-empty photo path is confirmed in onActivityResult, which makes
     * onDetach delete the cached temporary image; saving while logged out resets it to false.
     */
    private boolean _needUpdate = false;
    /**
     * Lets the anonymous listeners below pass this fragment, because inside them this refers to
     * the listener.
     */
    private FAddChurch self = this;
    private CObserver mObserver = CObserver.getInstance();
    private CUserProfile mCurrentUserProfile;

    /**
     * Read only by restoreValues during onCreateView, so setProperty must be called before the
     * view is created to have any effect.
     */
    private HashMap<String, Object> mProperty = null;

    public void setProperty(HashMap<String, Object> property) {
        mProperty = property;
    }

    /**
     * Each shortcut switches the sub-panel for mCurrentUserProfile, which onSuccess assigns before
     * it shows the dialog holding these actions.
     */
    private WelcomeChurchDialog.IWelcomeChurchActions mWelcomeChurchActions = new WelcomeChurchDialog.IWelcomeChurchActions() {

        @Override
        public void OnGoToFollowers() {
            mObserver.switchSubPanel(mCurrentUserProfile, CActivity.ActivityType.ChurchFollowers, null);
        }

        @Override
        public void OnGoToNews() {
            mObserver.switchSubPanel(mCurrentUserProfile, CActivity.ActivityType.ChurchWall, null);
        }

        @Override
        public void OnGoToEvents() {
            mObserver.switchSubPanel(mCurrentUserProfile, CActivity.ActivityType.Events, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initChurchLayout(inflater, container);
        restoreValues();
        return mAddChurchView;
    }

    private void initChurchLayout(LayoutInflater inflater, ViewGroup container) {
        mAddChurchView = (UIManageChurchView) inflater.inflate(R.layout.manage_church, container,
                false);
        mAddChurchView.setManageChurchActionsListener(mManageChurchActionsListener);
        Resources res =getResources();
        mAddChurchView.setActionTitle(res.getString(R.string.add_church));
        mAddChurchView.setViewTitle(res.getString(R.string.add_church));
        mAddChurchView.setStaffVisibility(View.GONE);
        mAddChurchView.setWebVisibility(View.GONE);
        mAddChurchView.setPhoneVisibility(View.GONE);
        mAddChurchView.setScheduleVisibility(View.GONE);
    }

    /**
     * A null or empty map leaves the view unchanged. Country, state and membership size must be
     * CSelectItem values whose data is a CValue. Denomination is a list, and only its first item
     * is used. Every worship style item is converted, and a missing worshipStyle key leaves the
     * styles unset.
     */
    private void restoreValues() {
        if (mProperty != null && !mProperty.isEmpty()) {
            CChurchInfo churchInfo = new CChurchInfo();
            if (mProperty.containsKey("name"))
                churchInfo.setName((String) mProperty.get("name"));
            if (mProperty.containsKey("street"))
                churchInfo.setStreet((String) mProperty.get("street"));
            if (mProperty.containsKey("city"))
                churchInfo.setCity((String) mProperty.get("city"));
            if (mProperty.containsKey("country")) {
                CSelectItem selectedCountry = (CSelectItem) mProperty.get("country");
                CValue country = (CValue) selectedCountry.getData();
                churchInfo.setCountry(country);
            }
            if (mProperty.containsKey("state")) {
                CSelectItem selectedState = (CSelectItem) mProperty.get("state");
                CValue state = (CValue) selectedState.getData();
                churchInfo.setState(state);
            }
            if (mProperty.containsKey("postCode"))
                churchInfo.setPostCode((String) mProperty.get("postCode"));
            if (mProperty.containsKey("denomination")) {
                List<CSelectItem> list = (List<CSelectItem>) mProperty.get("denomination");
                if (list != null && !list.isEmpty()) {
                    churchInfo.setDenomination((CValue) list.get(0).getData());
                }
            }
            if (mProperty.containsKey("worshipStyle")) {
                // An absent key skips this block, but a key mapped to null would fail in the loop
                // below.
                List<CSelectItem> worshipStyles = (List<CSelectItem>) mProperty.get
                        ("worshipStyle");
                List<CValue> items = new ArrayList<>();
                for (CSelectItem item : worshipStyles) {
                    items.add((CValue) item.getData());
                }
                churchInfo.setWorshipStyles(items);
            }
            if (mProperty.containsKey("membershipSize"))
                churchInfo.setMembershipSize((CValue) ((CSelectItem) mProperty.get
                        ("membershipSize")).getData());
            if (mProperty.containsKey("filePath"))
                churchInfo.setPhotoPath((String) mProperty.get("filePath"));
            mAddChurchView.setChurchInfo(churchInfo);
        }
    }

    private UIManageChurchView.IManageChurchActionsListener mManageChurchActionsListener = new
            UIManageChurchView.IManageChurchActionsListener() {

        @Override
        public void OnNavigationItemClick(View view) {
            if (view.getId() == R.id.btnBack) {
                popFragment(CUtils.animation(R.anim.slide_out_right,
                        R.anim.slide_in_right));
            }
        }

        @Override
        public void OnSetChurchPhoto() {
            // True only when the view already holds an image path.
            boolean removeVisible = !CUtils.isEmpty(mAddChurchView.getImagePath());
            CFragmentExtensions.photoFrom(self , removeVisible
            );
        }

        @Override
        public void OnSaveChurch(CChurchInfo churchInfo) {
            if (CSettings.getInstance().isLogin()) {
                addChurch(churchInfo);
            } else {
                // Clearing the flag keeps onDetach from deleting the cached temporary photo while
                // the user goes through login.
                _needUpdate = false;
                // History is cleared first, so the ADD_CHURCH step is the only one recorded, and
                // the form's current property map travels with it.
                CSearchHistory.getInstance().clearHistory();
                CSearchHistory.getInstance().addStep(new CSearchHistory.CHistoryStep
                        (CSearchHistory.HistoryStep.ADD_CHURCH, mAddChurchView.getProperty()));
                pushFragment(new FLogin(), CUtils.animation(R.anim.slide_in_top,
                        R.anim.slide_out_to_top));
            }
        }
    };

    private void addChurch(CChurchInfo churchInfo) {
        // The login goes into the email field, so the service identifies the user by that value
        // together with the token.
        String userLogin = getUserService().getCurrentUserLogin();
        String token = getUserService().getCurrentUserToken();
        CUser currentUser = new CUser();
        currentUser.setEmail(userLogin);
        currentUser.setToken(token);
        CChurchRegistrationInfo churchRegistrationInfo = getChurchRegistrationInfo(churchInfo);
        mChurchService.createChurchAsync(churchRegistrationInfo, currentUser, new AsyncCallback<CUserProfile>() {
            @Override
            public void onSuccess(CUserProfile result) {
                CRole userRole = result.getRole();
                // Compared case-insensitively, so "follower" and "Follower" also take the
                // welcome-dialog path.
                if (userRole.getName().equalsIgnoreCase("FOLLOWER")) {
                    CUserManager.addUserProfile(result);
                    // Observers are notified only after the new profile has been added to
                    // CUserManager.
                    CObserver.getInstance().notifyDataSetChanged();
                    mCurrentUserProfile = result;
                    WelcomeChurchDialog dialog = new WelcomeChurchDialog(getActivity(),
                            "", "");
                    dialog.setChurchActionsListener(mWelcomeChurchActions);
                    dialog.showFullscreen();
                } else {
                    mObserver.switchSubPanel(result, CActivity.ActivityType.ChurchProfile, null);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Errors go to the shared handler with false as its third argument.
                CUtils.processError(getActivity(), e, false);
            }
        });
    }

    /**
     * Copies the church fields into registration data, turning each CValue's string id into an
     * integer, so "7" becomes 7. A non-numeric id makes parseInt throw NumberFormatException.
     * Denomination and membership size are skipped when null, but state has no null check, so the
     * church info must carry a state here.
     */
    private CChurchRegistrationInfo getChurchRegistrationInfo(CChurchInfo churchInfo) {
        CChurchRegistrationInfo result = new CChurchRegistrationInfo();
        result.setCity(churchInfo.getCity());
        CValue denomination = churchInfo.getDenomination();
        if (denomination != null)
            result.setDenominationId(Integer.parseInt(denomination.getId()));
        CValue membershipSize = churchInfo.getMembershipSize();
        if (membershipSize != null)
            result.setMembershipSizeId(Integer.parseInt(membershipSize.getId()));
        result.setName(churchInfo.getName());
        result.setPostCode(churchInfo.getPostCode());
        result.setStateId(Integer.valueOf(churchInfo.getState().getId()));
        result.setStreet(churchInfo.getStreet());
        List<CValue> worshipStyles = churchInfo.getWorshipStyles();
        // A null list leaves the ids unset. Otherwise ids "2" and "5" become Integer[]{2, 5}, in
        // list order.
        if (worshipStyles != null) {
            List<Integer> worshipStyleIds = new ArrayList<>();
            for (CValue item : worshipStyles) {
                worshipStyleIds.add(Integer.parseInt(item.getId()));
            }
            result.setWorshipStyleIds(worshipStyleIds.toArray(new Integer[worshipStyleIds.size()]));
        }
        result.setPhotoPath(churchInfo.getPhotoPath());
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 103 resets the image to the default church drawable instead of going
        // through photo processing.
        if (requestCode == 103) {
            mAddChurchView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable
                    .default_church));
        } else {
            CFragmentExtensions.processPhoto(self,requestCode, resultCode, data,
                    new CFragmentExtensions.OnImageConfirmListener() {

                        @Override
                        public void onImageConfirm(String path) {
                            // An empty path clears the flag and leaves the image unchanged.
                            _needUpdate = !CUtils.isEmpty(path);
                            if (_needUpdate)
                                mAddChurchView.setImage(path);
                        }
                    });
        }
        // Runs after either branch, so the superclass still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        if (_needUpdate) {
            // The temporary image lives at the cache directory's absolute path plus
            // "/DCIM_TMP.JPEG".
            CFileHelper.deleteFile(CFileHelper.getCacheDir(getActivity()).getAbsoluteFile() +
                    "/DCIM_TMP.JPEG");
            _needUpdate = false;
        }
        super.onDetach();
    }
}
