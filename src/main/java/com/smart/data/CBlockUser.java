/*
 * Gson-mapped entity with the same two fields as the accept variant: a connection status string
 * and a CConnectionUserInfo profile, bound to the JSON keys connectionStatus and profileData.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CBlockUser extends CEntity {

    @SerializedName("connectionStatus")
    private String connectionStatus;

    @SerializedName("profileData")
    private CConnectionUserInfo profileData;

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public CConnectionUserInfo getProfileData() {
        return profileData;
    }

    public void setProfileData(CConnectionUserInfo profileData) {
        this.profileData = profileData;
    }
}
