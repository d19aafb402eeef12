/*
 * Pages through recent media items, inflating one media page per position. Binding a page needs a
 * church id, the item and an image fetcher, all taken from the listener. The listener also
 * receives info-panel clicks. Replacing it affects only pages built afterward. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt on notifyDataSetChanged, so new
 * data or a new listener reaches pages already shown.
 */
package com.smart.ui.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.smart.church.R;
import com.smart.data.CMediaRecent;
import com.smart.ui.custom.UIMediaRecentPage;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;

import java.util.List;

public class CMediaRecentPager extends CBasePagerAdapter<CMediaRecent>
{
    public interface IMediaRecentPagerListener extends UIMediaRecentPage.OnMediaInfoPanelClickListener
    {
        void onMediaItemClick(CMediaRecent byer);
        int  getChurchId();
        ImageFetcher getImageFetcher();
    }

    private IMediaRecentPagerListener mMediaRecentPagerListener = null;

    public CMediaRecentPager(Context context, List<CMediaRecent> items, IMediaRecentPagerListener listener)
    {
        super(context, items);
        mMediaRecentPagerListener = listener;
    }

    public void setMediaRecentPagerListener(IMediaRecentPagerListener listener)
    {
        mMediaRecentPagerListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        UIMediaRecentPage view = (UIMediaRecentPage)CUtils.inflate(getContext(), R.layout.page_media_recent);
        container.addView(view);

        // Without a listener the page is attached but left unbound and gets no panel click
        // handler.
        if (mMediaRecentPagerListener != null)
        {
            view.show(mMediaRecentPagerListener.getChurchId(), (CMediaRecent)getItem(position), mMediaRecentPagerListener.getImageFetcher());
            view.setOnMediaInfoPanelClickListener(mMediaRecentPagerListener);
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
        // No state is saved, so pages are rebuilt from the current list after recreation.
        return null;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
