package com.smart.data.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a payment batch: one PaymentRequest per recurrent pay plus one shared request for the
 * one-time pays. Serialized by Gson.
 */
public class OrderRequest {
    @SerializedName("paymentRequests")
    private List<PaymentRequest> paymentRequests;

    public void setPaymentRequests(List<PaymentRequest> paymentRequests) {
        this.paymentRequests = paymentRequests;
    }
}
