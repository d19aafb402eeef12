package com.smart.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.smart.church.R;
import com.smart.data.CNotification;
import com.smart.ui.custom.UINotificationView;

import java.util.List;

/**
 * Full-width popup listing notifications below the tool button. Keeps the button's selected state
 * and unread badge in step with the list.
 */
public class NotificationsDialog extends CNotify implements UINotificationView.INotificationListener {
	private View mToolButton = null;
	private UINotificationView mNotificationsView;
	
	public NotificationsDialog(Context context, View toolButton) {
		super(context);
		mToolButton = toolButton;
		setAnimationStyle(R.style.anim_popup_filter);
	}

	@Override
	protected View getCustomView() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotificationsView = (UINotificationView)inflater.inflate(R.layout.dialog_notifications, null); 
		mNotificationsView.setNotificationListener(this);
		
		return mNotificationsView;
	}

	@SuppressLint("NewApi")
	@Override
	public void showAtLocation(int gravity, int x, int y) {
		// The context must be an Activity, or this cast throws.
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		Point size = new Point();        
		// Display.getSize exists from API 13, so older devices read the width and height directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
		} else {
			size.set(display.getWidth(), display.getHeight());
		}
		setBackgroundDrawable(null);
		// The content view is rebuilt on every show, so mNotificationsView always refers to the
		// view currently displayed.
		View v = getCustomView();
		setContentView(v);
        setWidth(LayoutParams.MATCH_PARENT);
		int navigatioHeight = (int)getContext().getResources().getDimension(R.dimen.navigation_bar_height);
		// The height is the screen height minus the status and navigation bars. For example, 1920
		// - (72 + 144) gives 1704.
		setHeight((int)(size.y - (getStatusBarHeight() + navigatioHeight)));
		setFocusable(true);
		
		// A PopupWindow only closes on outside touches when it has a background. The empty
		// drawable supplies one.
		if (getBackground() == null) {
			setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), 
													 BitmapFactory.decodeResource(getContext().getResources(),R.drawable.empty)));
		}
		
		setOutsideTouchable(true);
		setTouchable(true);
		showAtLocation(v, gravity, x, y);
	}

	@Override
	public void dismiss() {
		if (mToolButton != null) {
			mToolButton.setSelected(false);
		}
		
		super.dismiss();
	}
	
	public void show(List<CNotification> list) {
		if (mToolButton != null) {
			// set selected tool button
			mToolButton.setSelected(true);
			
			// calculate position
			int[] loc = new int[2];
			mToolButton.getLocationOnScreen(loc);
			// For example, a screen top of 50 plus a bottom of 96 places the popup at y = 146.
			int y = loc[1] + mToolButton.getBottom();
			showAtLocation(Gravity.TOP | Gravity.LEFT, 0, y);
			
			// Must come after showAtLocation, which creates mNotificationsView. Setting the list
			// earlier would target the previous view, or null.
			mNotificationsView.setNotifications(list);
		} else {
			// Without an anchor button nothing is shown.
			dismiss();
		}
	}
	
	@Override
	public void onNotificationClick(CNotification notification) {
		dismiss();
	}
	
	@Override
	public void onNotificationMakeRead(CNotification notification, int notificationsCount) {
		if (mToolButton != null && mToolButton instanceof Button) {
			// Above 9 shows "9+", and 1 to 9 shows the number. Zero clears the text and switches
			// to the empty background.
			String counter = "";
			if (notificationsCount > 9) {
				counter = "9+";
			} else {
				if (notificationsCount > 0) {
					counter = String.valueOf(notificationsCount);
				}
			}
			((Button)mToolButton).setText(counter);
			mToolButton.setBackgroundResource(notificationsCount == 0? R.drawable.btn_notifications_empty_res : R.drawable.btn_notifications_res);			
		}
	}
	
	@Override
	public void onNotificationMakeDelete(CNotification notification, int notificationsCount) {
		// Same badge update as when a notification is marked read.
		if (mToolButton != null && mToolButton instanceof Button) {
			String counter = "";
			if (notificationsCount > 9) {
				counter = "9+";
			} else {
				if (notificationsCount > 0) {
					counter = String.valueOf(notificationsCount);
				}
			}
			((Button)mToolButton).setText(counter);
			mToolButton.setBackgroundResource(notificationsCount == 0? R.drawable.btn_notifications_empty_res : R.drawable.btn_notifications_res);			
		}
	}
}
