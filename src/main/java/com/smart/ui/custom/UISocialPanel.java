/*
 * Shows a row of social action buttons (comment, like, share, RSVP, check-in, media, flag,
 * connect) under a feed item, and sets their visibility, counts and icons from a wall row, a
 * recent media item, a give row or an event. The buttons are looked up once after inflation. Each
 * update method then overwrites the visibility and drawables for its kind of item, so the same
 * panel can be refilled for a different item. Share visibility depends on the church's
 * CUserProfile permissions from CUserManager, and share is shown whenever no profile is found. Two
 * resource ids, a separator drawable and a default icon, are kept as state for callers to read
 * through the getters after an update.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CEventRow;
import com.smart.data.CGive;
import com.smart.data.CMediaRecent;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.utils.CDateUtils;

import java.util.Calendar;
import java.util.Date;

public class UISocialPanel extends LinearLayout
{
	//================================================
	// Protected Variables
	//================================================

	protected int mStoredSeparatorStyle;
	
	/**
	 * Drawable resource id of the fallback avatar for the item. Only the constructor and
	 * visibleBtnsWithPostType assign it, so the give, event and media updates leave the last wall
	 * value in place.
	 */
	protected int mStoredDefaultIconRes;

	/**
	 * Button references filled by onFinishInflate; each is null if the inflated layout lacks the
	 * matching id.
	 */
	protected Button	mBtnComment			= null;
	protected Button	mBtnFollow			= null;
	protected Button	mBtnConnectUser		= null;
	protected Button	mBtnShare			= null;
	protected Button	mBtnRsvp			= null;
	protected Button	mBtnCheckIn			= null;
	protected Button	mBtnMedia			= null;
	protected Button	mBtnFlag			= null;

	//================================================
    //	Constructor
	//================================================
	public UISocialPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// These defaults match the values visibleBtnsWithPostType restores at the start of each
		// call.
		mStoredSeparatorStyle	= R.drawable.top_separator_blue;
		mStoredDefaultIconRes	= R.drawable.default_church_avatar;
	}

	//================================================
	// Overrides
	//================================================

	@Override
	protected void onFinishInflate()
	{
		// All buttons must exist before any update method runs. The wall, give and event updates
		// mostly use them without null checks, while updatePanelWithRecentMedia checks each one.
		mBtnComment			= (Button)findViewById(R.id.btnComment);
		mBtnFollow			= (Button)findViewById(R.id.btnFollow);
		mBtnShare			= (Button)findViewById(R.id.btnShare);
		mBtnRsvp			= (Button)findViewById(R.id.btnRsvp);
		mBtnFlag			= (Button)findViewById(R.id.btnFlag);
		mBtnCheckIn			= (Button)findViewById(R.id.btnCheckIn);
		mBtnConnectUser		= (Button)findViewById(R.id.btnConnectUser);
		mBtnMedia			= (Button)findViewById(R.id.btnMedia);
		
		super.onFinishInflate();
	}
	
	//================================================
	// Public Methods
	//================================================

	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		// Only direct children that are Buttons get the listener. Buttons nested inside child
		// layouts are not reached, and the panel itself gets no listener because super is not
		// called.
		for (int nIndex = 0; nIndex < this.getChildCount(); nIndex++)
		{
			View view = this.getChildAt(nIndex);
			
			if(view instanceof Button)
				view.setOnClickListener(listener);
		}
	}
	
	public int getSeparatorStyleResource() {
		return mStoredSeparatorStyle;
	}
	
	public int getStoredDefaultIconRes() {
		return mStoredDefaultIconRes;
	}

	/**
	 * Sets visibility from the post type, then writes counts and icons. Like and RSVP icons have
	 * three states: if liked by me, the me drawable; otherwise 3 likes give the other drawable and
	 * 0 likes the plain one. Check-in and flag have two states.
	 */
	public void updatePanelWithWall(CUserProfile userProfile, CWallRow wallRow, int postType)
    {
		visibleBtnsWithPostType(userProfile.getChurchId(), wallRow, postType);
		
		//Update button info
		mBtnComment.setText(String.valueOf(wallRow.getCommentsNumber()));
        mBtnFollow.setText(String.valueOf(wallRow.getLikesNumber()));
        mBtnRsvp.setText(String.valueOf(wallRow.getRsvpNumber()));
        
        mBtnCheckIn.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isCheckInByMe() ?
        		R.drawable.btn_me_check_in_res : R.drawable.btn_check_in_res, 0);
        
        mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isLikedByMe() ?
        		R.drawable.btn_me_follow_res : wallRow.getLikesNumber() > 0 ? R.drawable.btn_other_follow_res : R.drawable.btn_follow_res, 0);
        
        mBtnRsvp.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isRsvpByMe() ?
        		R.drawable.btn_me_rsvp_res : wallRow.getRsvpNumber() > 0 ? R.drawable.btn_other_rsvp_res : R.drawable.btn_rsvp_res, 0);
        
        mBtnFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isFlaggedByMe() ?
        		R.drawable.btn_flag_red_res : R.drawable.btn_flag_res, 0);
    }
	
	/**
	 * Same as the profile overload, but takes the church id directly, so the caller needs no
	 * CUserProfile.
	 */
	public void updatePanelWithWall(int churchID, CWallRow wallRow, int postType) {
		visibleBtnsWithPostType(churchID, wallRow, postType);

		// Update button info
		mBtnComment.setText(String.valueOf(wallRow.getCommentsNumber()));
		mBtnFollow.setText(String.valueOf(wallRow.getLikesNumber()));
		mBtnRsvp.setText(String.valueOf(wallRow.getRsvpNumber()));
		
		mBtnCheckIn.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isCheckInByMe() ?
		R.drawable.btn_me_check_in_res : R.drawable.btn_check_in_res, 0);

		mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isLikedByMe() ?
		R.drawable.btn_me_follow_res : wallRow.getLikesNumber() > 0 ? R.drawable.btn_other_follow_res : R.drawable.btn_follow_res, 0);
		
		mBtnRsvp.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isRsvpByMe() ?
		R.drawable.btn_me_rsvp_res : wallRow.getRsvpNumber() > 0 ? R.drawable.btn_other_rsvp_res : R.drawable.btn_rsvp_res, 0);
		
		mBtnFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, wallRow.isFlaggedByMe() ?
		R.drawable.btn_flag_red_res : R.drawable.btn_flag_res, 0);
	}
	
	/**
	 * Fixed layout for a recent media item: media, comment and like are visible, while flag, RSVP,
	 * check-in and connect are hidden. Share is shown when the church's profile allows MEDIA
	 * sharing or no profile is found.
	 */
	public void updatePanelWithRecentMedia(int churchID, CMediaRecent media)
    {
		int PostBtnComment      = View.VISIBLE;
		int PostBtnLike         = View.VISIBLE;
		int PostBtnFlag         = View.GONE;
		int PostBtnRSVP         = View.GONE;
		int PostBtnCheckin      = View.GONE;
		int PostBtnBroadcast    = View.GONE;
		int PostBtnConnect      = View.GONE;
		int PostMedia  		    = View.VISIBLE;
		CUserProfile profile = CUserManager.getUserProfile(churchID);
		
		if (profile != null)
		{
			if (profile.isSupportAction(UILeftPanel.SupportModule.MEDIA, ActionSupport.SHARE))
				PostBtnBroadcast = View.VISIBLE;
		}
		else
		{
			PostBtnBroadcast = View.VISIBLE;
		}
		
		// Every button is null-checked here, so a layout missing any of them still updates the
		// rest.
		if(mBtnMedia != null)
			mBtnMedia.setVisibility(PostMedia);
		if(mBtnComment != null)
			mBtnComment.setVisibility(PostBtnComment);
        if(mBtnFollow != null)
        	mBtnFollow.setVisibility(PostBtnLike);
        if(mBtnFlag != null)
        	mBtnFlag.setVisibility(PostBtnFlag);
        if(mBtnRsvp != null)
        	mBtnRsvp.setVisibility(PostBtnRSVP);
        if(mBtnCheckIn != null)
        	mBtnCheckIn.setVisibility(PostBtnCheckin);
        if(mBtnShare != null)
        	mBtnShare.setVisibility(PostBtnBroadcast);
        if (mBtnConnectUser != null)
        	mBtnConnectUser.setVisibility(PostBtnConnect);
        
        // Switches the stored separator to red so callers reading getSeparatorStyleResource
        // afterwards use the media style; the default icon is left unchanged.
        mStoredSeparatorStyle = R.drawable.top_separator_red;
        if(mBtnFollow != null)
        	mBtnFollow.setText(String.valueOf(media.getLikesNumber()));
        if(mBtnComment != null)
        	mBtnComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_comment_red_res, 0);
        
        if(mBtnFollow != null)
        {
        	// The red text color stays on the follow button after this call; the wall and event
        	// updates change its drawable but never its text color.
        	mBtnFollow.setTextColor(getResources().getColor(R.color.red_dark));
        	
        	mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, media.isLikedByMe() ?
        			R.drawable.btn_me_follow_red_res : R.drawable.btn_follow_red_res, 0);
        }
        if(mBtnShare != null)
        	mBtnShare.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_share_red_res, 0);
              
        if(mBtnMedia != null)
        	mBtnMedia.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_media_view_red_res, 0);
        
    }
	
	/**
	 * Fills the panel for a give row: like count text, then fixed visibility, then two-state icons
	 * that depend only on the row's own flags, not on counts.
	 */
	public void updatePanelWithGive(CGive giveRow) {
		mBtnFollow.setText(String.valueOf(giveRow.getLikesNumber()));

		// Dates are parsed only when the row has them. Check-in is shown when now lies between
		// start and end with both ends included; for example, a need ending at 18:00 still counts
		// at exactly 18:00.
		if (!giveRow.dateIsEmpty()) {
			Date startEventDate = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, giveRow.getNeed().getStartDate());
			Date endEventDate = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, giveRow.getNeed().getEndDate());
	
			Date dateNow = (Calendar.getInstance()).getTime();
	
			mBtnCheckIn.setVisibility(dateNow.getTime() <= endEventDate.getTime()
					&& dateNow.getTime() >= startEventDate.getTime() ? 
					View.VISIBLE : View.GONE);
		}
		else
		{
			mBtnCheckIn.setVisibility(View.GONE);
		}

		// Fixed visibility for give rows: of these buttons only follow stays visible. The comment
		// button's visibility is not touched here and keeps whatever an earlier update set.
		mBtnMedia.setVisibility(View.GONE);
		mBtnCheckIn.setVisibility(View.GONE);
		
		mBtnRsvp.setVisibility(View.GONE);
		mBtnFollow.setVisibility(View.VISIBLE);
		mBtnConnectUser.setVisibility(View.GONE);
		mBtnShare.setVisibility(View.GONE);
		mBtnFlag.setVisibility(View.GONE);
		
		mBtnComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, giveRow.isCheckInByMe() ?
				R.drawable.btn_comment_lilac_press : R.drawable.btn_comment_lilac_res, 0);

		mBtnCheckIn.setCompoundDrawablesWithIntrinsicBounds(0, 0, giveRow.isCheckInByMe() ?
				R.drawable.btn_me_check_in_res : R.drawable.btn_check_in_res, 0);
		
		mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, giveRow.isLikedByMe() ?
				R.drawable.btn_me_follow_res : R.drawable.btn_follow_res, 0);

		mBtnRsvp.setCompoundDrawablesWithIntrinsicBounds(0, 0, giveRow.isRsvpByMe() ?
				R.drawable.btn_me_rsvp_res : R.drawable.btn_rsvp_res, 0);
		
		mBtnFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, giveRow.isFlaggedByMe() ?
				R.drawable.btn_flag_red_res : R.drawable.btn_flag_res, 0);
	}
	
	/**
	 * Fills the panel for an event row. Visibility is set only for share and check-in, so the
	 * other buttons keep the visibility from earlier updates.
	 */
	public void updatePanelWithEvent(int churchID, CEventRow eventRow)
	{
		// Share is hidden first, then shown again if the church profile allows EVENT sharing or no
		// profile is found. The whole step is skipped when the layout has no share button.
		if (mBtnShare != null)
		{
			mBtnShare.setVisibility(View.GONE);
			
			CUserProfile profile = CUserManager.getUserProfile(churchID);
			
			if (profile != null)
			{
				if (profile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.SHARE))
					mBtnShare.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtnShare.setVisibility(View.VISIBLE);
			}
		}
		
		mBtnFollow.setText(String.valueOf(eventRow.getLikesNumber()));
		
		// Both dates are parsed with the DD_MMM_YYYY_HH_MM_FORMATTER pattern from CDateUtils.
		Date startEventDate = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, eventRow.getEvent().getStartDate());
		Date endEventDate = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, eventRow.getEvent().getEndDate());
		
		Date dateNow = (Calendar.getInstance()).getTime();
		
		// Check-in is visible when now is strictly after the start and at or before the end. For
		// an event from 10:00 to 12:00 it is hidden at exactly 10:00 and shown at 12:00.
		mBtnCheckIn.setVisibility(dateNow.getTime() <= endEventDate.getTime() 
				&& dateNow.getTime() > startEventDate.getTime() ? 
				View.VISIBLE : View.GONE);

		
        mBtnCheckIn.setCompoundDrawablesWithIntrinsicBounds(0, 0, eventRow.isCheckInByMe() ?
        		R.drawable.btn_me_check_in_res : R.drawable.btn_check_in_res, 0);
        
        // Three-state icons as in the wall update: mine, someone else's when the count is above
        // zero, or none.
        mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, eventRow.isLikedByMe() ?
        		R.drawable.btn_me_follow_res : eventRow.getLikesNumber() > 0 ? 
        				R.drawable.btn_other_follow_res : R.drawable.btn_follow_res, 0);
        
        mBtnRsvp.setCompoundDrawablesWithIntrinsicBounds(0, 0, eventRow.isRsvpByMe() ?
        		R.drawable.btn_me_rsvp_res : eventRow.getRsvpNumber() > 0 ? 
        				R.drawable.btn_other_rsvp_res : R.drawable.btn_rsvp_res, 0);
        
        mBtnFlag.setCompoundDrawablesWithIntrinsicBounds(0, 0, eventRow.isFlaggedByMe() ?
        		R.drawable.btn_flag_red_res : R.drawable.btn_flag_res, 0);
	}
    
	/**
	 * Maps a wall post type code to button visibility, separator and default icon, then applies
	 * them. It starts with comment and like visible and everything else gone, so codes without a
	 * case (such as 4, 12 or 13) keep that layout with the blue separator and church avatar.
	 */
	private void visibleBtnsWithPostType(int churchID, CWallRow wallRow, int postType)
	{
		int PostBtnComment      	= View.VISIBLE;
		int PostBtnLike         	= View.VISIBLE;
		int PostBtnFlag         	= View.GONE;
		int PostBtnRSVP         	= View.GONE;
		int PostBtnCheckin      	= View.GONE;
		int PostBtnBroadcast    	= View.GONE;
		int PostBtnConnect      	= View.GONE;
		int PostMedia  		    	= View.GONE;
		
		// Reset on each call so a separator or icon chosen for an earlier post type does not carry
		// over.
		mStoredSeparatorStyle		= R.drawable.top_separator_blue;
		mStoredDefaultIconRes		= R.drawable.default_church_avatar;
		
		switch (postType)
		{
			case 0:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				PostBtnFlag					= View.VISIBLE;
				PostBtnBroadcast			= View.VISIBLE;
				break;
			}
			
			case 1:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				mStoredSeparatorStyle		= R.drawable.top_separator_orange;
				mStoredDefaultIconRes		= R.drawable.default_profile_avatar;
				
				// The connection status arrives as a string and must be numeric, because
				// Integer.parseInt throws NumberFormatException otherwise. A null status leaves
				// connect hidden.
				if (wallRow.getProfileConnectionStatus() != null)
				{
					int connectionStatus = Integer.parseInt(wallRow.getProfileConnectionStatus());
                    switch (connectionStatus)
                    {
	                    // Statuses 0, 3 and 4 show connect with the add icon, and 2 shows it with
	                    // the inactive icon. Any other value, such as 1, keeps it hidden. The
	                    // drawable is set here, but the visibility only at the end.
	                    case 0: //Add person
	                    case 3:
	                    case 4:
	                    	PostBtnConnect = View.VISIBLE;
	                    	mBtnConnectUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_connect_add_res, 0);
	                        break;
	                        
	                    case 2: //Invite sent
	                        //change state btn connect
	                    	PostBtnConnect = View.VISIBLE;
	                    	mBtnConnectUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_connect_inactive, 0);
	                        break;
                        
	                    default: break;
                    }
				}
				
				break;
			}
			
			case 2:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				PostBtnFlag					= View.VISIBLE;
				PostBtnRSVP					= View.VISIBLE;
 				mStoredSeparatorStyle		= R.drawable.top_separator_orange;
				mStoredDefaultIconRes		= R.drawable.default_event;
				break;
			}
			
			// Codes 3, 7 and 9 share one button set; 3 and 9 also switch to the event icon, while
			// 7 keeps the church avatar.
			case 3:
			case 7:
			case 9:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				PostBtnFlag					= View.VISIBLE;
				PostBtnBroadcast			= View.VISIBLE;
				
				if (postType == 3 || postType == 9)
				{
 	 				mStoredDefaultIconRes		= R.drawable.default_event;
				}
				
				break;
			}
			
			case 5:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				PostBtnFlag					= View.VISIBLE;
				
				mStoredSeparatorStyle		= R.drawable.top_separator_green;
				break;
			}
			
			case 6:
			case 8:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;

				if (postType == 8)
 	 				mStoredDefaultIconRes		= R.drawable.default_event;
				
				mStoredSeparatorStyle		= R.drawable.top_separator_green;
				break;
			}
			
			// Codes 10 and 11 change only styling, so comment and like remain visible from the
			// defaults and all other buttons are gone.
			case 10:
			case 11:
			{
				mStoredSeparatorStyle		= R.drawable.top_separator_lilac;
				mStoredDefaultIconRes		= R.drawable.default_give;
				break;
			}
			
			// Codes 14 and 15 are the only ones that show the media button.
			case 14:
			case 15:
			{
				PostBtnLike					= View.VISIBLE;
				PostBtnComment				= View.VISIBLE;
				PostBtnBroadcast			= View.VISIBLE;
				PostMedia					= View.VISIBLE;
				mStoredSeparatorStyle		= R.drawable.top_separator_red;
				mStoredDefaultIconRes		= R.drawable.default_media;
				break;
			}
			default: break;
		}
		
		// Share stays visible only if the profile allows sharing for this kind of post
		if (PostBtnBroadcast == View.VISIBLE)
		{
			PostBtnBroadcast 	 = View.GONE;
			CUserProfile profile = CUserManager.getUserProfile(churchID);
			
			if (profile != null)
			{
				// Each code is checked against its own module: 0 against POST, 14 and 15 against
				// MEDIA, and 3, 7 and 9 against EVENT. For example, code 3 with a profile lacking
				// EVENT share ends with share hidden.
				if (postType == 0 && profile.isSupportAction(UILeftPanel.SupportModule.POST, ActionSupport.SHARE))
					PostBtnBroadcast = View.VISIBLE;
				else if ((postType == 14 || postType == 15) && profile.isSupportAction(UILeftPanel.SupportModule.MEDIA, ActionSupport.SHARE))
					PostBtnBroadcast = View.VISIBLE;
				else if ((postType == 3 || postType == 7 || postType == 9) && profile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.SHARE))
					PostBtnBroadcast = View.VISIBLE;
			}
			else
			{
				PostBtnBroadcast = View.VISIBLE;
			}
		}

		// Only the media button is null-checked here; the other seven must be present in the
		// layout.
		if(mBtnMedia != null)
			mBtnMedia.setVisibility(PostMedia);
		mBtnComment.setVisibility(PostBtnComment);
        mBtnFollow.setVisibility(PostBtnLike);
        mBtnFlag.setVisibility(PostBtnFlag);
        mBtnRsvp.setVisibility(PostBtnRSVP);
        mBtnCheckIn.setVisibility(PostBtnCheckin);
        mBtnShare.setVisibility(PostBtnBroadcast);
        mBtnConnectUser.setVisibility(PostBtnConnect);
	}
}
