/*
 * Extends the church model with draft editing state: draft and default image paths, a new-draft
 * flag and an image state. It also converts itself into the flat CChurchInfo used for editing.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CChurchDraft extends CChurch {

    @SerializedName("draftImage")
    private String mDraftImagePath;

    @SerializedName("defaultImage")
    private String mDefaultImagePath;

    @SerializedName("new")
    private boolean mNew;

    @SerializedName("imageState")
    private ImageState mImageState;

    /**
     * Passes id 0 and null summary fields; unlike the other constructor it leaves mImageState null
     * unless deserialization sets it.
     */
    public CChurchDraft() {
        super(0, null, null, null, null);
    }

    public CChurchDraft(int id, String name, String distance, String imageUrl, CAddress address) {
        super(id, name, distance, imageUrl, address);

        mImageState = ImageState.NotChanged;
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

    public boolean getNew() {
        return mNew;
    }

    public void setNew(boolean isNew) {
        mNew = isNew;
    }

    public ImageState getImageState() {
        return mImageState;
    }

    public void setImageState(ImageState imageState) {
        mImageState = imageState;
    }

    /**
     * Copies the church fields and splits the address into city, street, zip and state. The
     * address and its country must be present, because both are dereferenced without a check.
     */
    public CChurchInfo toChurchInfo() {
        CChurchInfo result = new CChurchInfo();

        CAddress address = getAddress();

        result.setAddress(address);
        result.setCity(address.getCity());
        result.setContact(getContact());
        // Rebuilds the country as a CValue whose id is the country's numeric id in string form,
        // paired with the country's name.
        result.setCountry(new CValue(String.valueOf(address.getCountry().getId()), address.getCountry().getName()));
        result.setDefaultImagePath(getDefaultImagePath());
        result.setDenomination(getDenomination());
        result.setDistance(getDistance());
        result.setDraftImagePath(getDraftImagePath());
        result.setId(getId());
        result.setImageUrl(getImageUrl());
        result.setMembershipSize(getMembershipSize());
        result.setName(getName());
        result.setNewDraft(getNew());
        result.setPostCode(address.getZip());
        // Scheduler and staff come through the trimming getters, so they arrive as non-null
        // strings.
        result.setScheduler(getScheduler());
        result.setStaff(getStaff());
        result.setState(address.getStateValue());
        result.setStreet(address.getStreet());
        result.setWeb(getWeb());
        result.setWorshipStyles(getWorshipStyles());

        return result;
    }
}
