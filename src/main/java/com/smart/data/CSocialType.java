/*
 * Gson-mapped description of a social service. service is the key that CSocialProfile matches
 * against its icon names, while baseUrl and description are carried with plain getters and
 * setters.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class CSocialType extends CEntity {
    /**
     * Matched case-insensitively by CSocialProfile.getImageResource, so the casing sent by the
     * server does not matter.
     */
    @SerializedName("service")
    private String service;
    @SerializedName("baseUrl")
    private String baseUrl;
    @SerializedName("description")
    private String description;

    public String getService() {
        return service;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
