/*
 * Holds one comment as Gson reads it from JSON, along with its author, status and optional image.
 * After deserialization, upgradeFields rewrites the raw epoch-millisecond "created" value into a
 * display date string. From then on, getCreated returns formatted text instead of a number.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;

public class CComment extends CEntity {
	/**
	 * Boxed Boolean, so it is null when the JSON has no "viewableProfil".
	 */
	@SerializedName("viewableProfil")
	private Boolean viewableProfil;
	@SerializedName("connectionStatus")
	private String connectionStatus;
	@SerializedName("comment")
	private String comment;
	@SerializedName("created")
	private String created;
	/**
	 * Primitive int, so an absent "creatorProfileId" reads as 0 rather than null.
	 */
	@SerializedName("creatorProfileId")
	private int creatorProfileId;
	@SerializedName("creatorName")
    private String creatorName;
	@SerializedName("postType")
    private int postType;
	@SerializedName("imageUrl")
    private String imageUrl;	
	
    public CComment(int id) {
		super(id);
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
    public String getComment() {
		return comment;
	}
	public String getCreated() {
		return created;
	}	
	public int getCreatorProfileId() {
		return creatorProfileId;
	}
	public String getCreatorName() {
        return creatorName;
    }

	public Boolean getViewableProfil() {
		return viewableProfil;
	}
	public int getPostType() {
        return postType;
    }
	public String getImageUrl() {
        return imageUrl;
    }

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreated(String created) {
		this.created = created;
	}	
	public void setCreatorProfileId(int creatorProfileId) {
		this.creatorProfileId = creatorProfileId;
	}
	public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

	public void setViewableProfil(Boolean viewableProfil) {
		this.viewableProfil = viewableProfil;
	}
	
	public void setPostType(int postType) {
        this.postType = postType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
	
	@Override
	public void upgradeFields() {
		// Parses created as milliseconds since the epoch and overwrites it with the formatted
		// date. For example, "1000" becomes java.sql.Date(1000L) formatted with
		// DD_MMM_YYYY_HH_MM_FORMATTER. Call this only once: a second call would try to parse the
		// formatted text and throw NumberFormatException, as would a null or non-numeric created.
		setCreated(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, new Date(Long.parseLong(created))));
		if (comment != null) {
			
		}
	}
}
