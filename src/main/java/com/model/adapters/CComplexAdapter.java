/*
 * Flattens a list of sections, each a CSectionCell holding a section value and a child adapter,
 * into one list with a header row, the child's rows and a footer row per section. Every positional
 * method walks the sections in order and subtracts each section's span (child count plus 2) until
 * the position falls inside one. It then maps that position to the header, the footer, or the
 * child position minus one. View types reserve 0 for headers and 1 for footers and give each
 * section its own block of ids after those.
 */
package com.model.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CComplexAdapter<T> extends CBaseAdapter<CSectionCell<T>>
{
  // -----------------------------
  // Static Fields - Members
  // -----------------------------
  private static final int TYPE_SECTION_HEADER = 0;
  private static final int TYPE_SECTION_FOOTER = 1;

  // ---------------------------------
  // Constructor
  // ---------------------------------
  public CComplexAdapter( Context context, List<CSectionCell<T>> items )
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
      for( CSectionCell<T> sectionCell : getItems() )
      {
        // Header and footer rows return the section cell itself rather than a child item.
        Object item = sectionCell;

        if( position == 0 )
        {
          return item;
        }

        // Example: sections of 3 and 2 items span 5 and 4 rows; position 6 is past the first 5,
        // becomes 1 in the second section, and maps to its child item 0.
        int count = sectionCell.getCount() + 2;
        if( position == count - 1 )
        {
          return item;
        }

        if( position < count )
        {
          return sectionCell.getItem( position - 1 );
        }

        position -= count;
      }
    }

    // Positions past the last footer give null.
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
        count += 2; // header+footer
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
        int count = sectionCell.getCount() + 2; // header+footer

        if( position < count )
        {
          // headers, footers and sections without an adapter are skipped
          if( position > 0 && position < count - 1 && sectionCell.getAdapter() != null )
          {
            // Only the child adapter's list changes, and no observers are notified here, so
            // callers must call notifyDataSetChanged.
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
    // Two shared ids for headers and footers plus each section's own view type count, so
    // getItemViewType stays below this total.
    int count = 2; // header+footer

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
    int itemType = 2; // header+footer

    if( getItems() != null )
    {
      for( CSectionCell<?> sectionCell : getItems() )
      {
        if( position == 0 )
        {
          return TYPE_SECTION_HEADER;
        }

        int count = sectionCell.getCount() + 2;
        if( position == count - 1 )
        {
          return TYPE_SECTION_FOOTER;
        }

        if( position < count )
        {
          return sectionCell.getItemViewType( position - 1 ) + itemType;
        }

        position -= count;
        // Each section's types are offset by the ids used before it: with view type counts 1 and
        // 2, the first section's items get 2 and the second's get 3 or 4.
        itemType += sectionCell.getViewTypeCount();
      }
    }

    // Positions beyond the last section give -1, the value of AdapterView.ITEM_VIEW_TYPE_IGNORE.
    return -1;
  }

  public boolean areAllItemsSelectable()
  {
    return false;
  }

  @Override
  public boolean isEnabled( int position )
  {
    // return true if it is neither a header nor a footer
    int itemType = getItemViewType( position );
    // Item types start at 2, so only header and footer rows are disabled; an out-of-range
    // position, typed -1, counts as enabled.
    return itemType != TYPE_SECTION_HEADER && itemType != TYPE_SECTION_FOOTER;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    if( getItems() != null )
    {
      // Counts sections so that the header and footer views learn which section they belong to.
      int index = 0;
      for( CSectionCell<T> sectionCell : getItems() )
      {
        if( position == 0 )
        {
          return getHeaderView( sectionCell.getSection(), index, convertView, parent );
        }

        int count = sectionCell.getCount() + 2;
        if( position == count - 1 )
        {
          return getFooterView( sectionCell.getSection(), index, convertView, parent );
        }

        if( position < count && position != count - 1 )
        {
          // The child adapter gets the section-relative position and the recycled view unchanged.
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
  protected abstract View getHeaderView( T section, int index, View convertView, ViewGroup parent );

  /**
   * Headers all share type 0 and footers type 1, so ListView only offers an earlier view of the
   * same kind as convertView.
   */
  protected abstract View getFooterView( T section, int index, View convertView, ViewGroup parent );
}
