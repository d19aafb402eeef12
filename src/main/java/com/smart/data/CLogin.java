/*
 * Filled through setters and then serialized. deviceId and notificationToken have setters but no
 * getters, so they are written into the request but never read back here.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Login request body, serialized by Gson: credentials, the device id and the push notification
 * token.
 */
public class CLogin {

    @SerializedName("email")
    private String mEmail;

    /**
     * Held as plain text on this object and sent unchanged in the body.
     */
    @SerializedName("password")
    private String mPassword;

    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("notificationToken")
    private String mNotificationToken;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setNotificationToken(String notificationToken) {
        mNotificationToken = notificationToken;
    }
}
