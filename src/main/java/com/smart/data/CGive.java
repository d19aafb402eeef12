/*
 * A post that may carry a need, from which it derives a currency symbol, a date check and a
 * formatted "Needed:" amount label. Beside the two JSON-mapped fields it keeps selection state: a
 * period index, a price string, a period key, a show-once flag and an expiry timestamp.
 * upgradeFields only forwards to the need and does nothing when it is absent.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CGive extends CPost {

    @SerializedName("imageUrl") private String imageUrl;
    @SerializedName("need") private CNeed need;
    /**
     * Starts at index 0 until a caller sets another period.
     */
    private int selectedPeriod = 0;
    private String price;
    private String periodKey;
    private boolean oneShowMessage;
    private long expiredDate;

    public CGive(int id) {
        super(id);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public CNeed getNeed() {
        return need;
    }

    public void setNeed(CNeed need) {
        this.need = need;
    }

    public void upgradeFields() {
        if (need != null)
            need.upgradeFields();
    }

    public boolean dateIsEmpty() {
        // A missing need counts as having no dates.
        return need == null || need.dateIsEmpty();
    }

    public String getSymbol() {
        if (need != null && need.getCurrency() != null && need.getCurrency().getSymbol() != null) {
            return need.getCurrency().getSymbol();
        }
        return null;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

   /**
    * Builds "Needed: " plus either a currency-formatted amount or "No limit". The amount text is
    * parsed with US number rules, so "1,250.5" becomes 1250.5. Blank, missing, below-one or
    * unparsable amounts keep "No limit", and a ParseException is only printed. With currency
    * symbol "€" the example gives "Needed: €1,250.50"; without a symbol it gives "Needed:
    * $1,250.50".
    */
   public String getNeededAmount() {
       String pay = "No limit";
       String number;
       if (need != null && need.getNeededAmount() != null && need.getNeededAmount().trim().length() != 0) {
           try {
               Number numberFormat = NumberFormat.getNumberInstance(Locale.US).parse(need.getNeededAmount());
               float amount = numberFormat.floatValue();
               if (amount >= 1) {
                   if (need.getCurrency() != null && need.getCurrency().getSymbol() != null) {
                       DecimalFormat formatter = (DecimalFormat)
                               NumberFormat.getCurrencyInstance(Locale.US);
                       // getDecimalFormatSymbols returns a copy, so the new symbol takes effect
                       // only once written back with setDecimalFormatSymbols.
                       DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                       symbols.setCurrencySymbol(need.getCurrency().getSymbol());
                       formatter.setDecimalFormatSymbols(symbols);
                       pay = formatter.format(amount);

                   } else {
                       pay = NumberFormat.getCurrencyInstance(Locale.US).format(amount);
                   }
               }
           } catch (ParseException e) {
               e.printStackTrace();
           }
       }

       number = "Needed: "+pay;
        return number;
    }

    /**
     * Reads need with no null check, so it requires need to be set.
     */
    public boolean needShowRecurringMessage() {
        return need.isRecurred();
    }

    public void setOneShowMessage(boolean oneShowMessage) {
        this.oneShowMessage = oneShowMessage;
    }

    public boolean isOneShowMessage() {
        return oneShowMessage;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
