/*
 * Gson wrapper for a wall update reply: the array under updated becomes the CWallRow list, which
 * is null when the key is absent.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CWallUpdateResponse {

    @SerializedName("updated")
    private List<CWallRow> mWallUpdateRows;

    public List<CWallRow> getWallUpdateRows() {
        return mWallUpdateRows;
    }

    public void setWallUpdateRows(List<CWallRow> wallUpdateRows) {
        mWallUpdateRows = wallUpdateRows;
    }
}
