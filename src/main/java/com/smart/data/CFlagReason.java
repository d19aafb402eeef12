/*
 * Holds one reason for flagging content, with its text read from JSON key "flag" and a banUser
 * value, both in Gson-mapped fields.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CFlagReason extends CEntity {
    /**
     * Boxed Boolean, so it is null rather than false when the JSON has no "banUser".
     */
    @SerializedName("banUser")
    private Boolean mBanUser;
    /**
     * Mapped to the JSON key "flag", not "reason".
     */
    @SerializedName("flag")
    private String mReason;

    public CFlagReason ( int id ) {
        super(id);
    }

    public Boolean getBanUser () {
        return mBanUser;
    }

    public void setBanUser ( Boolean banUser ) {
        this.mBanUser = banUser;
    }

    public String getReason () {
        return mReason;
    }

    public void setReason ( String reason ) {
        this.mReason = reason;
    }
}
