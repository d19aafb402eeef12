/*
 * Holds another user's profile as Gson reads it from JSON: name, headline, image, connection
 * status and contact details. Two helpers derive display facts. getFullName joins the names, and
 * isContactInfo reports whether any contact detail is present. isContactInfo relies on
 * isEmptyAddress, which passes the address check on to CAddress.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CConnectionUserInfo extends CEntity{
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("headline")
	private String headline;
	/**
	 * Kept as a String exactly as it comes from the JSON, not parsed to a number.
	 */
	@SerializedName("connectionsNum")
	private String connectionsNum;
	@SerializedName("imageUrl")
	private String imageUrl;
	@SerializedName("connectionStatus")
	private String connectionStatus;
	@SerializedName("address")
	private CAddress address;
	@SerializedName("email")
	private String email;
	@SerializedName("phones")
	private List<CPhone> phones;
	@SerializedName("aboutMe")
	private String aboutMe;
	@SerializedName("socialProfiles")
	private List<CSocialProfile> socialProfiles; 
	
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getConnectionsNum() {
		return connectionsNum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setConnectionsNum(String connectionsNum) {
		this.connectionsNum = connectionsNum;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
	
	public String getFullName(){
		// Plain concatenation with no null check, so a missing part shows as the text "null". For
		// example, "Ann" with a null last name gives "Ann null".
		return firstName+" "+lastName;
	}
	
	public CAddress getAddress() {
		return address;
	}

	public void setAddress(CAddress address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<CPhone> getPhones() {
		return phones;
	}

	public void setPhones(List<CPhone> phones) {
		this.phones = phones;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

    public String getHeadline () {
        return headline;
    }

    public void setHeadline ( String headline ) {
        this.headline = headline;
    }

	public boolean isContactInfo(){
		// Because && binds tighter than ||, this is true as soon as any one holds: a non-empty
		// address, at least one phone, an aboutMe with non-space text, at least one social
		// profile, or a non-empty email. The email is not trimmed, so an email of "  " still
		// counts, while an aboutMe of "  " does not.
		return !isEmptyAddress() || phones != null && !phones.isEmpty() || aboutMe != null && aboutMe.trim().length() > 0 || socialProfiles != null && !socialProfiles.isEmpty() || email != null && !email.isEmpty();
	}
	
	public List<CSocialProfile> getSocialProfiles() {
		return socialProfiles;
	}

	public void setSocialProfiles(List<CSocialProfile> socialProfiles) {
		this.socialProfiles = socialProfiles;
	}
	
	public boolean isEmptyAddress(){
		// A missing address counts as empty; otherwise the answer comes from CAddress.isEmpty.
		boolean res = true;
		if (address != null){
			res = address.isEmpty();
		}
		return res;
	}
}
