/*
 * Binds one notification to a swipeable row whose hidden buttons mark it read or delete it. show
 * fills the views, tags the read button, delete button and row body with the list position, and
 * posts a task. Once the title has a layout, that task shortens a title of more than two lines and
 * appends a blue underlined More link that expands it in place. Taps on those three views go to
 * one listener, except a body tap on an opened row, which only closes it.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CNotification;
import com.smart.ui.SwipeRevealLayout;
import com.smart.utils.cache.ImageFetcher;

public class UINotificationCell extends SwipeRevealLayout implements View.OnClickListener{

	private TextView 			mTxtTitle;
	private TextView 			mTxtDate;
	private ImageView 			mImgIcon;
	private LinearLayout 		cellNotification;
	private Button 				mbtnDelete;
	private Button 				mbtnRead;
	
	private boolean mOpenMore = false;
	private int 			 	mPosition;
	/**
	 * Notification currently bound; the posted title task reads this field when it runs, not the
	 * value it had at posting time.
	 */
	private CNotification		mNotification= null;
	
    private OnSwipeMenuClickItemListener mOnSwipeMenuClickItemListener = null;
	
    /**
     * Without a listener every tap is ignored, even on an opened row. A body tap on an opened row
     * closes it instead of being forwarded; the listener tells read, delete and body apart by the
     * view it receives.
     */
    @Override
    public void onClick(View v) {
        if(mOnSwipeMenuClickItemListener != null){
        	
        	if(isOpened() && v.getId() == R.id.cellNotification){
        		close(true);
        	} else {
        		mOnSwipeMenuClickItemListener.OnSwipeMenuClickItem(this, v);
        	}
        }                
    }
	
	public UINotificationCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnSwipeMenuClickItemListener(OnSwipeMenuClickItemListener mLeftSwipeMenuListener){
		this.mOnSwipeMenuClickItemListener = mLeftSwipeMenuListener;
	}
	
	/**
	 * The read button, delete button and row body must exist in the layout, since listeners are
	 * set on them right away.
	 */
	@Override
	protected void onFinishInflate() {
		cellNotification = (LinearLayout)findViewById(R.id.cellNotification);
		mbtnDelete = (Button)findViewById(R.id.btnDelete);
		mbtnRead = (Button)findViewById(R.id.btnRead);
		mTxtDate = (TextView)findViewById(R.id.txtDate);
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mImgIcon = (ImageView)findViewById(R.id.imgIcon);
		
		mbtnRead.setOnClickListener(this);
		mbtnDelete.setOnClickListener(this);
		cellNotification.setOnClickListener(this);
		
		super.onFinishInflate();
	}
	
	public void show(CNotification notification, final ImageFetcher fetcher, int position){
		 this.mNotification = notification;
		 
		 // Tags carry the position so a listener can read it from whichever view was tapped.
		 mbtnRead.setTag(position);
		 mbtnDelete.setTag(position);
		 cellNotification.setTag(position);
		 
		 this.mOpenMore = false;
		 this.mPosition = position;
		 
		 // Unread rows show the read button and a bold white title; read rows hide it with
		 // INVISIBLE, keeping its space, and dim the text and icon.
		 if(notification.isNewMessage()){
			 mbtnRead.setVisibility(View.VISIBLE);
			 
			 mTxtTitle.setTypeface(null, Typeface.BOLD);
			 mTxtTitle.setTextColor(Color.rgb(255, 255, 255));
			 mTxtDate.setTextColor(Color.rgb(255, 255, 255));
			 mImgIcon.setAlpha(1.0f);
			 
		 } else {
			 mbtnRead.setVisibility(View.INVISIBLE);
			 
			 mTxtTitle.setTypeface(null, Typeface.NORMAL);
			 mTxtTitle.setTextColor(Color.rgb(200, 200, 200));
			 mTxtDate.setTextColor(Color.rgb(200, 200, 200));
			 mImgIcon.setAlpha(0.5f);
		 }
		 
		 mTxtTitle.setText(notification.getMessage());
		 
		 // Posted so it runs after layout: getLineCount and getLayout need a measured TextView.
		 mTxtTitle.post(new Runnable() {
			
			@Override
			public void run() {
				spannableTitle(2, "More", mNotification);
			}
		});
		 
		 mTxtDate.setText(notification.getCreatedDateFormatted());
		 
		 fetcher.loadImage(notification.getImageUrl(), mImgIcon);
		 
		 // A recycled row still swiped open is closed when new data is bound.
		 if(isOpened())
			 close(false);
	}
	
	public int getCurrentPosition(){
		return this.mPosition;
	}
	
	
	/**
	 * Cuts the title after its second line and appends a clickable expand link.
	 */
	private void spannableTitle(int line, String expandText, CNotification notification){
		if(this.mTxtTitle != null && this.mTxtTitle.getLineCount() > line){
			// End offset of layout line index 1. With end 80 and More of length 4, the first 77
			// characters are kept and " More" is appended, giving 82 characters.
			int end = mTxtTitle.getLayout().getLineEnd(1);
			
	        CharSequence text = mTxtTitle.getText().subSequence(0	, end - expandText.length() + 1) + " " + expandText;
		    mTxtTitle.setText(text);
		    // Without this movement method the clickable span receives no taps.
		    mTxtTitle.setMovementMethod(LinkMovementMethod.getInstance());
		    // The shortened text is reparsed as HTML, then wrapped so its last More becomes
		    // clickable.
		    mTxtTitle.setText(addClickablePartTextViewResizable(Html.fromHtml(mTxtTitle.getText().toString()), mTxtTitle, notification, expandText),	TextView.BufferType.SPANNABLE);
		}
	}
	


	/**
	 * Makes the last occurrence of spanableText clickable. If the text does not contain it, the
	 * text is returned unchanged.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final CNotification notification, final String spanableText) {
	    String str = strSpanned.toString();
	    SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
	    
	    if (str.contains(spanableText)) {
			// Clicking expands in place: the full message replaces the text and the parent lays
			// out again so the row can grow.
			ssb.setSpan(new MySpannable(true){
			    @Override
			    public void onClick(View widget) {
			    	mOpenMore = true;
			        tv.setLayoutParams(tv.getLayoutParams());
			        tv.setText(notification.getMessage(), TextView.BufferType.SPANNABLE);
			        tv.invalidate();
			        tv.getParent().requestLayout();
			        
			    }
			}, str.lastIndexOf(spanableText), str.lastIndexOf(spanableText) + spanableText.length(), 0);

		}
	    
	    return ssb;
	}
	  
	
	/**
	 * Clickable span drawn in blue and optionally underlined; its own onClick does nothing, so
	 * callers override it.
	 */
	public static class MySpannable extends ClickableSpan{

	    private boolean isUnderline = true;

	    public MySpannable(boolean isUnderline) {
	         this.isUnderline = isUnderline;
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	    	ds.setColor(Color.rgb(0, 122, 255));
	        ds.setUnderlineText(isUnderline);
	    }

		@Override
		public void onClick(View widget) {}

	}
	
	
    public interface OnSwipeMenuClickItemListener{
    	void OnSwipeMenuClickItem(UINotificationCell notificationCell, View view);
    }
}
