/*
 * Holds the details of a church to register, mapped to JSON keys through Gson's @SerializedName.
 * Callers fill it with the setters and read it back with the getters. Only the photo path is kept
 * out of the JSON.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CChurchRegistrationInfo {
	
	@SerializedName ("name")
	private String mName;
	
	@SerializedName ("stateId")
	private Integer mStateId;
	
	@SerializedName ("city")
	private String mCity;
	
	@SerializedName ("street")
	private String mStreet;
	
	@SerializedName ("postCode")
	private String mPostCode;
	
	@SerializedName ("web")
	private String mWeb;

	@SerializedName ("denominationId")
	private Integer mDenominationId;
	
	/**
	 * The getter and setter pass this array reference straight through with no copy, so changes
	 * the caller makes to the array show up in this object.
	 */
	@SerializedName ("worshipStyleIds")
	private Integer[] mWorshipStyleIds;
	
	@SerializedName ("membershipSizeId")
	private Integer mMembershipSizeId;
	
	@SerializedName ("staff")
	private String mStaff;

	@SerializedName ("scheduler")
	private String mScheduler;

	/**
	 * transient, so Gson neither writes this path into the JSON nor reads it back; it only lives
	 * in memory and must be carried alongside the object by other means.
	 */
	private transient String mPhotoPath;
	
	public String getName() {
		return mName;
	}

	public void setName ( String name ) {
		this.mName = name;
	}

	public Integer getStateId() {
		return mStateId;
	}

	public void setStateId ( Integer stateId ) {
		this.mStateId = stateId;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity ( String city ) {
		this.mCity = city;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet ( String street ) {
		this.mStreet = street;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public void setPostCode ( String postCode ) {
		this.mPostCode = postCode;
	}

	public String getWeb() {
		return mWeb;
	}

	public void setWeb ( String web ) {
		this.mWeb = web;
	}

	public Integer getDenominationId() {
		return mDenominationId;
	}

	public void setDenominationId ( Integer denominationId ) {
		this.mDenominationId = denominationId;
	}

	public Integer[] getWorshipStyleIds() {
		return mWorshipStyleIds;
	}

	public void setWorshipStyleIds ( Integer[] worshipStyleIds ) {
		this.mWorshipStyleIds = worshipStyleIds;
	}

	public Integer getMembershipSizeId() {
		return mMembershipSizeId;
	}

	public void setMembershipSizeId ( Integer membershipSizeId ) {
		this.mMembershipSizeId = membershipSizeId;
	}

	public String getStaff() {
		return mStaff;
	}

	public void setStaff ( String staff ) {
		this.mStaff = staff;
	}

	public String getScheduler() {
		return mScheduler;
	}

	public void setScheduler ( String scheduler ) {
		this.mScheduler = scheduler;
	}

	public String getPhotoPath () {
		return mPhotoPath;
	}

	public void setPhotoPath ( String photoPath ) {
		this.mPhotoPath = photoPath;
	}
}
