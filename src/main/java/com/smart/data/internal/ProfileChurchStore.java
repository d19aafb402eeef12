/*
 * Pairs one user profile with one church so both can be passed along as a single value. Both are
 * set by the constructor and can be replaced by the setters, and isValid reports whether both are
 * currently non-null.
 */
package com.smart.data.internal;

import com.smart.data.CChurch;
import com.smart.data.CUserProfile;

/**
 * This is an internal class to store data from profile and church:
 * Church
 * User
 */
public class ProfileChurchStore {

    private CUserProfile profile;

    private CChurch church;

    public ProfileChurchStore(CUserProfile mUserProfile, CChurch mChurch) {
        this.profile = mUserProfile;
        this.church = mChurch;
    }

    public CUserProfile getProfile() {
        return profile;
    }

    public void setProfile(CUserProfile profile) {
        this.profile = profile;
    }

    public CChurch getChurch() {
        return church;
    }

    public void setChurch(CChurch church) {
        this.church = church;
    }

    public boolean isValid(){
        return profile != null && church != null;
    }
}
