/*
 * Holds a connection status string together with the full profile of the user it refers to, both
 * mapped from JSON.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CDisconnectUser extends CEntity {
	@SerializedName("connectionStatus")
	private String connectionStatus;
	/**
	 * Full CConnectionUserInfo, unlike the short CFollower profile in CConnectUser; null when
	 * "profileData" is absent.
	 */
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
