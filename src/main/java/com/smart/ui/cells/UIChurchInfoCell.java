/*
 * Shows a church from the user's profile with its name, a notification marker and an image. The
 * row's background marks whether this church is selected.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CUserProfile;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UIChurchInfoCell extends LinearLayout
{
    private TextView        mTxtText    = null;
    private TextView        mTxtNotify  = null;

    private RecyclingImageView       mImgIcon    = null;

    public UIChurchInfoCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        mTxtText = (TextView)findViewById(R.id.txtText);
        mTxtNotify = (TextView)findViewById(R.id.txtNotify);
        mImgIcon = (RecyclingImageView)findViewById(R.id.imgIcon);

        super.onFinishInflate();
    }

    public void show(CUserProfile church, ImageFetcher featcher)
    {
        mTxtText.setText(church.getChurchName());
        // INVISIBLE rather than GONE keeps the marker's space, so the name does not shift when the
        // notification state changes.
        mTxtNotify.setVisibility(church.hasNotifications() ? View.VISIBLE : View.INVISIBLE);
        featcher.loadImage(church.getImageUrl(), mImgIcon);

        // A selected church gets the focused background and any other gets the selected-state
        // drawable. Both branches set a background, so a reused row never keeps the previous
        // choice.
        this.setBackgroundResource(church.isSelected() ?
                R.drawable.cell_focused_res : R.drawable.cell_selected_res);
    }
}
