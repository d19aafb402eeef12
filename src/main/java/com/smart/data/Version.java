package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the version check. statusCode 0 means the app may start, 1 shows message and lets the
 * user retry, 2 shows message and asks for an upgrade.
 */
public class Version {

    @SerializedName("statusCode")
    private int mStatusCode;

    @SerializedName("message")
    private String mMessage;

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
