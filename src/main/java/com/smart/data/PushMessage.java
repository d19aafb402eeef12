/*
 * Gson target for a push message: the private fields are filled by reflection under the keys
 * shown. newMessage comes from isNew and imageUrl from image, and the sender and receiver profiles
 * come from fromProfile and toProfile.
 */
package com.smart.data;

import com.google.gson.annotations.SerializedName;

public class PushMessage extends CEntity {

    @SerializedName("isNew")
    private boolean newMessage;

    @SerializedName("image")
    private String imageUrl;

    @SerializedName("message")
    private String message;

    @SerializedName("objectType")
    private String objectType;

    @SerializedName("createdDate")
    private String createdDate;

    @SerializedName("objectId")
    private String objectId;

    @SerializedName("fromProfile")
    private BaseProfile fromProfile;

    @SerializedName("toProfile")
    private BaseProfile toProfile;
}
