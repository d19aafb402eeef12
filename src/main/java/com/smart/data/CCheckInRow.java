/*
 * Gson-mapped row for one check-in: a display name, whether the person's profile may be viewed, an
 * image URL and the numeric check-in id, each bound to the JSON key of the same name and exposed
 * through plain accessors.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CCheckInRow extends CEntity {

    @SerializedName("name")
    private String name;

    @SerializedName("viewableProfile")
    private boolean viewableProfile;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * A primitive int, so it reads 0 when the JSON omits checkInId.
     */
    @SerializedName("checkInId")
    private int checkInId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getViewableProfile() {
        return viewableProfile;
    }

    public void setViewableProfile(boolean viewableProfile) {
        this.viewableProfile = viewableProfile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(int checkInId) {
        this.checkInId = checkInId;
    }
}
