/*
 * Recent-media post that reads most of its display data through its media info. Each getter has a
 * fallback for a null media: -1 for the id and an empty string for description, name, created,
 * author and series. imageUrl is its own field.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CMediaRecent extends CPost {

    @SerializedName("media")
    private CMediaInfo media;

    @SerializedName("imageUrl")
    private String imageUrl;

    public CMediaRecent(int id) {
        super(id);
    }

    public CMediaInfo getMedia() {
        return media;
    }

    public int getMediaId() {
        return media != null ? media.getId() : -1;
    }

    public void setMedia(CMediaInfo media) {
        this.media = media;
    }

    public String getDescription() {
        return media != null ? media.getDescription() : "";
    }

    public String getName() {
        return media != null ? media.getName() : "";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreated() {
        return media != null ? media.getCreated() : "";
    }

    public String getAuthor() {
        return media != null ? media.getAuthor() : "";
    }

    public void upgradeFields() {
        if (media != null)
            media.upgradeFields();
    }

    /**
     * Also empty when media exists but has no category.
     */
    public String getSeries() {
        return media != null && media.getMediaCategory() != null ? media.getMediaCategory().getName() : "";
    }
}
