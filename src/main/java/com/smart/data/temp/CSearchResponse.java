/*
 * Gson wrapper turning a rows JSON array into a list of churches, exposed only through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CChurch;

import java.util.List;

public class CSearchResponse {

    @SerializedName(value = "rows")
    private List<CChurch> mChurches;

    public CSearchResponse() {
    }

    public List<CChurch> getChurches() {
        return mChurches;
    }

}
