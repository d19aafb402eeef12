/*
 * Shows a church search result with its name, full address, distance text and image. The row's
 * background setter is redirected to the status image.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UIChurchSearchCell extends LinearLayout
{
    private RecyclingImageView mImgIcon  = null;
    private ImageView   mImgStatus  = null;

    private TextView    mTxtTitle   = null;
    private TextView    mTxtText    = null;
    private TextView    mTxtDist    = null;

    public UIChurchSearchCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mImgIcon   = (RecyclingImageView)findViewById(R.id.imgIcon);
        mImgStatus = (ImageView)findViewById(R.id.imgStatus);

        mTxtDist   = (TextView)findViewById(R.id.txtDist);
        mTxtText   = (TextView)findViewById(R.id.txtText);
        mTxtTitle  = (TextView)findViewById(R.id.txtTitle);

        super.onFinishInflate();
    }

    public void show(CChurch church, ImageFetcher featcher)
    {
        mTxtTitle.setText(church.getName());
        mTxtText.setText(church.getFullAddress());
        // The distance text comes ready-formatted from the church object.
        mTxtDist.setText(church.getDistanceWithMilles());

        featcher.loadImage(church.getImageUrl(), mImgIcon);
    }

    /**
     * The superclass is not called, so list code that sets a row background changes only the
     * status indicator and the row keeps its own background.
     */
    @Override
    public void setBackgroundResource(int resid)
    {
        mImgStatus.setBackgroundResource(resid);
    }
}
