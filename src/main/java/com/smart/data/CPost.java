/*
 * Base for wall-style posts: on top of the entity id it holds counts of likes, comments, RSVPs,
 * check-ins and flags, plus the four ByMe flags. updateSocialFields refreshes all nine values from
 * another post and leaves the id and any subclass fields as they were.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CPost extends CEntity {

    /**
     * When JSON omits them, the counters stay 0 and the flags stay false.
     */
    @SerializedName("likesNumber")
    private int likesNumber;

    @SerializedName("commentsNumber")
    private int commentsNumber;

    @SerializedName("rsvpNumber")
    private int rsvpNumber;

    @SerializedName("checkInNumber")
    private int checkInNumber;

    @SerializedName("flagNumber")
    private int flagNumber;

    @SerializedName("likedByMe")
    private boolean likedByMe;

    @SerializedName("flaggedByMe")
    private boolean flaggedByMe;

    @SerializedName("rsvpByMe")
    private boolean rsvpByMe;

    @SerializedName("checkInByMe")
    private boolean checkInByMe;

    public CPost(int id) {
        super(id);
    }

    public int getLikesNumber() {
        return likesNumber;
    }

    public void setLikesNumber(int likesNumber) {
        this.likesNumber = likesNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    public int getRsvpNumber() {
        return rsvpNumber;
    }

    public void setRsvpNumber(int rsvpNumber) {
        this.rsvpNumber = rsvpNumber;
    }

    public int getCheckInNumber() {
        return checkInNumber;
    }

    public void setCheckInNumber(int checkInNumber) {
        this.checkInNumber = checkInNumber;
    }


    public int getFlagNumber() {
        return flagNumber;
    }

    public void setFlagNumber(int flagNumber) {
        this.flagNumber = flagNumber;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public boolean isFlaggedByMe() {
        return flaggedByMe;
    }

    public void setFlaggedByMe(boolean flaggedByMe) {
        this.flaggedByMe = flaggedByMe;
    }

    public boolean isRsvpByMe() {
        return rsvpByMe;
    }

    public void setRsvpByMe(boolean rsvpByMe) {
        this.rsvpByMe = rsvpByMe;
    }

    public boolean isCheckInByMe() {
        return checkInByMe;
    }

    public void setCheckInByMe(boolean checkInByMe) {
        this.checkInByMe = checkInByMe;
    }

    /**
     * Copies all five counters and all four ByMe flags from result through the setters, so a
     * subclass that overrides a setter sees each update. result must be non-null; its id and
     * subclass fields are not copied.
     */
    public void updateSocialFields(CPost result) {
        setFlagNumber(result.getFlagNumber());
        setCommentsNumber(result.getCommentsNumber());
        setLikesNumber(result.getLikesNumber());
        setCheckInNumber(result.getCheckInNumber());
        setRsvpNumber(result.getRsvpNumber());
        setFlaggedByMe(result.isFlaggedByMe());
        setLikedByMe(result.isLikedByMe());
        setCheckInByMe(result.isCheckInByMe());
        setRsvpByMe(result.isRsvpByMe());
    }
}
