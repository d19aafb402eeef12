/*
 * Gson-mapped pair of string id and value, both set by the constructor and replaceable later.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CValue {
    /**
     * Protected, unlike the value, so subclasses can read it directly.
     */
    @SerializedName("id")
    protected String id;
    @SerializedName("value")
    private String mValue;

    public CValue(String id, String value) {
        this.id = id;
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public void setmValue(String value) {
        this.mValue = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
