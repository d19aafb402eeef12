/*
 * A church search form that gathers name, city, country, state, denomination, worship style and
 * membership size, and hands a built CSearchType to an ISearchActionsListener. After inflation it
 * binds its child views, registers with the navigation bar and starts an async load that
 * preselects a default country. Selector taps and the Find button go through one shared click
 * handler, which loads each selector's choices from a dictionary task before showing them.
 * getProperty and restoreValues save and restore the form as a keyed map, and checkHistory uses
 * that map to replay saved search steps through the listener.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.smart.church.CSearchHistory;
import com.smart.church.CSettings;
import com.smart.church.MainActivity;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CChurchSearchInfo;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CSearchType;
import com.smart.data.CSelectItem;
import com.smart.data.CValue;
import com.smart.repositories.IDictionaryRepository;
import com.smart.repositories.concrete.tasks.CountriesDictionaryAsync;
import com.smart.repositories.concrete.tasks.CountryStatesDictionaryAsync;
import com.smart.repositories.concrete.tasks.DenominationsDictionaryAsync;
import com.smart.repositories.concrete.tasks.MembershipSizeDictionaryAsync;
import com.smart.repositories.concrete.tasks.WorshipStyleDictionaryAsync;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Acts as its own keyboard listener, registered in initViews, and as the navigation listener,
 * registered in initNavigation, so it receives both kinds of events directly.
 */
public class UISearchView extends UINotificationLinearLayout implements UINotificationLinearLayout.IKeyboardNotificationListener, UINavigation.INavigationListener {
	/**
	 * Callbacks supplied by the host. The restore methods receive saved history data from
	 * checkHistory, OnSearch receives a finished criteria or location search, and
	 * OnNavigationItemClick receives every navigation click.
	 */
	public interface ISearchActionsListener {
		void restoreSearchResults(List<CChurch> list);
		void restoreAddChurch(HashMap<String, Object> property);
		void restoreFollow(HashMap<String, Object> property);
		void OnSearch(CSearchType searchType);
		void OnNavigationItemClick(View v);
	}

	/**
	 * Set by the RoboGuice injection in the constructor and passed as the repository input to
	 * every dictionary task.
	 */
	@Inject public IDictionaryRepository mDictionaryRepository;
	
	private UITextEdit mChurchName;
	private UITextEdit mCity;
	
	private UISelectSingle mCountry;
	private UISelectSingle mState;
	
	private UISelectMultiple mDenomination;
	private UISelectMultiple mWorshipStyle;
	private UISelectSingle mMembershipSize;

	private RelativeLayout  mDenominationLayout;
	private RelativeLayout  mWorshipLayout;
	private RelativeLayout  mMembershipLayout;
	private RelativeLayout  mChurchNameLayout;
	
	/**
	 * True while the attribute rows are shown; a NEXT keyboard action from the city field jumps to
	 * the denomination selector only in this mode.
	 */
	private boolean mUsingAttr = true;

	private Button mBtnFind;

	/**
	 * While this is null, the Find button, the nearby search and checkHistory do nothing through
	 * it.
	 */
	private ISearchActionsListener mSearchActionsListener;

	
	public void setSearchActionsListener(ISearchActionsListener listener){
		mSearchActionsListener = listener;
	}
	
	public UISearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection runs in the constructor so mDictionaryRepository is already set when
		// onFinishInflate starts the default-country task.
		RoboGuice.getInjector(getContext()).injectMembers(this);
	}
	
	@Override
	protected void onFinishInflate() {
		// initViews must run first because the default-country callback reads mCountry, and
		// children can be looked up only once inflation has finished.
		initViews();
		initNavigation();
		initDefaultCountry();
		super.onFinishInflate();
	}
	/**
	 * One handler for every selector and the Find button. It focuses the tapped view, hides the
	 * keyboard, then dispatches by id. Any exception from starting a load or building the search
	 * goes to CUtils.processError instead of escaping the click.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.requestFocus();
			int id = v.getId();
			hideSoftKeyboard();
			try{
				switch (id) {
				case R.id.selectorCountry:
					showCountries(v);
					break;
				case R.id.selectorState:
					showCountryStates(v);
					break;
				case R.id.selectorDenomination:
					showDenominations(v);
					break;
				case R.id.selectorWorship:
					showWorship(v);
					break;
				case R.id.selectorMembership:
					showMembership(v);
					break;
				case R.id.btnFind:
					if(mSearchActionsListener != null){
						{
							// With the default country preselected, typing only a city already
							// counts 2 and starts the search, while a city alone with the country
							// cleared counts 1 and shows the alert.
							if(isValid()){
								hideSoftKeyboard();
								mSearchActionsListener.OnSearch(makeSearchType());
							}else{
								new AlertDialog(getContext(), "", "Please specify at least 2 criteria to start searching.").showFullscreen();
							}
						}
					}
					break;
				default:
					break;
				}
			}catch (Exception e) {
				CUtils.processError(getContext(), e, true);
			}
		}
	};
	private final LinearLayout self = this;
	
	private void initNavigation() {
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
	}
	
	private void initViews() {
		mChurchName = (UITextEdit)findViewById(R.id.editChurchName);
		mCity       = (UITextEdit)findViewById(R.id.editCity);
		
		mCountry           = (UISelectSingle)findViewById(R.id.selectorCountry);
		mState             = (UISelectSingle)findViewById(R.id.selectorState);
		mDenomination      = (UISelectMultiple)findViewById(R.id.selectorDenomination);
		mWorshipStyle      = (UISelectMultiple)findViewById(R.id.selectorWorship);
		mMembershipSize    = (UISelectSingle)findViewById(R.id.selectorMembership);
		
		mDenominationLayout = (RelativeLayout) findViewById(R.id.denominationLayout);
		mWorshipLayout      = (RelativeLayout) findViewById(R.id.worshipLayout);
		mMembershipLayout   = (RelativeLayout) findViewById(R.id.membershipLayout);
		mChurchNameLayout   = (RelativeLayout) findViewById(R.id.churchNameLayout);
		
	
		mDenomination.setOnClickListener(mOnClick);
		mWorshipStyle.setOnClickListener(mOnClick);
		mMembershipSize.setOnClickListener(mOnClick);
		
		mCountry.setOnClickListener(mOnClick);
		mState.setOnClickListener(mOnClick);

		mBtnFind = (Button)findViewById(R.id.btnFind);
		mBtnFind.setOnClickListener(mOnClick);
		
		// Both setting and clearing a country clear the state, because the state choices are
		// loaded for the selected country's id.
		mCountry.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnSetValue(Object value) {
				mState.clear();
			}
			
			@Override
			public void OnClearValues() {
				mState.clear();
			}
		});
		setKeyboardNotificationListener(this);
		// The form starts in attribute mode; a later setUsingAttrSearch(false) hides the
		// denomination, worship and membership rows.
		setUsingAttrSearch(true);
		
	}

	
	/**
	 * Switches between city search and attribute search by toggling three rows and updating the
	 * hint and title. The church name row is hidden in both modes.
	 */
	public void setUsingAttrSearch(boolean attr){
		mUsingAttr = attr;
		int visible = attr? VISIBLE: GONE;
		mDenominationLayout.setVisibility(visible);
		mWorshipLayout.setVisibility(visible);
		mMembershipLayout.setVisibility(visible);
		mChurchNameLayout.setVisibility(GONE);
		
		setTopHint(!attr? "Search Church by City": "Find Your Church Below. Search by One or More Options.");
		setTitle(!attr? "Search by City": "Search by Attributes");
								
	}
	
	/**
	 * Looks the hint view up on each call and does nothing when no view has that id.
	 */
	public void setTopHint(String text){
		TextView txtTopHint = (TextView) findViewById(R.id.txtHelp);
		if (txtTopHint != null){
			txtTopHint.setText(text);
		}
	}
	public void setTitle(String text){
		UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
		if(navigation != null){
			navigation.setTitle(text);			
		}
	}
	
	/**
	 * Loads the countries dictionary and selects the first entry whose value equals "United
	 * States", ignoring case. It runs only while mCountry is still empty when the result arrives,
	 * so a country restored from history in the meantime is kept.
	 */
	private void initDefaultCountry() {
		new CountriesDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if(result != null && mCountry.isEmpty()){
					ArrayList<CValue> data = result.getData();
					for(CValue val : data){
						if(val.getValue().equalsIgnoreCase("United States")){
							mCountry.setSelectedItem(new CSelectItem(val, true));
							break;
						}
					}
				}
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
		
	}
	
	/**
	 * Restores only when a listener is set, history exists and the user is logged in. The nesting
	 * enforces an order: results are restored only if the search form step exists, and the add and
	 * follow steps only if results exist. History is cleared whenever a listener is set, even if
	 * nothing was restored.
	 */
	public void checkHistory(){
		if(mSearchActionsListener != null){
			if(CSearchHistory.getInstance().hasHistory() && CSettings.getInstance().isLogin()){
				CSearchHistory.CHistoryStep historySearch = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_CHURCHES);
				if(historySearch != null && !historySearch.isEmpty()){
					restoreValues(historySearch.getProperty());
					
					CSearchHistory.CHistoryStep historySearchResult = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_RESULT);
					if(historySearchResult != null && !historySearchResult.isEmpty()){
						// The SEARCH_RESULT step is expected to hold a List<CChurch> under the
						// "searchResult" key; the cast is unchecked.
						mSearchActionsListener.restoreSearchResults((List<CChurch>) historySearchResult.getProperty().get("searchResult"));
					
						CSearchHistory.CHistoryStep historyAddChurch = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.ADD_CHURCH);
						if(historyAddChurch != null && !historyAddChurch.isEmpty()){
							mSearchActionsListener.restoreAddChurch(historyAddChurch.getProperty());
						}
						CSearchHistory.CHistoryStep historyFollow = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.FOLLOW_CHURCH);
						if(historyFollow != null && !historyFollow.isEmpty()){
							mSearchActionsListener.restoreFollow(historyFollow.getProperty());
						}
							
					}
				}
			}
			CSearchHistory.getInstance().clearHistory();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Each of the seven fields adds 1 when CUtils.isEmpty reports it filled, whatever its row's
	 * visibility. The search needs a total of at least 2.
	 */
	public boolean isValid(){
		int searchCounter = 0;
		searchCounter += CUtils.isEmpty(mChurchName)? 0: 1;
		searchCounter += CUtils.isEmpty(mCity      )? 0: 1;
		searchCounter += CUtils.isEmpty(mCountry   )? 0: 1;
		searchCounter += CUtils.isEmpty(mState     )? 0: 1;
		searchCounter += CUtils.isEmpty(mDenomination  )? 0: 1;
		searchCounter += CUtils.isEmpty(mWorshipStyle  )? 0: 1;
		searchCounter += CUtils.isEmpty(mMembershipSize)? 0: 1;
		
		return searchCounter >= 2;
	}

		
	/**
	 * A location search carries only coordinates, with type code 0 against 1 for a criteria
	 * search. The nearby caller passes longitude as x and latitude as y.
	 */
	protected CSearchType makeSearchType(float x, float y) {
		CChurchSearchInfo info = new CChurchSearchInfo();
		info.setX(x);
		info.setY(y);
		return new CSearchType(info, 0);
	}

	//search by the filled-in criteria
	protected CSearchType makeSearchType() {
		// Only filled fields are copied, so unset criteria keep CChurchSearchInfo's defaults.
		// Selectors contribute ids through CUtils rather than display text.
		CChurchSearchInfo info = new CChurchSearchInfo();
		
			if(!CUtils.isEmpty(mChurchName)){
				info.setName(mChurchName.getText().toString());
			}
			if(!CUtils.isEmpty(mCity)){
				info.setCity(mCity.getText().toString());
			}
			if(!CUtils.isEmpty(mCountry)){
				info.setCountryId(CUtils.selectItemToId(mCountry.getSelcetedItem()));
			}
			if(!CUtils.isEmpty(mState)){
				info.setStateId(CUtils.selectItemToId(mState.getSelcetedItem()));
			}
			if(!CUtils.isEmpty(mDenomination)){
				info.setDenomination(CUtils.selectItemsToIds(mDenomination.getSelcetedItems()));
			}
			if(!CUtils.isEmpty(mWorshipStyle)){
				info.setWorshipStyleIds(CUtils.selectItemsToIds(mWorshipStyle.getSelcetedItems()));
			}
			if(!CUtils.isEmpty(mMembershipSize)){
				info.setMembershipSizeId(CUtils.selectItemToId(mMembershipSize.getSelcetedItem()));
			}
			
		return new CSearchType(info, 1);
	}

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		if(action == UIKeyboardPanel.KeyboardAction.DONE){
			hideSoftKeyboard();
		}else if(action == UIKeyboardPanel.KeyboardAction.PREV){
			if(mCity.isFocused()){
				hideSoftKeyboard();
				mState.performClick();
			}else{
				hideSoftKeyboard();
			}
		}else if(action == UIKeyboardPanel.KeyboardAction.NEXT){
			if(mChurchName.isFocused()){
				hideSoftKeyboard();
				mCountry.performClick();
			}else if(mCity.isFocused() && mUsingAttr){
				hideSoftKeyboard();
				mDenomination.performClick();
			}else{
				hideSoftKeyboard();
			}
		}
	}
	@Override
	public void OnSoftKeyboardShow() {
		// The Find button is hidden while the soft keyboard is up and shown again when it hides.
		mBtnFind.setVisibility(GONE);
	}
	@Override
	public void OnSoftKeyboardHide() {
		mBtnFind.setVisibility(VISIBLE);
	}

	@Override
	public void onItemClick(UINavigation navigation, View v) {
		hideSoftKeyboard();
		if(v.getId() == R.id.btnNearby){
			if(MainActivity.isAvalableLocation()){
				Location loc = MainActivity.getUserLocation();
				if(mSearchActionsListener!= null){
					mSearchActionsListener.OnSearch(makeSearchType((float) loc.getLongitude(), (float) loc.getLatitude()));
				}
				
				
			}else{
				new AlertDialog(getContext(), "", getResources().getString(R.string.please_enable_gps)).showFullscreen();
			}
		}
		if(mSearchActionsListener != null){
			mSearchActionsListener.OnNavigationItemClick(v);
		}
	}
	
	/**
	 * Disables the tapped view while the task runs so repeated taps cannot start parallel loads.
	 * It shows the picker only for a non-null result, always re-enables the view and passes any
	 * task exception to CUtils.processError.
	 */
	private void showCountries(final View v) {
		v.setEnabled(false);
		new CountriesDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if(result != null){
					mCountry.show("Country", "Choose country to search", CUtils.convertListToSelectItems(result.getData()));
				}
				v.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}

		}.execute(new CAsyncInputData(mDictionaryRepository, null));

	}

	/**
	 * States depend on the country, so this alerts when none is chosen. Otherwise it passes the
	 * selected CValue id as task input and converts each state into a CValue with its numeric id
	 * as a string.
	 */
	private void showCountryStates(final View v) {
		if(!mCountry.isEmpty()){
			v.setEnabled(false);
			CSelectItem si = mCountry.getSelcetedItem();
			String countryId = ((CValue) si.getData()).getId();
			new CountryStatesDictionaryAsync(getContext()) {
				@Override
				protected void onPostExecute(ArrayList<CCountryState> result) {
					if(result != null){
						List<CValue> items = new ArrayList<CValue>();
						for(CCountryState cs : result){
							items.add(new CValue(String.valueOf(cs.getId()), cs.getName()));
						}
						
						mState.show("State", "Choose state to search", CUtils.convertListToSelectItems(items));
					}
					v.setEnabled(true);
					CUtils.processError(getContext(), getException(), false);
					super.onPostExecute(result);
				}
	
			}.execute(new CAsyncInputData(mDictionaryRepository, countryId));
		}else{
			new AlertDialog(getContext(), "", "Choose country first").showFullscreen();
		}
	}
	
	/**
	 * Same disable, load, show and re-enable sequence as showCountries, using the denomination
	 * dictionary and a multi-select picker.
	 */
	private void showDenominations(final View v) {
		v.setEnabled(false);
		new DenominationsDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if(result != null){
					mDenomination.show("Denomination", "Choose church denomination", CUtils.convertListToSelectItems(result.getData()));
				}
				v.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
	
		}.execute(new CAsyncInputData(mDictionaryRepository, null));

	}

	/**
	 * Same sequence as showCountries for the single-choice membership size picker.
	 */
	private void showMembership(final View v) {
		v.setEnabled(false);
		new MembershipSizeDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if(result != null){
					mMembershipSize.show("Church size", "Choose church church size", CUtils.convertListToSelectItems(result.getData()));
				}
				v.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
	
		}.execute(new CAsyncInputData(mDictionaryRepository, null));

	}

	
	/**
	 * Same sequence as showCountries for the multi-select worship style picker.
	 */
	private void showWorship(final View v) {
		v.setEnabled(false);
		new WorshipStyleDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if(result != null){
					mWorshipStyle.show("Worship style", "Which word below best describes your worship.", CUtils.convertListToSelectItems(result.getData()));
				}
				v.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
	
		}.execute(new CAsyncInputData(mDictionaryRepository, null));

	}
	
	/**
	 * Reads the keys written by getProperty and casts each value to the type stored there. Missing
	 * keys leave their field untouched, and a null or empty map does nothing.
	 */
	public void restoreValues(HashMap<String, Object> property) {
		if(property != null && !property.isEmpty()){
			if(property.containsKey("name")){
				mChurchName.setText((String) property.get("name"));
			}
			if(property.containsKey("city")){
				mCity.setText((String) property.get("city"));
			}
			
			if(property.containsKey("country") ){
				mCountry.setSelectedItem((CSelectItem) property.get("country"));
			}
			if(property.containsKey("state") ){
				mState.setSelectedItem((CSelectItem) property.get("state"));
			}
			
			if(property.containsKey("denomination")){
				mDenomination.setSelectedItems((List<CSelectItem>) property.get("denomination"));
			}
			if(property.containsKey("worshipStyle")){
				mWorshipStyle.setSelectedItems((List<CSelectItem>) property.get("worshipStyle"));
			}
			if(property.containsKey("membershipSize")){
				mMembershipSize.setSelectedItem((CSelectItem) property.get("membershipSize"));
			}
			

		}
	}

	/**
	 * Stores only filled fields: text as strings and selections as the selector's own item
	 * objects, under the keys restoreValues reads.
	 */
	public HashMap<String, Object> getProperty() {
		HashMap<String, Object> property = new HashMap<String, Object>();
		if(!CUtils.isEmpty(mChurchName)){
			property.put("name", mChurchName.getText().toString());
		}
		if(!CUtils.isEmpty(mCity)){
			property.put("city", mCity.getText().toString());
		}
		
		if(!CUtils.isEmpty(mCountry)){
			property.put("country", mCountry.getSelcetedItem());
		}
		if(!CUtils.isEmpty(mState)){
			property.put("state", mState.getSelcetedItem());
		}
		
		if(!CUtils.isEmpty(mDenomination)){
			property.put("denomination", mDenomination.getSelcetedItems());
		}
		if(!CUtils.isEmpty(mWorshipStyle)){
			property.put("worshipStyle", mWorshipStyle.getSelcetedItems());
		}
		if(!CUtils.isEmpty(mMembershipSize)){
			property.put("membershipSize", mMembershipSize.getSelcetedItem());
		}
		
		

		return property;
	}

}
