/*
 * Edits the current user's profile: onCreateView fills the text fields from the CUser given to
 * setUser, copies its address into a string-keyed property map and wires click, keyboard and
 * navigation callbacks. The address selector opens FUserAddress with that map and gets edits back
 * through OnExternalProperty. The socials selector loads social types, opens FUserSocial and gets
 * a refresh through OnChangedData. Save checks both names, serializes fields and map entries to
 * JSON in makeBody, then on success notifies the change listener and pops the fragment. setUser
 * must be called before the view is created, because onCreateView reads mUser directly.
 */
package com.smart.ui.screens.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.data.CAddress;
import com.smart.data.CSocialProfile;
import com.smart.data.CSocialType;
import com.smart.data.CUser;
import com.smart.data.CUserChanges;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UISelector;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.screens.event.OnExternalPropertyListener;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CJsonHelper;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FUserEdit extends CFragment implements OnExternalPropertyListener, UINotificationLinearLayout.IKeyboardNotificationListener, UINavigation.INavigationListener, IOnChangedDataListener {

	private CUser mUser;
	private Button mBtnSave;
	private UITextEdit mFirstName;
	private UITextEdit mLastName;
	private UITextEdit mAboutMe;
	private UISelector mHomeAddress;
	private UISelector mSocial;
	private UITextEdit mHeadline;
	private UITextEdit mPhone;
	/**
	 * Notified both on back navigation and after a successful save, so the caller refreshes in
	 * either case.
	 */
	private IOnChangedDataListener mOnChangedDataListener = null;
	/**
	 * Address parts keyed street, city, postCode, state, stateId, country and countryId; the id
	 * values may be Integer (from setupProperty) or String, which makeBody handles both ways.
	 */
	private HashMap<String, Object> mStoredProperty = new HashMap<String, Object>();
	
	public FUserEdit() {
	}
	
	public void setOnChangedDataListener(IOnChangedDataListener listener) {
		mOnChangedDataListener = listener;
	}	
		
	/**
	 * The same user object is changed in place when socials are cleared or edited, so the caller
	 * sees those changes even without saving.
	 */
	public void setUser(CUser user) {
		mUser = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_edit_profile, container, false);

		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(this);

		((UINotificationLinearLayout) v).setKeyboardNotificationListener(this);

		mFirstName = (UITextEdit) v.findViewById(R.id.editFirstName);
		mLastName = (UITextEdit) v.findViewById(R.id.editLastName);
		mHomeAddress = (UISelector) v.findViewById(R.id.selectorAddress);
		mPhone = (UITextEdit) v.findViewById(R.id.editPhone);
		mHeadline = (UITextEdit) v.findViewById(R.id.editHeadline);
		mAboutMe = (UITextEdit) v.findViewById(R.id.editAbout);
		mSocial = (UISelector) v.findViewById(R.id.selectorSocials);
		mBtnSave = (Button) v.findViewById(R.id.btnSave);		

		mBtnSave.setOnClickListener(mOnClick);
		mHomeAddress.setOnClickListener(mOnClick);
		mSocial.setOnClickListener(mOnClick);
		
		// Clearing only removes the address keys from the map, so makeBody then sends null street,
		// city and postCode and no ids.
		mHomeAddress.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnSetValue(Object value) {
			}
			
			@Override
			public void OnClearValues() {
				clearAddress();				
			}
		});
		
		mSocial.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnSetValue(Object value) {
			}
			
			@Override
			public void OnClearValues() {			
				// The old list is emptied before being replaced, so any other holder of that list
				// also sees it empty.
				if(mUser.getSocialProfiles() != null)
					mUser.getSocialProfiles().clear();
				
				mUser.setSocialProfiles(new ArrayList<CSocialProfile>());
			}
		});

		// Must run before getFullAddress below, which reads only the map and not the user's
		// address.
		setupProperty(mUser);
		
		mFirstName.setText(mUser.getFirstName());
		mLastName.setText(mUser.getLastName());
		mPhone.setText(CUtils.phoneNumber(mUser.getFirstPhone()));

		mAboutMe.setText(mUser.getAboutMe());
		mHeadline.setText(mUser.getHeadline());
		mHomeAddress.setText(getFullAddress());
		
		// A user with 3 profiles shows "3 service(s)"; with none the text stays null.
		String text = null;
		if(mUser.getSocialProfiles() != null && !mUser.getSocialProfiles().isEmpty())
			text = mUser.getSocialProfiles().size() +" service(s)";
		
		mSocial.setText(text);
		
		// Guarantees a non-null list for the clear handler and for the user passed to FUserSocial.
		if(mUser.getSocialProfiles() == null)
			mUser.setSocialProfiles(new ArrayList<CSocialProfile>());
		
		return v;
	}

	/**
	 * Checks first name, then last name, and shows a dialog only for the first empty one.
	 */
	public boolean isValid() {
		boolean valide = false;
		
		if (CUtils.isEmpty(mFirstName)) {
			new AlertDialog(getActivity(), "", "Please enter First name").showFullscreen();
		} else if (CUtils.isEmpty(mLastName)) {
			new AlertDialog(getActivity(), "", "Please enter Last name").showFullscreen();
		} else {
			valide = true;
		}

		return valide;
	}
	
	/**
	 * Removes all seven address keys so a new address cannot inherit a stale state, country or id
	 * from the old one.
	 */
	private void clearAddress() {
		mStoredProperty.remove("street");
		mStoredProperty.remove("city");
		mStoredProperty.remove("country");
		mStoredProperty.remove("countryId");
		mStoredProperty.remove("state");
		mStoredProperty.remove("stateId");
		mStoredProperty.remove("postCode");
	}	

	@Override
	public void OnExternalProperty(HashMap<String, Object> property) {
		// Any incoming address key wipes the old address first; without this a previous stateId
		// could survive next to a new country and override it in makeBody.
		if (property != null) {
			if (property.containsKey("street") || property.containsKey("city") 
					|| property.containsKey("postCode") || property.containsKey("country")) {
				clearAddress();
			}

			mStoredProperty.putAll(property);
			mHomeAddress.setText(getFullAddress());
		}
	}	

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		// PREV and NEXT walk the order first name, last name, address, phone, headline, about,
		// socials; selectors are opened with performClick instead of focused, and any unhandled
		// field hides the keyboard.
		if (action == UIKeyboardPanel.KeyboardAction.DONE) {
			hideSoftKeyboard();
		} else if (action == UIKeyboardPanel.KeyboardAction.PREV) {
			if (mAboutMe.isFocused()) {
				mHeadline.requestFocus();
			} else if (mHeadline.isFocused()) {
				mPhone.requestFocus();
			} else if (mPhone.isFocused()) {
				mHomeAddress.performClick();
			} else if (mLastName.isFocused()) {
				mFirstName.requestFocus();
			} else {
				hideSoftKeyboard();
			}
		} else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
			if (mFirstName.isFocused()) {
				mLastName.requestFocus();
			} else if (mLastName.isFocused()) {
				mHomeAddress.performClick();
			} else if (mPhone.isFocused()) {
				mHeadline.requestFocus();
			} else if (mHeadline.isFocused()) {
				mAboutMe.requestFocus();
			} else if (mAboutMe.isFocused()) {
				mSocial.performClick();
			} else {
				hideSoftKeyboard();
			}
		}
	}

	@Override
	public void OnSoftKeyboardShow() {			
		// The save button is hidden while typing and shown again after trim() tidies the about
		// text.
		mBtnSave.setVisibility(View.GONE);
	}
	
	@Override
	public void OnSoftKeyboardHide() {
		trim();		
		mBtnSave.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(UINavigation navigationBar, View v) {
		
		hideSoftKeyboard();
		
		// Back notifies the listener even though nothing was saved, then pops without calling
		// save.
		if (v.getId() == R.id.btnBack) {
			
			if (mOnChangedDataListener != null) {
				mOnChangedDataListener.OnChangedData();
			}

			popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
		}
	}

	private void trim() {
		if (!CUtils.isEmpty(mAboutMe)) {
			mAboutMe.setText(mAboutMe.getText().toString().trim());
		} 
	}	

	/**
	 * Builds fresh profiles holding only id, link and a type carrying just its id; returns null,
	 * not an empty list, when the source is null or empty.
	 */
	private List<CSocialProfile> makeSocialProfiles(List<CSocialProfile> sourceList) {
		List<CSocialProfile> items = null;
		
		if(sourceList != null && !sourceList.isEmpty()) {
			items = new ArrayList<CSocialProfile>();
					
			for(CSocialProfile sp : sourceList) {
				
				CSocialProfile newSp = new CSocialProfile();
				CSocialType newSt = new CSocialType();
				
				newSt.setId(sp.getProfileType().getId());
					
				newSp.setId(sp.getId());
				newSp.setLink(sp.getLink());
				newSp.setProfileType(newSt);			
				
				items.add(newSp);				
			}
		}
		
		return items;
	}
	
	private String makeBody() {
		
		CUserChanges user = new CUserChanges();
		
		user.setFirstName(mFirstName.getText().toString());
		user.setLastName(mLastName.getText().toString());
		user.setStreet((String)mStoredProperty.get("street"));
		user.setCity((String)mStoredProperty.get("city"));
		
		
		// A String id such as "12" is parsed to 12; a non-numeric string would throw
		// NumberFormatException here.
		if(mStoredProperty.containsKey("stateId")) {
			user.setStateId(
					mStoredProperty.get("stateId") instanceof Integer ? 
							(int)mStoredProperty.get("stateId") : 
							Integer.parseInt((String)mStoredProperty.get("stateId")));
		}
		
		// the country is only sent on its own when no state is selected
		if(!mStoredProperty.containsKey("stateId") && mStoredProperty.containsKey("countryId")) {
			// Either form ends up as a String, so Integer 5 becomes "5".
			user.setCountryId(
					mStoredProperty.get("countryId") instanceof Integer ? 
							String.valueOf((int)mStoredProperty.get("countryId")) : 
							(String)mStoredProperty.get("countryId"));
		} 
		
		user.setPostCode((String)mStoredProperty.get("postCode"));
		// Uses the same CUtils.phoneNumber formatting applied when the field was filled.
		user.setPhone(CUtils.phoneNumber(mPhone.getText().toString()));
		user.setAboutMe(mAboutMe.getText().toString());			
		user.setHeadline(mHeadline.getText().toString());		
		user.setSocialProfiles(makeSocialProfiles(mUser.getSocialProfiles()));
		
		return CJsonHelper.toJson(user);
	}	
	
	private void save() {	
		
		getUserService().saveAccountChangesAsync(-1, makeBody(), new AsyncCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean result) {
				
				// The listener is told before popping, so the previous screen can reload while
				// this one closes.
				if (mOnChangedDataListener != null) {
					mOnChangedDataListener.OnChangedData();
				}
				
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
			}
			
			@Override
			public void onFailed(Exception e) {
				// The callback may arrive after the fragment is detached, when getActivity returns
				// null and no dialog can be shown.
				if (getActivity() != null) {
					new AlertDialog(getActivity(), "", "Unable to save changes. Please try again.").showFullscreen();
				}
			}
		});	
	}	
	
	/**
	 * Joins the non-blank parts in the order street, city, country, state, postCode with ", ";
	 * street "1 Main", blank city, country "US" and postCode "10001" give "1 Main, US, 10001".
	 * Returns null when every part is blank.
	 */
	private String getFullAddress() {
		String address = null;
		
		String street = (String) mStoredProperty.get("street");
		String city = (String) mStoredProperty.get("city");
		String country = (String) mStoredProperty.get("country");
		String state = (String) mStoredProperty.get("state");
		String postCode = (String) mStoredProperty.get("postCode");
		
		StringBuilder addressBuilder = new StringBuilder();
		
		if(street != null && street.trim().length() > 0) {
			addressBuilder.append(street);
		}
		
		if(city != null && city.trim().length() > 0) {
			if(addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			
			addressBuilder.append(city);
		}
		
		if(country != null && country.trim().length() > 0) {
			if(addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			
			addressBuilder.append(country);
		}

		if(state != null && state.trim().length() > 0) {
			if(addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			
			addressBuilder.append(state);
		}		
		
		if(postCode != null && postCode.trim().length() > 0) {
			if(addressBuilder.length() > 0) {
				addressBuilder.append(", ");
			}
			
			addressBuilder.append(postCode);
		}			
		
		if(addressBuilder.length() > 0)
			address = addressBuilder.toString();
		
		return address;
	}		

	
	/**
	 * State and country are stored only when the address has a state, so a country without a state
	 * is not loaded. The ids go in as whatever getId returns.
	 */
	private void setupProperty(CUser user) {
		if(user != null ) {			
			CAddress address = user.getAddress();
			if(address != null ) {	
				if(address.getCity() != null) {
					mStoredProperty.put("city", address.getCity());
				}
				
				if(address.getStreet() != null) {
					mStoredProperty.put("street", address.getStreet());
				}
				
				if(address.getZip() != null) {
					mStoredProperty.put("postCode", address.getZip());
				}
				
				// stateId is set here whenever a state exists, which makes makeBody send the state
				// id and skip the country id.
				if(address.getState() != null) {
					mStoredProperty.put("stateId", address.getState().getId());					
					mStoredProperty.put("state", address.getState().getName());
					
					if(address.getCountry() != null) {
						mStoredProperty.put("country", address.getCountry().getName());
						mStoredProperty.put("countryId", address.getCountry().getId());						
					}
				}
			}
		}
	}
	
	
	private void openSocials() {
		
		// Social types are fetched each time before FUserSocial opens, so the list it shows comes
		// from the service.
		getUserService().getSocialServicesAsync(new AsyncCallback<List<CSocialType>>() {
			
			@Override
			public void onSuccess(List<CSocialType> result) {
				FUserSocial fUserSocial = new FUserSocial();
				fUserSocial.setUser(mUser, result);				
				// Registering this fragment makes OnChangedData refresh the services count when
				// that screen reports changes.
				fUserSocial.setOnChangedDataListener(FUserEdit.this);
				pushFragment(fUserSocial, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
			
			@Override
			public void onFailed(Exception e) {
				if (getActivity() != null) {
					new AlertDialog(getActivity(), "", "Unable to load social services. Please try again.").showFullscreen();
				}
			}
		});
	}	

	
	/**
	 * Handles the save button and both selectors, telling them apart by view id.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	

			if (v.getId() == R.id.btnSave) {

				if (isValid()) {
					save();
				}
			} else if (v.getId() == R.id.selectorAddress) {
				FUserAddress fUserAddress = new FUserAddress();
				fUserAddress.setOnExternalPropertyListener(FUserEdit.this);
				// The address screen gets this map and returns its edits through
				// OnExternalProperty, which merges them back in.
				fUserAddress.setProperty(mStoredProperty);
				pushFragment(fUserAddress, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				
			} else if (v.getId() == R.id.selectorSocials) {
				openSocials();
			}
		}
	};	
	
	@Override
	public void OnChangedData() {
		
		String text = null;
		if(mUser.getSocialProfiles() != null && !mUser.getSocialProfiles().isEmpty())
			text = mUser.getSocialProfiles().size() +" service(s)";
		
		mSocial.setText(text);		
	}	
}
