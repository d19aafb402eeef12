package com.smart.data.internal;

import com.google.gson.annotations.SerializedName;
import com.smart.data.PushMessage;
import com.smart.data.TotalMessage;

import java.util.HashMap;
import java.util.List;

/**
 * This is an internal class to store result of Notifications request:
 * Summary
 * Notifications list
 */
public class PushMessageResult {

    /**
     * Wraps the list that arrives under the "row" key inside "notifications".
     */
    public class Notifications {

        @SerializedName("row")
        private List<PushMessage> pushMessages;

    }

    /**
     * Keyed by the JSON object's keys, taken as strings.
     */
    @SerializedName("summaryForChurches")
    private HashMap<String, TotalMessage> summaryForChurches;

    @SerializedName("notifications")
    private PushMessageResult.Notifications notifications;

}
