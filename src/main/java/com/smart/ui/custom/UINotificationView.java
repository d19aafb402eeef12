/*
 * Shows a list of notifications in a ListView, or a placeholder text when there are none, and
 * passes each row's swipe-menu actions to an INotificationListener. onFinishInflate finds the
 * child views and opens an image cache. setNotifications builds a NotificationAdapter whose rows
 * are UINotificationCell views. Each row reports menu clicks and swipe open/close events back to
 * this view. mOpenedCell keeps track of the one row whose swipe menu is open, and it is reset
 * whenever the data is replaced or refreshed. A menu click marks a new notification as read,
 * lowers the selected profile's unread count, tells the listener and, for delete, removes the row.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.model.adapters.CBaseAdapter;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CNotification;
import com.smart.data.CUserProfile;
import com.smart.ui.SwipeRevealLayout;
import com.smart.ui.cells.UINotificationCell;
import com.smart.utils.cache.ImageFetcher;

import java.util.List;

public class UINotificationView extends FrameLayout
	implements
		UINotificationCell.OnSwipeMenuClickItemListener,
		SwipeRevealLayout.SwipeListener
{
	public interface INotificationListener
	{
		public void onNotificationClick(CNotification sender);
		public void onNotificationMakeDelete(CNotification sender, int unreadNotificationCount);
		public void onNotificationMakeRead(CNotification sender, int unreadNotificationCount);
	}

	/**
	 * The row whose swipe menu is open now, or null. It is cleared on data changes and on detach,
	 * because rows are recycled and may no longer show the same item.
	 */
	private SwipeRevealLayout mOpenedCell = null;	
	private ListView mListNotifications = null;
	private TextView mTxtPlaceholder = null;
	private INotificationListener mNotificationListener = null;
	private ImageFetcher mImageFetcher = null;
	private NotificationAdapter mAdapter = null;
	
	public UINotificationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The Integer tag on the clicked view is used as the adapter position of its notification.
	 * That same position is used to read the item and to remove it. The result depends on
	 * mAdapter, which is non-null whenever a row exists to be clicked.
	 */
	@Override public void OnSwipeMenuClickItem(UINotificationCell sender, View clickItem) 
	{
		mOpenedCell = null;
		if(mNotificationListener != null)
		{			
			CUserProfile up = CUserManager.getSelectedUserProfile();
			// This fallback is used only when no profile is selected, and it is the row count, not
			// an unread count.
			int unreadNotificationCount = mAdapter.getCount();
			
			CNotification notification = (CNotification)mAdapter.getItem((Integer)clickItem.getTag());
			
			// The count drops only for a notification still marked new, so repeated actions on one
			// item lower it once. Example: the profile holds 5 and a new item is deleted, so the
			// listener gets 4 and the profile stores 4. If the item was already read, both stay at
			// 5.
			if(up != null)
			{
				unreadNotificationCount = up.getNotificationsCount();
				if(notification.isNewMessage())
				{
					unreadNotificationCount--;
					notification.setNewMessage(false);
					up.setNotificationsCount(unreadNotificationCount);
				}
			}
			if(clickItem.getId() == R.id.btnDelete)
			{
				// The listener is called before the row is removed, while the notification is
				// still at that position.
				mNotificationListener.onNotificationMakeDelete(notification, unreadNotificationCount);
				mAdapter.removeItem(((Integer)clickItem.getTag()).intValue());
			}
			else if(clickItem.getId() == R.id.btnRead)
			{
				mNotificationListener.onNotificationMakeRead(notification, unreadNotificationCount);				
			}
			else if(clickItem.getId() == R.id.cellNotification)
			{
				// Tapping the whole cell counts as reading the notification and then opening it,
				// in that order.
				mNotificationListener.onNotificationMakeRead(notification, unreadNotificationCount);
				mNotificationListener.onNotificationClick(notification);
			}
			
			// Once the last row is deleted, the view swaps to the placeholder, as it does for an
			// empty list.
			if(mAdapter.getCount() == 0)
			{
				mTxtPlaceholder.setVisibility(View.VISIBLE);				
				mListNotifications.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override public void onSlide(SwipeRevealLayout view, float slideOffset){}

	/**
	 * The tracked cell is cleared only if it is the one closing, so a stale close event cannot
	 * drop a newly opened row.
	 */
	@Override public void onClosed(SwipeRevealLayout view) 
	{
		if(view == mOpenedCell)
		{			
			mOpenedCell = null;
		}
	}

	/**
	 * Opening a row closes the one opened before it, so at most one swipe menu stays open.
	 */
	@Override public void onOpened(SwipeRevealLayout view) 
	{
		if(mOpenedCell != null)
		{
			mOpenedCell.close(true);
		}
		mOpenedCell = view;
	}
	
	@Override protected void onFinishInflate()
	{
		// The cache opened here is closed in onDetachedFromWindow.
		mImageFetcher = ImageFetcher.setupCache(getContext());
		mTxtPlaceholder = (TextView)findViewById(R.id.txtPlaceholder);
		mListNotifications = (ListView)findViewById(R.id.listNotification);				
		super.onFinishInflate();
	}
	@Override protected void onDetachedFromWindow()
	{
		mOpenedCell = null;
		if(mImageFetcher != null)
		{
			mImageFetcher.closeCache();
		}
		super.onDetachedFromWindow();
	}
	
	public void setNotificationListener(INotificationListener notificationListener)
	{
		mNotificationListener = notificationListener;
	}
	/**
	 * For a null or empty list, mAdapter stays null and only the placeholder shows.
	 */
	public void setNotifications(List<CNotification> notifications)
	{
		mOpenedCell = null;
		mAdapter = null;
		if(notifications == null || notifications.isEmpty())
		{			
			mTxtPlaceholder.setVisibility(View.VISIBLE);
			mListNotifications.setVisibility(View.GONE);
		}
		
		else
		{
			mTxtPlaceholder.setVisibility(View.GONE);
			mListNotifications.setVisibility(View.VISIBLE);
			mAdapter = new NotificationAdapter(getContext(), notifications);
			mListNotifications.setAdapter(mAdapter);
		}
	}
	/**
	 * Redraws rows after the notification objects have been changed elsewhere, without rebuilding
	 * the adapter.
	 */
	public void update()
	{
		mOpenedCell = null;
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class NotificationAdapter extends CBaseAdapter<CNotification>
	{
		public NotificationAdapter(Context context, List<CNotification> items)
		{
			super(context, items);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			// Listeners are attached only when a row is first inflated. Recycled rows already
			// point to this view and are simply given new data through show.
			if(convertView == null)
			{					
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_notification, viewGroup, false);
				((UINotificationCell)convertView).setOnSwipeMenuClickItemListener(UINotificationView.this);
				((UINotificationCell)convertView).setSwipeListener(UINotificationView.this);
			}
			((UINotificationCell)convertView).show((CNotification)getItem(position), mImageFetcher, position);
			return convertView;
		}
	}
}
