/*
 * Gson fills these fields from a follower's JSON, and CEntity supplies the id. connectionStatus is
 * the only field with a setter, so it is the one value that can change after parsing.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Short profile of a church follower. connectionStatus is the connection state as decimal text
 * (UIFollowerCell and UIFollowersView read its values).
 */
public class CFollower extends CEntity {

    @SerializedName("name")
    private String mName;

    @SerializedName("imageUrl")
    private String mImageUrl;

    /**
     * Kept as text; a missing key leaves it null rather than a default number.
     */
    @SerializedName("connectionStatus")
    private String mConnectionStatus;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("email")
    private String mEmail;

    /**
     * Nested object that is null when the JSON has no address, so check it before calling
     * getFullAddress.
     */
    @SerializedName("address")
    private CAddress mAddress;

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getConnectionStatus() {
        return mConnectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public CAddress getAddress() {
        return mAddress;
    }
}
