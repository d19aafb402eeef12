package com.smart.data;

/**
 * An image of the device's media store: row id, file path (data), date added, MIME type and
 * title, all as the store gives them.
 */
public class CMedia {

    private String mId;

    private String mData;

    private String mDateAdded;

    private String mMimeType;

    private String mTitle;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setDateAdded(String dateAdded) {
        mDateAdded = dateAdded;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
