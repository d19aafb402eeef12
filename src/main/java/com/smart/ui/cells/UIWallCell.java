/*
 * Renders one wall post: HTML title and body, date, an optional view link and edit link, a social
 * panel and an icon. showWall stores the row and runs one of two upgradeElements overloads. The
 * church-id overload passes that id to the social panel and tolerates a null profile; the other
 * passes the profile and needs it non-null. The post type picks the view-link label and who may
 * edit, and taps on the cell and four child views reach one listener together with the row.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.UISocialPanel;
import com.smart.utils.cache.ImageFetcher;

public class UIWallCell extends LinearLayout implements View.OnClickListener{

	protected UISocialPanel 			mSocialPanel;
	protected TextView 					mTxtTitle;
	protected TextView 					mTxtData;
	protected TextView 					mTxtText;
	protected TextView 					mTxtEdit;
	protected ImageView 				mImgStatus;
	protected RecyclingImageView 		mImgIcon;
	protected TextView 					mTxtViewEvent;

	/**
	 * Bound row; upgradeElements reads title and date from this field, so it must be set before
	 * either overload runs.
	 */
	protected CWallRow 					mWall;
	
	protected OnWallItemPanelClickListener mOnWallItemPanelClickListener = null;
	
    public UIWallCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOnWallItemPanelClickListener(OnWallItemPanelClickListener listener){
    	this.mOnWallItemPanelClickListener = listener;
    }
	
	@Override
	protected void onFinishInflate() {
	
		mImgStatus 		= (ImageView)findViewById(R.id.imgStatus);
		
		mTxtTitle 		= (TextView)findViewById(R.id.txtTitle);
		mTxtData 		= (TextView)findViewById(R.id.txtDate);
		mTxtText 		= (TextView)findViewById(R.id.txtText);
		mTxtEdit 		= (TextView)findViewById(R.id.btnEdit);
		mTxtViewEvent 	= (TextView)findViewById(R.id.txtViewEvent);
		mSocialPanel 	= (UISocialPanel)findViewById(R.id.socialPanel);
		mImgIcon 		= (RecyclingImageView)findViewById(R.id.imgIcon);
		
		
		// The edit link, view link, social panel, title and the whole cell all route to onClick.
		mTxtEdit.setOnClickListener(this);
		mTxtViewEvent.setOnClickListener(this);
		mSocialPanel.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);
		
		this.setOnClickListener(this);
		
		super.onFinishInflate();
	}
	
	
	public void showWall(CUserProfile userProfile, CWallRow wall, ImageFetcher imageFetcher){
		this.mWall = wall;
		upgradeElements(userProfile, mWall, imageFetcher);
		
		// Forces a redraw of the icon after rebinding.
		mImgIcon.invalidate();
	}
	
	
	public void showWall(int currentChurch, CUserProfile userProfile, CWallRow wall, ImageFetcher imageFetcher){
		this.mWall = wall;
		upgradeElements(currentChurch, userProfile, mWall, imageFetcher);
		
		mImgIcon.invalidate();
	}
	
	
	/**
	 * A null userProfile hides the edit link here rather than throwing.
	 */
	protected void upgradeElements(int currentChurch, CUserProfile userProfile, CWallRow wall, ImageFetcher imageFetcher){
		mTxtTitle.setText(Html.fromHtml(mWall.getTitle()), TextView.BufferType.SPANNABLE);
		mTxtData.setText(mWall.getCreated());
		
		
		// Example: type 8 shows "View event", 11 "View need", 14 "View media"; 3 and any unlisted
		// type hide the link with GONE, freeing its space.
		int postType = Integer.valueOf(mWall.getPostType());
		switch (postType) {
		case 2:
		case 8:
			mTxtViewEvent.setText("View event");
			mTxtViewEvent.setVisibility(View.VISIBLE);
			
			break;
		case 10:
		case 11:
			mTxtViewEvent.setVisibility(View.VISIBLE);
			mTxtViewEvent.setText("View need");
			break;
			
		case 15:
		case 14:
			mTxtViewEvent.setVisibility(View.VISIBLE);
			mTxtViewEvent.setText("View media");
			break;
		case 3:
		case 7:
		case 9:
		case 12:
		default:
			mTxtViewEvent.setVisibility(View.GONE);
			break;
		}
		
		boolean allowEdited = false;
		// Types 0, 7 and 12 are editable by their creator; 3 and 9 also need EVENT delete or
		// update permission; every other type is not editable. Example: the creator of a type 9
		// post who has only UPDATE sees the link.
		switch (postType) {
			case 0:
			case 7:
			case 12:
				allowEdited = userProfile != null &&  (userProfile.getId() == wall.getCreatorProfileId());
				break;

			case 3:
			case 9:
				allowEdited =  userProfile != null && (userProfile.getId() == wall.getCreatorProfileId()) && 
						( userProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.DELETE) || 
						userProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE) 	);
				break;
			default:
				break;
		}
		// INVISIBLE, unlike GONE, keeps the link's space.
		if(mTxtEdit != null)
			mTxtEdit.setVisibility(allowEdited ? View.VISIBLE : View.INVISIBLE);
		
		mSocialPanel.updatePanelWithWall(currentChurch, wall, postType);

		// Separator and placeholder come from panel getters that are read after
		// updatePanelWithWall has run for this wall.
		mImgStatus.setBackgroundResource(mSocialPanel.getSeparatorStyleResource());
		
		// The placeholder is set before loadImage is called.
		mImgIcon.setPlaceholderImageRes(mSocialPanel.getStoredDefaultIconRes());
		
		showWebContent(wall);
		
		imageFetcher.loadImage(wall.getImageUrl(), mImgIcon);
	}
	
	
	/**
	 * userProfile must be non-null for types 0, 3, 7, 9 and 12, whose cases read its id; it also
	 * goes to the social panel in place of a church id.
	 */
	protected void upgradeElements(CUserProfile userProfile, CWallRow wall, ImageFetcher imageFetcher){
		mTxtTitle.setText(Html.fromHtml(mWall.getTitle()), TextView.BufferType.SPANNABLE);
		mTxtData.setText(mWall.getCreated());
		
		int postType = Integer.valueOf(mWall.getPostType());
		switch (postType) {
		case 2:
		case 8:
			mTxtViewEvent.setText("View event");
			mTxtViewEvent.setVisibility(View.VISIBLE);
			
			break;
		case 10:
		case 11:
			mTxtViewEvent.setVisibility(View.VISIBLE);
			mTxtViewEvent.setText("View need");
			break;
			
		case 15:
		case 14:
			mTxtViewEvent.setVisibility(View.VISIBLE);
			mTxtViewEvent.setText("View media");
			break;
		case 3:
		case 7:
		case 9:
		case 12:
		default:
			mTxtViewEvent.setVisibility(View.GONE);
			break;
		}
		
		boolean allowEdited = false;
		switch (postType) {
			case 0:
			case 7:
			case 12:
				allowEdited = userProfile.getId() == wall.getCreatorProfileId();
				break;

			case 3:
			case 9:
				allowEdited = (userProfile.getId() == wall.getCreatorProfileId()) && 
						( userProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.DELETE) || 
						userProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE) 	);
				break;
			default:
				break;
		}
		if(mTxtEdit != null)
			mTxtEdit.setVisibility(allowEdited ? View.VISIBLE : View.INVISIBLE);
		
		mSocialPanel.updatePanelWithWall(userProfile, wall, postType);

		mImgStatus.setBackgroundResource(mSocialPanel.getSeparatorStyleResource());
		
		mImgIcon.setPlaceholderImageRes(mSocialPanel.getStoredDefaultIconRes());
		
		showWebContent(wall);
		
		imageFetcher.loadImage(wall.getImageUrl(), mImgIcon);

	}
	
	
	/**
	 * Overridable; here the post body is always made visible and rendered from HTML.
	 */
	protected void showWebContent(CWallRow wall){
		mTxtText.setVisibility(View.VISIBLE);
		mTxtText.setText( Html.fromHtml(wall.getPost()));
	}

	
	/**
	 * Forwards the bound row and the tapped view; without a listener taps are dropped.
	 */
	@Override
	public void onClick(View v) {
		if(this.mOnWallItemPanelClickListener != null){
			mOnWallItemPanelClickListener.OnWallItemPanelClick(this.mWall, v);
		}
	}



	/**
	 * The view argument tells which control was pressed, or the cell itself for a tap elsewhere.
	 */
	public interface OnWallItemPanelClickListener{
		void OnWallItemPanelClick(CWallRow wall, View view);
	}
}
