/*
 * Gson wrapper whose rows JSON array becomes a list of wall rows, exposed through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CWallRow;

import java.util.List;

public class CWallResponse {

    @SerializedName(value = "rows")
    private List<CWallRow> mWallRows;

    public CWallResponse() {
    }

    public List<CWallRow> getWallRows() {
        return mWallRows;
    }
}
