/*
 * Shows an activity as a row whose title text and icon are both looked up from the activity's
 * type.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CActivity;

public class UIActivityCell extends LinearLayout
{
    private TextView        mTxtText    = null;
    private ImageView       mImgIcon    = null;

    public UIActivityCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        // Child views are found once after inflation, so show works only on a view that has
        // finished inflating.
        mTxtText = (TextView)findViewById(R.id.txtText);
        mImgIcon = (ImageView)findViewById(R.id.imgIcon);

        super.onFinishInflate();
    }

    public void show(CActivity activity)
    {
        mTxtText.setText(CActivity.ActivityType.titleResOf(activity.getActivityType()));
        mImgIcon.setImageResource(CActivity.ActivityType.iconResOf(activity.getActivityType()));

        // Clears any compound drawables and forces black text, resetting styling that a reused row
        // may carry.
        mTxtText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTxtText.setTextColor(getResources().getColor(R.color.black));
    }
}
