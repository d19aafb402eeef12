/*
 * Gson wrapper that reads the needs JSON array into a list of CGive items, available through a
 * getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CGive;

import java.util.List;

public class CGiveResponse {

    @SerializedName(value = "needs")
    private List<CGive> needs;

    public CGiveResponse() {
    }

    public List<CGive> getNeeds() {
        return needs;
    }

}
