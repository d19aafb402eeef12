/*
 * A wall post as received from the server, extending CPost with text, author, media and template
 * data. After deserialization, upgradeFields turns the raw fields into display form. The
 * millisecond timestamp becomes a formatted date string, and template placeholders in post and
 * title are filled from the replacement map. The author name is injected as coloured HTML, and
 * newlines become <br/> for most post types. update copies every field declared here from a newer
 * row. updateSocialFields delegates to CPost and keeps the existing image unless the newer row
 * carries one.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;

public class CWallRow extends CPost {

    @SerializedName("post")
    private String post;

    @SerializedName("title")
    private String title;

    /**
     * Holds epoch milliseconds as text until upgradeFields replaces it with a formatted date.
     */
    @SerializedName("created")
    private String created;

    @SerializedName("deleted")
    private boolean deleted;

    @SerializedName("creatorProfileId")
    private int creatorProfileId;

    @SerializedName("creatorName")
    private String creatorName;

    @SerializedName("postType")
    private int postType;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("replacementMap")
    private CReplacementMap replacementMap;

    @SerializedName("profileConnectionStatus")
    private String profileConnectionStatus;

    @SerializedName("role")
    private CRole role;

    @SerializedName("mediaId")
    private int mediaId;

    @SerializedName("mediaUrl")
    private String mediaUrl;

    public String getProfileConnectionStatus() {
        return profileConnectionStatus;
    }

    public void setProfileConnectionStatus(String profileConnectionStatus) {
        this.profileConnectionStatus = profileConnectionStatus;
    }

    public CWallRow(int id) {
        super(id);
    }

    public String getPost() {
        return post;
    }

    public void setPost(String value) {
        post = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String value) {
        created = value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean value) {
        deleted = value;
    }

    public int getCreatorProfileId() {
        return creatorProfileId;
    }

    public void setCreatorProfileId(int value) {
        creatorProfileId = value;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String value) {
        creatorName = value;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int value) {
        postType = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        imageUrl = value;
    }

    public CReplacementMap getReplacementMap() {
        return replacementMap;
    }

    public void setReplacementMap(CReplacementMap value) {
        replacementMap = value;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Must run once on a raw row: created must still hold digits, so a second call would throw
     * NumberFormatException while parsing the already formatted date.
     */
    public void upgradeFields() {
        // created must be epoch milliseconds such as "1500000000000"; a null or non-numeric value
        // throws NumberFormatException.
        final Date created = new Date(Long.parseLong(this.created));
        setCreated(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, created));
        // The map's own upgradeFields runs first, so its values are in display form before
        // substitution. Each placeholder is replaced only when the map has a value, and otherwise
        // the literal token such as @startDate@ stays. The post (or the title, for media name and
        // category) must be non-null whenever the matching value is present.
        if (replacementMap != null) {
            replacementMap.upgradeFields();
            if (replacementMap.getStartDate() != null) {
                setPost(getPost().replace("@startDate@", replacementMap.getStartDate()));
            }
            if (replacementMap.getEndDate() != null) {
                setPost(getPost().replace("@endDate@", replacementMap.getEndDate()));
            }
            if (replacementMap.getLocationName() != null) {
                setPost(getPost().replace("@locationName@", replacementMap.getLocationName()));
            }
            if (replacementMap.getEventDescription() != null) {
                setPost(getPost().replace("@eventDescription@", replacementMap.getEventDescription()));
            }
            if (replacementMap.getNeedAmount() != null) {
                setPost(getPost().replace("@needAmount@", replacementMap.getNeedAmount()));
            }
            if (replacementMap.getNeedDescription() != null) {
                setPost(getPost().replace("@needDescription@", replacementMap.getNeedDescription()));
            }
            // The media name and category go into the title rather than the post.
            if (replacementMap.getMediaName() != null) {
                setTitle(getTitle().replace("@mediaName@", replacementMap.getMediaName()));
            }
            if (replacementMap.getCategory() != null) {
                setTitle(getTitle().replace("@category@", replacementMap.getCategory()));
            }
            if (replacementMap.getCurrency() != null) {
                setPost(getPost().replace("@currency@", replacementMap.getCurrency()));
            }
        }
        // Wraps the name, with two leading spaces, in a blue font tag; a null creator name is
        // concatenated as the word null.
        final String userName = "<font color='#007AFF'>  " + getCreatorName() + "</font>";
        if (getTitle() != null) {
            setTitle(getTitle().replace("@userName@", userName));
        }
        if (getPost() != null) {
            setPost(getPost().replace("@userName@", userName));
        }
        // Post types 5 and 6 keep their raw newlines; every other type has them turned into HTML
        // breaks, so "a\nb" becomes "a<br/>b".
        if (postType != 5 && postType != 6) {
            if (getPost() != null) {
                setPost(getPost().replace("\n", "<br/>"));
            }
            final String post = getPost();
            if (post != null) {
                setPost(post);
            }
        }
    }

    /**
     * Copies every field declared here, including the raw created string and the same
     * replacementMap reference. Inherited CPost fields are untouched, and a null argument does
     * nothing.
     */
    public void update(CWallRow object) {
        if (object != null) {
            this.post = object.post;
            this.title = object.title;
            this.created = object.created;
            this.deleted = object.deleted;
            this.creatorProfileId = object.creatorProfileId;
            this.creatorName = object.creatorName;
            this.postType = object.postType;
            this.imageUrl = object.imageUrl;
            this.replacementMap = object.replacementMap;
            this.profileConnectionStatus = object.profileConnectionStatus;
            this.role = object.role;
            this.mediaId = object.mediaId;
            this.mediaUrl = object.mediaUrl;
        }
    }

    /**
     * Replaces the image only when the newer row has one, so a null image never clears the current
     * one.
     */
    public void updateSocialFields(CWallRow object) {
        super.updateSocialFields(object);
        if (object.getImageUrl() != null) {
            this.setImageUrl(object.getImageUrl());
        }
    }

    /**
     * Same rule for an event row: its image is taken only when non-null.
     */
    public void updateSocialFields(CEventRow object) {
        super.updateSocialFields(object);
        if (object.getImageUrl() != null) {
            this.setImageUrl(object.getImageUrl());
        }
    }

    public CRole getRole() {
        return role;
    }

    public void setRole(CRole role) {
        this.role = role;
    }

    /**
     * Lowers the inherited comment counter by one; nothing here stops it at zero.
     */
    public void removeComment() {
        setCommentsNumber(getCommentsNumber() - 1);
    }
}
