package com.smart.data;

/**
 * One row of a selection list: the value it shows (a CValue, CCountryState or CCountry) and
 * whether it is ticked.
 */
public class CSelectItem {

    private Object mData;

    private boolean mSelected;

    public CSelectItem(Object data, boolean selected) {
        mData = data;
        mSelected = selected;
    }

    public Object getData() {
        return mData;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
