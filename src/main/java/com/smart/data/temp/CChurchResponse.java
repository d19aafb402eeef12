/*
 * Gson wrapper that reads the church JSON object into a single CChurch, exposed through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CChurch;

public class CChurchResponse {

    @SerializedName(value = "church")
    private CChurch mChurch;

    public CChurchResponse() {
    }

    public CChurch getChurch() {
        return mChurch;
    }
}
