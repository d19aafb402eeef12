/*
 * Shows one dialog option as a title with an optional separator, and keeps the option's index for
 * the caller to read back.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;

public class UIDialogItem extends LinearLayout
{
    private View viewSepartor;
    private TextView txtTitle;
    private int index;

    public UIDialogItem (Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);
    }

    public UIDialogItem (Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        txtTitle = (TextView) findViewById (R.id.txtTitle);
        viewSepartor = findViewById (R.id.viewSeparator);
        super.onFinishInflate();
    }

    /**
     * Storing the index lets a caller that holds only the view recover which option it is.
     */
    public void show (String title, int index, boolean showSeparator)
    {
        txtTitle.setText (title);
        this.index = index;
        // A hidden separator is INVISIBLE rather than GONE, so it keeps its space in the layout.
        this.viewSepartor.setVisibility (showSeparator ? VISIBLE : INVISIBLE);
    }

    public int getIndex()
    {
        return index;
    }
}
