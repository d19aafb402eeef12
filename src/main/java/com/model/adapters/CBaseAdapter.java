/*
 * Backs an Android list adapter with one List of items of type T, which subclasses render through
 * getView. The list may be null until items are set or added, and every accessor treats null as
 * empty. The constructor, setItems and addItems keep the caller's list by reference, so later
 * clear, add and remove calls change that same list. prepareListEnd and prepareListBegin merge a
 * page of items at one end and trim the opposite end to a size cap.
 */
package com.model.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CBaseAdapter<T> extends BaseAdapter
{
  // -----------------------------
  // Fields - Members
  // -----------------------------

  // context
  private Context mContext;

  // items
  private List<T> mItems;

  // ---------------------------------
  // Constructor
  // ---------------------------------
  public CBaseAdapter( Context context, List<T> items )
  {
    mContext = context;
    mItems = items;
  }

  public CBaseAdapter( Context context )
  {
    this( context, null );
  }

  // ---------------------------------
  // Getter/Setters
  // ---------------------------------
  public final Context getContext()
  {
    return mContext;
  }

  // ---------------------------------
  // Methods - Override BaseAdapter
  // ---------------------------------
  @Override
  public int getCount()
  {
    // A null list counts as zero rows, so an adapter built with only a context shows nothing.
    return mItems != null ? mItems.size() : 0;
  }

  @Override
  public Object getItem( int position )
  {
    // Positions at or past the end give null instead of throwing.
    return getCount() > position ? mItems.get( position ) : null;
  }

  @Override
  public long getItemId( int position )
  {
    // The id is the position itself, so ids shift when items are inserted or removed before it.
    return position;
  }

  public void setItems( List<T> items )
  {
    mItems = items;
  }

  public void removeAllItems()
  {
    if( mItems != null )
    {
      mItems.clear();
    }
  }

  public void addItem( T newItem )
  {
    if( mItems == null )
    {
      // The list is created on first use so addItem also works on an adapter that never received a
      // list.
      mItems = new ArrayList<T>();
    }

    mItems.add( newItem );
  }

  public void addItems( List<T> newItems )
  {
    if( mItems != null )
    {
      mItems.addAll( newItems );
    }
    else
    {
      // With no list yet, the given list itself is adopted, not copied.
      mItems = newItems;
    }
  }

  public void removeItem( T item )
  {
    if( mItems != null )
    {
      mItems.remove( item );
    }
  }

  public void removeItem( int position )
  {
    if( mItems != null )
    {
      mItems.remove( position );
    }
  }

  // ---------------------------------
  // Methods
  // ---------------------------------
  public final List<T> getItems()
  {
    return mItems;
  }

  public int getIndexOf( T item )
  {
    int index = -1;
    if( mItems != null )
    {
      index = mItems.indexOf( item );
    }

    return index;
  }

  public void prepareListEnd( List<T> items, final int MAX_ITEMS_COUNT )
  {
    // A null or empty page leaves the adapter untouched; neither merge method calls
    // notifyDataSetChanged, so the caller must.
    if( items != null && items.size() > 0 )
    {
      int itemsCount = 0;
      if( mItems != null )
      {
        itemsCount = mItems.size();
      }

      int newItemsCount = items.size();

      // Existing items are present into adapter (Page 1, Page 2 , etc.)
      if( itemsCount > 0 )
      {
        if( ( itemsCount + newItemsCount ) > MAX_ITEMS_COUNT )
        {
          // Example: 8 stored, 5 new and a cap of 10 give deleteCount 3, so the first 3 stored
          // items go, 5 remain, and adding 5 makes exactly 10.
          int deleteCount = ( itemsCount + newItemsCount ) - MAX_ITEMS_COUNT;
          // If the new page alone reaches the cap, for example 2 stored, 12 new and a cap of 10
          // (deleteCount 4), everything stored is cleared and all 12 are added, so the result can
          // exceed the cap.
          if( itemsCount > deleteCount )
          {
            // drop the oldest items from the beginning
            mItems.subList( 0, deleteCount ).clear();
          }
          else
          {
            // deleting all items
            mItems.clear();
          }
        }

        mItems.addAll( items );
      }
      else
      {
        // Adapter is empty
        setItems( items );
      }
    }
  }

  public void prepareListBegin( List<T> items, final int MAX_ITEMS_COUNT )
  {
    if( items != null && items.size() > 0 )
    {
      int itemsCount = 0;
      if( mItems != null )
      {
        itemsCount = mItems.size();
      }

      int newItemsCount = items.size();

      // Existing items are present into adapter (Page 1, Page 2 , etc.)
      if( itemsCount > 0 )
      {
        if( ( itemsCount + newItemsCount ) > MAX_ITEMS_COUNT )
        {
          // The overflow is cut from the tail here: 8 stored, 5 new and a cap of 10 drop indexes 5
          // to 7 before the new page goes in at index 0.
          int deleteCount = ( itemsCount + newItemsCount ) - MAX_ITEMS_COUNT;
          if( itemsCount > deleteCount )
          {
            // drop items from the end
            mItems.subList( itemsCount - deleteCount, itemsCount ).clear();
          }
          else
          {
            // deleting all items
            mItems.clear();
          }
        }

        mItems.addAll( 0, items );
      }
      else
      {
        // Adapter is empty
        setItems( items );
      }
    }
  }

  public T getFirstObject()
  {
    return mItems != null && mItems.size() > 0 ? mItems.get( 0 ) : null;
  }

  public T getLastObject()
  {
    return mItems != null && mItems.size() > 0 ? mItems.get( mItems.size() - 1 ) : null;
  }
}
