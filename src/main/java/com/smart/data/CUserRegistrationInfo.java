package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Registration request body: the login fields plus the user's names and an optional invite
 * (registration) code.
 */
public class CUserRegistrationInfo extends CLogin {

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("regCode")
    private String mRegCode;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setRegCode(String regCode) {
        mRegCode = regCode;
    }
}
