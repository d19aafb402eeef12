package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Currency of a need; its symbol replaces "$" when amounts are shown.
 */
public class CCurrency {

    @SerializedName("symbol")
    private String mSymbol;

    public String getSymbol() {
        return mSymbol;
    }
}
