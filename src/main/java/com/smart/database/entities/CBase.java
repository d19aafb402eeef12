/*
 * Base entity holding a single string key id, which subclasses inherit and setKeyId may replace.
 */
package com.smart.database.entities;

public class CBase {
    private String mKeyId;

    public CBase(String keyId) {
        mKeyId = keyId;
    }

    public CBase(CBase cb) {
        mKeyId = cb.getKeyId();
    }

    public final String getKeyId() {
        return mKeyId;
    }

    public void setKeyId(String keyId) {
        mKeyId = keyId;
    }
}
