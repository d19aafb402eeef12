/*
 * Holds the signed-in user's church profiles, the latest notifications and a few flags in static
 * fields shared across the process. Server results arrive through addUserProfiles, which appends
 * unseen church ids, or through updateProfiles, which refreshes matching profiles and drops the
 * rest; both match profiles by church id. Notification summaries are copied onto each profile when
 * notifications or new profiles arrive. needUpdateModules relies on a timestamp that several
 * mutators reset to zero to force the next check to report true.
 */
package com.smart.church;

import android.util.Log;

import com.smart.data.CNotifications;
import com.smart.data.CUserProfile;

import java.util.ArrayList;
import java.util.List;

public final class CUserManager {

    private static final CUserManager mInstance = new CUserManager();
    private static List<CUserProfile> mListUserProfile = new ArrayList<>();
    private static CNotifications mNotifications = null;
    private static boolean mNeedUpdate = false;
    private static boolean mNeedRedrawList = false;

    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
     */
    private static final int UPDATE_PERIOD = 6 * 60 * 60 * 1000;

    public static void clearLastUpdateModules() {
        lastUpdateModules = 0;
    }

    /**
     * Returns true and restarts the timer once six hours have passed since the timer was last
     * restarted; with the timestamp reset to 0, that holds immediately. Within the period it is
     * true only if the list is empty or some profile lacks modules or supported actions, and in
     * that case the timer is left unchanged.
     */
    public static boolean needUpdateModules() {
        boolean needUpdate = (System.currentTimeMillis() - lastUpdateModules) >= UPDATE_PERIOD;
        Log.i("needUpdateModules", "needUpdate " + needUpdate + "  ts: " + (System.currentTimeMillis() - lastUpdateModules));
        if (!needUpdate) {
            // Profiles missing modules or actions still need an update
            if (!mListUserProfile.isEmpty()) {
                for (CUserProfile p : mListUserProfile) {

                    if (p.getSupportedActions() == null || p.getModules() == null) {
                        needUpdate = true;
                        break;
                    }
                }
            } else {
                needUpdate = true;
            }
        } else {
            lastUpdateModules = System.currentTimeMillis();
        }

        return needUpdate;
    }

    private static long lastUpdateModules = 0;

    /**
     * Flags the links as stale before applying them; if no profiles are loaded yet, the links are
     * filled in later by addUserProfiles.
     */
    public static void setNotifications(CNotifications notifications) {
        mNeedUpdate = true;
        mNotifications = notifications;
        updateNotificationsLinksIfNeed();
    }

    private CUserManager() {
    }

    public static CUserManager CNotifications() {
        return mInstance;
    }

    /**
     * Existing profiles are kept as they are, and only church ids not already listed are appended,
     * so an id repeated within the input is added once. A null list clears all profiles instead; a
     * non-null list also forces the next module check.
     */
    public static void addUserProfiles(List<CUserProfile> list) {
        if (list != null) {
            lastUpdateModules = 0;
            mNeedUpdate = true;

            for (CUserProfile upTop : list) {

                boolean exist = false;

                for (CUserProfile upBottom : mListUserProfile) {
                    if (upBottom.getChurchId() == upTop.getChurchId()) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    mListUserProfile.add(upTop);
                }
            }
            updateNotificationsLinksIfNeed();
        } else {
            mListUserProfile.clear();
        }
    }

    /**
     * Example: local ids 1, 2, 3 with incoming ids 2, 4 leave only profile 2, refreshed with the
     * incoming role, image, home flag and name. Id 4 is not added, since this method only updates
     * and prunes. A null or empty input clears the list.
     */
    public final static void updateProfiles(List<CUserProfile> list) {

        boolean isListNotEmpty = false;
        if (!mListUserProfile.isEmpty()) {
            isListNotEmpty = true;
        }

        if (list != null && !list.isEmpty()) {

            // Starts as a copy of every local profile; each one matched by an incoming id is taken
            // out, and whatever remains is removed from the list below.
            List<CUserProfile> deleteProfiles = new ArrayList<>();
            deleteProfiles.addAll(getUserProfiles());

            for (CUserProfile churchProfile : list) {
                for (CUserProfile userProfile : mListUserProfile) {
                    if (churchProfile.getChurchId() == userProfile.getChurchId()) {

                        // The selection is local state, so it is saved and restored around the
                        // field copies; modules and actions are replaced only when the incoming
                        // values are non-null, and the earlier data is kept otherwise.
                        boolean isSelected = userProfile.isSelected();
                        userProfile.setRole(churchProfile.getRole());
                        userProfile.setImageUrl(churchProfile.getImageUrl());
                        userProfile.setIsHome(churchProfile.getIsHome());
                        userProfile.setChurchName(churchProfile.getChurchName());
                        userProfile.setSelected(isSelected);
                        if (churchProfile.getModules() != null)
                            userProfile.setModules(churchProfile.getModules());

                        if (churchProfile.getSupportedActions() != null)
                            userProfile.setSupportedActions(churchProfile.getSupportedActions());

                        for (CUserProfile deleteProfile : deleteProfiles) {
                            if (deleteProfile.getChurchId() == userProfile.getChurchId()) {
                                deleteProfiles.remove(deleteProfile);
                                break;
                            }
                        }
                    }
                }
            }

            if (!deleteProfiles.isEmpty()) {
                for (CUserProfile deleteProfile : deleteProfiles) {
                    for (CUserProfile userProfile : mListUserProfile) {
                        if (deleteProfile.getChurchId() == userProfile.getChurchId()) {
                            mListUserProfile.remove(userProfile);
                            break;
                        }
                    }
                }
            }
        } else {
            mListUserProfile.clear();
        }

        // Only a change from non-empty to empty asks for a redraw and forces the next module
        // check.
        if (mListUserProfile.isEmpty() && isListNotEmpty) {
            mNeedRedrawList = true;
            lastUpdateModules = 0;
        }
    }

    public final static boolean needRedrawList() {
        return mNeedRedrawList;
    }

    public static void setNeedRedrawList(boolean needRedraw) {
        mNeedRedrawList = needRedraw;
        lastUpdateModules = 0;
    }

    public static CUserProfile getUserProfile(int churchId) {
        for (CUserProfile up : mListUserProfile) {
            if (up.getChurchId() == churchId) {
                return up;
            }
        }
        return null;
    }

    public static boolean isEmpty() {
        return mListUserProfile.isEmpty();
    }

    public static CUserProfile getHomeUserProfile() {
        return getHomeUserProfile(mListUserProfile);
    }

    public static CUserProfile getSelectedUserProfile() {
        return getSelectedUserProfile(mListUserProfile);
    }

    /**
     * Every other profile loses the home flag; an unknown id leaves none marked, and
     * getHomeUserProfile then falls back to the first profile.
     */
    public static void makeHomeUserProfile(int churchId) {
        for (CUserProfile up : mListUserProfile) {
            up.setIsHome(up.getChurchId() == churchId);
        }
    }

    /**
     * Appends without the church id check that addUserProfiles performs.
     */
    public static void addUserProfile(CUserProfile userProfile) {
        lastUpdateModules = 0;
        mListUserProfile.add(userProfile);
    }

    public static void removeUserProfile(CUserProfile userProfile) {
        mListUserProfile.remove(userProfile);
    }

    public static void removeUserProfile(int churchId) {
        for (CUserProfile up : mListUserProfile) {
            if (up.getChurchId() == churchId) {
                mListUserProfile.remove(up);
                break;
            }
        }
    }

    public static List<CUserProfile> getUserProfiles() {
        return mListUserProfile;
    }

    /**
     * mNeedRedrawList is not reset here, so a pending redraw request survives logout.
     */
    public static void clean() {
        mListUserProfile.clear();
        mNotifications = null;
        mNeedUpdate = false;

        lastUpdateModules = 0;
    }

    public static void logout() {
        clean();
    }

    /**
     * Returns the first profile marked home, falling back to the first element when none is
     * marked; returns null only for a null or empty list.
     */
    public final static CUserProfile getHomeUserProfile(List<CUserProfile> listProfile) {
        if (listProfile != null && !listProfile.isEmpty()) {
            for (CUserProfile up : listProfile) {
                if (up.getIsHome()) {
                    return up;
                }
            }

            return listProfile.get(0);
        } else {
            return null;
        }
    }

    /**
     * When nothing in listProfile is selected, the fallback is the home profile of the managed
     * list, not of the argument.
     */
    public final static CUserProfile getSelectedUserProfile(List<CUserProfile> listProfile) {
        if (listProfile != null && !listProfile.isEmpty()) {
            for (CUserProfile up : listProfile) {
                if (up.isSelected()) {
                    return up;
                }
            }

            return getHomeUserProfile();
        } else {
            return null;
        }
    }

    public static final CNotifications getNotifications() {
        return mNotifications;
    }

    /**
     * Acts only when links are flagged stale and profiles exist, and without notifications it
     * leaves the profiles alone. Each profile receives the summary for its own church id.
     */
    private final static void updateNotificationsLinksIfNeed() {
        if (mNeedUpdate && !mListUserProfile.isEmpty()) {
            if (mNotifications != null) {
                for (CUserProfile up : mListUserProfile) {
                    up.setNotificationLink(mNotifications.getSummaryMessages(up.getChurchId()));
                }
            }
            mNeedUpdate = true;
        }
    }

    public final static void clearGives() {
        for (CUserProfile up : mListUserProfile) {
            up.setPayStore(null);
        }
    }

    public final static void setProfileSelected(CUserProfile selectedProfile) {
        for (CUserProfile up : mListUserProfile) {
            up.setSelected(up.getChurchId() == selectedProfile.getChurchId());
        }
    }

    public final static boolean isChurchExists(int churchId) {
        if (!mListUserProfile.isEmpty())
            for (CUserProfile up : mListUserProfile) {
                if (up.getChurchId() == churchId)
                    return true;
            }
        return false;
    }
}
