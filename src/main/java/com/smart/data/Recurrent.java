/*
 * Gson-mapped recurring payment option. name is what Merchant.isSupportOption matches ignoring
 * case, while periodUnit and periodNumber describe the period.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class Recurrent {
    @SerializedName("name")
    private String name;
    @SerializedName("periodUnit")
    private String periodUnit;
    /**
     * Held as a String, so no numeric conversion happens here.
     */
    @SerializedName("periodNumber")
    private String periodNumber;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
