/*
 * Gson wrapper whose rows JSON array becomes a list of followers, exposed only through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CFollower;

import java.util.List;

public class CFollowerResponse {

    @SerializedName(value = "rows")
    private List<CFollower> mFollowers;

    public CFollowerResponse() {
    }

    public List<CFollower> getFollowers() {
        return mFollowers;
    }

}
