/*
 * Collects an event's location as a form of name, country, state, city, street and zip, and
 * returns it to the caller as a key-value map. A map passed to setProperty before the view is
 * built pre-fills the fields. When Done succeeds, the edited map goes back through the
 * OnExternalPropertyListener and the fragment pops itself. Asynchronous tasks fill the country and
 * state pickers from the injected dictionary repository, and the state list depends on the chosen
 * country's id. Keyboard panel actions step through the fields, and the layout root must be a
 * UINotificationLinearLayout, since it is cast to one to receive keyboard events.
 */
package com.smart.ui.screens.event;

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
import com.smart.utils.CUtils;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FEventLocation extends CFragment implements View.OnClickListener, UINotificationLinearLayout.IKeyboardNotificationListener
{
	
	/**
	 * Injected, then passed to both dictionary tasks: with a null argument for the country list
	 * and with the selected country's id for its states.
	 */
	@Inject 
	private IDictionaryRepository	mDictionaryRepository;
	
	private UITextEdit 	mLocationName;
	private UISelectSingle 	mCountry;
	private UISelectSingle 	mState;
	private UITextEdit mCity;
	private UITextEdit mStreet;
	private UITextEdit mZip;
	private Button 	mBtnDone;
	
	private OnExternalPropertyListener mOnExternalPropertyListener;
	
	/**
	 * Read only in onCreateView, so setProperty must be called before the view is created for its
	 * values to appear; later calls change nothing on screen.
	 */
	private HashMap<String, Object> mStoredProperty;
	
	public void setOnExternalPropertyListener(OnExternalPropertyListener listener)
	{
		mOnExternalPropertyListener = listener;
	}
	
	public void setProperty(HashMap<String, Object> property)
	{
		mStoredProperty = property;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) 
	{
		View _view = inflater.inflate(R.layout.event_location, parent, false);
		
		UINavigation _navigation = (UINavigation)_view.findViewById(R.id.navigation);
		_navigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation navigationBar, View view) {
				if(view.getId() == R.id.btnBack){
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		mLocationName = ((UITextEdit)_view.findViewById(R.id.editLocationName));	
		mCountry = ((UISelectSingle)_view.findViewById(R.id.selectorCountry));
		mState = ((UISelectSingle)_view.findViewById(R.id.selectorState));
		mCity = ((UITextEdit)_view.findViewById(R.id.editCity));
		mStreet = ((UITextEdit)_view.findViewById(R.id.editStreetAddress));
		mZip = ((UITextEdit)_view.findViewById(R.id.editZip));
		mBtnDone = ((Button)_view.findViewById(R.id.btnDoneLocation));
		
		mCountry.setOnClickListener(this);
		mState.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		
		// A newly set country or a cleared country empties the state selector, because the states
		// on offer depend on the country's id and an earlier state would not belong to the new
		// one.
		mCountry.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnSetValue(Object object) {
				mState.clear();
			}
			
			@Override
			public void OnClearValues() {
				mState.clear();
			}
		});
		
		((UINotificationLinearLayout)_view).setKeyboardNotificationListener(this);
		
		// The keys read here match those written by makeProperty, so a map returned through the
		// listener can be passed back via setProperty to reopen the form filled in. When no map
		// was set at all, no default country is loaded.
		if(mStoredProperty != null){
			if(mStoredProperty.containsKey("locationName")){
				mLocationName.setText((String)mStoredProperty.get("locationName"));	
			}
			if(mStoredProperty.containsKey("street")){
				mStreet.setText((String)mStoredProperty.get("street"));	
			}
			if(mStoredProperty.containsKey("city")){
				mCity.setText((String)mStoredProperty.get("city"));	
			}

			if(mStoredProperty.containsKey("country") && mStoredProperty.containsKey("countryId")){
				// The id is accepted either as an Integer or as a String; an Integer 42 becomes
				// "42", so the CValue gets a string id either way.
				String _idCountry = null;
				if(mStoredProperty.get("countryId") instanceof Integer){
					_idCountry = String.valueOf( (Integer)mStoredProperty.get("countryId") );
				} else {
					_idCountry = (String)mStoredProperty.get("countryId");
				}
				CValue value = new CValue(_idCountry , (String)mStoredProperty.get("country"));			
				mCountry.setSelectedItem(new CSelectItem(value, true));			
			} else {
				// Reached only when a map exists but lacks the country name or its id; the default
				// is then looked up asynchronously.
				initDefaultCountry();
			}
			
			// State is restored independently of country, and both the state name and its id must
			// be present.
			if(mStoredProperty.containsKey("state") && mStoredProperty.containsKey("stateId")){
				String _idState = null;
				if(mStoredProperty.get("stateId") instanceof Integer){
					_idState = String.valueOf( (Integer)mStoredProperty.get("stateId") );
				} else {
					_idState = (String)mStoredProperty.get("stateId");
				}
				CValue value = new CValue(_idState         , (String)mStoredProperty.get("state"));			
				mState.setSelectedItem(new CSelectItem(value, true));			
			}
			
			if(mStoredProperty.containsKey("postCode")){
				mZip.setText((String)mStoredProperty.get("postCode"));	
			}
			
		}

		return _view;
	}	
	
	/**
	 * Loads the full country list and selects the first entry whose getValue() text equals "United
	 * States", ignoring case; if none matches or the dictionary is null, the country stays
	 * unselected.
	 */
	private void initDefaultCountry(){
		CountriesDictionaryAsync _async = new CountriesDictionaryAsync(getActivity()) {
			
			@Override
			protected void onPostExecute(CDictionary dictionary) {
				if(dictionary != null){
					ArrayList<CValue> _countries = dictionary.getData();
					for(CValue country : _countries){
						if(country.getValue().equalsIgnoreCase("United States")){
							mCountry.setSelectedItem(new CSelectItem(country,true));
							break;
						}
					}
				}
				// Runs on every completion: the task's exception is handed over for reporting, and
				// super.onPostExecute runs last.
				CUtils.processError(FEventLocation.this.getActivity(), getException(), false);
				super.onPostExecute(dictionary);
			}
		};
		_async.execute(new CAsyncInputData(mDictionaryRepository, null));
	}
	
	/**
	 * Checks on two levels: a missing location name blocks saving, while a missing country, state,
	 * city or street only prompts. The zip code is never required.
	 */
	private boolean isValid(){
	
		Resources res = getActivity().getResources();
		
		if(CUtils.isEmpty(mLocationName)){
			AlertDialog _alertDialog = new AlertDialog(getActivity(), "", res.getString(R.string.location_name_is_required));
			_alertDialog.showFullscreen();
			return false;
		}
		if( CUtils.isEmpty(mCountry) || 
			CUtils.isEmpty(mState) || 
			CUtils.isEmpty(mCity) || 
			CUtils.isEmpty(mStreet)){
			
			MessageDialog _messageDialog = new MessageDialog(getActivity(), "", 
					res.getString(R.string.please_fill_in_the_location_information_so_this_event_can_be_browsed_on_a_map), 
					res.getString(R.string.ok), 
					res.getString(R.string.no_thanks)) {
				
				@Override
				public void OnButtonClick(MessageDialog dlg, View view) {
					
					// The btnCancel button accepts the incomplete address: the partial map is
					// delivered and the screen closed, but only when a listener is set. This
					// handler ignores any other button id, so the form stays open.
					if(view.getId() == R.id.btnCancel){
						if(mOnExternalPropertyListener != null){
							mOnExternalPropertyListener.OnExternalProperty(makeProperty());
							popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
						}
					}
				}
			};
			_messageDialog.showFullscreen();
			// Returns false even though the user may still commit through the dialog, so onClick
			// does not deliver the map a second time.
			return false;
		}
		return true;
	}
	
	/**
	 * Adds each field only when it is non-empty, so an absent key means a blank field; with only a
	 * name and city filled, the map holds exactly locationName and city. Country and state each
	 * contribute both an id and display text.
	 */
	private HashMap<String, Object> makeProperty(){
		HashMap<String, Object> _property = new HashMap<String, Object>();
		if(!CUtils.isEmpty(mLocationName)){
			_property.put("locationName", mLocationName.getText().toString());
		}		
		if(!CUtils.isEmpty(mStreet)){
			_property.put("street", mStreet.getText().toString());
		}
		if(!CUtils.isEmpty(mCity)){
			_property.put("city", mCity.getText().toString());
		}
					
		if(!CUtils.isEmpty(mCountry)){
			_property.put("countryId", CUtils.selectItemToId(mCountry.getSelcetedItem()));
			_property.put("country", mCountry.getText());
		}

		if(!CUtils.isEmpty(mState)){
			_property.put("stateId", CUtils.selectItemToId(mState.getSelcetedItem()));
			_property.put("state", mState.getText());
		}

		if(!CUtils.isEmpty(mZip)){
			_property.put("postCode", mZip.getText().toString());
		}		
		
		return _property;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The map is built and the screen closed only when validation passes and a listener is
		// registered.
		if(v.getId() == R.id.btnDoneLocation){
			if(isValid()){
				if(mOnExternalPropertyListener != null){
					mOnExternalPropertyListener.OnExternalProperty(makeProperty());
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
			
		} else if (v.getId() == R.id.selectorCountry){
			showCountries(v);			
		} else if(v.getId() == R.id.selectorState){
			showCountryStates(v);
		}
	}
	
	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) 
	{
		if(action == UIKeyboardPanel.KeyboardAction.DONE){
			hideSoftKeyboard();
		} else if(action == UIKeyboardPanel.KeyboardAction.PREV){
			if(mZip.isFocused()){
				mStreet.requestFocus();
				return;
			}
			if(mStreet.isFocused()){
				mCity.requestFocus();
				return;
			}
			// Reached from city, location name or no focused field; the country picker opens when
			// no country is chosen yet, otherwise the state picker.
			hideSoftKeyboard();
			if(CUtils.isEmpty(mCountry)){
				mCountry.performClick();
			} else {
				mState.performClick();
			}
		} else if(action == UIKeyboardPanel.KeyboardAction.NEXT){
			if(mLocationName.isFocused()){
				hideSoftKeyboard();
				mCountry.performClick();				
				return;
			}
			if(mCity.isFocused()){
				mStreet.requestFocus();
				return;
			}
			if(mStreet.isFocused()){
				mZip.requestFocus();
				return;
			}
			// From zip or any other focus, NEXT simply closes the keyboard.
			hideSoftKeyboard();
		}
	}

	@Override
	public void OnSoftKeyboardShow() {
		// The Done button is hidden while the soft keyboard is up and shown again when it closes.
		mBtnDone.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnDone.setVisibility(View.VISIBLE);
	}
	
	private void showCountries(final View v){
		
		// The tapped selector is disabled until the task finishes, so repeated taps cannot start
		// overlapping loads; it is re-enabled whether or not the load succeeded.
		v.setEnabled(false);

		CountriesDictionaryAsync _async = new CountriesDictionaryAsync(getActivity()) {
			
			@Override
			protected void onPostExecute(CDictionary dictionary) {
				if(dictionary != null){
					Context cntx = super.getContext();
					// The picker opens only with a non-null dictionary; otherwise nothing is shown
					// and the task's exception goes to processError.
					mCountry.show(cntx.getString(R.string.country), cntx.getString(R.string.choose_country_to_search), CUtils.convertListToSelectItems(dictionary.getData()));
				}
				v.setEnabled(true);
				CUtils.processError(FEventLocation.this.getActivity(), getException(), false);
				super.onPostExecute(dictionary);
			}
		};
		_async.execute(new CAsyncInputData(mDictionaryRepository, null));

	}
	
	private void showCountryStates(final View v){
		// States are fetched by the selected country's id; without a country an alert is shown and
		// no request is made.
		if(!mCountry.isEmpty()){
			 CSelectItem item = mCountry.getSelcetedItem();
			 CValue value = (CValue)item.getData();
			 String _id = value.getId(); 
			
			 v.setEnabled(false);
			 CountryStatesDictionaryAsync _async = new CountryStatesDictionaryAsync(getActivity()) {
				
				@Override
				protected void onPostExecute(ArrayList<CCountryState> countryStates) {
					if(countryStates != null){
												
						List<CValue> _values = new ArrayList<CValue>();
						for( CCountryState cs : countryStates){
							// Each state's id is converted with String.valueOf, so a state with id
							// 7 becomes a CValue with id "7", matching the string ids used when
							// restoring stored values.
							_values.add(new CValue(String.valueOf(cs.getId()), cs.getName()));
						}						 
						Context cntx = super.getContext();
						mState.show(cntx.getString(R.string.state), cntx.getString(R.string.choose_state_to_search),CUtils.convertListToSelectItems(_values));
							
					}
					v.setEnabled(true);
					CUtils.processError(FEventLocation.this.getActivity(), getException(), false);
					super.onPostExecute(countryStates);
				}
			};
			_async.execute(new CAsyncInputData(mDictionaryRepository, _id));
		} else {
			new AlertDialog(getActivity(), "", "Choose country first").showFullscreen();
		}
	}
}
