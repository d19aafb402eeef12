/*
 * Gson-mapped merchant with its named recurring payment options.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Merchant {
    @SerializedName("name")
    private String name;
    @SerializedName("recurrentOptions")
    private List<Recurrent> options;

    /**
     * "one-time" is always accepted, matched ignoring case, even with no options. Any other value
     * needs an option with the same name, ignoring case, and value must be non-null. Example:
     * options [monthly] accept "Monthly" but reject "weekly".
     */
    public boolean isSupportOption(String value) {
        if (!value.equalsIgnoreCase("one-time")) {

            if (options != null) {
                for (Recurrent item : options) {
                    if (item.getName() != null && item.getName().equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Recurrent> getOptions() {
        return options;
    }
}
