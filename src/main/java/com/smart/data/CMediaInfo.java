package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;

/**
 * A media item as read from JSON. created arrives as epoch milliseconds in string form until
 * upgradeFields rewrites it; date is shown as it comes.
 */
public class CMediaInfo extends CEntity {

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("bible")
    private String mBible;

    @SerializedName("date")
    private String mDate;

    @SerializedName("created")
    private String mCreated;

    @SerializedName("mediaUrl")
    private String mMediaUrl;

    @SerializedName("creatorName")
    private String mCreatorName;

    @SerializedName("creatorProfileId")
    private int mCreatorProfileId;

    @SerializedName("createWallPostId")
    private int mCreateWallPostId;

    @SerializedName("mediaCategory")
    private CMediaCategory mMediaCategory;

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getBible() {
        return mBible;
    }

    public String getDate() {
        return mDate;
    }

    public String getCreated() {
        return mCreated;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public int getCreatorProfileId() {
        return mCreatorProfileId;
    }

    public int getCreateWallPostId() {
        return mCreateWallPostId;
    }

    public CMediaCategory getMediaCategory() {
        return mMediaCategory;
    }

    /**
     * Converts created in place; call it once per object. A null created is left as null.
     */
    @Override
    public void upgradeFields() {
        if (mCreated != null) {
            mCreated = CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, new Date(Long.parseLong(mCreated)));
        }
    }
}
