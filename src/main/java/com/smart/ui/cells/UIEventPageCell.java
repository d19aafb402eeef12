/*
 * Shows an event as a pager page with a title, a date range and an image. A default event image is
 * set as the placeholder once, after inflation.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

/**
 * Unlike the list cell, this page stores no event and has no listener of its own; its click
 * handler is set by the pager adapter.
 */
public class UIEventPageCell extends LinearLayout
{
    private RecyclingImageView   mImgIcon    = null;

    private TextView    mTxtTitle   = null;
    private TextView    mTxtData    = null;


    public UIEventPageCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mTxtData = (TextView)findViewById(R.id.txtDate);

        mImgIcon.setPlaceholderImageRes(R.drawable.default_event);

        super.onFinishInflate();
    }

    public void showEvent(CEventRow eventRow, ImageFetcher fetcher)
    {
        // The event name is parsed and rendered as HTML.
        mTxtTitle.setText(Html.fromHtml(eventRow.getEvent().getName()));
        // Start and end are joined with a spaced hyphen, the same format the event list cell uses.
        mTxtData.setText(eventRow.getEvent().getStartDate() + " - " + eventRow.getEvent().getEndDate());
        fetcher.loadImage(eventRow.getImageUrl(), mImgIcon);
    }
}
