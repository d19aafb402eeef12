package com.smart.data.payment;

import com.google.gson.annotations.SerializedName;

/**
 * One amount given to one need, identified by the need key. Serialized by Gson.
 */
public class PaymentOrder {
    @SerializedName("key")
    private Long key;
    @SerializedName("amount")
    private Float amount;

    public void setKey(Long key) {
        this.key = key;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }
}
