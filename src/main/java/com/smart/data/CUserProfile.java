/*
 * Holds one user's profile within a church. Gson fills the role, the church and the flat fallback
 * church fields; supported actions, the notification link and pay stores are set afterwards.
 * setSupportedActions derives the modules name array from the SparseArray keys. isSupportModule
 * checks names in that array, while isSupportAction searches the SparseArray itself; setModules
 * replaces the array without touching the SparseArray. Church id, name and image URL read from the
 * nested CChurch when it is present and from the flat fields otherwise, and the setters write
 * both. Notification lists come from CUserManager's shared store rather than from this object.
 */
package com.smart.data;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.smart.church.CUserManager;
import com.smart.ui.custom.UILeftPanel;

import java.util.List;

public class CUserProfile extends CEntity {

    /**
     * Boxed so it can stay unset; isSelected() treats null as false.
     */
    private Boolean isSelected;
    private CNotificationLink mNotificationLink = null;
    private List<CPayStore> mPayStore = null;

    @SerializedName("role")
    private CRole mRole;
    @SerializedName("church")
    private CChurch mChurch;
    @SerializedName("churchId")
    private int mChurchId;
    @SerializedName("churchName")
    private String mChurchName;
    @SerializedName("imageUrl")
    private String mImageUrl;
    @SerializedName("isHome")
    private boolean mIsHome;
    /**
     * Not annotated, so Gson maps it under the JSON key modules; setSupportedActions rebuilds it
     * from the action keys.
     */
    private String[] modules;
    private SparseArray<List<ActionSupport>> supportedActions;

    public CUserProfile() {
        super();
    }

    /**
     * isHome must not be null, because it is unboxed into the primitive mIsHome.
     */
    public CUserProfile(int userId, CRole role, CChurch church, Boolean isHome) {
        super(userId);
        mRole = role;
        mChurch = church;
        mIsHome = isHome;
    }

    public String[] getModules() {
        return modules;
    }

    public void setModules(String[] modules) {
        this.modules = modules;
    }

    /**
     * Keys are SupportModule ordinals. Each key is turned into a name with findName, and unknown
     * keys are stored as empty strings so that indexes keep the SparseArray order. A null or empty
     * SparseArray leaves modules null rather than an empty array. Example: keys 0 and 3, where
     * only 0 has a name, give the name of module 0 followed by "".
     */
    public void setSupportedActions(SparseArray<List<ActionSupport>> supportedActions) {
        this.supportedActions = supportedActions;
        // Built aside and set once: the profile cache is refreshed on a background thread while
        // the left panel reads modules.
        String[] modules = null;
        if (supportedActions != null) {
            if (supportedActions.size() > 0) {
                modules = new String[supportedActions.size()];
                final int cnt = supportedActions.size();
                for (int i = 0; i < cnt; i++) {
                    final int key = supportedActions.keyAt(i);
                    String name = UILeftPanel.SupportModule.findName(key);
                    if (name == null) {
                        name = "";
                    }
                    modules[i] = name;
                }
            }
        }
        this.modules = modules;
    }

    public SparseArray<List<ActionSupport>> getSupportedActions() {
        return supportedActions;
    }

    /**
     * Scans the keys for the module's ordinal and returns true when that key's list holds an
     * action equal to supportAction. Any null argument, or no supportedActions, gives false.
     */
    public boolean isSupportAction(UILeftPanel.SupportModule supportModule, ActionSupport supportAction) {
        if (supportModule != null && supportAction != null && supportedActions != null) {
            final int cnt = supportedActions.size();
            for (int i = 0; i < cnt; i++) {
                final int key = supportedActions.keyAt(i);
                if (key == supportModule.ordinal()) {
                    List<ActionSupport> actions = supportedActions.get(key);
                    for (ActionSupport item : actions) {
                        if (supportAction.equals(item)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isSupportModule(UILeftPanel.SupportModule supportModule) {
        if (modules != null && modules.length > 0 && supportModule != null) {
            for (int i = 0; i < modules.length; i++) {
                if (modules[i] != null && modules[i].equalsIgnoreCase(supportModule.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean getIsHome() {
        return mIsHome;
    }

    public int getChurchId() {
        // The nested church wins when present: with mChurch id 7 and mChurchId 3, this returns 7.
        return mChurch != null ? mChurch.getId() : mChurchId;
    }

    /**
     * Writes both the nested church and the flat field, so either source returns the new value.
     */
    public void setChurchId(int churchId) {
        if (mChurch != null) {
            mChurch.setId(churchId);
        }
        this.mChurchId = churchId;
    }

    public String getChurchName() {
        return mChurch != null ? mChurch.getName() : mChurchName;
    }

    public void setChurchName(String churchName) {
        if (mChurch != null) {
            mChurch.setName(churchName);
        }
        this.mChurchName = churchName;
    }

    public String getImageUrl() {
        return mChurch != null ? mChurch.getImageUrl() : mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        if (mChurch != null) {
            mChurch.setImageUrl(imageUrl);
        }
        this.mImageUrl = imageUrl;
    }

    /**
     * Also aligns the selection, so setting isHome to true marks the profile as selected; the
     * argument must not be null, since it is unboxed.
     */
    public void setIsHome(Boolean isHome) {
        this.mIsHome = isHome;
        isSelected = mIsHome;
    }

    public CRole getRole() {
        return mRole;
    }

    /**
     * A null role is ignored. When a role already exists, only its id, name and viewable flag are
     * copied in place, so every holder of that same CRole object sees the change.
     */
    public void setRole(CRole role) {
        if (role != null) {
            if (mRole != null) {
                mRole.setId(role.getId());
                mRole.setName(role.getName());
                mRole.setViewable(role.isViewable());
            } else {
                mRole = role;
            }
        }

    }

    public boolean isAdmin() {
        return mRole != null && mRole.isAdmin();
    }

    public boolean isOwner() {
        return mRole != null && mRole.isOwner();
    }

    /**
     * True only when the role id is exactly 11; with no role it is false.
     */
    public boolean needApprove() {
        return mRole != null && mRole.getId() == 11;
    }

    public int getNotificationsCount() {
        return mNotificationLink != null ? mNotificationLink.getCount() : 0;
    }

    /**
     * Has no effect until a notification link is set, because the count lives on that link.
     */
    public void setNotificationsCount(int number) {
        if (mNotificationLink != null) {
            mNotificationLink.setCount(number);
        }
    }

    public boolean hasNotifications() {
        return getNotificationsCount() > 0;
    }

    public void setNotificationLink(CNotificationLink notificationLink) {
        this.mNotificationLink = notificationLink;
    }

    /**
     * Reads the current church's list from CUserManager's shared notifications, not from this
     * instance, and returns null when none are loaded.
     */
    public List<CNotification> getNotifications() {
        CNotifications ns = CUserManager.getNotifications();
        return ns != null ? ns.getCurrentChurchNotificationsList() : null;
    }


    public void removeNotification(CNotification notification) {
        CNotifications ns = CUserManager.getNotifications();
        // Counts first, so removal is attempted only when the shared store and its current list
        // both exist and are non-empty.
        int count = ns != null ? ns.getCurrentChurchNotificationsList() != null ? ns.getCurrentChurchNotificationsList().size() : 0 : 0;
        if (count > 0) {
            ns.getCurrentChurchNotificationsList().remove(notification);
        }
    }

    public Boolean isSelected() {
        return isSelected != null && isSelected;
    }

    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<CPayStore> getPayStore() {
        return mPayStore;
    }

    public void setPayStore(List<CPayStore> payStore) {
        mPayStore = payStore;
    }
}
