/*
 * Placeholder values mapped from JSON keys written as @name@: location, dates, event description,
 * media name, category, need amount, need description and currency. upgradeFields rewrites the raw
 * dates and amount into display text in place, so the getters return display strings only after
 * that call.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.utils.CDateUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CReplacementMap {

    @SerializedName("@locationName@")
    private String locationName;
    @SerializedName("@startDate@")
    private String startDate;
    @SerializedName("@endDate@")
    private String endDate;
    @SerializedName("@eventDescription@")
    private String eventDescription;
    @SerializedName("@mediaName@")
    private String mediaName;
    @SerializedName("@category@")
    private String category;

    @SerializedName("@needAmount@")
    private String needAmount;
    @SerializedName("@needDescription@")
    private String needDescription;
    @SerializedName("@currency@")
    private String currency;

    public String getEndDate() {
        return endDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Date step: each non-null date is read as epoch milliseconds and formatted with
     * DD_MMM_YYYY_HH_MM_FORMATTER. Any exception is swallowed. Both dates share one try, so a
     * failure on startDate leaves endDate unconverted, and values that are already formatted stay
     * as they are.
     */
    public void upgradeFields() {
        try {
            if (startDate != null)
                setStartDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER,
                        new Date(Long.parseLong(startDate))));
            if (endDate != null)
                setEndDate(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER,
                        new Date(Long.parseLong(endDate))));
        }catch (Exception e){}

        // Amount step: the text is parsed with US rules and cut to an int, so "12.75" becomes 12
        // and is shown as "$12.00", or as "€12.00" with currency "€". Values below one, such as
        // "0.5", become "No limit". Text that cannot be parsed, including an already formatted
        // "$12.00" or "No limit", prints a stack trace and is left unchanged.
        if (needAmount != null) {
            try {
                Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(needAmount);
                int amount = numberFormat.intValue();
                if (amount >= 1) {
                    if (currency != null && currency.length() > 0) {
                        DecimalFormat formatter = (DecimalFormat)
                                NumberFormat.getCurrencyInstance(Locale.US);
                        // The symbols object is a copy, so the new currency symbol applies only
                        // after setDecimalFormatSymbols.
                        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                        symbols.setCurrencySymbol(currency);
                        formatter.setDecimalFormatSymbols(symbols);
                        needAmount = formatter.format(amount);

                    } else {
                        needAmount = NumberFormat.getCurrencyInstance(Locale.US).format(amount);
                    }
                } else
                    needAmount = "No limit";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getNeedAmount() {
        return needAmount;
    }

    public void setNeedAmount(String needAmount) {
        this.needAmount = needAmount;
    }

    public String getNeedDescription() {
        return needDescription;
    }

    public void setNeedDescription(String needDescription) {
        this.needDescription = needDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
