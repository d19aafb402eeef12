/*
 * Holds church search criteria that Gson maps to JSON, several of them under keys that differ from
 * the Java names ("country", "denomination", "worshipStyle", "youthLeader"). The numeric criteria
 * are stored boxed, so an unset one stays null. Their getters return primitives, though, so
 * reading one that was never set fails. Setters take primitives, so a value once set can't be
 * cleared back to null through them.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CChurchSearchInfo {
	
	@SerializedName ("x")
	private Float mX;
	
	@SerializedName ("y")
	private Float mY;

	@SerializedName ("name")
	private String mName;
	
	@SerializedName ("stateId")
	private Integer mStateId;

	/**
	 * Written to and read from JSON under the key "country", not "countryId".
	 */
	@SerializedName ("country")
	private Integer mCountryId;
	
	@SerializedName ("city")
	private String mCity;
	
	@SerializedName ("street")
	private String mStreet;
	
	@SerializedName ("postCode")
	private String mPostCode;
	
	/**
	 * Serialized under "denomination"; the matching setter is named setDenomination, not
	 * setDenominationIds.
	 */
	@SerializedName ("denomination")
	private int[] mDenominationIds;
	
	@SerializedName ("worshipStyle")
	private int[] mWorshipStyleIds;
	
	@SerializedName ("membershipSizeId")
	private Integer mMembershipSizeId;
	
	@SerializedName ("youthLeader")
	private int[] mYouthLeaderIds;

	public String getName() {
		return mName;
	}

	public void setName ( String name ) {
		this.mName = name;
	}

	/**
	 * Auto-unboxes mStateId: if it was never set, or the JSON lacked "stateId", this throws
	 * NullPointerException. The same holds for getCountryId, getMembershipSizeId, getX and getY.
	 */
	public int getStateId() {
		return mStateId;
	}

	public void setStateId ( int stateId ) {
		this.mStateId = stateId;
	}

	public int getCountryId() {
		return mCountryId;
	}

	public void setCountryId ( int countryId ) {
		this.mCountryId = countryId;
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

	public int[] getDenominationIds() {
		return mDenominationIds;
	}

	/**
	 * Stores the caller's array reference as is; a null array leaves the criterion unset.
	 */
	public void setDenomination ( int[] denominationIds ) {
		this.mDenominationIds = denominationIds;
	}

	public int[] getWorshipStyleIds() {
		return mWorshipStyleIds;
	}

	public void setWorshipStyleIds ( int[] worshipStyleIds ) {
		this.mWorshipStyleIds = worshipStyleIds;
	}

	public int getMembershipSizeId() {
		return mMembershipSizeId;
	}

	public void setMembershipSizeId ( int membershipSizeId ) {
		this.mMembershipSizeId = membershipSizeId;
	}

	public int[] getYouthLeaderIds() {
		return mYouthLeaderIds;
	}

	public void setYouthLeaderIds ( int[] youthLeaderIds ) {
		this.mYouthLeaderIds = youthLeaderIds;
	}

	/**
	 * Unboxes the Float, so call only after setX or after JSON that carried "x".
	 */
	public float getX() {
		return mX;
	}

	public void setX ( float x ) {
		this.mX = x;
	}

	public float getY() {
		return mY;
	}

	public void setY ( float y ) {
		this.mY = y;
	}
	
}
