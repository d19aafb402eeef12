/*
 * Built by setting only the fields the user edited, then serialized; there are no getters. The
 * address is sent flat, and state and country go out as ids rather than the nested objects that
 * CAddress reads.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body with the edited fields of the user's own profile, serialized by Gson. Fields left
 * null are not sent; countryId is set only when no stateId is.
 */
public class CUserChanges {

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("city")
    private String mCity;

    /**
     * A boxed Integer, so an unset state is left out of the JSON instead of being sent as 0.
     */
    @SerializedName("stateId")
    private Integer mStateId;

    /**
     * A String, unlike the integer stateId, so it is written to the JSON as quoted text.
     */
    @SerializedName("countryId")
    private String mCountryId;

    @SerializedName("postCode")
    private String mPostCode;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("aboutMe")
    private String mAboutMe;

    @SerializedName("headline")
    private String mHeadline;

    /**
     * Holds the caller's list itself, so changes made to it before serialization are sent; a null
     * list is omitted, while an empty list is sent as [].
     */
    @SerializedName("socialProfiles")
    private List<CSocialProfile> mSocialProfiles;

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setStateId(Integer stateId) {
        mStateId = stateId;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public void setPostCode(String postCode) {
        mPostCode = postCode;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setAboutMe(String aboutMe) {
        mAboutMe = aboutMe;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public void setSocialProfiles(List<CSocialProfile> socialProfiles) {
        mSocialProfiles = socialProfiles;
    }
}
