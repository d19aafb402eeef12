/*
 * Need record read from JSON: name, description, amount as text, start and end dates, payment
 * info, currency, creator and wall-post ids, an acknowledged flag and a recurring flag. The dates
 * arrive as epoch-millisecond strings, and upgradeFields rewrites them in place into display text,
 * after which the getters return the formatted form.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;

public class CNeed extends CEntity {
    @SerializedName("name")
    private String name;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("description")
    private String description;
    @SerializedName("neededAmount")
    private String neededAmount;
    @SerializedName("paymentInfo")
    private CPaymentInfo paymentInfo;
    @SerializedName("currency")
    private CCurrency currency;

    @SerializedName("createWallPostId")
    private int createWallPostId;
    @SerializedName("creatorId")
    private int creatorId;

    /**
     * Boxed, so an absent value stays null instead of false.
     */
    @SerializedName("acknowledged")
    private Boolean acknowledged;

    @SerializedName("isRecurred")
    private boolean isRecurred;

    public boolean isRecurred() {
        return isRecurred;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNeededAmount() {
        return neededAmount;
    }

    public void setNeededAmount(String neededAmount) {
        this.neededAmount = neededAmount;
    }

    public Boolean getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(Boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public int getCreateWallPostId() {
        return createWallPostId;
    }

    public void setCreateWallPostId(int createWallPostId) {
        this.createWallPostId = createWallPostId;
    }

    /**
     * Must run once, on the raw values: each non-null date is parsed with Long.parseLong as
     * milliseconds and replaced by its DD_MMM_YYYY_HH_MM_FORMATTER text. A second call would pass
     * that text to parseLong, which throws NumberFormatException. Nothing is caught here, so if
     * startDate fails, endDate is left unconverted.
     */
    public void upgradeFields() {
        if (startDate != null)
            setStartDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER,
                    new Date(Long.parseLong(startDate))));
        if (endDate != null)
            setEndDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER,
                    new Date(Long.parseLong(endDate))));
    }

    /**
     * True when either date is null or empty; both must be present for the need to count as dated.
     */
    public boolean dateIsEmpty() {
        return startDate == null || endDate == null || startDate.length() <= 0 || endDate.length() <= 0;
    }

    public CPaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(CPaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public CCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(CCurrency currency) {
        this.currency = currency;
    }
}
