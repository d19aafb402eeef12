/*
 * A shared item with its type, church, optional shared id, creation date and payload. The nested
 * JSON payload is kept as serialized text instead of being mapped to a class. When registered with
 * Gson, the nested deserializer builds the object by hand. It also sets the CEntity id and turns
 * the payload back into a compact JSON string.
 */
package com.smart.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class ShareObject extends CEntity {
    @SerializedName("type")
    private String type;
    @SerializedName("churchId")
    private int churchId;
    @SerializedName("sharedId")
    private String sharedId;
    @SerializedName("createdDate")
    private String createdDate;
    /**
     * Filled by the deserializer below with the payload's JSON text, so a nested {"a":1} is stored
     * as the string {"a":1}.
     */
    @SerializedName("object")
    private String customObject;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getChurchId() {
        return churchId;
    }

    public void setChurchId(int churchId) {
        this.churchId = churchId;
    }

    public String getSharedId() {
        return sharedId;
    }

    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCustomObject() {
        return customObject;
    }

    public void setCustomObject(String customObject) {
        this.customObject = customObject;
    }

    /**
     * Reads id, type, churchId and createdDate directly and keeps the nested "object" as raw JSON
     * text. sharedId is set only when the key is present and not null.
     */
    public static class ShareObjectDeserializer implements JsonDeserializer<ShareObject> {

        @Override
        public ShareObject deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            ShareObject so = new ShareObject();

            // id, type, churchId, createdDate and object are required. get returns null for a
            // missing key, so the following getAs call throws, and getAsInt throws on non-numeric
            // text.
            so.setId(jsonObject.get("id").getAsInt());
            so.setType(jsonObject.get("type").getAsString());
            so.setChurchId(jsonObject.get("churchId").getAsInt());
            so.setCreatedDate(jsonObject.get("createdDate").getAsString());
            if (jsonObject.has("sharedId") && !jsonObject.get("sharedId").isJsonNull()) {
                so.setSharedId(jsonObject.get("sharedId").getAsString());
            }
            // The payload must be a JSON object, not an array or primitive, or getAsJsonObject
            // throws IllegalStateException. toString then gives its compact JSON.
            so.setCustomObject(jsonObject.get("object").getAsJsonObject().toString());

            return so;
        }
    }


}
