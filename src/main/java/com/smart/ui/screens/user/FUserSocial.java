/*
 * Edits a user's social links by building one editable cell per default social type, each
 * prefilled with the user's matching link. On Done, the profiles of the changed cells are written
 * back to the user, the listener is notified, and the screen is popped. setUser must be called
 * before onCreateView, since both of its arguments are read there. Keyboard-panel actions move
 * focus between cells, using each cell's tag as a link to the previous cell. The Done button is
 * hidden while the soft keyboard is shown.
 */
package com.smart.ui.screens.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.data.CSocialProfile;
import com.smart.data.CSocialType;
import com.smart.data.CUser;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.cells.UISocialUserCell;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;

import java.util.ArrayList;
import java.util.List;

public class FUserSocial extends CFragment implements UINotificationLinearLayout.IKeyboardNotificationListener {
    private CUser mUserInfo;
    private List<CSocialType> mDefaultSocialsList = null;
    private Button mBtnDone = null;
    private LinearLayout mLayout;
    private IOnChangedDataListener mOnChangedDataListener = null;

    public void setOnChangedDataListener(IOnChangedDataListener onChangedDataListener) {
        mOnChangedDataListener = onChangedDataListener;
    }

    public void setUser(CUser user, List<CSocialType> defaultList) {
        mDefaultSocialsList = defaultList;
        mUserInfo = user;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = (View) inflater.inflate(R.layout.user_social, container, false);
        UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        ((UINotificationLinearLayout) v).setKeyboardNotificationListener(this);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                if (v.getId() == R.id.btnBack) {
                    FUserSocial.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                }
            }
        });

        mBtnDone = (Button) v.findViewById(R.id.btnDoneSocial);
        mLayout = (LinearLayout) v.findViewById(R.id.socialLayout);
        // Needs a non-null default list, user and user social-profile list, since
        // createSocialsList iterates both lists.
        setupSocialPanel(mLayout, createSocialsList(mDefaultSocialsList, mUserInfo.getSocialProfiles()));

        mBtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user's list is replaced by only the edited cells' profiles. For example,
                // three cells with only the second one edited give a one-item list.
                List<CSocialProfile> items = new ArrayList<>();
                for (int i = 0; i < mLayout.getChildCount(); i++) {
                    View child = mLayout.getChildAt(i);
                    if (child instanceof UISocialUserCell) {
                        if (((UISocialUserCell) child).isChanged()) {
                            items.add(((UISocialUserCell) child).getSocialProfile());
                        }
                    }
                }
                mUserInfo.setSocialProfiles(items);
                // Notified before popping, so the listener sees the updated list.
                if (mOnChangedDataListener != null) mOnChangedDataListener.OnChangedData();
                FUserSocial.this.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
            }
        });
        return v;
    }

    private void setupSocialPanel(LinearLayout layout, List<CSocialProfile> list) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UISocialUserCell beforeCell = null;
        for (CSocialProfile item : list) {
            UISocialUserCell cell = (UISocialUserCell) inflater.inflate(R.layout.cell_user_social, null);
            layout.addView(cell);
            // The first cell gets a null tag; the PREV action reads this tag to find the cell
            // above.
            cell.setTag(beforeCell);
            cell.show(item);
            beforeCell = cell;
        }
    }

    /**
     * Output order follows defaultList. Each entry gets a new profile of that type, copying the
     * link and id from the first user profile whose service matches ignoring case. Unmatched types
     * keep an unset link and id, and user profiles whose type is not in the defaults are dropped.
     * For example, defaults [facebook, twitter] and a user holding [Twitter:x] give [facebook with
     * no link, twitter with x].
     */
    private List<CSocialProfile> createSocialsList(List<CSocialType> defaultList, List<CSocialProfile> sourceList) {
        List<CSocialProfile> items = new ArrayList<>();
        for (CSocialType st : defaultList) {
            CSocialProfile item = new CSocialProfile();
            item.setProfileType(st);
            for (CSocialProfile sp : sourceList) {
                // Every user profile must have a type with a non-null service, because this line
                // dereferences both.
                if (sp.getProfileType().getService().equalsIgnoreCase(st.getService())) {
                    item.setLink(sp.getLink());
                    item.setId(sp.getId());
                    break;
                }
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
        if (action == UIKeyboardPanel.KeyboardAction.DONE) {
            hideSoftKeyboard();
        } else if (action == UIKeyboardPanel.KeyboardAction.PREV) {
            // Scans for the focused cell and moves focus to the cell stored in its tag.
            // requestCellFocus returns true once the focused cell is found, which ends the loop.
            for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
                View v = mLayout.getChildAt(i);
                if (requestCellFocus(v)) {
                    break;
                }
            }
        } else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
            // Set when the focused cell is seen, so the following cell receives focus. If the
            // focused cell is the last one, the flag stays true and the keyboard is hidden. If no
            // cell is focused, nothing happens.
            boolean nextFocus = false;
            for (int i = 0; i < mLayout.getChildCount(); i++) {
                View v = mLayout.getChildAt(i);
                if (v instanceof UISocialUserCell) {
                    if (nextFocus) {
                        ((UISocialUserCell) v).requestFocus();
                        nextFocus = false;
                        break;
                    }
                    if (((UISocialUserCell) v).isFocused()) {
                        nextFocus = true;
                    }
                }
            }
            if (nextFocus) {
                hideSoftKeyboard();
            }
        }
    }

    /**
     * Returns true only for a focused cell. The first cell has no previous cell in its tag, so
     * PREV from it hides the keyboard instead.
     */
    private boolean requestCellFocus(View v) {
        boolean result = false;
        if (v instanceof UISocialUserCell && ((UISocialUserCell) v).isFocused()) {
            if (v.getTag() != null && v.getTag() instanceof UISocialUserCell) {
                ((UISocialUserCell) v.getTag()).setRequestFocus();
            } else {
                hideSoftKeyboard();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void OnSoftKeyboardShow() {
        // Keeps the Done button out of the way while typing; it returns when the keyboard hides.
        mBtnDone.setVisibility(View.GONE);
    }

    @Override
    public void OnSoftKeyboardHide() {
        mBtnDone.setVisibility(View.VISIBLE);
    }
}
