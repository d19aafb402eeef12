/*
 * Holds the item list behind a ViewPager adapter and derives the page count from it, treating a
 * null list as zero pages. Subclasses build the page views. The mutators change the list in place
 * and never call notifyDataSetChanged, so a caller must notify the pager after changing items.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public abstract class CBasePagerAdapter<T> extends PagerAdapter
{
    private Context     mContext;
    private List<T>     mItems;

    public CBasePagerAdapter(Context context, List<T> items)
    {
        mContext = context;
        mItems = items;
    }

    public final Context getContext()
    {
        return mContext;
    }

    @Override
    public int getCount()
    {
        return mItems != null ? mItems.size() : 0;
    }

    public Object getItem(int i)
    {
        // Only the upper bound is checked. An index at or past the count gives null; for example,
        // i = 3 with three items returns null.
        return getCount() > i ? mItems.get(i) : null;
    }

    public long getItemId(int i)
    {
        return i;
    }

    public void setItems(List<T> items)
    {
        // The old list is cleared before it is replaced, unless it is the same instance, so anyone
        // still holding the old list sees it emptied.
        if (mItems != null && mItems != items)
            mItems.clear();
        mItems = items;
    }

    public void removeAllItems()
    {
        if (mItems != null)
            mItems.clear();
    }

    public void addItem(T item)
    {
        if (mItems != null)
            mItems.add(item);
    }

    public void removeItem(T item)
    {
        if (mItems != null)
            mItems.remove(item);
    }

    public void removeItem(int index)
    {
        if (mItems != null)
            mItems.remove(index);
    }

    public final List<T> getItems()
    {
        return mItems;
    }
}
