/*
 * Gson target holding a single count read from the JSON key count.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class TotalMessage {
    @SerializedName("count")
    private int count;
}
