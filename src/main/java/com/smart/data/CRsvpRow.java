/*
 * One RSVP entry: the entity id from the constructor plus a name, an image URL, a separate rsvpId
 * and a viewable-profile flag, filled from JSON or by setters.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CRsvpRow extends CEntity {

    @SerializedName("name")
    private String name;

    /**
     * Boxed Boolean, so it stays null when absent rather than defaulting to false; callers that
     * unbox it must check for null first.
     */
    @SerializedName("viewableProfile")
    private Boolean viewableProfile;

    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("rsvpId")
    private int rsvpId;

    public CRsvpRow(int id) {
        super(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getViewableProfile() {
        return viewableProfile;
    }

    public void setViewableProfile(Boolean viewableProfile) {
        this.viewableProfile = viewableProfile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRsvpId() {
        return rsvpId;
    }

    public void setRsvpId(int rsvpId) {
        this.rsvpId = rsvpId;
    }

}
