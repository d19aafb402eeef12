/*
 * Flat, editable view of a church used to build outgoing requests. It is filled from a draft or by
 * a form, then turned into one of three shapes: a sparse key-value map, a CChurchDraftUpdate for
 * updating a draft, or a CChurchRegistrationInfo for registering a church. The two typed
 * conversions replace lookup values with their numeric ids and copy plain strings as they are. The
 * map keeps the CValue objects whole.
 */
package com.smart.data;

import com.smart.utils.CUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CChurchInfo extends CEntity {
    /**
     * State, country, denomination and membership size are id and name pairs; the typed
     * conversions use only the id.
     */
    private String mName;
    private CValue mState;
    private String mCity;
    private CValue mCountry;
    private String mStreet;
    private String mPostCode;
    private String mWeb;
    private CValue mDenomination;
    private List<CValue> mWorshipStyles;
    private CValue mMembershipSize;
    private String mStaff;
    /**
     * Set only when a new image is picked; whether it is present decides the image state sent in a
     * draft update.
     */
    private String mPhotoPath;
    private String mScheduler;

    private CContact mContact;

    private String mDistance;

    private String mImageUrl;

    private Boolean mNewDraft;
    private String mDraftImagePath;
    private String mDefaultImagePath;

    private CAddress mAddress;

    private ImageState mImageState;


    public String getDistance() {
        return mDistance;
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

    public String getDraftImagePath() {
        return mDraftImagePath;
    }

    public void setDraftImagePath(String draftImagePath) {
        mDraftImagePath = draftImagePath;
    }

    public String getDefaultImagePath() {
        return mDefaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        mDefaultImagePath = defaultImagePath;
    }

    public Boolean getNewDraft() {
        return mNewDraft;
    }

    public void setNewDraft(Boolean newDraft) {
        mNewDraft = newDraft;
    }

    public CContact getContact() {
        return mContact;
    }

    public void setContact(CContact contact) {
        mContact = contact;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String mPostCode) {
        this.mPostCode = mPostCode;
    }

    public String getWeb() {
        return mWeb;
    }

    public void setWeb(String mWeb) {
        this.mWeb = mWeb;
    }

    public String getStaff() {
        return mStaff;
    }

    public void setStaff(String mStaff) {
        this.mStaff = mStaff;
    }

    public String getScheduler() {
        return mScheduler;
    }

    public void setScheduler(String scheduler) {
        mScheduler = scheduler;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String mPhotoPath) {
        this.mPhotoPath = mPhotoPath;
    }

    public CValue getCountry() {
        return mCountry;
    }

    public void setCountry(CValue mCountry) {
        this.mCountry = mCountry;
    }

    public CValue getState() {
        return mState;
    }

    public void setState(CValue mState) {
        this.mState = mState;
    }

    public CValue getDenomination() {
        return mDenomination;
    }

    public void setDenomination(CValue mDenomination) {
        this.mDenomination = mDenomination;
    }

    public List<CValue> getWorshipStyles() {
        return mWorshipStyles;
    }

    public void setWorshipStyles(List<CValue> mWorshipStyles) {
        this.mWorshipStyles = mWorshipStyles;
    }

    public CValue getMembershipSize() {
        return mMembershipSize;
    }

    public void setMembershipSize(CValue mMembershipSize) {
        this.mMembershipSize = mMembershipSize;
    }

    public CAddress getAddress() {
        return mAddress;
    }

    public void setAddress(CAddress address) {
        mAddress = address;
    }

    public ImageState getImageState() {
        return mImageState;
    }

    public void setImageState(ImageState imageState) {
        mImageState = imageState;
    }

    /**
     * Adds only the fields that CUtils.isEmpty does not report as empty, so an absent value leaves
     * no key at all. CValue fields and the worship style list go in as objects. Worship styles use
     * the singular key worshipStyle and the photo path uses filePath. Web, staff, scheduler,
     * contact and the image fields are not included.
     */
    public HashMap<String, Object> toDictionary() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (!CUtils.isEmpty(mName)) {
            result.put("name", mName);
        }

        if (!CUtils.isEmpty(mStreet)) {
            result.put("street", mStreet);
        }

        if (!CUtils.isEmpty(mCity)) {
            result.put("city", mCity);
        }

        if (!CUtils.isEmpty(mCountry)) {
            result.put("country", mCountry);
        }

        if (!CUtils.isEmpty(mState)) {
            result.put("state", mState);
        }

        if (!CUtils.isEmpty(mPostCode)) {
            result.put("postCode", mPostCode);
        }

        if (!CUtils.isEmpty(mDenomination)) {
            result.put("denomination", mDenomination);
        }

        if (!CUtils.isEmpty(mWorshipStyles)) {
            result.put("worshipStyle", mWorshipStyles);
        }

        if (!CUtils.isEmpty(mMembershipSize)) {
            result.put("membershipSize", mMembershipSize);
        }

        if (!CUtils.isEmpty(mPhotoPath)) {
            result.put("filePath", mPhotoPath);
        }

        return result;
    }

    /**
     * Builds the draft update request. The state must be set, because it is dereferenced without a
     * check. Denomination is skipped when it or its id is null, while membership size is skipped
     * only when the value itself is null.
     */
    public CChurchDraftUpdate toDraftUpdate(){
        CChurchDraftUpdate result = new CChurchDraftUpdate();

        result.setChurchId(getId());
        result.setCity(getCity());

        CValue denominationVal = getDenomination();
        if (denominationVal != null && denominationVal.getId() != null) {
            result.setDenominationId(Integer.valueOf(denominationVal.getId()));
        }

        // A non-empty photo path marks the image Changed and carries the path along. Otherwise the
        // request says NotChanged, which holds for infos built by CChurchDraft.toChurchInfo until
        // a photo path is set.
        if (!CUtils.isEmpty(getPhotoPath())){
            result.setImageState(ImageState.Changed.getValue());
            result.setPhotoPath(getPhotoPath());
        }else{
            result.setImageState(ImageState.NotChanged.getValue());
        }

        // Only the contact's phones are sent; with no contact the phones stay null, and Gson
        // leaves that key out by default.
        CContact contact = getContact();
        if (contact != null){
            result.setPhones(contact.getPhones());
        }

        result.setScheduler(getScheduler());

        CValue membershipStyleVal = getMembershipSize();
        if (membershipStyleVal != null) {
            result.setMembershipSizeId(Integer.valueOf(membershipStyleVal.getId()));
        }

        result.setName(getName());
        result.setPostCode(getPostCode());
        result.setStaff(getStaff());
        result.setStateId(Integer.valueOf(getState().getId()));
        result.setStreet(getStreet());
        result.setWeb(getWeb());

        // Converts each style id to an Integer in list order, so styles with ids 3 and 7 become
        // [3, 7]. A null list leaves the array null, while an empty list yields an empty array.
        List<CValue> cValues = getWorshipStyles();
        if (cValues != null) {
            List<Integer> worshipStyleIds = new ArrayList<>();
            for (CValue value : cValues) {
                worshipStyleIds.add(Integer.valueOf(value.getId()));
            }
            result.setWorshipStylesId(worshipStyleIds.toArray(new Integer[worshipStyleIds.size()]));
        }

        return result;
    }

    /**
     * Builds the registration request, a narrower copy than the draft update: it carries no web,
     * staff, scheduler, phones, image state or church id. The photo path is copied as it is, even
     * when empty. The state must be set, and denomination and membership size are skipped only
     * when their value is null.
     */
    public CChurchRegistrationInfo toRegistrationInfo() {
        CChurchRegistrationInfo churchRegistrationInfo = new CChurchRegistrationInfo();
        churchRegistrationInfo.setCity(getCity());

        CValue denominationVal = getDenomination();
        if (denominationVal != null) {
            churchRegistrationInfo.setDenominationId(Integer.valueOf(denominationVal.getId()));
        }

        CValue membershipVal = getMembershipSize();
        if (membershipVal != null) {
            churchRegistrationInfo.setMembershipSizeId(Integer.valueOf(membershipVal.getId()));
        }

        churchRegistrationInfo.setName(getName());
        churchRegistrationInfo.setPostCode(getPostCode());
        churchRegistrationInfo.setStateId(Integer.valueOf(getState().getId()));
        churchRegistrationInfo.setStreet(getStreet());

        // Uses the same id conversion as toDraftUpdate, so a null list leaves the ids unset and an
        // empty list gives an empty array.
        List<CValue> cValues = getWorshipStyles();
        if (cValues != null) {
            List<Integer> worshipStyleIds = new ArrayList<>();
            for (CValue value : cValues) {
                worshipStyleIds.add(Integer.valueOf(value.getId()));
            }
            churchRegistrationInfo.setWorshipStyleIds(worshipStyleIds.toArray(new Integer[worshipStyleIds.size()]));
        }

        // Passed through unconditionally, whereas toDraftUpdate copies the path only when it is
        // non-empty.
        churchRegistrationInfo.setPhotoPath(getPhotoPath());

        return churchRegistrationInfo;
    }


}
