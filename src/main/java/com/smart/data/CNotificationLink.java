package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Notification summary of one church: the number of its notifications.
 */
public class CNotificationLink {

    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
