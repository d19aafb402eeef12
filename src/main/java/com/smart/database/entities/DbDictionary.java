package com.smart.database.entities;

import java.util.Date;

/**
 * One row of the Dictionary table: a cached dictionary payload (JSON text) stored under its name
 * and request parameters, with the time it was saved. The row id is the string key id of CBase.
 */
public class DbDictionary extends CBase {
    private String mName;
    private String mParams;
    private String mValue;
    private Date mDate;

    public DbDictionary() {
        super((String) null);
    }

    public String getId() {
        return getKeyId();
    }

    public void setId(String id) {
        setKeyId(id);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }
}
