/*
 * Generic Gson wrapper that reads any rows JSON array into a list of T.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CRowsResponse<T> {

    @SerializedName(value = "rows")
    private List<T> mRows;

    public List<T> getRows() {
        return mRows;
    }

}
