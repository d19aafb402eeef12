/*
 * Implements a form for creating an event: it collects date, name, location, leader, description,
 * ticket seller and website, and hands every user action to an IAddEventActionsListener. Taps on a
 * selector pass the shared property map to the listener. Values later given back through
 * addPropertyItems are merged into that map and shown in the selectors. On Add, isValid gates the
 * request, then makeRegistrationInfo builds a CEventRegistrationInfo from the map and the text
 * fields and sends it with the image path. The views are looked up in onFinishInflate, so
 * inflation must finish before any other method is used.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UIAddEvent extends UINotificationLinearLayout 
implements 
	UINotificationLinearLayout.IKeyboardNotificationListener,
	UINavigation.INavigationListener
{			

	private ImageButton mImgBtnAddPhoto;
	private RecyclingImageView mImgPhoto;
	private UISelector mEventDate;
	private UITextEdit mEventName;
	private UISelector mEventLocation;
	private UITextEdit mEventLead;
	private UITextEdit mDescription;
	private UISelector mEventTikets;
	private UITextEdit mWebsite;
	private Button mBtnAdd;
	
	
	/**
	 * Holds startDate/endDate (Date), locationName and the address keys, and
	 * ticketServiceName/ticketUrl. The same map instance goes to the listener callbacks, and
	 * makeRegistrationInfo reads from it, so the selector texts and this map must stay in step.
	 */
	private HashMap<String,Object> mStoredProperty = new HashMap<String,Object>();	
	private IAddEventActionsListener mAddEventActionsListener;
	/**
	 * Set only by setImage; the bitmap and resource setters reset it to null, so OnAddEvent
	 * receives null unless the photo shown came from a file path.
	 */
	private String mImagePath = null;
	private int mStorageResId = 0;
	
	public UIAddEvent(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public void setAddEventActionsListener(IAddEventActionsListener l){
		mAddEventActionsListener = l;
	}
	
	
	/**
	 * When a new locationName arrives, every old location key is dropped before merging. Otherwise
	 * a street from an earlier address would survive next to a new location that has no street.
	 */
	public void addPropertyItems(HashMap<String,Object> property){
		if(property != null){			
			if(property.containsKey("locationName"))
				clearLocationProperty();			
			
			mStoredProperty.putAll(property);	
			updateFields(property);
		}
	}
	
	private void updateFields(HashMap<String,Object> property){
		if(property != null){
			// The date text changes only when both bounds are present; a map with only startDate
			// leaves the selector as it was. Values must be Date or the casts throw.
			if(property.containsKey("startDate") && property.containsKey("endDate")){
				String sd = CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, 
						(Date)property.get("startDate"));
				String ed = CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, 
						(Date)property.get("endDate"));
				mEventDate.setText(sd + "\n" + ed);
			}
			
			if(property.containsKey("locationName")){						
				mEventLocation.setText((String)property.get("locationName"));	
			}
			
			if(property.containsKey("ticketServiceName")){
				mEventTikets.setText((String)property.get("ticketServiceName"));
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {	
		initViews();
		initNavigation();
		super.onFinishInflate();
	}
	
	private void initViews(){
		mImgBtnAddPhoto = (ImageButton)findViewById(R.id.imgBtnAddPhoto);
		mImgPhoto = (RecyclingImageView)findViewById(R.id.imgPhoto);
		mEventDate = (UISelector)findViewById(R.id.selectorDateTime);
		mEventName = (UITextEdit)findViewById(R.id.editEventName);
		mEventLocation = (UISelector)findViewById(R.id.selectorLocation);
		mEventLead = (UITextEdit)findViewById(R.id.editEventLeader);
		mDescription = (UITextEdit)findViewById(R.id.editEventDescription);
		mEventTikets = (UISelector)findViewById(R.id.selectorBuyTickets);
		mWebsite = (UITextEdit)findViewById(R.id.editWebsite);	
		mBtnAdd	= (Button)findViewById(R.id.btnAddEvent);
		
		// One listener serves all five clickable views and dispatches on the view id.
		mBtnAdd.setOnClickListener(mOnClick);
		mImgBtnAddPhoto.setOnClickListener(mOnClick);
		mEventDate.setOnClickListener(mOnClick);
		mEventLocation.setOnClickListener(mOnClick);
		mEventTikets.setOnClickListener(mOnClick);
		
		// Clearing the location selector removes all stored location keys, so a later
		// makeRegistrationInfo cannot pick up a stale address.
		mEventLocation.setOnClearValuesListener(new UISelector.OnClearValuesListener() {			
			@Override
			public void OnClearValues() {
				clearLocationProperty();	
			}
			
			@Override
			public void OnSetValue(Object value) {
				
			}
		});
		
		mEventTikets.setOnClearValuesListener(new UISelector.OnClearValuesListener() {			
			@Override
			public void OnClearValues() {
				// Name and URL are removed together so a ticket URL never outlives its seller
				// name.
				mStoredProperty.remove("ticketServiceName");
				mStoredProperty.remove("ticketUrl");
			}
			
			@Override
			public void OnSetValue(Object value) {
				
			}
		});
		
		setKeyboardNotificationListener(this);
	}
	
	private void initNavigation(){
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImgPhoto.setImageBitmap(bitmap);
		// The path is reset because the shown image no longer comes from a file.
		mImagePath = null;
	}
	
	public void setImageResources(int resId){
		mImgPhoto.setImageResource(resId);
		mImagePath = null;
	}
	
	public void setImage(String path){
		mImgPhoto.setImageBitmap(BitmapFactory.decodeFile(path));
		mImagePath = path;
	}
	
	
	public String getImagePath(){
		return mImagePath;
	}
	
	/**
	 * Checks the required fields in the order date, name, location, alerts only for the first
	 * empty one, and returns false. Example: date filled and name blank gives the name alert, and
	 * location is not checked.
	 */
	public boolean isValid(){
		boolean valid = false;
		if(CUtils.isEmpty(mEventDate)){
			new AlertDialog(getContext(), "", "Please enter event start and end dates").showFullscreen();
		}
		else if(CUtils.isEmpty(mEventName)){
			new AlertDialog(getContext(), "", "Please give your event a name").showFullscreen();
		}
		else if(CUtils.isEmpty(mEventLocation)){
			new AlertDialog(getContext(), "", "Please provide event location").showFullscreen();
		}
		else{
			valid = true;
		}
		
		return valid;
	}

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		if(action == UIKeyboardPanel.KeyboardAction.DONE){
			hideSoftKeyboard();
		}else if(action == UIKeyboardPanel.KeyboardAction.PREV){
			if(mDescription.isFocused()){
				mEventTikets.performClick();
			}else if(mWebsite.isFocused()){
				mEventLead.requestFocus();
			}else if(mEventLead.isFocused()){
				mEventLocation.performClick();
			}else if(mEventName.isFocused()){
				mEventDate.performClick();
			}else{
				hideSoftKeyboard();
			}
		}else if(action == UIKeyboardPanel.KeyboardAction.NEXT){
			if(mEventName.isFocused()){
				mEventLocation.performClick();
			}else if(mEventLead.isFocused()){
				mWebsite.requestFocus();
			}else if(mWebsite.isFocused()){
				mEventTikets.performClick();
			}else{
				hideSoftKeyboard();
			}
		}
		
	}

	@Override
	public void OnSoftKeyboardShow() {
		// The Add button is hidden while the keyboard is up and comes back in OnSoftKeyboardHide.
		mBtnAdd.setVisibility(View.GONE);		
	}

	@Override
	public void OnSoftKeyboardHide() {
		// Description whitespace is trimmed whenever the keyboard closes.
		trim();
		mBtnAdd.setVisibility(View.VISIBLE);		
	}		
	
	private OnClickListener mOnClick = new OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			// Trimming before any action means OnAddEvent never gets leading or trailing blanks in
			// the description.
			trim();
			if(mAddEventActionsListener != null){
				final int id = v.getId();
				
				switch (id) 
				{					
					case R.id.btnAddEvent:		
						if(isValid())
							mAddEventActionsListener.OnAddEvent(makeRegistrationInfo(), mImagePath);											
						break;		
					case R.id.imgBtnAddPhoto:
						mAddEventActionsListener.OnAddEventPhoto();
						break;		
					case R.id.selectorBuyTickets:	
						hideSoftKeyboard();
						// An empty selector means the stored ticket keys are stale, so they are
						// removed before the map reaches the listener.
						if(CUtils.isEmpty(mEventTikets) && mStoredProperty != null){
							mStoredProperty.remove("ticketServiceName");
							mStoredProperty.remove("ticketUrl");
						}
						
						mAddEventActionsListener.OnTikets(mStoredProperty);
						break;
					case R.id.selectorDateTime:
						hideSoftKeyboard();
						// As with tickets, an empty date selector discards any leftover start and
						// end dates.
						if(CUtils.isEmpty(mEventDate) && mStoredProperty != null){
							mStoredProperty.remove("startDate");
							mStoredProperty.remove("endDate");
						}
						mAddEventActionsListener.OnEventDate(mStoredProperty);
						break;
					case R.id.selectorLocation:		
						hideSoftKeyboard();
						// no location yet: ask whether the event is held at the church
						if(CUtils.isEmpty(mEventLocation) && mStoredProperty != null){
							// Old location keys are cleared before the church question, so the
							// listener gets a map with no address fields.
							clearLocationProperty();
							locationHeldAtChurch();
						}else{
							// An existing location skips the question and is reopened with
							// churchAsLocation false.
							mAddEventActionsListener.OnEventLocation(mStoredProperty, false);
						}
						break;
					default:
						break;
				}
					
			}			
		}
	};
	
	@Override
	public void onItemClick(UINavigation navigation, View v) {
		hideSoftKeyboard();	
		if(mAddEventActionsListener != null)
			mAddEventActionsListener.OnNavigationItemClick(v);
		
	}

	/**
	 * For the selectors, the view text only decides whether a field is filled; the values
	 * themselves come from mStoredProperty. For the text edits, the text is the value.
	 */
	private CEventRegistrationInfo makeRegistrationInfo(){
		CEventRegistrationInfo info = new CEventRegistrationInfo();
		
		if(!CUtils.isEmpty(mEventDate)){			
			Calendar c = Calendar.getInstance();
			// Both dates must be in the map whenever the date selector shows text, since each Date
			// is converted through Calendar to epoch milliseconds.
			c.setTime((Date)mStoredProperty.get("startDate"));	
			info.setStartDate(c.getTimeInMillis());
			c.setTime((Date)mStoredProperty.get("endDate"));
			info.setEndDate(c.getTimeInMillis());			
		}
		
		if(!CUtils.isEmpty(mEventLocation)){
			info.setLocationName((String)mStoredProperty.get("locationName"));			
			if(mStoredProperty.containsKey("street"))
				info.setStreet((String)mStoredProperty.get("street"));
			if(mStoredProperty.containsKey("city"))		
				info.setCity((String)mStoredProperty.get("city"));
			if(mStoredProperty.containsKey("stateId")) {
				// stateId may be stored as an Integer or as a numeric String. A String such as
				// "12" is parsed to 12, and non-numeric text throws NumberFormatException.
				if (mStoredProperty.get("stateId") instanceof Integer){
					info.setStateId((Integer) mStoredProperty.get("stateId"));
				} else {				
					info.setStateId(Integer.valueOf((String)mStoredProperty.get("stateId")));
				}
			}
			if(mStoredProperty.containsKey("postCode"))
				info.setPostCode((String)mStoredProperty.get("postCode"));		
		}
		
		if(!CUtils.isEmpty(mEventName))
			info.setName(mEventName.getText().toString());		
		
		if(!CUtils.isEmpty(mEventTikets)){
			List<CSeller> sellers = new ArrayList<CSeller>();
			CSeller seller = new CSeller();
			// Builds exactly one seller with id 1, named from the selector text. Its URL is ""
			// when no ticketUrl is stored.
			seller.setSellerId(1);
			seller.setName(mEventTikets.getText().toString());
			seller.setTicketUrl(mStoredProperty.containsKey("ticketUrl") ? (String)mStoredProperty.get("ticketUrl") : "");
			sellers.add(seller);		
			info.setSeller(sellers);				
		}
		
		if(!CUtils.isEmpty(mWebsite))
			info.setWeb(mWebsite.getText().toString());
		
		if(!CUtils.isEmpty(mEventLead))
			info.setLeader(mEventLead.getText().toString());
		
		if(!CUtils.isEmpty(mDescription))
			info.setDescription(mDescription.getText().toString());			
		
		return info;
	}
	
	private void locationHeldAtChurch(){
		// YES opens location selection with churchAsLocation true and NO with false; any other
		// button does nothing.
		new MessageDialog(getContext(), "", 
				"Will your Event be held at the Church?", 
				"YES", 
				"NO"){
			

			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if(v.getId() == R.id.btnOk) 
				{
					mAddEventActionsListener.OnEventLocation(mStoredProperty, true);
				}
				else if(v.getId() == R.id.btnCancel) 
				{	
					mAddEventActionsListener.OnEventLocation(mStoredProperty, false);	
				}					
			}
			
		}.showFullscreen();		
	}
	
	/**
	 * Removes every location key, including country and state keys that makeRegistrationInfo does
	 * not read.
	 */
	private void clearLocationProperty(){
		if(mStoredProperty != null){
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
	 * Only the description is trimmed; the other text fields keep their whitespace.
	 */
	private void trim(){
		if(!CUtils.isEmpty(mDescription)){
			mDescription.setText(mDescription.getText().toString().trim());
		}			
	}
	
	
	/**
	 * Callbacks fire only when a listener is set; a tap with none set only trims the description.
	 */
	public static interface IAddEventActionsListener{
		void OnNavigationItemClick(View v);		
		void OnTikets(HashMap<String,Object> property);
		void OnEventDate(HashMap<String,Object> property);
		void OnEventLocation(HashMap<String,Object> property, boolean churchAsLocation);
		void OnAddEventPhoto();
		void OnAddEvent(CEventRegistrationInfo registartionInfo, String imagePath);
	}

}
