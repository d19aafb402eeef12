/*
 * Wraps a ViewPager of event rows with next and previous buttons inside an inflated LinearLayout.
 * The child views are looked up once inflation finishes, so setAdapter must only be called after
 * that point.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.smart.church.R;
import com.smart.data.CEventRow;
import com.smart.ui.adapters.CEventPager;

import java.util.List;

public class UITopEventView extends LinearLayout {

    private ImageButton mBtnNext;
    private ImageButton mBtnPrev;
    private ViewPager mViewPager;
    
    public UITopEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        // The layout inflated into this view has to contain these three ids; otherwise the fields
        // stay null and setAdapter fails.
        mBtnNext = (ImageButton)findViewById(R.id.btnNext);
        mBtnPrev = (ImageButton)findViewById(R.id.btnPrev);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        super.onFinishInflate();
    }
    
    public void setAdapter(List<CEventRow> items, CEventPager.IEventPagerListener eventPagerListener)
    {
        // Paging buttons only make sense with at least two items; a null list or a single item
        // hides both.
        final int visibility = (items != null && items.size() > 1) ? View.VISIBLE : View.GONE;
        mBtnNext.setVisibility(visibility);
        mBtnPrev.setVisibility(visibility);
        mViewPager.setAdapter(new CEventPager(getContext(), items, eventPagerListener));
    }
    
    public void nextPage()
    {
        
    }
    
    public void prevPage()
    {
        
    }
}
