/*
 * Gson wrapper whose rows JSON array becomes a list of check-in rows, exposed only through a
 * getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CCheckInRow;

import java.util.List;

public class CCheckInResponse {

    @SerializedName(value = "rows")
    private List<CCheckInRow> mCheckInList;

    public CCheckInResponse() {
    }

    public List<CCheckInRow> getCheckInList() {
        return mCheckInList;
    }
}
