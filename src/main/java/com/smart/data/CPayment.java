/*
 * Payment response carrying a payment list, a result string, a correlation id and a token. Callers
 * check it with one of the isValid forms, then build the checkout address from the token for the
 * chosen merchant module.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;
import com.smart.ui.custom.UILeftPanel;

import java.util.List;

public class CPayment {

    @SerializedName("payments")
    private List<CCorrectPay> payments;

    @SerializedName("result")
    private String result;
    @SerializedName("correlationId")
    private String correlationId;
    @SerializedName("token")
    private String token;


    public List<CCorrectPay> getPayments() {
        return payments;
    }

    public void setPayments(List<CCorrectPay> payments) {
        this.payments = payments;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Requires both token and correlation id to be non-null and non-empty; it behaves the same as
     * isValid(true).
     */
    public boolean isValid() {
        return token != null && correlationId != null
                && token.length() > 0 && correlationId.length() > 0;
    }

    /**
     * With false, only the token must be non-empty, so a response lacking a correlation id still
     * passes.
     */
    public boolean isValid(boolean requireCorrelationId) {
        return token != null && token.length() > 0 &&
                (!requireCorrelationId || (correlationId != null && correlationId.length() > 0));
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Starts from the default express-checkout address and switches to the direct-connect or
     * first-american page when the merchant matches through SupportModule.isEquals. In every case
     * the token is appended as the last query value.
     */
    public String getPaymentUrl(UILeftPanel.SupportModule merchant){
        String result = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token="+token;
        if (UILeftPanel.SupportModule.MERCHANT_DIRECT_CONNECT.isEquals(merchant))
            result = "https://payments.example/web/directPayment.html?token="+token;
        else if (UILeftPanel.SupportModule.MERCHANT_FIRST_AMERICAN.isEquals(merchant))
            result = "https://payments.example/web/americanPayment.html?token="+token;
        return result;
    }
}
