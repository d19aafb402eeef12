/*
 * Holds a church as received from JSON through Gson: name, distance, image URL and address, plus
 * optional details such as denomination, membership size, worship styles, schedule, staff and
 * contact. Besides plain accessors it offers display helpers. These format the distance in miles,
 * flatten the address and join the worship style values. The schedule and staff getters never
 * return null.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CChurch extends CEntity {

    @SerializedName("name")
    private String mName;

    @SerializedName("distance")
    private String mDistance;

    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("address")
    private CAddress mAddress;

    @SerializedName("web")
    private String mWeb;

    @SerializedName("denomination")
    private CValue mDenomination;

    @SerializedName("membershipSize")
    private CValue mMembershipSize;

    @SerializedName("scheduler")
    private String mScheduler;

    @SerializedName("staff")
    private String mStaff;

    @SerializedName("worshipStyles")
    private List<CValue> mWorshipStyles;

    @SerializedName("contact")
    private CContact mContact;

    /**
     * Takes only the summary fields; the detail fields start null and are filled later through
     * setters or deserialization.
     */
    public CChurch(int id, String name, String distance, String imageUrl, CAddress address) {
        super(id);

        mName = name;
        mDistance = distance;
        mImageUrl = imageUrl;
        mAddress = address;

        mWeb                            = null;
        mDenomination                   = null;
        mMembershipSize                 = null;
        mScheduler                      = null;
        mStaff                          = null;
        mWorshipStyles                  = null;
        mContact                        = null;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDistance() {
        return mDistance;
    }

    /**
     * Keeps one digit after the first dot and appends " mi", so "3.4567" gives "3.4 mi". A null or
     * empty distance, or one with no dot such as "12", yields an empty string.
     */
    public String getDistanceWithMilles() {
        String result = "";
        if (mDistance != null && mDistance.length() > 0) {
            int spaceIndex = mDistance.indexOf(".");
            if (spaceIndex != -1){
                result = mDistance.substring(0,spaceIndex+2) + " mi";
            }
        }
        return result;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public CAddress getAddress() {
        return mAddress;
    }

    public void setAddress(CAddress address) {
        mAddress = address;
    }

    public String getWeb() {
        return mWeb;
    }

    public void setWeb(String web) {
        mWeb = web;
    }

    public CValue getDenomination() {
        return mDenomination;
    }

    public void setDenomination(CValue denomination) {
        mDenomination = denomination;
    }

    public CValue getMembershipSize() {
        return mMembershipSize;
    }

    public void setMembershipSize(CValue membershipSize) {
        mMembershipSize = membershipSize;
    }

    /**
     * Trims surrounding whitespace and maps null to an empty string, so callers can use the result
     * without a null check; getStaff below works the same way.
     */
    public String getScheduler() {
        return mScheduler != null ? mScheduler.trim() : "";
    }

    public void setScheduler(String scheduler) {
        mScheduler = scheduler;
    }

    public String getStaff() {
        return mStaff != null ? mStaff.trim() : "";
    }

    public void setStaff(String staff) {
        mStaff = staff;
    }

    public List<CValue> getWorshipStyles() {
        return mWorshipStyles;
    }

    public void setWorshipStyles(List<CValue> worshipStyles) {
        mWorshipStyles = worshipStyles;
    }

    public CContact getContact() {
        return mContact;
    }

    public void setContact(CContact contact) {
        mContact = contact;
    }

    /**
     * Delegates to the address's own formatting, or returns an empty string when there is no
     * address.
     */
    public String getFullAddress(){
        return mAddress != null ? mAddress.getFullAddress() : "";
    }

    /**
     * Joins each style's value with ", " and leaves no trailing separator, so values A, B and C
     * give "A, B, C"; a null or empty list gives an empty string.
     */
    public String getWorshipStylesString(){
        String result = "";
        if (mWorshipStyles != null && mWorshipStyles.size() > 0){
            StringBuilder builder = new StringBuilder();
            int count = mWorshipStyles.size();
            for (int i = 0; i < count; i++){
                CValue val = mWorshipStyles.get(i);
                builder.append(val.getValue() + (i+1 < count ? ", " : ""));
            }
            result = builder.toString();
        }
        return result;
    }


}
