/*
 * Pages through event rows in a ViewPager, building one event cell per position and removing it on
 * destroy. The page view itself is the key object returned from instantiateItem, and
 * isViewFromObject matches it by identity. Item data and the image fetcher come through the
 * listener. With no listener, pages are added empty and do not respond to clicks.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.cells.UIEventPageCell;
import com.smart.utils.cache.ImageFetcher;

import java.util.List;

public class CEventPager extends CBasePagerAdapter<CEventRow>
{
    public interface IEventPagerListener
    {
        void onEventItemClick(CEventRow eventRow);
        ImageFetcher getImageFetcher();
    }

    private IEventPagerListener     mEventPagerListener = null;

    public CEventPager(Context context, List<CEventRow> items, IEventPagerListener listener)
    {
        super(context, items);
        mEventPagerListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UIEventPageCell view = (UIEventPageCell)inflater.inflate(R.layout.cell_event_page, null);
        container.addView(view);

        if (mEventPagerListener != null)
        {
            // Binds the row at this position using the listener's image fetcher.
            view.showEvent((CEventRow)getItem(position), mEventPagerListener.getImageFetcher());
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The item is looked up at click time through the captured position, so the
                    // listener gets whatever row is then at that index.
                    mEventPagerListener.onEventItemClick((CEventRow) getItem(position));
                }
            });
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        // No adapter state is saved, so nothing is restored when the pager is recreated.
        return null;
    }
}
