/*
 * Shows another user's profile and lets the viewer change their connection with that user. Data
 * arrives either ready-made through setUserProfile(profile, info) or as an id through
 * setUserProfile(profile, id), in which case onCreateView fetches it from FollowerService.
 * initControls starts a one-off avatar download, and updateUserInfo maps the numeric connection
 * status onto the title, the manage buttons and the detail sections. Each manage action asks for
 * confirmation, calls the service and redraws from the info the service returns. Leaving the
 * screen cancels the download and notifies the listener so the previous screen can refresh.
 */
package com.smart.ui.screens.follower;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CConnectionUserInfo;
import com.smart.data.CPhone;
import com.smart.data.CSocialProfile;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.CRootFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UISocialCell;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class FUserInfo extends CFragment implements UINavigation.INavigationListener, View.OnClickListener, IOnChangedDataListener, AdapterView.OnItemClickListener {
	@Inject private FollowerService mFollowerService;
	private CUserProfile mUserProfile = null;
	/**
	 * A value of -1 means there is no pending fetch. A value of 0 or more makes onCreateView load
	 * the info by id, and success resets it to -1 so a later view creation reuses mUserInfo
	 * instead of fetching again.
	 */
	private int mUserId = -1;
	private CConnectionUserInfo mUserInfo = null;
	private RecyclingImageView mImgUser = null;
	private TextView mTxtTopTitle = null;
	private TextView mTxtName = null;
	private LinearLayout mContactInfo = null ;
	private TextView mContactMe = null ;
	private TextView mAboutMe = null;
	private TextView mTxtLocation = null;
	private TextView mTxtEmail = null;
	private TextView mTxtPhone = null;
	private TextView mTxtAbout = null;
	private GridView mSocialGrid = null;
	private Button mBtnLeft = null;
	private Button mBtnRight = null;
	private Button mBtnConnections = null;
	/**
	 * Non-null while an avatar download is running. initControls starts a new one only when this
	 * is null, and it is cleared on completion or when the screen is left.
	 */
	private DownloadImageTask mImageFetcher = null;
	/**
	 * Notified whenever this screen is left, so the caller can reload its own data.
	 */
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	public void setOnChangedDataListener(IOnChangedDataListener listener) {
		mOnChangedDataListener = listener;
	}
	
	private void updateContact(CConnectionUserInfo userInfo){
		// The "contact me" header is hidden only when the address, phones and email are all
		// missing. For example, an email with no address and no phones keeps it visible.
		mContactMe.setVisibility(userInfo.isEmptyAddress() && (userInfo.getPhones()==null || userInfo.getPhones().isEmpty()) && (userInfo.getEmail() == null || userInfo.getEmail().isEmpty())?View.GONE:View.VISIBLE);
		
		if(!userInfo.isEmptyAddress()) {
			mTxtLocation.setText(userInfo.getAddress().getFullAddress());
			mTxtLocation.setVisibility(View.VISIBLE);
		}
		else {
			mTxtLocation.setText("");
			mTxtLocation.setVisibility(View.GONE);
		}
		
		if(userInfo.getEmail() != null && !userInfo.getEmail().isEmpty()) {
			mTxtEmail.setText(userInfo.getEmail());
			mTxtEmail.setVisibility(View.VISIBLE);
		}
		else {
			mTxtEmail.setText("");
			mTxtEmail.setVisibility(View.GONE);
		}
		
		if(userInfo.getPhones()!=null && !userInfo.getPhones().isEmpty()) {
			// Only the first phone is displayed, and onClick dials that same first entry.
			CPhone firstPhone = userInfo.getPhones().get(0);
			mTxtPhone.setText(firstPhone.getPhoneNumber());
			mTxtPhone.setVisibility(View.VISIBLE);
		}
		else {
			mTxtPhone.setVisibility(View.GONE);			
		}
	}

	private void updateSocial(CConnectionUserInfo userInfo) {
		if(userInfo.getSocialProfiles()==null || userInfo.getSocialProfiles().isEmpty()) {
			mSocialGrid.setVisibility(View.GONE);
		}
		else {
			mSocialGrid.setVisibility(View.VISIBLE);
			// A new adapter is built on every update and replaces the previous one, so the grid
			// always reflects the latest info.
			CSocialAdapter adapter = new CSocialAdapter(getActivity(), userInfo.getSocialProfiles());
			mSocialGrid.setAdapter(adapter);			
		}		
	}

	private void updateAbout(CConnectionUserInfo userInfo) {
		// The text is trimmed, so whitespace-only about text counts as empty and hides both the
		// label and the body.
		if(userInfo.getAboutMe()==null || userInfo.getAboutMe().trim().isEmpty()) {
			mTxtAbout.setVisibility(View.GONE);
			mAboutMe.setVisibility(View.GONE);
		}
		else {
			mTxtAbout.setText(userInfo.getAboutMe());
			mTxtAbout.setVisibility(View.VISIBLE);
			mAboutMe.setVisibility(View.VISIBLE);
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated without attaching it, because the fragment framework adds the
		// returned view to the container itself.
		View v = inflater.inflate(R.layout.user_info, container, false);
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
			
		mImgUser = (RecyclingImageView)v.findViewById(R.id.imgUser);
		mTxtTopTitle = (TextView)v.findViewById(R.id.txtTopText);
		mTxtName = (TextView)v.findViewById(R.id.txtName);
		mBtnLeft = (Button)v.findViewById(R.id.btnLeftManage);
		mBtnRight = (Button)v.findViewById(R.id.btnRightManage);
		mBtnConnections = (Button)v.findViewById(R.id.btnConnections);
		mSocialGrid = (GridView)v.findViewById(R.id.gridSocial);
		mContactInfo = (LinearLayout)v.findViewById(R.id.userInfo) ;

		mContactMe = (TextView)v.findViewById(R.id.contactMeInfo) ;
		mAboutMe = (TextView)v.findViewById(R.id.aboutMeInfo);
		
		mTxtLocation = (TextView)v.findViewById(R.id.txtLocation);
		mTxtEmail = (TextView)v.findViewById(R.id.txtEmail);
		mTxtPhone = (TextView)v.findViewById(R.id.txtPhone);
		mTxtAbout = (TextView)v.findViewById(R.id.txtAbout);

		mSocialGrid = (GridView)v.findViewById(R.id.gridSocial);

		// The placeholder shows until DownloadImageTask delivers a bitmap or falls back to the
		// same default avatar.
		mImgUser.setPlaceholderImageRes(R.drawable.default_profile_avatar);
		
		mSocialGrid.setOnItemClickListener(this);
		
		mBtnConnections.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		
		mTxtLocation.setOnClickListener(this);
		mTxtEmail.setOnClickListener(this);
		mTxtPhone.setOnClickListener(this);
		
		// The id path fetches the info first and draws only in onSuccess. Otherwise the controls
		// are drawn at once from whatever setUserProfile supplied, and a null profile or info
		// leaves the screen blank.
		if(mUserId>= 0) {
			if(mUserProfile!=null)
				mFollowerService.userInfoAsync(mUserProfile.getChurchId(), mUserId, new AsyncCallback<CConnectionUserInfo>() {
					
					@Override
					public void onSuccess(CConnectionUserInfo result) {
						mUserInfo = result;
						// The id is reset once the info is held, so recreating the view does not
						// trigger a second request.
						mUserId = -1;
						initControls(mUserProfile, mUserInfo);
					}
					
					@Override
					public void onFailed(Exception exception) {
					}
				});
		}
		else
			
			initControls(mUserProfile, mUserInfo);
		
		return v;
	}
	
	/**
	 * The setters must be called before onCreateView, which is where these fields are read.
	 */
	public void setUserProfile(CUserProfile userProfile, CConnectionUserInfo userInfo){
		mUserProfile = userProfile;
		mUserInfo = userInfo;
	}
	
	public void setUserProfile(CUserProfile userProfile, int id){
		mUserProfile = userProfile;
		mUserId = id ;
	}
	
	private void initControls(CUserProfile userProfile, CConnectionUserInfo userInfo) {
		// Nothing is drawn until both the viewer's profile and the other user's info are present.
		if(userProfile!=null && userInfo!=null) {
			if(mImageFetcher==null) {
				// Download the profile pic
				mImageFetcher = new DownloadImageTask(mImgUser);
				mImageFetcher.execute(userInfo.getImageUrl());
			}
			updateUserInfo(userInfo);
		}
	}

	private void updateUserInfo(CConnectionUserInfo userInfo) {
		mTxtName.setText(userInfo.getFullName());
		mBtnConnections.setText(Html.fromHtml("<u>" + userInfo.getConnectionsNum() + " connection(s)</u>"));		
		
		// The status drives everything below. The cases handled are 0 and 4 (not connected), 1
		// (connected), 2 (request sent) and 3 (request received).
		int connectionStatus = Integer.valueOf(userInfo.getConnectionStatus());
		topTitleUpdate(connectionStatus);
		// topTitleUpdate runs before the headline assignments below, so for visible profiles the
		// headline overwrites the status text.
		manageButtonsUpdate(connectionStatus);

		// For example, status 2 with contact info enabled leaves showDetail false unless the role
		// check below sets it.
		boolean showDetail = connectionStatus==1&&userInfo.isContactInfo();

		// users with role 8 or 6 see the contact info even without a connection
		if(mUserProfile!=null && mUserProfile.getRole() != null)  {
			int roleId = mUserProfile.getRole().getId();
			if((roleId == 8 || roleId == 6) && userInfo.isContactInfo()) {
				showDetail = true;
			}
		}
		
		mContactInfo.setVisibility(showDetail ? View.VISIBLE:View.GONE);

		// The contact, about and social views are filled only when connected or when showDetail is
		// set. In every other case they keep whatever they held before.
		if(connectionStatus==1) {
			mTxtTopTitle.setText(userInfo.getHeadline());
			updateContact(userInfo);
			updateAbout(userInfo);
			updateSocial(userInfo);
		} else if(showDetail){
			mTxtTopTitle.setText(userInfo.getHeadline());
			updateContact(userInfo);
			updateAbout(userInfo);
			updateSocial(userInfo);
		}
	}
	
	@Override
	public void onItemClick(UINavigation navigation, View v) {
		// The back button notifies the listener and pops with a slide-right animation.
		if(v.getId()==R.id.btnBack) {
			if(mOnChangedDataListener!=null)
				mOnChangedDataListener.OnChangedData();

			popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
		}
	}
	
	@Override
	public void onClick(View v) {
		// The location, phone, email and connections handlers read mUserInfo, so they rely on the
		// info having been loaded.
		if(v.getId() == R.id.txtLocation)
		{
			if(mUserInfo.getAddress()!=null)
				CFragmentExtensions.showMap(this,mUserInfo.getAddress().getFullAddress(true));
		}
		else if(v.getId() == R.id.txtPhone)
		{
			if(mUserInfo.getPhones()!=null && !mUserInfo.getPhones().isEmpty())
			{
				CPhone phone = mUserInfo.getPhones().get(0);
				CUtils.callPhone(getActivity(),phone.getPhoneNumber());
			}
		}
		else if(v.getId() == R.id.btnConnections)
		{
			FWhoConnected fragment = new FWhoConnected();
			// This screen is registered as the listener, so changes made in the connections list
			// trigger OnChangedData and a refetch here.
			fragment.setOnChangedDataListener(this);
			fragment.setUserProfile(mUserProfile,mUserInfo);
			pushFragment(fragment, CUtils.animation(R.anim.slide_in_left, android.R.anim.fade_out));
		}
		else if(v.getId() == R.id.txtEmail)
		{
			CUtils.sentMail(getActivity(), mUserInfo.getEmail(), "", "");
		}
		else {
			// Any other id is a manage button, and its meaning depends on the status. For example,
			// at status 3 the left button ("Not Now") blocks and the right button ("Accept")
			// accepts. At status 2 the "Request sent" button does nothing.
			int connectionStatus = Integer.valueOf(mUserInfo.getConnectionStatus());
			switch (connectionStatus) {
			case 0:
			case 4:
				if(v.getId() == R.id.btnLeftManage)
					connect(mUserProfile, mUserInfo);
				break;
			case 1:
				if(v.getId() == R.id.btnLeftManage)
					disconnect(mUserProfile, mUserInfo);
				break;
			case 2:
				if(v.getId() == R.id.btnLeftManage)
					;
				break;
			case 3:
				if(v.getId() == R.id.btnLeftManage)
					block(mUserProfile, mUserInfo);
				else if(v.getId() == R.id.btnRightManage)
					accept(mUserProfile, mUserInfo);
				break;
			}
		}
	}

	private void topTitleUpdate(int connectionStatus) {
		// Statuses without a case, such as 4, keep this empty title.
		int textId = R.string.empty;
			
		switch (connectionStatus) {
		case 0:
			textId = R.string.connection_text;
			break;
		case 1:
			textId = R.string.no_connection_text;
			break;
		case 2:
			textId = R.string.connection_pending_text;
			break;
		case 3:
			textId = R.string.connection_received_text;
			break;
		}
		mTxtTopTitle.setText(textId);
	}
	
	private void manageButtonsUpdate(int connectionStatus) {		
		// Statuses without a case leave both buttons exactly as they were.
		switch (connectionStatus) {
		case 0:
		case 4:
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.GONE);
			mBtnLeft.setText("Connect");
			break;
		case 1:
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.GONE);
			mBtnLeft.setText("Disconnect");
			break;
		case 2:
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.GONE);
			mBtnLeft.setText("Request sent");
			break;
		case 3:
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnLeft.setText("Not Now");
			mBtnRight.setText("Accept");
			break;
		}
	}
	
	/**
	 * Nothing happens unless both arguments are non-null. The Context and Resources are captured
	 * once so the nested callbacks reuse them. On success, mUserInfo is replaced and the screen
	 * redrawn only when the confirmation alert is dismissed, not when the request returns.
	 */
	private void connect(final CUserProfile userProfile, final CConnectionUserInfo userInfo){
		if(userProfile!=null && userInfo!=null) {
			final Context context = getActivity();
			final Resources res = context.getResources();
			String msg = res.getString(R.string.are_you_sure_you_want_to_connect_with) + " " + userInfo.getFullName() + "?";
			new MessageDialog(getActivity(), "", msg, res.getString(R.string.yes), res.getString(R.string.no)) {
				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk)
						mFollowerService.connectUserAsync(userProfile.getChurchId(), userProfile.getId(), userInfo.getId(), new AsyncCallback<CConnectionUserInfo>() {
							
							@Override
							public void onSuccess(final CConnectionUserInfo result) {
								new AlertDialog(context, res.getString(R.string.connect), res.getString(R.string.your_connection_request_was_just_sent_to) + userInfo.getFullName() + res.getString(R.string.you_ll_be_notified_once_you_are_connected)) {
									@Override
									public void dismiss() {
										mUserInfo = result;
										updateUserInfo(mUserInfo);
										super.dismiss();
									}
								}.showFullscreen();
							}
							
							@Override
							public void onFailed(Exception e) {
								CUtils.processError(getActivity(), e, false);
							}
						});						
				}
			}.showFullscreen();
		}
	}

	/**
	 * Unlike connect, a successful disconnect redraws immediately without an alert.
	 */
	private void disconnect(final CUserProfile userProfile, final CConnectionUserInfo userInfo){
		if(userProfile!=null && userInfo!=null) {
			String msg = "Are you sure you want to disconnect from " + userInfo.getFullName() + "?";
			new MessageDialog(getActivity(), "", msg, "YES", "NO") {
				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk)
						mFollowerService.disconnectUserAsync(userProfile.getChurchId(), userProfile.getId(), userInfo.getId(), new AsyncCallback<CConnectionUserInfo>() {
							
							@Override
							public void onSuccess(CConnectionUserInfo result) {
								mUserInfo = result;
								updateUserInfo(mUserInfo);
							}
							
							@Override
							public void onFailed(Exception e) {
								CUtils.processError(getActivity(), e, false);
							}
						});						
				}
			}.showFullscreen();
		}
	}
	
	/**
	 * This follows the same flow as connect. The returned info is applied when the "now connected"
	 * alert is dismissed.
	 */
	private void accept(final CUserProfile userProfile, final CConnectionUserInfo userInfo){
		if(userProfile!=null && userInfo!=null) {
			final Context context = getActivity();
			final Resources res = context.getResources();
			String msg = res.getString(R.string.are_you_sure_you_want_to_connect_with) + " " + userInfo.getFullName() + "?";
			new MessageDialog(context, "", msg, res.getString(R.string.yes), res.getString(R.string.no)) {
				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk)
						mFollowerService.acceptUserAsync(userProfile.getChurchId(), userProfile.getId(), userInfo.getId(), new AsyncCallback<CConnectionUserInfo>() {
							
							@Override
							public void onSuccess(final CConnectionUserInfo result) {
								new AlertDialog(context, res.getString(R.string.connect), res.getString(R.string.you_are_now_connected_with) + userInfo.getFullName()) {
									@Override
									public void dismiss() {
										mUserInfo = result;
										updateUserInfo(mUserInfo);
										super.dismiss();
									}
								}.showFullscreen();
							}
							
							@Override
							public void onFailed(Exception e) {
								CUtils.processError(getActivity(), e, false);
							}
						});
				}
			}.showFullscreen();
		}
	}
	

	/**
	 * On success the returned info is applied and redrawn immediately. Errors are reported through
	 * CUtils.processError, as in the other actions.
	 */
	private void block(final CUserProfile userProfile, final CConnectionUserInfo userInfo){
		if(userProfile!=null && userInfo!=null) {
			String msg = "Are you sure?  They will not be able to send you another connection request.";
			new MessageDialog(getActivity(), "", msg, "YES", "NO") {
				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					if(v.getId() == R.id.btnOk)
						mFollowerService.blockUserAsync(userProfile.getChurchId(), userProfile.getId(), userInfo.getId(), new AsyncCallback<CConnectionUserInfo>() {
							
							@Override
							public void onSuccess(CConnectionUserInfo result) {
								mUserInfo = result;
								updateUserInfo(mUserInfo);
								
							}
							
							@Override
							public void onFailed(Exception e) {
								CUtils.processError(getActivity(), e, false);
							}
						});						
				}
			}.showFullscreen();
		}
	}
	
	/**
	 * Reloads the other user's info and redraws it. Unlike the fetch in onCreateView, a failure
	 * here is reported to the user.
	 */
	private void userInfo(int churchId, int userId){
		mFollowerService.userInfoAsync(churchId, userId, new AsyncCallback<CConnectionUserInfo>() {
			
			@Override
			public void onSuccess(CConnectionUserInfo result) {
				mUserInfo = result;
				updateUserInfo(mUserInfo);				
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, false);
			}
		});
	}
	
	@Override
	public void OnChangedData() {
		// Called by child screens such as the connections list. It requires both mUserProfile and
		// mUserInfo to be set.
		userInfo(mUserProfile.getChurchId(), mUserInfo.getId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A service named "gmail" (case-insensitive) opens a mail composer addressed to the link.
		// Any other service opens the link as a URL, and profiles without a type or service are
		// ignored.
		CSocialProfile profile = (CSocialProfile)parent.getItemAtPosition(position);
		if(profile.getProfileType() != null && profile.getProfileType().getService()!= null ) {
			if(profile.getProfileType().getService().equalsIgnoreCase("gmail"))
				CUtils.sentMail(getActivity(), profile.getLink(), "", "");
			else
				CUtils.openUrl(getActivity(), profile.getLink());
		}
	}
	

	@Override
	public void popFragment() {
		// Cancelling stops the AsyncTask from running onPostExecute, so no bitmap is applied after
		// the screen is gone. Clearing the field lets a later initControls start a fresh download.
		if(mImageFetcher!=null && !mImageFetcher.isCancelled())
			mImageFetcher.cancel(true);
		mImageFetcher = null;
				
		if(mOnChangedDataListener!=null)
			mOnChangedDataListener.OnChangedData();
		super.popFragment();
	}

	@Override
	public void popFragment(CRootFragment.ICustomAnimationListener listener) {
		// This does the same cleanup as the animation-less popFragment above before delegating.
		if(mImageFetcher!=null && !mImageFetcher.isCancelled())
			mImageFetcher.cancel(true);
		mImageFetcher = null;
		
		if(mOnChangedDataListener!=null)
			mOnChangedDataListener.OnChangedData();
		super.popFragment(listener);
	}

	@Override
	public boolean onBackOneStep() {
		// The hardware back step gets the same cleanup and notification as the pop methods.
		if(mImageFetcher!=null && !mImageFetcher.isCancelled())
			mImageFetcher.cancel(true);
		mImageFetcher = null;
		
		if(mOnChangedDataListener!=null)
			mOnChangedDataListener.OnChangedData();

		return super.onBackOneStep();
	}

	private class CSocialAdapter extends CBaseAdapter<CSocialProfile> {
		
		public CSocialAdapter(Context context, List<CSocialProfile> items) {
			super(context, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, and only new ones are inflated.
			if (convertView == null) {
				// not recycled, inflate a new cell
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_social, null);
			}
			
			// The root of cell_social must be a UISocialCell, or this cast fails.
			UISocialCell cell = (UISocialCell)convertView;
			CSocialProfile info = (CSocialProfile)getItem(position);
			cell.show(info);

			return cell;
		}
		
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The view that receives the decoded bitmap or the fallback avatar.
		 */
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
		
			// Only the first URL is used; initControls always passes exactly one.
			String urldisplay = urls[0];
			Bitmap icon = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				try {
					icon = BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed in finally, so it is released even if decoding throws.
					in.close();
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result covers both a failed download and a stream BitmapFactory could not
			// decode.
			if (result != null)
				bmImage.setImageBitmap(result);
			else 
				bmImage.setImageResource(R.drawable.default_profile_avatar);
			
			// The field is cleared on completion, so a later initControls, for example after the
			// view is recreated, downloads again. Refreshes through updateUserInfo do not
			// re-download.
			mImageFetcher = null;
		}
	}
}
