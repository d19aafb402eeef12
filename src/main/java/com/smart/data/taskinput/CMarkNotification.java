/*
 * Input bundle that carries one notification plus a church id; both are given to the constructor
 * and can be replaced by setters before the bundle is used.
 */
package com.smart.data.taskinput;

import com.smart.data.CNotification;

public class CMarkNotification {

    private int mChurchId;

    private CNotification mNotification;

    public CMarkNotification(int mChurchId, CNotification mNotification) {
        this.mChurchId = mChurchId;
        this.mNotification = mNotification;
    }

    public int getChurchId() {
        return mChurchId;
    }

    public void setChurchId(int churchId) {
        this.mChurchId = churchId;
    }

    public CNotification getNotification() {
        return mNotification;
    }

    public void setNotification(CNotification mNotification) {
        this.mNotification = mNotification;
    }

}
