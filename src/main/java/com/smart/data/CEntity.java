package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the Gson-mapped objects that carry a numeric id under the JSON key "id".
 */
public class CEntity {

    @SerializedName("id")
    private int mId;

    public CEntity() {
    }

    public CEntity(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Turns raw fields into display form after parsing. Subclasses with such fields override it;
     * here there is nothing to change.
     */
    public void upgradeFields() {
    }
}
