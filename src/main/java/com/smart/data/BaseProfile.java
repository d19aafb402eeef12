/*
 * Gson-mapped entity holding a profile type string and an active flag.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class BaseProfile extends CEntity {
    @SerializedName("type")
    private String type;

    @SerializedName("active")
    private boolean active;
}
