package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Category (series) a media item belongs to.
 */
public class CMediaCategory {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }
}
