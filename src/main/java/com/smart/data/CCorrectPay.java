/*
 * Holds the values of one payment choice: a key, an amount kept as text, a selected period with
 * its key, and an expiry value. It has no JSON annotations, so with Gson these fields would map
 * under their own names.
 */
package com.smart.data;

public class CCorrectPay {
    private String key;
    private String amount;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int selectedPeriod;
    private String periodKey;
    /**
     * Primitive long that is 0 until setExpiredDate is called; nothing here fixes its unit.
     */
    private long expiredDate;

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public int getSelectedPeriod() {
        return selectedPeriod;
    }

    public void setSelectedPeriod(final int selectedPeriod) {
        this.selectedPeriod = selectedPeriod;
    }

    public String getPeriodKey() {
        return periodKey;
    }

    public void setPeriodKey(final String periodKey) {
        this.periodKey = periodKey;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(final long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
