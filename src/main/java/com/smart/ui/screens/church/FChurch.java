/*
 * A fragment that displays one church's profile, and a setChurch overload must provide the church
 * before the view is created. A follow flag set through setChurch is applied once when the view is
 * built. Profile actions go back (clearing the FOLLOW_CHURCH history step), record the church
 * under "followChurch" as a FOLLOW_CHURCH step before opening login, open FEditChurch for a church
 * id, show the full address on a map, or call the first phone number.
 */
package com.smart.ui.screens.church;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.church.CSearchHistory;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CPhone;
import com.smart.data.CUserProfile;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.UIChurchProfile;
import com.smart.ui.screens.login.FLogin;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;

import java.util.HashMap;
import java.util.List;

public class FChurch extends CFragment {

    private UIChurchProfile mChurchProfile;
    private CChurch mChurch = null;
    /**
     * Lets the anonymous listener pass this fragment to the map helper, since this inside it
     * refers to the listener.
     */
    private FChurch self = this;
    /**
     * Set only through the two-argument setChurch and consumed by the next onCreateView.
     */
    private boolean mFollow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mChurchProfile = (UIChurchProfile) inflater.inflate(R.layout.church, container, false);
        mChurchProfile.setChurchProfileActionsListener(mChurchProfileActionListener);
        mChurchProfile.setChurch(mChurch);
        // The flag is reset after restoring the follow state, so a later view recreation does not
        // restore it again; the navigation back title is set to "Back" in this case only.
        if (mFollow) {
            mChurchProfile.restoreFollow();
            mFollow = false;
            ((UINavigation) mChurchProfile.findViewById(R.id.navigation)).setBackTitle("Back");
        }
        return mChurchProfile;
    }

    private UIChurchProfile.IChurchProfileActionsListener mChurchProfileActionListener = new
            UIChurchProfile.IChurchProfileActionsListener() {
                @Override
                public void OnFollowChurch(CUserProfile profile) {

                }

                @Override
                public void OnUnFollowChurch(CUserProfile profile) {

                }

                @Override
                public void OnChurchInfoSelected(CChurch church, View v) {

                }

                @Override
                public void OnNavigationItemClick(View view) {
                    if (view.getId() == R.id.btnBack) {
                        popFragment(CUtils.animation(R.anim.slide_out_right,
                                R.anim.slide_in_right));
                        // The pending follow step is cleared whenever the user leaves this profile
                        // with the back button, so it does not outlive the screen.
                        CSearchHistory.getInstance().clearHistoryStep(CSearchHistory.HistoryStep
                                .FOLLOW_CHURCH);
                    }
                }

                @Override
                public void OnMapClick(CChurch church) {
                    CFragmentExtensions.showMap(self, church.getAddress().getFullAddress(true));
                }

                @Override
                public void OnLogin() {
                    HashMap<String, Object> property = new HashMap<>();
                    // The church is stored under "followChurch" so the FOLLOW_CHURCH step carries
                    // the church that was on screen when login began.
                    property.put("followChurch", mChurch);
                    CSearchHistory.getInstance().addStep(new CSearchHistory.CHistoryStep
                            (CSearchHistory.HistoryStep.FOLLOW_CHURCH, property));
                    pushFragment(new FLogin(), CUtils.animation(R.anim.slide_in_top,
                            R.anim.slide_out_to_top));
                }

                @Override
                public void OnEditChurch(int churchId) {
                    FEditChurch fEditChurch = new FEditChurch();
                    fEditChurch.setChurchId(churchId);
                    pushFragment(fEditChurch, CUtils.animation(R.anim.slide_in_left,
                            R.anim.slide_out_left));
                }

                @Override
                public void OnPhoneClick(List<CPhone> phoneList) {
                    // An empty list does nothing, and only the first number is dialled.
                    if (!phoneList.isEmpty()) {
                        CPhone phone = phoneList.get(0);
                        CUtils.callPhone(getActivity(), phone.getPhoneNumber());
                    }
                }
            };

    /**
     * Clears any pending follow flag, unlike the two-argument overload.
     */
    public void setChurch(CChurch church) {
        mChurch = church;
        mFollow = false;
    }

    public void setChurch(CChurch church, boolean follow) {
        mChurch = church;
        mFollow = follow;
    }

}
