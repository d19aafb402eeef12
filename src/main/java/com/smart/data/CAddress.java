package com.smart.data;

import com.google.gson.annotations.SerializedName;

/**
 * Postal address of a church, event or user. State and country are nested objects with their ids.
 */
public class CAddress {

    @SerializedName("street")
    private String mStreet;

    @SerializedName("city")
    private String mCity;

    @SerializedName("zip")
    private String mZip;

    @SerializedName("state")
    private CCountryState mState;

    @SerializedName("country")
    private CCountry mCountry;

    public String getStreet() {
        return mStreet;
    }

    public String getCity() {
        return mCity;
    }

    public String getZip() {
        return mZip;
    }

    public CCountryState getState() {
        return mState;
    }

    public CCountry getCountry() {
        return mCountry;
    }

    /**
     * The state as an id/name pair, or null when there is no state.
     */
    public CValue getStateValue() {
        return mState != null ? mState.getStateValue() : null;
    }

    /**
     * True when no part holds text; an empty state or country counts as missing.
     */
    public boolean isEmpty() {
        return isBlank(mStreet) && isBlank(mCity) && isBlank(mZip)
                && (mState == null || mState.isEmpty()) && (mCountry == null || mCountry.isEmpty());
    }

    public String getFullAddress() {
        return getFullAddress(false);
    }

    /**
     * Joins the non-blank parts with ", " in the order street, city, state, zip and, with
     * withCountry, the country. For example "Main St, Springfield, Ohio, 12345". Gives "" when
     * nothing is set.
     */
    public String getFullAddress(boolean withCountry) {
        StringBuilder sb = new StringBuilder();
        append(sb, mStreet);
        append(sb, mCity);
        append(sb, mState != null ? mState.getName() : null);
        append(sb, mZip);
        if (withCountry) {
            append(sb, mCountry != null ? mCountry.getName() : null);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (!isBlank(part)) {
            sb.append(sb.length() > 0 ? ", " : "").append(part.trim());
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
