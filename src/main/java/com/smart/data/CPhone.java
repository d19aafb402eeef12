/*
 * Holds one number, read from or written to JSON under the key phoneNumber.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * One phone number of a contact.
 */
public class CPhone {

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Sets the same field that getPhoneNumber returns.
     */
    public void setNumber(String number) {
        mPhoneNumber = number;
    }
}
