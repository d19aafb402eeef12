package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;

/**
 * One notification row. objectType and objectId tell which screen it leads to; createdDate holds
 * epoch milliseconds as a string.
 */
public class CNotification extends CEntity {

    @SerializedName("isNew")
    private boolean mNewMessage;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("objectType")
    private String mObjectType;

    @SerializedName("objectId")
    private String mObjectId;

    @SerializedName("createdDate")
    private String mCreatedDate;

    public boolean isNewMessage() {
        return mNewMessage;
    }

    public void setNewMessage(boolean newMessage) {
        mNewMessage = newMessage;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getObjectType() {
        return mObjectType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    /**
     * The created date as display text; "" when it is missing. A non-numeric value throws
     * NumberFormatException.
     */
    public String getCreatedDateFormatted() {
        return mCreatedDate != null ? CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER,
                new Date(Long.parseLong(mCreatedDate))) : "";
    }
}
