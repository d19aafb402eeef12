/*
 * Static helpers map a share type string, "POST", "EVENT" or "MEDIA" compared without regard to
 * case, to a request code, to an Intent for the matching share screen, and to a push notification
 * built from the shared item's JSON. The codes that launchRequestCode returns are exactly the ones
 * isShareRequest accepts. An unknown or null type gives 0 from launchRequestCode and null from the
 * other two helpers.
 */
package com.smart.activities;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.smart.church.CSettings;
import com.smart.data.CEventRow;
import com.smart.data.CMediaRecent;
import com.smart.data.CPushNotification;
import com.smart.data.CWallRow;

import roboguice.activity.RoboFragmentActivity;

/**
 * Fragment activity with helpers for sharing posts, events and media.
 *
 */
public class ShareActivity extends RoboFragmentActivity
{
  // -----------------------------
  // Static Fields - Members
  // -----------------------------
  public static final int SHARE_POST_REQUEST_CODE = 1001;
  public static final int SHARE_EVENT_REQUEST_CODE = 1003;
  public static final int SHARE_MEDIA_REQUEST_CODE = 1002;
  /**
   * These three codes are not share requests as far as isShareRequest is concerned.
   */
  public static final int MEDIA_POST_REQUEST_CODE = 1004;
  public static final int EVENT_POST_REQUEST_CODE = 1005;
  public static final int WALL_POST_REQUEST_CODE = 1006;

  // ---------------------------------
  // Methods
  // ---------------------------------

  public static int launchRequestCode( String shareType )
  {
    if( shareType != null )
    {
      if( shareType.equalsIgnoreCase( "POST" ) )
      {
        return SHARE_POST_REQUEST_CODE;
      }
      else if( shareType.equalsIgnoreCase( "EVENT" ) )
      {
        return SHARE_EVENT_REQUEST_CODE;
      }
      else if( shareType.equalsIgnoreCase( "MEDIA" ) )
      {
        return SHARE_MEDIA_REQUEST_CODE;
      }
    }

    // 0 for null or unknown types, a code that isShareRequest rejects.
    return 0;
  }

  public static Intent launchIntent( Activity activity, String shareType )
  {
    if( shareType != null )
    {
      if( shareType.equalsIgnoreCase( "POST" ) )
      {
        return new Intent( activity, SharePostActivity.class );
      }
      else if( shareType.equalsIgnoreCase( "EVENT" ) )
      {
        return new Intent( activity, ShareEventActivity.class );
      }
      else if( shareType.equalsIgnoreCase( "MEDIA" ) )
      {
        return new Intent( activity, ShareMediaActivity.class );
      }

    }

    // Null for unknown types, so callers must check before starting it.
    return null;

  }

  public static boolean isShareRequest( int requestCode )
  {
    return requestCode == SHARE_EVENT_REQUEST_CODE || requestCode == SHARE_MEDIA_REQUEST_CODE
        || requestCode == SHARE_POST_REQUEST_CODE;
  }

  public static CPushNotification makeNotification( int churchId, String shareType, String customObject )
  {
    // A null type or payload gives null, as does an unrecognised type.
    if( shareType != null && customObject != null )
    {
      if( shareType.equalsIgnoreCase( "POST" ) )
      {
        // parse post from string
        CWallRow wallRow = new Gson().fromJson( customObject, CWallRow.class );

        // The post's id becomes the entity id and is sent as a string.
        final String strEntityId = String.valueOf( wallRow.getId() );
        // The token is read from the shared CSettings instance at call time.
        final String strToken = CSettings.getInstance().getToken();

        // create push notification
        CPushNotification pushNotification = new CPushNotification( "", "POST_SUBWALL", strToken,
            String.valueOf( churchId ), strEntityId );

        return pushNotification;

      }
      else if( shareType.equalsIgnoreCase( "EVENT" ) )
      {
        // parse event from string
        CEventRow eventRow = new Gson().fromJson( customObject, CEventRow.class );

        // For events the id comes from the nested event object, not from the row itself.
        final String strEntityId = String.valueOf( eventRow.getEvent().getId() );
        final String strToken = CSettings.getInstance().getToken();

        // create push notification
        CPushNotification pushNotification = new CPushNotification( "", "EVENT_PROFILE", strToken,
            String.valueOf( churchId ), strEntityId );

        return pushNotification;
      }
      else if( shareType.equalsIgnoreCase( "MEDIA" ) )
      {
        // parse media from string
        CMediaRecent mediaRecent = new Gson().fromJson( customObject,
            CMediaRecent.class );

        // For media the id comes from the nested media object of the recent entry.
        final String strEntityId = String.valueOf( mediaRecent.getMedia().getId() );
        final String strToken = CSettings.getInstance().getToken();

        // create push notification
        CPushNotification pushNotification = new CPushNotification( "", "MEDIA_PROFILE", strToken,
            String.valueOf( churchId ), strEntityId );

        return pushNotification;

      }
    }

    return null;

  }
}
