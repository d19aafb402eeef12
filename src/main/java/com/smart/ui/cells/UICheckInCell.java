/*
 * Shows one event as a check-in row with title, date range and image. Taps on the check-in button
 * go to a listener together with the event and the tapped view. The event passed is the one stored
 * by the last show call, so a tap before any show passes null.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UICheckInCell extends LinearLayout implements View.OnClickListener
{
    public interface OnCheckInClickListener
    {
        void OnCheckInClick(CEventRow eventRow,View view);
    }

    private RecyclingImageView mImgIcon  = null;

    private TextView    mTxtTitle   = null;
    private TextView    mTxtData    = null;

    private CEventRow mEventRow   = null;

    private Button      mBtnCheckIn = null;

    private OnCheckInClickListener  mOnCheckInClickListener = null;

    public void setOnCheckInClickListener(OnCheckInClickListener listener)
    {

        mOnCheckInClickListener = listener;
    }

    public UICheckInCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mTxtData = (TextView)findViewById(R.id.txtDate);
        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
        mBtnCheckIn = (Button)findViewById(R.id.btnEventCheckIn);
        mBtnCheckIn.setOnClickListener(this);

        super.onFinishInflate();
    }

    public void show(CEventRow eventRow, ImageFetcher fetcher)
    {
        this.mEventRow = eventRow;
        // The event name is parsed as HTML and rendered, not shown as raw markup.
        mTxtTitle.setText(Html.fromHtml(eventRow.getEvent().getName()));
        // Dates are joined as "start - end" using the event's own start and end strings.
        mTxtData.setText(eventRow.getEvent().getStartDate() + " - " + eventRow.getEvent().getEndDate());
        fetcher.loadImage(eventRow.getImageUrl(), mImgIcon);

        // The button is re-enabled on every bind, so it is always enabled when a new event is
        // shown.
        mBtnCheckIn.setEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        // Taps are ignored until a listener is set.
        if (mOnCheckInClickListener != null)
            mOnCheckInClickListener.OnCheckInClick(mEventRow, v);
    }
}
