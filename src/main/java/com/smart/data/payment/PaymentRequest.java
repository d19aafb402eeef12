/*
 * Payment request body that Gson maps to the JSON keys paymentProcessor, redirect, payments and
 * recurrent. It carries a processor name and a redirect string, a list of PaymentOrder entries and
 * a RecurrentOrder with repetition settings; fields are filled through setters after construction
 * and read back through getters.
 */
package com.smart.data.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentRequest {
    @SerializedName("paymentProcessor")
    private String paymentProcessor;
    @SerializedName("redirect")
    private String redirect;
    @SerializedName("payments")
    private List<PaymentOrder> payments;
    @SerializedName("recurrent")
    private RecurrentOrder recurrent;

    /**
     * The no-argument constructor leaves every field null until a setter or Gson fills it.
     */
    public PaymentRequest() {
    }

    public String getPaymentProcessor() {
        return paymentProcessor;
    }

    public void setPaymentProcessor(String paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public List<PaymentOrder> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentOrder> payments) {
        this.payments = payments;
    }

    public RecurrentOrder getRecurrent() {
        return recurrent;
    }

    public void setRecurrent(RecurrentOrder recurrent) {
        this.recurrent = recurrent;
    }
}
