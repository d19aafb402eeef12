/*
 * Input bundle pairing a user with either a church id or a church draft update; which of the two
 * is filled depends on the constructor used.
 */
package com.smart.data.taskinput;

import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CUser;

public class CChurchDraftPar {

    private int mChurchId;

    private CUser mUser;

    private CChurchDraftUpdate mChurchDraft;

    /**
     * Id-based form: the draft stays null until setChurchDraft is called.
     */
    public CChurchDraftPar(int churchId, CUser mUser) {
        this.mChurchId = churchId;
        this.mUser = mUser;
    }

    /**
     * Draft-based form: the church id stays 0 unless setChurchId is called.
     */
    public CChurchDraftPar(CChurchDraftUpdate mChurchDraft, CUser mUser) {
        this.mChurchDraft = mChurchDraft;
        this.mUser = mUser;
    }

    public int getChurchId() {
        return mChurchId;
    }

    public void setChurchId(int churchId) {
        this.mChurchId = churchId;
    }

    public CUser getUser() {
        return mUser;
    }

    public void setUser(CUser mUser) {
        this.mUser = mUser;
    }

    public CChurchDraftUpdate getChurchDraft() {
        return mChurchDraft;
    }

    public void setChurchDraft(CChurchDraftUpdate mChurchDraft) {
        this.mChurchDraft = mChurchDraft;
    }

}
