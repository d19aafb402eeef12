/*
 * Shows a checked-in person as a name with an image loaded through the given fetcher.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CCheckInRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UICheckinUserCell extends LinearLayout
{
    private RecyclingImageView  mImgIcon  = null;
    private TextView            mTxtText   = null;

    public UICheckinUserCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        // Views are found after inflation, and show relies on them being set.
        mTxtText = (TextView)findViewById(R.id.txtText);
        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);

        super.onFinishInflate();
    }

    public void show(CCheckInRow checkInRow, ImageFetcher featcher)
    {
        // Both views are rewritten on each call, so a reused cell shows only the latest row.
        mTxtText.setText(checkInRow.getName());
        featcher.loadImage(checkInRow.getImageUrl(), mImgIcon);
    }
}
