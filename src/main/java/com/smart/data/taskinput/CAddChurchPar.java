/*
 * Input bundle for adding a church: it pairs the church registration details with a user. Both are
 * set by the constructor and can be swapped later through the setters.
 */
package com.smart.data.taskinput;

import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CUser;

public class CAddChurchPar {

    private CChurchRegistrationInfo mChurchRegistrationInfo;

    private CUser mUser;

    public CAddChurchPar(CChurchRegistrationInfo mChurch, CUser mUser) {
        this.mChurchRegistrationInfo = mChurch;
        this.mUser = mUser;
    }

    public CChurchRegistrationInfo getChurchRegistrationInfo() {
        return mChurchRegistrationInfo;
    }

    public void setChurchRegistrationInfo(CChurchRegistrationInfo mChurch) {
        this.mChurchRegistrationInfo = mChurch;
    }

    public CUser getUser() {
        return mUser;
    }

    public void setUser(CUser mUser) {
        this.mUser = mUser;
    }

}
