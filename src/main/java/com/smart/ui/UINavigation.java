/*
 * A navigation bar layout that, once inflated, sends clicks from its clickable or button direct
 * children to one listener set by setNavigationListener. The title, back button, notification
 * badge and visibility setters look up views by id and change them only if found.
 */
package com.smart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.church.R;

public class UINavigation extends RelativeLayout implements View.OnClickListener {
	
    public UINavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface INavigationListener {
    	public void onItemClick(UINavigation parent, View child);
    }
    
    private INavigationListener mListener;
    
    @Override
    protected void onFinishInflate() {
        // Only direct children are scanned; views nested inside a child group are not wired unless
        // that group itself qualifies.
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            // Buttons and ImageButtons are wired even when they are not marked clickable.
            if (v != null && ((v.isClickable()) || (v instanceof Button) || (v instanceof ImageButton))) {
                v.setOnClickListener(this);
            }
        }
        super.onFinishInflate();
    }
    
    public void setNavigationListener(INavigationListener listener) {
    	mListener = listener;
    }

    @Override
    public void onClick(View v) {
    	// Clicks are dropped while no listener is set.
    	if(mListener != null) {
    		mListener.onItemClick(this, v);
    	}
    }
    
    public void setTitle(String title) {
    	TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
    	if(txtTitle != null) {
    		txtTitle.setText(title);
    	}
    }
    
    public void setBackTitle(String title) {
    	Button btnBack = (Button)findViewById(R.id.btnBack);
    	if(btnBack != null) {
    		btnBack.setText(title);
    	}
    }
    
    /**
     * Values of 0 or less clear the text and use the empty background. 1 to 9 show the digit; 10
     * or more show a string resource. Example: 4 shows "4", 12 shows the resource text.
     */
    public void showAvailableNotificationsCount(int message) {
    	Button btnBack = (Button)findViewById(R.id.btnNotification);
    	if(btnBack != null) {
    		if(message <= 0) {
	    		btnBack.setText(null);
	    		btnBack.setBackgroundResource(R.drawable.btn_notifications_empty_res);
    		}
    		else {
	    		// Only this branch shows a number, so the badge never holds more than one digit.
	    		if(message < 10) {
	    			btnBack.setText(Integer.toString(message));
				}
				else {
					btnBack.setText(R.string.notifications_badge_more_than_9);
				}
    			btnBack.setBackgroundResource(R.drawable.btn_notifications_res);
    		}
    	}
    }
    
    /**
     * The visibility is passed straight to setVisibility, for example View.GONE; a missing id is
     * ignored.
     */
    public void changeVisibleControl(int resId, int visibility) {
    	View view = this.findViewById(resId);
    	if(view != null) {
    		view.setVisibility(visibility);
    	}
    }
}
