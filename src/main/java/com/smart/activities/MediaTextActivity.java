/*
 * Shows a title and a body text passed in the launching intent's "title" and "text" extras, under
 * a navigation bar that closes the screen when tapped. If the intent has no extras, or lacks
 * either key, the activity finishes at once.
 */
package com.smart.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.ui.UINavigation;

/**
 * Fragment activity for showing a text from a media item.
 *
 */
public class MediaTextActivity extends FragmentActivity
{
  // ---------------------------------
  // Methods - Override
  // ---------------------------------
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.media_text );

    // initialize navigation
    UINavigation navigation = ( UINavigation )findViewById( R.id.navigation );
    navigation.setNavigationListener( new UINavigation.INavigationListener()
    {
      @Override
      public void onItemClick( UINavigation navigation, View v )
      {
        finish();
      }
    } );

    // process parameters
    if( getIntent() != null && getIntent().getExtras() != null )
    {
      // get extras
      Bundle extras = getIntent().getExtras();
      // Both keys must be present; one alone is not shown.
      if( extras.containsKey( "title" ) && extras.containsKey( "text" ) )
      {
        TextView txtTitle = ( TextView )findViewById( R.id.txtMainTitle );
        TextView txtText = ( TextView )findViewById( R.id.txtText );
        txtTitle.setText( extras.getString( "title" ) );
        txtText.setText( extras.getString( "text" ) );
      }
      else
      {
        // Closing here means the caller never sees an empty text screen.
        finish();
      }
    }
    else
    {
      finish();
    }
  }
}
