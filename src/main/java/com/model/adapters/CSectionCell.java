/*
 * Pairs a section value with an optional child adapter and forwards count, item, view type and
 * view lookups to that adapter. Without an adapter it acts as an empty section, with zero rows,
 * zero view types and null items and views.
 */
package com.model.adapters;

import android.view.View;
import android.view.ViewGroup;

public class CSectionCell<T>
{
  // ---------------------------------
  // Fields
  // ---------------------------------
  private T mSection;
  private CBaseAdapter<?> mAdapter;

  // ---------------------------------
  // Constructor
  // ---------------------------------
  public CSectionCell( T section, CBaseAdapter<?> adapter )
  {
    mSection = section;
    mAdapter = adapter;
  }

  public CSectionCell( T section )
  {
    this( section, null );
  }

  public CSectionCell( CBaseAdapter<?> adapter )
  {
    this( null, adapter );
  }

  public CSectionCell()
  {
    this( null, null );
  }

  // ---------------------------------
  // Getter/Setters
  // ---------------------------------
  public T getSection()
  {
    return mSection;
  }

  public void setSection( T section )
  {
    mSection = section;
  }

  public CBaseAdapter<?> getAdapter()
  {
    return mAdapter;
  }

  public void setAdapter( CBaseAdapter<?> adapter )
  {
    mAdapter = adapter;
  }

  // ---------------------------------
  // Methods - delegated to the adapter
  // ---------------------------------
  public int getCount()
  {
    return mAdapter != null ? mAdapter.getCount() : 0;
  }

  public Object getItem( int position )
  {
    // Checking against getCount also covers a null adapter, whose count is 0.
    return getCount() > position ? mAdapter.getItem( position ) : null;
  }

  public int getViewTypeCount()
  {
    return mAdapter != null ? mAdapter.getViewTypeCount() : 0;
  }

  public int getItemViewType( int position )
  {
    // Positions out of range report type 0 without asking the adapter.
    return getCount() > position ? mAdapter.getItemViewType( position ) : 0;
  }

  public View getView( int position, View convertView, ViewGroup parent )
  {
    return mAdapter != null ? mAdapter.getView( position, convertView, parent ) : null;
  }
}
