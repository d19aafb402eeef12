/*
 * Adds a generic data payload, read from the JSON key data, to the base error code and message.
 */
package com.smart.data.params;

import com.google.gson.annotations.SerializedName;

public class CWsResponse<T> extends CWsBaseResponse {

    @SerializedName("data")
    private T mData;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

}
