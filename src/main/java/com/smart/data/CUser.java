package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user: the same profile fields as another user's CConnectionUserInfo, plus the
 * account's user id and the session token. The password is kept only on this object and never
 * read from or written to JSON.
 */
public class CUser extends CConnectionUserInfo {

    @SerializedName("userId")
    private int mUserId;

    @SerializedName("token")
    private String mToken;

    private transient String mPassword;

    public int getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Number of the first phone, or null when there is none.
     */
    public String getFirstPhone() {
        return getPhones() != null && !getPhones().isEmpty() ? getPhones().get(0).getPhoneNumber() : null;
    }
}
