/*
 * Offers three search entry points, nearby, by name and by attributes, plus a navigation bar, and
 * forwards each one to IPrepareSearchActionsListener. onFinishInflate wires a single click
 * listener, shared by all three selectors, that picks the action from the view id. Every action is
 * ignored while no listener is set. The nearby search builds a CSearchType from the user's current
 * location, or shows a prompt to enable GPS if no location is available.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.smart.church.MainActivity;
import com.smart.church.R;
import com.smart.data.CChurchSearchInfo;
import com.smart.data.CSearchType;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;

public class UIPrepareSearchView extends LinearLayout
{	
	public interface IPrepareSearchActionsListener
	{
		public abstract void OnSearch(CSearchType searchType);
		public abstract void OnSearchByName();
		public abstract void OnSearchByAttr();
		public abstract void OnNavigationItemClick(View clickItem);
	}
	private IPrepareSearchActionsListener mPrepareSearchActionsListener = null; 	
	
	public void setSearchActionsListener(IPrepareSearchActionsListener listener)
	{
		mPrepareSearchActionsListener = listener;
	}
	
	public UIPrepareSearchView(Context context)
	{
		super(context);
	}
	public UIPrepareSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override protected void onFinishInflate()
	{				
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		// Navigation clicks are forwarded unchanged, with the clicked item.
		navigation.setNavigationListener(new UINavigation.INavigationListener(){
			@Override public void onItemClick(UINavigation sender, View clickItem) 
			{
				if(mPrepareSearchActionsListener != null)
				{
					mPrepareSearchActionsListener.OnNavigationItemClick(clickItem);
				}
			}});
		
		// A single instance serves all three selectors, so each case must match one of their ids.
		View.OnClickListener onClick = new View.OnClickListener(){
			@Override public void onClick(View clickSender)
			{
				switch(clickSender.getId())
				{
					case R.id.searchByAttr:
					{
						if(mPrepareSearchActionsListener != null)
						{
							mPrepareSearchActionsListener.OnSearchByAttr();
						}
					}
					break;
					case R.id.searchByName:
					{
						if(mPrepareSearchActionsListener != null)
						{
							mPrepareSearchActionsListener.OnSearchByName();
						}
					}
					break;
					case R.id.nearbySelector:
					{
						if(mPrepareSearchActionsListener != null)
						{
							// Location availability is checked before getUserLocation is read. The
							// GPS prompt, like the search, appears only when a listener is set.
							if(MainActivity.isAvalableLocation())
							{
								Location l = MainActivity.getUserLocation();
								// The coordinates are narrowed from double to float before the
								// search type is built.
								mPrepareSearchActionsListener.OnSearch(makeSearchType((float)l.getLongitude(), (float)l.getLatitude()));
							}
							else
							{
								new AlertDialog(getContext(), "", getResources().getString(R.string.please_enable_gps)).showFullscreen();
							}
						}
					}
					break;
				}
			}
		};
		
		UISelector searchNearby = (UISelector)findViewById(R.id.nearbySelector);
		UISelector searchByName = (UISelector)findViewById(R.id.searchByName);
		UISelector searchByAttr = (UISelector)findViewById(R.id.searchByAttr);
		
		searchNearby.setOnClickListener(onClick);
		searchByName.setOnClickListener(onClick);
		searchByAttr.setOnClickListener(onClick);
				
		
		super.onFinishInflate();
	}
	
	/**
	 * Wraps the coordinates in a CChurchSearchInfo, with longitude stored as X and latitude as Y,
	 * so callers must pass longitude first.
	 */
	protected CSearchType makeSearchType(float longitude, float latitude)
	{
		CChurchSearchInfo churchSearchInfo = new CChurchSearchInfo();
		churchSearchInfo.setX(longitude);
		churchSearchInfo.setY(latitude);
		return new CSearchType(churchSearchInfo, 0);
	}
}
