/*
 * Input bundle for updating a user: the user data plus a photo path string, both set in the
 * constructor and replaceable by setters.
 */
package com.smart.data.taskinput;

import com.smart.data.CUser;

public class CUpdateUserPar {

    private CUser mUser;

    private String mPhotoPath;

    public CUpdateUserPar(CUser user, String photoPath) {
        mUser = user;
        mPhotoPath = photoPath;
    }

    public CUser getUser() {
        return mUser;
    }

    public void setUser(CUser user) {
        mUser = user;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

}
