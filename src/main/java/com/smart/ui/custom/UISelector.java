/*
 * Base view for selector fields: a LinearLayout whose inflated TextView shows the current value
 * and whose ImageButton clears it. setText and clear update the text, the clear button's
 * visibility and the text background, notify an optional OnClearValuesListener, then call scale to
 * animate or set the top margin when the parent is a RelativeLayout. onFinishInflate must have
 * found both children before setText or clear run, since both use them directly.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.anim.CAChangeY;
import com.smart.church.R;

public class UISelector extends LinearLayout implements View.OnClickListener
{

	public interface OnClearValuesListener
	{
		public void OnClearValues();
		public void OnSetValue(Object value);
	}
	
	private OnClearValuesListener mOnClearValuesListener = null;
	
	private TextView 	mTxtText;
	private ImageButton mImgBtnClear;
	
	public UISelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setOnClearValuesListener(OnClearValuesListener l)
	{
		this.mOnClearValuesListener = l;
	}
	
	@Override
    protected void onFinishInflate() 
	{
        setClickable(true);
        
        View v = null;
        // Only direct children are scanned; if several TextViews or ImageButtons exist, the last
        // of each wins, and the clear button starts hidden.
        for (int i = 0; i < this.getChildCount(); i++)
        {
        	v = this.getChildAt(i);
        	
        	if (v instanceof TextView)
        	{
        		mTxtText = (TextView)v;
        	}
        	else if (v instanceof ImageButton)
        	{
        		mImgBtnClear = (ImageButton)v;
        		mImgBtnClear.setOnClickListener(this);
        		mImgBtnClear.setVisibility(View.GONE);
        	}
        }
        
        super.onFinishInflate();
    }

	@Override
	public void onClick(View v) 
	{
		// Dispatches to the subclass clear(), so tapping the clear button also drops the stored
		// selection.
		this.clear();
	}
	
	public void setText(String text)
	{
		mTxtText.setText(text);
		// Unlike isEmpty(), this check does not trim, so "  " shows the clear button while
		// isEmpty() reports true.
		boolean isEmpty = (text == null || text.length() <= 0);
		
		mImgBtnClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mTxtText.setBackgroundResource(!isEmpty ? R.drawable.ic_next_item_empty : R.drawable.ic_next_item);
		if (null != this.mOnClearValuesListener)
			this.mOnClearValuesListener.OnSetValue(text);
		
		this.scale(true, true);
	}
	
	public String getText()
	{
		return (mTxtText != null ? mTxtText.getText().toString() : "");
	}
	
	public boolean isEmpty()
	{
		// Also true before inflation, when no TextView was found.
		return (mTxtText == null || mTxtText.getText() == null || mTxtText.getText().toString().trim().length() <= 0);
	}
	
	public void clear()
	{
		mTxtText.setText("");
		mImgBtnClear.setVisibility(GONE);
		mTxtText.setBackgroundResource(R.drawable.ic_next_item);
		
		if (null != this.mOnClearValuesListener)
			this.mOnClearValuesListener.OnClearValues();

		this.scale(false, true);
	}
	
	public void scale(boolean containsFocus, boolean animated)
	{
		if (getParent() != null && getParent() instanceof RelativeLayout)
		{
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)this.getLayoutParams();
			int space = (int)getResources().getDimension(R.dimen.textfield_margin_top);
			int be = 0;
			int end = 0;
			
			// With space 16, setText("A") moves the top margin from 0 to 16 and clear() animates
			// from 16 to 0; without animation only end is applied, so an empty field sits at 0
			// either way.
			if (containsFocus)
			{
				if (isEmpty())
				{
					be = 0;
					end = (animated ? space : 0);
				}
				else
				{
					be = 0;
					end = space;
				}
			}
			else
			{
				if (isEmpty())
				{
					be = (animated ? space : 0);
					end = 0;
				}
				else
				{
					be = 0;
					end = space;
				}
			}
			
			if (animated)
			{
				// The animated path leaves rlp untouched; only the non-animated path writes
				// topMargin.
				Animation an = new CAChangeY(this, be, end);
		        an.setDuration(300);
		        this.startAnimation(an);
			}
			else
			{
				rlp.topMargin = end;
				this.setLayoutParams(rlp);
			}
		}
	}
}
