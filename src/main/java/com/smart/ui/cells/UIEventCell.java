/*
 * Shows an event row with title, date range, description, image and a social panel bound to the
 * church and the event. Taps on the whole row and on the social panel go to the same listener. The
 * listener receives the tapped view and the event from the last showEvent call, so it tells the
 * two taps apart by view.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UISocialPanel;
import com.smart.utils.cache.ImageFetcher;

public class UIEventCell extends LinearLayout implements View.OnClickListener
{
    public interface OnEventItemPanelClickListener
    {
        void OnEventItemPanelClick(CEventRow eventRow,View view);
    }

    private RecyclingImageView mImgIcon  = null;

    private TextView    mTxtTitle   = null;
    private TextView    mTxtData    = null;
    private TextView    mTxtText    = null;

    private UISocialPanel mSocialPanel    = null;

    private CEventRow mEventRow   = null;

    private OnEventItemPanelClickListener   mOnEventItemPanelClickListener = null;

    public void setOnEventItemPanelClickListener(OnEventItemPanelClickListener listener)
    {
        mOnEventItemPanelClickListener = listener;
    }

    public UIEventCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);
        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
        mTxtData = (TextView)findViewById(R.id.txtDate);
        mTxtText = (TextView)findViewById(R.id.txtText);

        mSocialPanel = (UISocialPanel)findViewById(R.id.socialPanel);
        // The row itself is registered as well, so a tap on the row reports this cell as the view.
        mSocialPanel.setOnClickListener(this);
        this.setOnClickListener(this);

        // The default event image is set as the placeholder once, at inflation, not on every bind.
        mImgIcon.setPlaceholderImageRes(R.drawable.default_event);

        super.onFinishInflate();
    }

    public void showEvent(int churchId, CEventRow eventRow, ImageFetcher fetcher)
    {
        this.mEventRow = eventRow;
        mTxtTitle.setText(Html.fromHtml(eventRow.getEvent().getName()));
        mTxtData.setText(eventRow.getEvent().getStartDate() + " - " + eventRow.getEvent().getEndDate());
        mTxtText.setText(eventRow.getEvent().getDescription());

        // The panel is refreshed on every bind, so a reused cell shows this event's social state
        // for the given church.
        mSocialPanel.updatePanelWithEvent(churchId, eventRow);

        fetcher.loadImage(eventRow.getImageUrl(), mImgIcon);
    }

    @Override
    public void onClick(View v)
    {
        // Taps do nothing until a listener is set.
        if (mOnEventItemPanelClickListener != null)
            mOnEventItemPanelClickListener.OnEventItemPanelClick(mEventRow, v);
    }
}
