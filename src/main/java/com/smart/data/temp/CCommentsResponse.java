/*
 * Gson wrapper whose rows JSON array becomes a list of comments, exposed only through a getter.
 */
package com.smart.data.temp;

import com.google.gson.annotations.SerializedName;
import com.smart.data.CComment;

import java.util.List;

public class CCommentsResponse {

    @SerializedName(value = "rows")
    private List<CComment> mCommentsRows;

    public CCommentsResponse() {
    }

    public List<CComment> getCommentsRows() {
        return mCommentsRows;
    }
}
