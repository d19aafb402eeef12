/*
 * Edits a postal address (street, city, country, state, zip) and hands it back as a string-keyed
 * map. It is prefilled from a map given to setProperty, and the result goes to an
 * OnExternalPropertyListener. Countries and the states of the chosen country are loaded
 * asynchronously from IDictionaryRepository when their selectors are tapped. Changing the country
 * always clears the state. Done validates first. If the address is incomplete, a dialog lets the
 * user keep the partial address anyway. Soft-keyboard events hide the Done button and drive a
 * fixed focus order between the text fields.
 */
package com.smart.ui.screens.user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CSelectItem;
import com.smart.data.CValue;
import com.smart.repositories.IDictionaryRepository;
import com.smart.repositories.concrete.tasks.CountriesDictionaryAsync;
import com.smart.repositories.concrete.tasks.CountryStatesDictionaryAsync;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UISelectSingle;
import com.smart.ui.custom.UISelector;
import com.smart.ui.custom.UITextEdit;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.event.OnExternalPropertyListener;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.ArrayList;
import java.util.HashMap;

public class FUserAddress extends CFragment 
	implements View.OnClickListener, UINotificationLinearLayout.IKeyboardNotificationListener {

	private UITextEdit mStreet;
	private UITextEdit mCity;
	private UISelectSingle mCountry;
	private UISelectSingle mState;
	private UITextEdit mZip;
	private Button mBtnDone;

	private OnExternalPropertyListener mOnExternalPropertyListener;
	/**
	 * Input map read in onCreateView; keys are street, city, country with countryId, state with
	 * stateId, and postCode, the same keys makeProperty writes.
	 */
	private HashMap<String, Object> mStoredProperty;
	
	@Inject
	private IDictionaryRepository mDictionaryRepository;
	
	/**
	 * Without a listener Done and the incomplete-address dialog never close the screen or deliver
	 * data.
	 */
	public void setOnExternalPropertyListener(OnExternalPropertyListener l) {
		mOnExternalPropertyListener = l;
	}
	
	public void setProperty(HashMap<String, Object> property) {
		mStoredProperty = property;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_address, container, false);

		UINavigation navigation = (UINavigation)v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		mStreet = (UITextEdit)v.findViewById(R.id.editStreetAddress);
		mCity = (UITextEdit)v.findViewById(R.id.editCity);
		mCountry = (UISelectSingle)v.findViewById(R.id.selectorCountry);
		mState = (UISelectSingle)v.findViewById(R.id.selectorState);
		mZip = (UITextEdit)v.findViewById(R.id.editZip);
		mBtnDone = (Button)v.findViewById(R.id.btnDoneAddress);
		
		mCountry.setOnClickListener(this);
		mState.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		// States depend on the country, so clearing or setting a country always empties the state
		// selector.
		mCountry.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			@Override
			public void OnClearValues() {
				mState.clear();
			}
			@Override
			public void OnSetValue(Object value) {
				mState.clear();
			}
		});
		
		((UINotificationLinearLayout)v).setKeyboardNotificationListener(this);
		
		// With no stored map nothing is prefilled, not even the default country.
		if (mStoredProperty != null) {
			
			if (mStoredProperty.containsKey("street")) {
				mStreet.setText((String)mStoredProperty.get("street"));
			}
			
			if (mStoredProperty.containsKey("city")) {
				mCity.setText((String)mStoredProperty.get("city"));
			}
			
			// Name and id are both needed to rebuild a selection; if either is missing the country
			// falls back to the default lookup. For example countryId 840 stored as an Integer
			// becomes the string "840".
			if (mStoredProperty.containsKey("country") && mStoredProperty.containsKey("countryId")) {

				String countryId;
				
				if (mStoredProperty.get("countryId") instanceof Integer) {
					countryId = String.valueOf((Integer)mStoredProperty.get("countryId"));
				} else {
					countryId = (String)mStoredProperty.get("countryId");	
				}
				
				CValue value = new CValue(countryId, (String)mStoredProperty.get("country"));
				mCountry.setSelectedItem(new CSelectItem(value, true));
			} else {
				initDefaultCountry();
			}
			
			// A state is restored only when both its name and id are present; no default applies.
			if (mStoredProperty.containsKey("state") && mStoredProperty.containsKey("stateId")) {
				
				String stateId;
				
				if (mStoredProperty.get("stateId") instanceof Integer) {
					stateId = String.valueOf((Integer)mStoredProperty.get("stateId"));
				} else {
					stateId = (String)mStoredProperty.get("stateId");	
				}
				
				CValue value = new CValue(stateId, (String)mStoredProperty.get("state"));
				mState.setSelectedItem(new CSelectItem(value, true));
			}
			
			if (mStoredProperty.containsKey("postCode")) {
				mZip.setText((String)mStoredProperty.get("postCode"));
			}
		}
		
		return v;
	}

	// Preselects "United States" as the country
	private void initDefaultCountry() {
		new CountriesDictionaryAsync(getActivity()) {
			@Override
			protected void onPostExecute(final CDictionary result) {
				if (result != null) {
					ArrayList<CValue> countries = result.getData();
					for (CValue country : countries) {
						if (country.getValue().equalsIgnoreCase("United States")) {
							mCountry.setSelectedItem(new CSelectItem(country, true));
							break;
						}
					}
				}
				
				// Called after the result is used, with whatever exception the task recorded.
				CUtils.processError(getActivity(), getException(), false);
				
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}
	
	/**
	 * The state is checked first: a country without a state gets its own alert. Street, city,
	 * country and state are then all required, while zip is optional. In every other case the
	 * dialog offers to save the partial address anyway.
	 */
	private boolean isValid() {
		Resources res = getActivity().getResources();
		boolean result = false;
		
		if (!CUtils.isEmpty(mCountry) && CUtils.isEmpty(mState)) {
			new AlertDialog(getActivity(), "", " Please provide the state").showFullscreen();
		} else if (!CUtils.isEmpty(mCountry) && !CUtils.isEmpty(mState) && 
			   !CUtils.isEmpty(mCity) && !CUtils.isEmpty(mStreet)) {
			result = true;
		} else {
			
			new MessageDialog(getActivity(), "",
				res.getString(R.string.please_fill_in_the_location_information_so_this_event_can_be_browsed_on_a_map),
				res.getString(R.string.ok),
				res.getString(R.string.no_thanks)) {
				@Override
				public void OnButtonClick(MessageDialog dialog, View v) {
					// Choosing the dialog's cancel button still returns whatever fields are filled
					// and closes the screen; the other button just dismisses the dialog so the
					// user can keep editing.
					if (v.getId() == R.id.btnCancel) {
						if (mOnExternalPropertyListener != null) {
							mOnExternalPropertyListener.OnExternalProperty(makeProperty());
							popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
						}
					}
				}
			}.showFullscreen();
		}
		
		return result;
	}
	
	/**
	 * Only non-empty fields are added, so consumers must check each key. Country and state write
	 * both an id and a display name, matching what onCreateView restores.
	 */
	private HashMap<String, Object> makeProperty() {
		HashMap<String, Object> property = new HashMap<String, Object>();
		
		if (!CUtils.isEmpty(mStreet)) {
			property.put("street", mStreet.getText().toString());
		}
		
		if (!CUtils.isEmpty(mCity)) {
			property.put("city", mCity.getText().toString());
		}
		
		if (!CUtils.isEmpty(mCountry)) {
			property.put("countryId", CUtils.selectItemToId(mCountry.getSelcetedItem()));
			property.put("country", mCountry.getText());
		}
		
		if (!CUtils.isEmpty(mState)) {
			property.put("stateId", CUtils.selectItemToId(mState.getSelcetedItem()));
			property.put("state", mState.getText());
		}
		
		if (!CUtils.isEmpty(mZip)) {
			property.put("postCode", mZip.getText().toString());
		}
		
		return property;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDoneAddress) {
			// isValid shows its own dialogs, so a false result needs no further handling here.
			if (isValid()) {
				if (mOnExternalPropertyListener != null) {
					mOnExternalPropertyListener.OnExternalProperty(makeProperty());
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		} else if (v.getId() == R.id.selectorCountry) {
			showCountries(v);
		} else if (v.getId() == R.id.selectorState) {
			showCountryStates(v);
		}
	}
	
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		if (action == UIKeyboardPanel.KeyboardAction.DONE) {
			hideSoftKeyboard();
		} else if (action == UIKeyboardPanel.KeyboardAction.PREV) {

			if (mZip.isFocused()) {
				mStreet.requestFocus();
			} else if (mStreet.isFocused()) {
				mCity.requestFocus();
			} else {
				hideSoftKeyboard();
				
				if (CUtils.isEmpty(mCountry)) {
					mCountry.performClick();
				} else {
					mState.performClick();
				}
			}
			
		} else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
			if (mCity.isFocused()) {
				mStreet.requestFocus();
			} else if (mStreet.isFocused()) {
				mZip.requestFocus();
			} else {
				hideSoftKeyboard();
			}
		}
	}
	
	/**
	 * Done is hidden while the keyboard is up, so it cannot be pressed mid-edit.
	 */
	@Override
	public void OnSoftKeyboardShow() {
		mBtnDone.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnDone.setVisibility(View.VISIBLE);
	}
	
	private void showCountries(final View v) {
		
		// Disabled until the lookup finishes so repeated taps do not start several requests;
		// re-enabled whether or not a result arrived.
		v.setEnabled(false);
		
		new CountriesDictionaryAsync(getActivity()) {
			@Override
			protected void onPostExecute(final CDictionary result) {
				if (result != null) {
					Context context = super.getContext();
					
					mCountry.show(
						context.getString(R.string.country),
						context.getString(R.string.choose_country_to_search),
						CUtils.convertListToSelectItems(result.getData())
					);
				}
				
				v.setEnabled(true);
				
				CUtils.processError(getActivity(), getException(), false);
				
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}
	
	private void showCountryStates(final View v) {
		
		// States are looked up by the id of the selected country, which is passed as the task's
		// input; without a country the user is told to pick one first.
		if (!mCountry.isEmpty()) {
			CSelectItem si = mCountry.getSelcetedItem();
			String countryId = ((CValue)si.getData()).getId();
			
			v.setEnabled(false);
			
			new CountryStatesDictionaryAsync(getActivity()) {
				@Override
				protected void onPostExecute(final ArrayList<CCountryState> result) {
					if (result != null) {
						Context context = super.getContext();
						
						mState.show(
							context.getString(R.string.state),
							context.getString(R.string.choose_state_to_search),
							CUtils.convertListToSelectItems(result)
						);
					}
					
					v.setEnabled(true);
					
					CUtils.processError(getActivity(), getException(), false);
					
					super.onPostExecute(result);
				}
			}.execute(new CAsyncInputData(mDictionaryRepository, countryId));
		} else {
			new AlertDialog(getActivity(), "", "Choose country first").showFullscreen();
		}
	}
}
