package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Row of the media list: a media category with its name, description and image. Its id is the
 * category id the series are loaded by.
 */
public class CMediaShortRow extends CEntity {

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("imageUrl")
    private String mImageUrl;

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
