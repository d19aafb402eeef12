/*
 * Gson wrapper whose rows JSON array becomes a list of event rows, exposed through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CEventRow;

import java.util.List;

public class CEventResponse {

    @SerializedName(value = "rows")
    private List<CEventRow> mEvents;

    public CEventResponse() {
    }

    public List<CEventRow> getEvents() {
        return mEvents;
    }
}
