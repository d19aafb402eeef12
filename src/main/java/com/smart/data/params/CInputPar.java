package com.smart.data.params;

/**
 * Input of one repository call, filled by the services. Every value is a string: the church id is
 * sent as text, urlParams is the tail appended to the request path (for example "next?id=5"), body
 * is the JSON request body and filePath a local file to upload. Unset values stay null.
 */
public class CInputPar {

    private String mToken;

    private String mChurchId;

    private String mUrlParams;

    private String mBody;

    private String mFilePath;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getChurchId() {
        return mChurchId;
    }

    public void setChurchId(String churchId) {
        mChurchId = churchId;
    }

    public String getUrlParams() {
        return mUrlParams;
    }

    public void setUrlParams(String urlParams) {
        mUrlParams = urlParams;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
}
