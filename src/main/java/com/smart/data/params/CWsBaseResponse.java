/*
 * Base web-service reply that Gson reads from the errorCode, message and response JSON keys into
 * private fields, with plain getters and setters.
 */
package com.smart.data.params;

import com.google.gson.annotations.SerializedName;

public class CWsBaseResponse {

    @SerializedName("errorCode")
    private Integer mErrorCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("response")
    private String mResponse;

    /**
     * Success means an error code of exactly 0; the Integer is unboxed for the comparison, so a
     * null code throws NullPointerException.
     */
    public Boolean isSuccess() {
        return getErrorCode() == 0;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(Integer errorCode) {
        mErrorCode = errorCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        mResponse = response;
    }

}
