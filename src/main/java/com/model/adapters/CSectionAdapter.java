/*
 * Flattens a list of CSectionCell sections into one list where each section adds a header row
 * followed by its child adapter's rows, with no footer. Positional methods walk the sections and
 * subtract each section's span (child count plus 1) until the position lands inside one. Within a
 * section, 0 is its header and anything else is the child position minus one. Header rows use view
 * type 0, and child types are offset past it and past the types of earlier sections.
 */
package com.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CSectionAdapter<H> extends CBaseAdapter<CSectionCell<H>>
{
  // -----------------------------
  // Static Fields - Members
  // -----------------------------
  private static int TYPE_SECTION_HEADER = 0;

  // ---------------------------------
  // Constructor
  // ---------------------------------
  public CSectionAdapter( Context context, List<CSectionCell<H>> items )
  {
    super( context, items );
  }

  // ---------------------------------
  // Methods
  // ---------------------------------
  public void setAdapter( CBaseAdapter<?> adapter, int section )
  {
    // An index at or past the number of sections is ignored.
    if( getItems() != null && getItems().size() > section )
    {
      CSectionCell<?> sectionCell = getItems().get( section );
      sectionCell.setAdapter( adapter );
    }
  }

  // ---------------------------------
  // Methods - Override
  // ---------------------------------
  @Override
  public Object getItem( int position )
  {
    if( getItems() != null )
    {
      for( CSectionCell<H> sectionCell : getItems() )
      {
        Object item = sectionCell;

        if( position == 0 )
        {
          return item;
        }

        // Example: sections of 3 and 2 items span 4 and 3 rows; position 5 becomes 1 in the second
        // section and maps to its child item 0.
        int count = sectionCell.getCount() + 1;
        if( position < count )
        {
          return sectionCell.getItem( position - 1 );
        }

        position -= count;
      }
    }

    return null;
  }

  @Override
  public int getCount()
  {
    int count = 0;

    if( getItems() != null )
    {
      for( CSectionCell<?> sectionCell : getItems() )
      {
        count += sectionCell.getCount();
        count += 1; // header
      }
    }

    return count;
  }

  @Override
  public void removeItem( int position )
  {
    if( getItems() != null )
    {
      for( CSectionCell<?> sectionCell : getItems() )
      {
        int count = sectionCell.getCount() + 1; // header

        if( position < count )
        {
          // headers and sections without an adapter have no row to remove
          if( position > 0 && sectionCell.getAdapter() != null )
          {
            // Only the child adapter's list changes; callers must notify the list view themselves.
            sectionCell.getAdapter().removeItem( position - 1 );
          }
          break;
        }

        position -= count;
      }
    }
  }

  @Override
  public int getViewTypeCount()
  {
    // One id for headers plus each section's own count, which keeps every id from getItemViewType
    // below this total.
    int count = 1; // header

    if( getItems() != null )
    {
      for( CSectionCell<?> sectionCell : getItems() )
      {
        count += sectionCell.getViewTypeCount();
      }
    }

    return count;
  }

  @Override
  public int getItemViewType( int position )
  {
    int itemType = TYPE_SECTION_HEADER + 1; // header

    if( getItems() != null )
    {
      for( CSectionCell<?> sectionCell : getItems() )
      {
        if( position == 0 )
        {
          return TYPE_SECTION_HEADER;
        }

        int count = sectionCell.getCount() + 1;
        if( position < count )
        {
          return sectionCell.getItemViewType( position - 1 ) + itemType;
        }

        position -= count;
        // With view type counts 1 and 2, the first section's items use 1 and the second's use 2 or
        // 3.
        itemType += sectionCell.getViewTypeCount();
      }
    }

    // Reached only past the last section; -1 is the value of AdapterView.ITEM_VIEW_TYPE_IGNORE.
    return -1;
  }

  public boolean areAllItemsSelectable()
  {
    return false;
  }

  @Override
  public boolean isEnabled( int position )
  {
    // return true if it is NOT a header
    int itemType = getItemViewType( position );
    // Child types start at 1, so only header rows are disabled.
    return itemType != TYPE_SECTION_HEADER;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    if( getItems() != null )
    {
      // Counts sections so that getHeaderView learns the section's index.
      int index = 0;
      for( CSectionCell<H> sectionCell : getItems() )
      {
        if( position == 0 )
        {
          // Headers share type 0, so a recycled convertView here is always an earlier header view.
          return getHeaderView( sectionCell.getSection(), index, convertView, parent );
        }

        int count = sectionCell.getCount() + 1;
        if( position < count )
        {
          return sectionCell.getAdapter().getView( position - 1, convertView, parent );
        }

        position -= count;
        index++;
      }
    }

    return null;
  }

  // ---------------------------------
  // Abstract Methods
  // ---------------------------------
  protected abstract View getHeaderView( H section, int index, View convertView, ViewGroup parent );
}
