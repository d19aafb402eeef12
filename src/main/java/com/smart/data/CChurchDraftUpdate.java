/*
 * Request body for updating a church draft, serialized by Gson under the listed JSON keys. Lookup
 * values travel as numeric ids rather than CValue objects. Two transient fields, the local photo
 * path and the church id, travel with the object for the caller, but Gson skips them, so they
 * never appear in the JSON.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CChurchDraftUpdate {

    @SerializedName("name")
    private String mName;

    /**
     * A primitive int, so it is always serialized and reads 0 until set; the Integer setter
     * unboxes its argument.
     */
    @SerializedName("stateId")
    private int mStateId;

    @SerializedName("city")
    private String mCity;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("postCode")
    private String mPostCode;

    @SerializedName("web")
    private String mWeb;

    /**
     * Left null when no denomination was chosen; Gson omits null fields by default, so the key is
     * then absent from the JSON.
     */
    @SerializedName("denominationId")
    private Integer mDenominationId;

    /**
     * Serialized as a JSON array under worshipStyleIds, holding one id per chosen style in the
     * order given.
     */
    @SerializedName("worshipStyleIds")
    private Integer[] mWorshipStylesId;

    @SerializedName("membershipSizeId")
    private Integer mMembershipSizeId;

    @SerializedName("staff")
    private String mStaff;

    /**
     * Holds ImageState.getValue() rather than the enum itself, as set by
     * CChurchInfo.toDraftUpdate.
     */
    @SerializedName("imageState")
    private Integer mImageState;

    @SerializedName("phones")
    private List<CPhone> mPhones;

    @SerializedName("scheduler")
    private String mScheduler;

    /**
     * Local path of a changed photo; being transient keeps it out of the JSON body.
     */
    private transient String mPhotoPath;

    /**
     * Identifies the draft to the caller; being transient, it is not part of the JSON body.
     */
    private transient int mChurchId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Integer getStateId() {
        return mStateId;
    }

    public void setStateId(Integer stateId) {
        mStateId = stateId;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String postCode) {
        mPostCode = postCode;
    }

    public String getWeb() {
        return mWeb;
    }

    public void setWeb(String web) {
        mWeb = web;
    }

    public Integer getDenominationId() {
        return mDenominationId;
    }

    public void setDenominationId(Integer denominationId) {
        mDenominationId = denominationId;
    }

    public Integer[] getWorshipStylesId() {
        return mWorshipStylesId;
    }

    public void setWorshipStylesId(Integer[] worshipStylesId) {
        mWorshipStylesId = worshipStylesId;
    }

    public Integer getMembershipSizeId() {
        return mMembershipSizeId;
    }

    public void setMembershipSizeId(Integer membershipSizeId) {
        mMembershipSizeId = membershipSizeId;
    }

    public String getStaff() {
        return mStaff;
    }

    public void setStaff(String staff) {
        mStaff = staff;
    }

    public Integer getImageState() {
        return mImageState;
    }

    public void setImageState(Integer imageState) {
        mImageState = imageState;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    public int getChurchId() {
        return mChurchId;
    }

    public void setChurchId(int churchId) {
        mChurchId = churchId;
    }

    public List<CPhone> getPhones() {
        return mPhones;
    }

    public void setPhones(List<CPhone> phones) {
        mPhones = phones;
    }

    public String getScheduler() {
        return mScheduler;
    }

    public void setScheduler(String scheduler) {
        mScheduler = scheduler;
    }
}
