/*
 * Holds the result of saving a draft post, as read from JSON: a draft state and the id of the
 * draft post.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CDraftSaveResult {
    /**
     * Boxed, so it is null when the JSON has no "draftState".
     */
    @SerializedName("draftState")
    private Integer mDraftState;
    /**
     * Primitive int, so an absent "draftPostId" reads as 0.
     */
    @SerializedName("draftPostId")
    private int mDraftPostId;

    public Integer getDraftState () {
        return mDraftState;
    }

    public void setDraftState ( Integer draftState ) {
        this.mDraftState = draftState;
    }

    public int getDraftPostId () {
        return mDraftPostId;
    }

    public void setDraftPostId ( int draftPostId ) {
        this.mDraftPostId = draftPostId;
    }
}
