/*
 * Collects an event's values through its setters and holds them until Gson writes the object as
 * JSON; nothing here reads them back, since there are no getters. The address is flat, with
 * street, city, state id and post code as separate keys, unlike the nested CAddress read from
 * responses.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for creating or editing an event, serialized by Gson. Values are boxed or objects,
 * so anything not set stays null and is left out of the JSON. Dates are epoch milliseconds.
 */
public class CEventRegistrationInfo {

    @SerializedName("name")
    private String mName;

    @SerializedName("startDate")
    private Long mStartDate;

    @SerializedName("endDate")
    private Long mEndDate;

    @SerializedName("locationName")
    private String mLocationName;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("city")
    private String mCity;

    @SerializedName("stateId")
    private Integer mStateId;

    @SerializedName("postCode")
    private String mPostCode;

    @SerializedName("sellers")
    private List<CSeller> mSellers;

    @SerializedName("web")
    private String mWeb;

    @SerializedName("leader")
    private String mLeader;

    @SerializedName("description")
    private String mDescription;

    public void setName(String name) {
        mName = name;
    }

    /**
     * Takes a primitive long, so once this is called the key is always present in the JSON, and
     * nothing here can reset it to null.
     */
    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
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

    public void setPostCode(String postCode) {
        mPostCode = postCode;
    }

    /**
     * Stores the caller's list itself under the key sellers, so later changes to that list show in
     * the JSON; a null list leaves the key out, while an empty list is sent as [].
     */
    public void setSeller(List<CSeller> sellers) {
        mSellers = sellers;
    }

    public void setWeb(String web) {
        mWeb = web;
    }

    public void setLeader(String leader) {
        mLeader = leader;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
