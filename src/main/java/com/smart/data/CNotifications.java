/*
 * Wraps a notifications response: the current church's rows under notifications.rows, and
 * per-church summaries keyed by church id as a string. Both getters return null when their section
 * is absent.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class CNotifications {

    public class Notifications {

        @SerializedName("rows")
        private List<CNotification> notifications;

        public List<CNotification> getNotifications() {
            return notifications;
        }

    }

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("summaryForChurches")
    private HashMap<String, CNotificationLink> summaryForChurches;

    public List<CNotification> getCurrentChurchNotificationsList() {
        return notifications != null ? notifications.getNotifications() : null;
    }

    public HashMap<String, CNotificationLink> getSummaryForChurches() {
        return summaryForChurches;
    }

    /**
     * Converts the int id to its decimal string key, so church 42 looks up "42".
     */
    public CNotificationLink getSummaryMessages(int churchId) {
        return summaryForChurches != null ? summaryForChurches.get(String.valueOf(churchId)) : null;
    }
}
