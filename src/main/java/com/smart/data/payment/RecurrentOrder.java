/*
 * Repetition settings of a payment, mapped by Gson to the JSON keys expires, periodUnit and
 * periodNumber. All three are kept as strings, so periodNumber is neither checked nor converted to
 * a number here.
 */
package com.smart.data.payment;

import com.google.gson.annotations.SerializedName;

public class RecurrentOrder {

    @SerializedName("expires")
    private String expires;

    @SerializedName("periodUnit")
    private String periodUnit;

    @SerializedName("periodNumber")
    private String periodNumber;

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getPeriodUnit() {
        return periodUnit;
    }

    public void setPeriodUnit(String periodUnit) {
        this.periodUnit = periodUnit;
    }

    public String getPeriodNumber() {
        return periodNumber;
    }

    public void setPeriodNumber(String periodNumber) {
        this.periodNumber = periodNumber;
    }
}
