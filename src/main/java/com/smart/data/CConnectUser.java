/*
 * Pairs a connection status string from JSON with a short profile of the other user, both read and
 * written through plain getters and setters.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CConnectUser extends CEntity{
	@SerializedName("connectionStatus")
	private String connectionStatus;
	/**
	 * Nested JSON object that Gson maps into a CFollower; it stays null when "shortProfile" is
	 * absent.
	 */
	@SerializedName("shortProfile")
	private CFollower shortProfile;
	
	public String getConnectionStatus() {
		return connectionStatus;
	}	

	public CFollower getShortProfile() {
		return shortProfile;
	}

	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public void setShortProfile(CFollower shortProfile) {
		this.shortProfile = shortProfile;
	}
	
}
