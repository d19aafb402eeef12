/*
 * Gson-mapped holder for a seller: the JSON keys name, sellerId and ticketUrl fill the three
 * fields, which the getters and setters read and replace without checks.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CSeller extends CEntity {

    @SerializedName("name")
    private String name;
    /**
     * A primitive int, so a missing sellerId key leaves it at 0 rather than null.
     */
    @SerializedName("sellerId")
    private int sellerId;
    @SerializedName("ticketUrl")
    private String ticketUrl;

    public String getName() {
        return name;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

}
