/*
 * A form view for creating an event: text fields are read directly, while date, location and
 * ticket choices are kept in a key/value map that callers update through addPropertyItems. Clicks
 * on the selectors and the photo button are forwarded to an IEditEventActionsListener, the
 * selectors together with that map. Save first checks that date, name and location are filled,
 * then builds a CEventRegistrationInfo from the fields and map and passes it with the chosen image
 * path. Keyboard events hide the save button and step between fields in form order.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.smart.church.R;
import com.smart.data.CEventRegistrationInfo;
import com.smart.data.CSeller;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.utils.CDateUtils;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UIEditEvent extends UINotificationLinearLayout implements UINotificationLinearLayout.IKeyboardNotificationListener, UINavigation.INavigationListener {

	private UISelector mEventDate;
	private UITextEdit mEventName;
	private UISelector mEventLocation;
	private UITextEdit mEventLead;
	private UITextEdit mDescription;
	private UISelector mEventTikets;
	private UITextEdit mWebsite;
	private Button mBtnSave;
	
	private IEditEventActionsListener mEditEventActionsListener;
	/**
	 * Values are stored as Object and cast when read, so a key holding an unexpected type fails
	 * with ClassCastException; "stateId" and "id" are accepted as either Integer or String.
	 */
	private HashMap<String, Object> mStoredProperty = new HashMap<String, Object>(); 
	/**
	 * Local file path set by setImage, cleared by setImageResources and passed to OnSaveEvent.
	 */
	private String mImagePath = null;
	/**
	 * Remote image taken from the "imageUrl" property, reloaded by setImageResources.
	 */
	private String mImageUrl = null;
	
	private ImageButton mImgBtnAddPhoto;
	private RecyclingImageView mImgPhoto;
	private ImageFetcher mImageFetcher = null;
	
	public UIEditEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditEventActionsListener(IEditEventActionsListener l){
		mEditEventActionsListener = l;		
	}
	
	public String getImagePath(){
		return mImagePath;
	}
	
	/**
	 * A new locationName first removes every stored location key so no street or city from an
	 * earlier location survives; a new ticket service drops the old ticketUrl, though putAll
	 * restores one if the same map supplies it.
	 */
	public void addPropertyItems(HashMap<String, Object> property){
		if (property != null) {			
			if (property.containsKey("locationName")){
				clearLocationProperty();
			}
			
			if (property.containsKey("ticketServiceName")){				
				mStoredProperty.remove("ticketUrl");
			}
			
			mStoredProperty.putAll(property);
			
			updateFields(property);
		}
	}
	
	private void updateFields(HashMap<String, Object> property){	
		if (property != null) {						
			// The date text is written only when both dates are present, shown as "start - end".
			if (property.containsKey("startDate") && property.containsKey("endDate")){
				String sd = CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, (Date)property.get("startDate"));
				String ed = CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, (Date)property.get("endDate"));
				mEventDate.setText(sd + " - "+ed);
			}
			
			if (property.containsKey("locationName")){
				mEventLocation.setText((String)property.get("locationName"));
			}
			
			if (property.containsKey("leader")){
				mEventLead.setText((String)property.get("leader"));
			}
			
			if (property.containsKey("description")){
				mDescription.setText((String)property.get("description"));
			}
			
			if (property.containsKey("name")){
				mEventName.setText((String)property.get("name"));
			}
			
			if (property.containsKey("ticketServiceName")){				
				mEventTikets.setText((String)property.get("ticketServiceName"));
			}
			
			if (property.containsKey("web")){				
				mWebsite.setText((String)property.get("web"));
			}
			
			if (property.containsKey("imageUrl")){			
				// Uses the fetcher created in onFinishInflate, so this works only after inflation.
				mImageFetcher.loadImage((String)property.get("imageUrl"), mImgPhoto);
				mImageUrl = (String)property.get("imageUrl");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the image cache when the view leaves its window.
		if (mImageFetcher != null){
			mImageFetcher.closeCache();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Discards any picked local file: shows the remote image if one was loaded, otherwise the
	 * given resource.
	 */
	public void setImageResources(int resId){
		if (mImageUrl != null){
			mImageFetcher.loadImage(mImageUrl, mImgPhoto);
		}
		else {
			mImgPhoto.setImageResource(resId);
		}		
		
		mImagePath = null; 
	}
	

	@Override
	protected void onFinishInflate() {
		// The fetcher is created once and shared by updateFields and setImageResources.
		if (mImageFetcher == null) 
			mImageFetcher = ImageFetcher.setupCache(getContext(), 0.05f);
		
		mImgBtnAddPhoto = (ImageButton)findViewById(R.id.imgBtnAddPhoto);
		mImgPhoto = (RecyclingImageView)findViewById(R.id.imgPhoto);
		
		mEventDate = (UISelector)findViewById(R.id.selectorDateTime);
		mEventName = (UITextEdit)findViewById(R.id.editEventName);
		mEventLocation = (UISelector)findViewById(R.id.selectorLocation);
		mEventLead = (UITextEdit)findViewById(R.id.editEventLeader);
		mDescription = (UITextEdit)findViewById(R.id.editEventDescription);
		mEventTikets = (UISelector)findViewById(R.id.selectorBuyTickets);
		mWebsite = (UITextEdit)findViewById(R.id.editWebsite);
		mBtnSave = (Button)findViewById(R.id.btnSave);
		
		mBtnSave.setOnClickListener(mOnClick);		
		mImgBtnAddPhoto.setOnClickListener(mOnClick);		
		mEventDate.setOnClickListener(mOnClick);		
		mEventLocation.setOnClickListener(mOnClick);		
		mEventTikets.setOnClickListener(mOnClick);
		mImgPhoto.setPlaceholderImageRes(R.drawable.default_event);		
		
		// Clearing the location selector removes all stored location keys.
		mEventLocation.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnClearValues() {
				clearLocationProperty();
			}

			@Override
			public void OnSetValue(Object value) {				
			}
		});
		
		// Clearing the ticket selector removes both the service name and its URL.
		mEventTikets.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnClearValues() {				
				if (mStoredProperty != null){					
					mStoredProperty.remove("ticketServiceName");						
					mStoredProperty.remove("ticketUrl");
				}				
			}
			
			@Override
			public void OnSetValue(Object value) {}
		});
		
		// The layout must contain a UINavigation with this id; its clicks go to onItemClick.
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
				
		setKeyboardNotificationListener(this);		
		
		super.onFinishInflate();
	}
	
	public void setImageBitmap(Bitmap bitmap){
		mImgPhoto.setImageBitmap(bitmap);
	}
	
	public void setImage(String path){
		// The path is stored even when the file cannot be decoded into a bitmap.
		mImgPhoto.setImageBitmap(BitmapFactory.decodeFile(path));		
		mImagePath =  path;
	}

	/**
	 * Checks date, then name, then location; only the first empty one raises an alert, and the
	 * result is false.
	 */
	public boolean isValid(){
		
		boolean res = false;
		
		if (CUtils.isEmpty(mEventDate)){
			new AlertDialog(getContext(), "", "Please enter event start and end dates").showFullscreen();
		}
		else if (CUtils.isEmpty(mEventName)){
			new AlertDialog(getContext(), "", "Please give your event a name").showFullscreen();
		}
		else if (CUtils.isEmpty(mEventLocation)){
			new AlertDialog(getContext(), "", "Please provide event location").showFullscreen();
		}
		else
		{
			res = true;
		}		
		return res;		
	}
	
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Trims the description before any action, so validation and saving see it without
			// surrounding whitespace.
			trim();
			
			// Without a listener every click is ignored.
			if (mEditEventActionsListener != null){
				
				switch (v.getId()) {
				
					case R.id.btnSave:
						if (isValid()){
							mEditEventActionsListener.OnSaveEvent(makeRegistrationInfo(), mImagePath);
						}
						break;
					
					case R.id.imgBtnAddPhoto:					
						mEditEventActionsListener.OnEditEventPhoto();
						break;
					
					case R.id.selectorBuyTickets:
						hideSoftKeyboard();						
						// An empty selector means its value was cleared, so stale keys are removed
						// before the map is handed on.
						if (CUtils.isEmpty(mEventTikets) && mStoredProperty != null){
							mStoredProperty.remove("ticketServiceName");
							mStoredProperty.remove("ticketUrl");
						}
						
						mEditEventActionsListener.OnTikets(mStoredProperty);
						break;
					
					case R.id.selectorDateTime:
						hideSoftKeyboard();									
						if (CUtils.isEmpty(mEventDate) && mStoredProperty != null){							
							mStoredProperty.remove("startDate");
							mStoredProperty.remove("endDate");
						}
						mEditEventActionsListener.OnEventDate(mStoredProperty);
						break;
					
					case R.id.selectorLocation:					
						hideSoftKeyboard();						
						// An empty location first asks whether the event is at the church and
						// passes the answer as atChurch; a filled one reopens location editing
						// with false.
						if (CUtils.isEmpty(mEventLocation) && mStoredProperty != null){							
							clearLocationProperty();
							locationHeldAtChurch();
						}
						else {
							mEditEventActionsListener.OnEventLocation(mStoredProperty, false);
						}						
						break;

					default:
						break;
				}					
			}
		}
	};
	
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {			
		// PREV and NEXT follow the form order date, name, location, leader, website, tickets,
		// description; selectors are reached through performClick, which runs mOnClick, and any
		// other focused field hides the keyboard.
		if (action == UIKeyboardPanel.KeyboardAction.DONE){
			hideSoftKeyboard();			
		}
		else if (action == UIKeyboardPanel.KeyboardAction.PREV){
			if (mDescription.isFocused()){
				mEventTikets.performClick();
			}
			else if (mWebsite.isFocused()){
				mEventLead.requestFocus();
			}
			else if (mEventLead.isFocused()){
				mEventLocation.performClick();
			}									
			
			else if (mEventName.isFocused()){
				mEventDate.performClick();
			}
			else hideSoftKeyboard();
		}
		else if (action == UIKeyboardPanel.KeyboardAction.NEXT){
			if (mEventName.isFocused()){
				mEventLocation.performClick();
			}
			else if (mEventLead.isFocused()){
				mWebsite.requestFocus();
			}
			else if (mWebsite.isFocused()){
				mEventTikets.performClick();
			}
			else hideSoftKeyboard();
		}
	}

	@Override
	public void OnSoftKeyboardShow() {
		// The save button is hidden while the soft keyboard is shown.
		mBtnSave.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {		
		// Trims the description once editing ends, before the save button returns.
		trim();
		mBtnSave.setVisibility(View.VISIBLE);
	}	
	
	//------------------------------------------------------------------------------------------\
	// INavigationListener implementation
	@Override
	public void onItemClick(UINavigation navigation, View v) {
		// Hides the keyboard before any navigation item is handled.
		hideSoftKeyboard();
		if (mEditEventActionsListener != null)
			mEditEventActionsListener.OnNavigationItemClick(v);
	}
	// INavigationListener implementation
	//------------------------------------------------------------------------------------------/
	
	private CEventRegistrationInfo makeRegistrationInfo(){						
				
		// Sets only fields whose widget is non-empty; the date step relies on both dates being in
		// the map whenever the date selector has text, as updateFields writes that text only when
		// both are given.
		CEventRegistrationInfo info = new CEventRegistrationInfo();
		
		if (!CUtils.isEmpty(mEventDate)){
			Calendar c = Calendar.getInstance();
			c.setTime((Date)mStoredProperty.get("startDate"));			
			info.setStartDate(c.getTimeInMillis());			
			c.setTime((Date)mStoredProperty.get("endDate"));			
			info.setEndDate(c.getTimeInMillis());			
		}
		
		if (!CUtils.isEmpty(mEventLocation)){
			info.setLocationName((String)mStoredProperty.get("locationName"));
			if (mStoredProperty.containsKey("street")){
				info.setStreet((String)mStoredProperty.get("street"));
			}
			
			if (mStoredProperty.containsKey("city")){
				info.setCity((String)mStoredProperty.get("city"));
			}
			
			if (mStoredProperty.containsKey("stateId")){
				// stateId may arrive as an Integer or a numeric String; a non-numeric String makes
				// Integer.valueOf throw NumberFormatException.
				if (mStoredProperty.get("stateId") instanceof Integer){
					info.setStateId((Integer)mStoredProperty.get("stateId"));
				}
				else {
					info.setStateId(Integer.valueOf((String)mStoredProperty.get("stateId")));
				}				
			}
			
			if (mStoredProperty.containsKey("postCode")){
				info.setPostCode((String)mStoredProperty.get("postCode"));
			}
		}
		
		if (!CUtils.isEmpty(mEventName)){
			info.setName(mEventName.getText().toString());
		}
		
		if (!CUtils.isEmpty(mEventTikets)){
			List<CSeller> sellers = new ArrayList<CSeller>();
			CSeller seller = new CSeller();
			// Builds a single seller with seller id 1, the selector's text as name, and the stored
			// ticket URL or an empty string if none.
			seller.setSellerId(1);
			seller.setName(mEventTikets.getText().toString());
			String url = mStoredProperty.containsKey("ticketUrl") ? (String)mStoredProperty.get("ticketUrl") : "";  
			seller.setTicketUrl(url);
			
			// The "id" key, as Integer or numeric String, becomes the seller's record id.
			if (mStoredProperty.containsKey("id")){
				if (mStoredProperty.get("id") instanceof Integer){
					seller.setId((Integer)mStoredProperty.get("id"));
				}
				else {
					seller.setId(Integer.parseInt((String)mStoredProperty.get("id")));
				}				
			}
			
			sellers.add(seller);
			info.setSeller(sellers);
		}
		
		if (!CUtils.isEmpty(mWebsite)){
			info.setWeb(mWebsite.getText().toString());
		}
		
		if (!CUtils.isEmpty(mEventLead)){
			info.setLeader(mEventLead.getText().toString());
		}
		
		if (!CUtils.isEmpty(mDescription)){
			info.setDescription(mDescription.getText().toString());
		}
		
		return info;
	}
		
	private void locationHeldAtChurch(){
		// YES (btnOk) passes atChurch true and NO (btnCancel) passes false; any other button does
		// nothing.
		MessageDialog dialog = new MessageDialog(getContext(), "", "Will your Event be held at the Church?", "YES", "NO"){
			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if (v.getId() == R.id.btnOk){
					mEditEventActionsListener.OnEventLocation(mStoredProperty, true);
				}
				else if (v.getId() == R.id.btnCancel){
					mEditEventActionsListener.OnEventLocation(mStoredProperty, false);
				}
			}
		};
		dialog.showFullscreen();
	}
		
	/**
	 * Removes eight location keys, including country, countryId and state, which
	 * makeRegistrationInfo does not read.
	 */
	private void clearLocationProperty(){
		if (mStoredProperty != null){									
			mStoredProperty.remove("locationName");
			mStoredProperty.remove("street");
			mStoredProperty.remove("city");
			mStoredProperty.remove("country");
			mStoredProperty.remove("countryId");
			mStoredProperty.remove("state");
			mStoredProperty.remove("stateId");
			mStoredProperty.remove("postCode");
		}
	}
	
	/**
	 * Only the description is trimmed; the other text fields are sent as typed.
	 */
	private void trim(){
		if (!CUtils.isEmpty(mDescription)){
			mDescription.setText(mDescription.getText().toString().trim());
		}
	}
	
	/**
	 * Selector callbacks receive the view's own map object, not a copy; OnSaveEvent gets the built
	 * info and the local image path, which is null when no file was picked.
	 */
	public interface IEditEventActionsListener {				
		
		void OnNavigationItemClick(View v);
		
		void OnSaveEvent(CEventRegistrationInfo info, String imagePath);
		void OnEventDate(HashMap<String, Object> property );
		void OnEventLocation(HashMap<String, Object> property, boolean atChurch);
		void OnTikets(HashMap<String, Object> property);
						
		void OnEditEventPhoto();
	}
}
