/*
 * Displays one follower as a list row: a name, an avatar and a set of action buttons chosen from
 * the follower's connection status. onFinishInflate binds the child views and routes their clicks
 * to this cell. show then fills them for one follower, and onClick passes that follower and the
 * clicked view to the registered listener. The action buttons may be absent from the layout and
 * are checked for null at each use, while the name text and avatar must be present.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.church.R;
import com.smart.data.CFollower;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.utils.cache.ImageFetcher;

public class UIFollowerCell extends LinearLayout implements View.OnClickListener {

	private TextView mTxtText = null;
	private RecyclingImageView mImgIcon = null;
	private Button mBtnConnect = null;
	private Button mBtnAccept = null;
	private Button mBtnBlock = null;
	private Button mBtnPhone = null;
	private Button mBtnEmail = null;
	private Button mBtnLocation = null;

	/**
	 * Set by show and handed to the listener on each click; it stays null until show has run, so a
	 * click before that reports a null follower.
	 */
	private CFollower mFollower =  null;
	private OnFollowerItemClickListener mOnFollowerItemClickListener = null;

	public UIFollowerCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFollowerItemClickListener(OnFollowerItemClickListener l){ mOnFollowerItemClickListener = l; }	

	@Override
	protected void onFinishInflate() {
		// Lookups run after inflation, when the children exist. A button id absent from the layout
		// leaves its field null, and every later use of a button checks for that.
		mTxtText = (TextView) findViewById(R.id.txtText);
		mImgIcon = (RecyclingImageView) findViewById(R.id.imgIcon);
		mBtnConnect = (Button) findViewById(R.id.btnConnect);
		mBtnAccept = (Button) findViewById(R.id.btnAccept);
		mBtnBlock = (Button) findViewById(R.id.btnBlock);
		mBtnLocation = (Button) findViewById(R.id.btnLocation);
		mBtnEmail = (Button) findViewById(R.id.btnEmail);
		mBtnPhone = (Button) findViewById(R.id.btnPhone);

		if (mBtnConnect != null) mBtnConnect.setOnClickListener(this);
		if (mBtnAccept != null) mBtnAccept.setOnClickListener(this);
		if (mBtnBlock != null) mBtnBlock.setOnClickListener(this);
		if (mBtnLocation != null) mBtnLocation.setOnClickListener(this);
		if (mBtnEmail != null) mBtnEmail.setOnClickListener(this);
		if (mBtnPhone != null) mBtnPhone.setOnClickListener(this);

		// Unlike the buttons, the avatar and name are used without a null check, so the layout
		// must contain both.
		mImgIcon.setPlaceholderImageRes(R.drawable.default_profile_avatar);
		mImgIcon.setOnClickListener(this);
		mTxtText.setOnClickListener(this);

		super.onFinishInflate();
	}

	/************FOLLOWER****************************************/

	public void show(CFollower follower, int currentUserId, ImageFetcher imageFetcher){
		mFollower = follower;
		mTxtText.setText(follower.getName());

		imageFetcher.loadImage(follower.getImageUrl(), mImgIcon);

		// All buttons are hidden first so that buttons shown by an earlier show call do not remain
		// when the status or data differ.
		if (mBtnConnect != null) mBtnConnect.setVisibility(GONE);
		if (mBtnAccept != null) mBtnAccept.setVisibility(GONE);
		if (mBtnBlock != null) mBtnBlock.setVisibility(GONE);
		if (mBtnLocation != null) mBtnLocation.setVisibility(GONE);
		if (mBtnEmail != null) mBtnEmail.setVisibility(GONE);
		if (mBtnPhone != null) mBtnPhone.setVisibility(GONE);

		// With no connection status no button is shown.
		if (follower.getConnectionStatus() == null){
			return;
		}

		// Integer.valueOf throws NumberFormatException for a status that is not a whole number. A
		// number outside 0 to 4 matches no case and leaves every button hidden.
		int connectionType = Integer.valueOf(follower.getConnectionStatus());

		switch (connectionType) {
		// Statuses 0 and 4 offer an active connect button, but never on the current user's own
		// row, judged by comparing ids.
		case 0:
		case 4:
			if (mBtnConnect != null && follower.getId() != currentUserId){
				mBtnConnect.setEnabled(true);
				mBtnConnect.setVisibility(VISIBLE);
			}
			break;
		// Status 1 reveals each contact button only when its data exists: a non-null phone number,
		// a non-empty address, a non-null email.
		case 1:

			if (follower.getPhoneNumber() != null && mBtnPhone != null)
				mBtnPhone.setVisibility(VISIBLE);

			if (mBtnLocation != null &&
					follower.getAddress() != null && !follower.getAddress().isEmpty())
				mBtnLocation.setVisibility(VISIBLE);

			if (mBtnEmail != null && follower.getEmail() != null)
				mBtnEmail.setVisibility(VISIBLE);

			break;
		// Status 2 shows the connect button disabled, so it is visible but not clickable.
		case 2:
			if (mBtnConnect != null){
				mBtnConnect.setEnabled(false);
				mBtnConnect.setVisibility(VISIBLE);
			}
			break;
		// Status 3 shows accept and block together, or neither if the layout lacks either one.
		case 3:
			if (mBtnAccept != null && mBtnBlock != null){
				mBtnAccept.setVisibility(VISIBLE);
				mBtnBlock.setVisibility(VISIBLE);
			}
			break;
		}

	}

	/*********CLICK************************************/	

	@Override
	public void onClick(View v) {

		// Without a listener the click is dropped. The listener tells the actions apart by the
		// view it receives.
		if (mOnFollowerItemClickListener != null)
			mOnFollowerItemClickListener.OnFollowerItemClick(mFollower, v);

	}

	//########### listener ###################//

	public interface OnFollowerItemClickListener{
		public void OnFollowerItemClick(CFollower follower, View v);
	}

}
