/*
 * Serializable push-notification payload holding a message, a token, a church id, an object id and
 * an object type string. getLinkType turns the type string into one of nine LINK_ constants.
 * isContainsValidDataForType uses that result to decide which ids must be present. The three make
 * factories build payloads with an empty message and token for an event row, a recent media item
 * or a wall row.
 */
package com.smart.data;

import java.io.Serializable;

public class CPushNotification implements Serializable
{
    /**
     * Link codes returned by getLinkType; LINK_SIMPLE is the fallback for a null or unrecognized
     * type.
     */
    public final static int LINK_SIMPLE = 0;
    public final static int LINK_TO_POST_SUBWALL = 1;
    public final static int LINK_TO_CHURCH_PROFILE = 2;
    public final static int LINK_TO_EVENT_POST_SUBWALL = 3;
    public final static int LINK_TO_EVENT_PROFILE = 4;
    public final static int LINK_TO_USER_PROFILE = 5;
    public final static int LINK_TO_NEED_PROFILE = 6;
    public final static int LINK_TO_MEDIA_PROFILE = 7;
    public final static int LINK_TO_MEDIA_POST_SUBWALL = 8;

    private static final long serialVersionUID = 1L;

    private String  message;
    private String objectType;
    private String  token;
    private String  churchId;
    private String objectId;


    public CPushNotification(String message, String objectType, String token, String churchId, String objectId)
    {
        this.message    = message;
        this.token      = token;
        this.churchId   = churchId;
        this.objectId   = objectId;
        this.objectType= objectType;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Compares case-insensitively, so "event_profile" gives LINK_TO_EVENT_PROFILE (4). A null
     * type, or any text outside the eight listed names such as "EVENT", gives LINK_SIMPLE (0).
     */
    public int getLinkType() {

        if (objectType != null) {
            if (objectType.equalsIgnoreCase("POST_SUBWALL"))
                return LINK_TO_POST_SUBWALL;
            else if (objectType.equalsIgnoreCase("EVENT_POST_SUBWALL"))
                return LINK_TO_EVENT_POST_SUBWALL;
            else if (objectType.equalsIgnoreCase("EVENT_PROFILE"))
                return LINK_TO_EVENT_PROFILE;
            else if (objectType.equalsIgnoreCase("MEDIA_POST_SUBWALL"))
                return LINK_TO_MEDIA_POST_SUBWALL;
            else if (objectType.equalsIgnoreCase("MEDIA_PROFILE"))
                return LINK_TO_MEDIA_PROFILE;
            else if (objectType.equalsIgnoreCase("CHURCH_PROFILE"))
                return LINK_TO_CHURCH_PROFILE;
            else if (objectType.equalsIgnoreCase("USER_PROFILE"))
                return LINK_TO_USER_PROFILE;
            else if (objectType.equalsIgnoreCase("NEED_PROFILE"))
                return LINK_TO_NEED_PROFILE;
        }

        return LINK_SIMPLE;
    }


    public String  getToken()
    {
        return token;
    }


    public void setToken(String token)
    {
        this.token = token;
    }


    public String  getChurchId()
    {
        return churchId;
    }


    public void setChurchId(String churchId)
    {
        this.churchId = churchId;
    }


    public void setObjectType(String type) {
        this.objectType = type;
    }

    public String getObjectId() {
        return objectId;

    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Every value getLinkType can return has a case here. A plain link needs no ids. Church and
     * need profiles need only a non-empty churchId. The other six types need both churchId and
     * objectId non-empty, so MEDIA_PROFILE with churchId "3" and an empty objectId is invalid.
     */
    public boolean isContainsValidDataForType() {
        boolean isValid = false;
        switch (getLinkType()) {
            case LINK_SIMPLE:
                isValid = true;
                break;
            case LINK_TO_POST_SUBWALL:
            case LINK_TO_USER_PROFILE:
            case LINK_TO_EVENT_PROFILE:
            case LINK_TO_EVENT_POST_SUBWALL:
            case LINK_TO_MEDIA_PROFILE:
            case LINK_TO_MEDIA_POST_SUBWALL:
                isValid = (churchId != null && !churchId.isEmpty()) && (objectId != null && !objectId.isEmpty());
                break;
            case LINK_TO_CHURCH_PROFILE:
            case LINK_TO_NEED_PROFILE:
                isValid = (churchId != null && !churchId.isEmpty());
                break;
        }
        return isValid;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * Uses the id of the row's event, not the row's own id, as objectId; rowObject and its event
     * must be non-null.
     */
    public static CPushNotification make(int churchId, CEventRow rowObject) {
        CPushNotification item = new CPushNotification("", "EVENT_PROFILE", "", String.valueOf(churchId),
                String.valueOf(rowObject.getEvent().getId()));
        return item;
    }

    /**
     * Takes the id straight from the media info, so getMedia() must be non-null; getMediaId's -1
     * fallback is not used.
     */
    public static CPushNotification make(int churchId, CMediaRecent mediaRecent) {
        CPushNotification item = new CPushNotification("", "MEDIA_PROFILE", "", String.valueOf(churchId),
                String.valueOf(mediaRecent.getMedia().getId()));
        return item;
    }

    /**
     * Unlike the event factory, uses the wall row's own id as objectId.
     */
    public static CPushNotification make(int churchId, CWallRow rowObject) {
        CPushNotification item = new CPushNotification("", "POST_SUBWALL", "", String.valueOf(churchId),
                String.valueOf(rowObject.getId()));
        return item;
    }
}
