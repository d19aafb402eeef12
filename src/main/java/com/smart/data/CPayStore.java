/*
 * Holds a payment amount string mapped from JSON "pay", together with the same period index,
 * period key, show-once flag and expiry timestamp that CGive keeps. It has no logic beyond
 * accessors.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CPayStore extends CEntity {

    @SerializedName("pay")
    private String pay;
    /**
     * Defaults to 0 as an int field until set.
     */
    private int selectedPeriod;
    private String periodKey;
    private boolean oneShowMessage;
    private long expiredDate;

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public int getSelectedPeriod() {
        return selectedPeriod;
    }

    public void setSelectedPeriod(int selectedPeriod) {
        this.selectedPeriod = selectedPeriod;
    }

    public String getPeriodKey() {
        return periodKey;
    }

    public void setPeriodKey(String periodKey) {
        this.periodKey = periodKey;
    }

    public boolean isOneShowMessage() {
        return oneShowMessage;
    }

    public void setOneShowMessage(boolean oneShowMessage) {
        this.oneShowMessage = oneShowMessage;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
