/*
 * Gson wrapper whose rows JSON array becomes a list of RSVP rows, exposed through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CRsvpRow;

import java.util.List;

public class CRsvpResponse {

    @SerializedName(value = "rows")
    private List<CRsvpRow> mRsvpList;

    public CRsvpResponse() {
    }

    public List<CRsvpRow> getRsvpList() {
        return mRsvpList;
    }
}
