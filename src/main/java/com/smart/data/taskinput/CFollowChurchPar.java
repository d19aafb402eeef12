/*
 * Input bundle for a follow action on a church, holding the church's numeric id and a user; both
 * come from the constructor and have setters.
 */
package com.smart.data.taskinput;

import com.smart.data.CUser;

public class CFollowChurchPar {

    private int mChurchId;

    private CUser mUser;

    public CFollowChurchPar(int mChurchId, CUser mUser) {
        this.mChurchId = mChurchId;
        this.mUser = mUser;
    }

    public int getChurchId() {
        return mChurchId;
    }

    public void setChurchId(int mChurchId) {
        this.mChurchId = mChurchId;
    }

    public CUser getUser() {
        return mUser;
    }

    public void setUser(CUser mUser) {
        this.mUser = mUser;
    }

}
