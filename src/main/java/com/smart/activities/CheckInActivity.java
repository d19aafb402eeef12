/*
 * Lets a user check in at an event with an optional text. onCreate reads a church id and a
 * JSON-encoded event from the launching intent and finishes at once if either is missing or the
 * event does not parse. It then loads the church's current events into a pull-to-refresh list,
 * where each row is a UICheckInCell whose check-in button calls back into this activity. A tap
 * sends the typed text for that row's event and, on success, finishes with RESULT_OK. The image
 * cache opened in onCreate is closed in onDestroy.
 */
package com.smart.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.services.EventService;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UICheckInCell;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.ViewExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * Fragment activity for user to check in at an event.
 *
 */
public class CheckInActivity extends RoboFragmentActivity implements UICheckInCell.OnCheckInClickListener
{
  // -----------------------------
  // Fields - Members
  // -----------------------------
  private boolean mShowAllEvents = true;

  /**
   * Passed to every row in getView so that cells can load their images.
   */
  private ImageFetcher mImageFetcher = null;

  private int mChurchId;
  /**
   * Injected by RoboGuice and used only after super.onCreate has run.
   */
  @Inject private EventService mEventService;
  /**
   * The event passed in by the caller; it also fills the list when the service returns no current
   * events.
   */
  private CEventRow mEventRow;
  private EditText mEditCheckInText = null;

  /**
   * Created on the first successful load and reused afterwards, so a refresh only swaps its items.
   */
  private CCheckInAdapter mAdapter = null;
  private PullToRefreshListView mListEvents = null;

  // ---------------------------------
  // Methods - Override
  // ---------------------------------
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.event_checkin );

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

    // setup cache
    mImageFetcher = ImageFetcher.setupCache( this );

    // get views
    mEditCheckInText = ( EditText )findViewById( R.id.editCheckInText );
    mListEvents = ( PullToRefreshListView )findViewById( R.id.listEvents );

    // process parameters
    if( getIntent() != null && getIntent().getExtras() != null )
    {
      // get extras
      Bundle extras = getIntent().getExtras();
      // Both keys are required; if either is absent mEventRow stays null and the activity finishes
      // below.
      if( extras.containsKey( "churchId" ) && extras.containsKey( "customObject" ) )
      {
        // get parameters
        String strEvent = extras.getString( "customObject" );

        Gson gson = new Gson();

        mEventRow = gson.fromJson( strEvent, CEventRow.class );
        mChurchId = extras.getInt( "churchId" );

        if( mEventRow != null )
        {
          mEventRow.upgradeFields();
        }
      }
    }

    // Without a parsed event there is nothing to check in to, so the screen closes.
    if( mEventRow != null )
    {
      // setup pull to refresh
      mListEvents.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
      {
        @Override
        public void onRefresh( PullToRefreshBase<ListView> refreshView )
        {
          // A pull runs the same load again, and its callbacks end the refresh indicator.
          loadCheckIn( mChurchId );
        }
      } );

      // set focus on text edit and show keyboard
      ViewExtensions.requestKeyboard( mEditCheckInText );

      // load check-in
      // with mShowAllEvents all current events are shown, otherwise only the given event.
      loadCheckIn( mChurchId );
    }
    else
    {
      finish();
    }
  }

  @Override
  protected void onDestroy()
  {
    if( mImageFetcher != null )
    {
      mImageFetcher.closeCache();
    }

    super.onDestroy();
  }

  // ---------------------------------
  // Private Methods
  // ---------------------------------
  private void loadCheckIn( final int churchId )
  {
    // Both callbacks stop a running refresh, so the pull indicator ends whether the request
    // succeeds or fails.
    mEventService.getCurrentEventsAsync( churchId, new AsyncCallback<List<CEventRow>>()
        {
          @Override
          public void onSuccess( List<CEventRow> events )
          {
            // With mShowAllEvents set, the returned list is shown; otherwise only the passed event
            // is shown, and only when no adapter exists yet.
            if( mShowAllEvents )
            {
              // An empty result is padded with the passed event so the user can still check in to
              // it; this adds to the list object the service returned.
              if( events.isEmpty() )
              {
                // fill with the parent event
                events.add( mEventRow );
              }

              // if adapter is not created, assigned results.
              // otherwise, just update the events into the adapter.
              if( mAdapter == null )
              {
                mAdapter = new CCheckInAdapter( CheckInActivity.this, events );
                mListEvents.setAdapter( mAdapter );
              }
              else
              {
                // The adapter now holds the new list itself, and notifyDataSetChanged makes the
                // ListView redraw it.
                mAdapter.setItems( events );
                mAdapter.notifyDataSetChanged();
              }
            }
            else
            {
              // only one event will be shown
              if( mEventRow != null )
              {
                List<CEventRow> items = new ArrayList<CEventRow>();
                items.add( mEventRow );

                // if adapter is not created, assigned the event.
                if( mAdapter == null )
                {
                  mAdapter = new CCheckInAdapter( CheckInActivity.this, items );
                  mListEvents.setAdapter( mAdapter );
                }
              }
            }

            // tell pulling complete
            if( mListEvents.isRefreshing() )
            {
              mListEvents.onRefreshComplete();
            }
          }

          @Override
          public void onFailed( Exception exc )
          {
            if( mListEvents.isRefreshing() )
            {
              mListEvents.onRefreshComplete();
            }
          }
        } );
  }

  private void checkInEvent( final int churchId, final int eventId, String text )
  {
    mEventService.checkInEventAsync( churchId, eventId, text, new AsyncCallback<CEventRow>()
    {
      @Override
      public void onSuccess( CEventRow result )
      {
        // RESULT_OK lets the launching activity know the check-in succeeded before this screen
        // closes.
        setResult( RESULT_OK );
        finish();
      }

      @Override
      public void onFailed( Exception exc )
      {
        // On failure the screen stays open, so the user can try again.
        CUtils.processError( CheckInActivity.this, exc, true );
      }
    } );
  }

  // ---------------------------------
  // Methods - OnCheckInClickListener
  // ---------------------------------
  @Override
  public void OnCheckInClick( CEventRow eventRow, View v )
  {
    // The keyboard is hidden before the request because a successful check-in finishes the
    // activity.
    if( eventRow != null )
    {
      // hide soft keyboard first
      hideSoftKeyboard();

      // do check-in
      checkInEvent( mChurchId, eventRow.getEvent().getId(), mEditCheckInText.getText().toString() );
    }
  }

  // ---------------------------------
  // Utils
  // ---------------------------------
  public void hideSoftKeyboard()
  {
    // With no focused view there is no window token to hide the keyboard from, so nothing is done.
    if( getCurrentFocus() != null )
    {
      InputMethodManager inputMethodManager = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
      inputMethodManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
    }
  }

  // -----------------------------
  // Inner Types
  // -----------------------------
  private class CCheckInAdapter extends CBaseAdapter<CEventRow>
  {
    // ---------------------------------
    // Constructor
    // ---------------------------------
    public CCheckInAdapter( Context context, List<CEventRow> items )
    {
      super( context, items );
    }

    // ---------------------------------
    // Methods - Override BaseAdapter
    // ---------------------------------
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
      // if view is not created, do it!
      if( convertView == null )
      {
        // A cell is inflated only when ListView has no recycled view, and the check-in listener is
        // bound once at that point because it is the same for every row.
        LayoutInflater inflater = ( LayoutInflater )getContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE );
        convertView = inflater.inflate( R.layout.cell_check_in, null );

        // bind events
        ( ( UICheckInCell )convertView ).setOnCheckInClickListener( CheckInActivity.this );
      }

      // show event
      ( ( UICheckInCell )convertView ).show( ( CEventRow )getItem( position ), mImageFetcher );

      // show runs on every call, since a recycled cell may still display a different event.
      return convertView;
    }
  }
}
