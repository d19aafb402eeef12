/*
 * Android form view for creating or editing a church: text fields, dictionary-backed pickers, a
 * photo and a save button. After inflation, onFinishInflate binds the child views and wires one
 * shared click listener, the navigation bar and the keyboard listener. Picker clicks start async
 * dictionary loads through the injected repository and show the choices when the result arrives.
 * Save first runs isValid, then builds a CChurchInfo from the fields and hands it to the listener;
 * setChurchInfo fills the fields the other way. Keyboard prev/next actions walk focus along a
 * fixed field order, and trim() normalizes text on keyboard hide, clicks and save.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CChurchInfo;
import com.smart.data.CContact;
import com.smart.data.CCountryState;
import com.smart.data.CDictionary;
import com.smart.data.CPhone;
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
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;

/**
 * UI View for managing of church.
 */
public class UIManageChurchView extends UINotificationLinearLayout implements
		UINotificationLinearLayout.IKeyboardNotificationListener, UINavigation.INavigationListener {
	/**
	 * Set by RoboGuice in the constructor and passed as input to every dictionary task, so it must
	 * be injected before any picker is clicked.
	 */
	@Inject
	private IDictionaryRepository mDictionaryRepository;

	private UITextEdit mChurchName;
	private UITextEdit mStreet;
	private UITextEdit mCity;
	private UITextEdit mZip;
	private UITextEdit mStaff;
	private UITextEdit mWeb;
	private UITextEdit mPhone;
	private UITextEdit mSchedule;
	private Button mBtnSave;
	private Button mBackBtn;
	private TextView mHelpTextView;
	private ImageButton mImgBtnAddPhoto;
	private RecyclingImageView mImgPhoto;
	private TextView mTitle;
	/**
	 * Path of a photo chosen from a file; null when the image came from a bitmap, a URL or the
	 * default avatar. getChurchInfo and getProperty send it as the photo path.
	 */
	private String mImagePath = null;
	private RelativeLayout mScheduleLayout;
	private RelativeLayout mWebLayout;
	private RelativeLayout mStaffLayout;
	private RelativeLayout mPhoneLayout;
	/**
	 * Created in onFinishInflate and closed in onDetachedFromWindow; setChurchInfo needs it, so
	 * setChurchInfo must come after inflation.
	 */
	private ImageFetcher mImageFetcher = null;
	private UISelectSingle mCountry;
	private UISelectSingle mState;
	private UISelectSingle mDenomination;
	private UISelectMultiple mWorshipStyle;
	private UISelectSingle mMembershipSize;
	/**
	 * Church given to setChurchInfo. getChurchInfo writes into this same object rather than a new
	 * one, so saving updates the caller's instance in place.
	 */
	private CChurchInfo mChurchInfo;
	private IManageChurchActionsListener mManageChurchActionsListener;

	/**
	 * Lets the anonymous click listener reach this view, since `this` inside it is the listener.
	 */
	private final LinearLayout self = this;

	/**
	 * Main constructor of view.
	 * 
	 * @param context
	 *            - current Android context.
	 * @param attrs
	 *            - Android attributes that has been extracted from xml in.
	 */
	public UIManageChurchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Injecting here rather than in onFinishInflate makes mDictionaryRepository available
		// before any child view callback can fire.
		RoboGuice.getInjector(this.getContext()).injectMembers(this);
	}

	public void setManageChurchActionsListener(
			IManageChurchActionsListener listener) {
		mManageChurchActionsListener = listener;
	}

	/**
	 * A bitmap has no file behind it, so the path is cleared and a later save sends no photo path.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.mImgPhoto.setImageBitmap(bitmap);
		this.mImagePath = null;
	}

	/**
	 * Decodes the file on the calling thread and remembers the path so save can send it.
	 */
	public void setImage(String imagePath) {
		this.mImgPhoto.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		this.mImagePath = imagePath;
	}

	public String getImagePath() {
		return this.mImagePath;
	}

	@Override
	protected void onFinishInflate() {
		this.mImageFetcher = ImageFetcher.setupCache(this.getContext(), 0.05f);
		// Views are bound before the keyboard listener is set, because its callbacks touch
		// mBtnSave and the text fields.
		this.initViews();
		this.initNavigation();
		this.setKeyboardNotificationListener(this);
		super.onFinishInflate();
	}

	private void initViews() {
		mImgBtnAddPhoto = (ImageButton) this.findViewById(R.id.imgBtnAddPhoto);
		mImgPhoto = (RecyclingImageView) this.findViewById(R.id.imgPhoto);
		mChurchName = (UITextEdit) this.findViewById(R.id.editChurchName);
		mStreet = (UITextEdit) this.findViewById(R.id.editStreetAddress);
		mCity = (UITextEdit) this.findViewById(R.id.editCity);
		mCountry = (UISelectSingle) this.findViewById(R.id.selectorCountry);
		mState = (UISelectSingle) this.findViewById(R.id.selectorState);
		mZip = (UITextEdit) this.findViewById(R.id.editZip);
		mDenomination = (UISelectSingle) this
				.findViewById(R.id.selectorDenomination);
		mWorshipStyle = (UISelectMultiple) this
				.findViewById(R.id.selectorWorship);
		mMembershipSize = (UISelectSingle) this
				.findViewById(R.id.selectorMembership);
		mStaff = (UITextEdit) this.findViewById(R.id.editStaff);
		mWeb = (UITextEdit) this.findViewById(R.id.editWeb);
		mTitle = (TextView) this.findViewById(R.id.txtViewManageChurchTitle);
		mPhone = (UITextEdit) this.findViewById(R.id.editPhone);
		mSchedule = (UITextEdit) this.findViewById(R.id.editSchedule);
		mStaffLayout = (RelativeLayout) this.findViewById(R.id.layoutStaff);
		mWebLayout = (RelativeLayout) this.findViewById(R.id.layoutWeb);
		mPhoneLayout = (RelativeLayout) this.findViewById(R.id.layoutPhone);
		mScheduleLayout = (RelativeLayout) this
				.findViewById(R.id.layoutSchedule);
		mHelpTextView = (TextView) findViewById(R.id.txtHelp);

		// Every picker, the save button and the add-photo button share mOnClick, which dispatches
		// by view id.
		mDenomination.setOnClickListener(mOnClick);
		mWorshipStyle.setOnClickListener(mOnClick);
		mMembershipSize.setOnClickListener(mOnClick);
		mCountry.setOnClickListener(mOnClick);
		mState.setOnClickListener(mOnClick);
		mBtnSave = (Button) findViewById(R.id.btnSaveChurch);
		mBtnSave.setOnClickListener(mOnClick);
		mImgBtnAddPhoto.setOnClickListener(mOnClick);
		// Default avatar shown until setImage, setImageBitmap or setChurchInfo replaces it.
		this.mImgPhoto.setImageResource(R.drawable.default_church_avatar);
		
		// Both setting and clearing a country clear the state, since states are loaded per country
		// id and a state from the old country would not match.
		mCountry.setOnClearValuesListener(new UISelector.OnClearValuesListener() {
			
			@Override
			public void OnSetValue(Object sender) {
				mState.clear();
				
			}
			
			@Override
			public void OnClearValues() {
				mState.clear();
			}
		});
	}

	private void initNavigation() {
		UINavigation navigation = (UINavigation) findViewById(R.id.navigation);
		navigation.setNavigationListener(this);
		this.mBackBtn = (Button) navigation.findViewById(R.id.btnBack);
	}

	/**
	 * Checks the required fields in the order name, street, city, country, state and appends a
	 * message for the first empty one only, e.g. empty street and city give just "<street label>
	 * is required". Returns true only when all five are filled; optional fields are not checked.
	 */
	public boolean isValid(StringBuilder validationMessage) {
		Boolean result = false;
		Resources res = getContext().getResources();
		String isRequired = " is required";
		if (CUtils.isEmpty(mChurchName)) {
			validationMessage
					.append(res.getString(R.string.church_name) + isRequired);
		} else if (CUtils.isEmpty(mStreet)) {
			validationMessage.append(res
					.getString(R.string.street_address) + isRequired);
		} else if (CUtils.isEmpty(mCity)) {
			validationMessage.append(res
					.getString(R.string.city) + isRequired);
		} else if (CUtils.isEmpty(mCountry)) {
			validationMessage.append(res
					.getString(R.string.country) + isRequired);
		} else if (CUtils.isEmpty(mState)) {
			validationMessage.append(res
					.getString(R.string.state) + isRequired);
		} else {
			result = true;
		}
		return result;
	}

	// #region IKeyboardNotificationListener

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction which) {
		// DONE only hides the soft keyboard; focus stays where it is.
		if (which == UIKeyboardPanel.KeyboardAction.DONE) {
			InputMethodManager imm = ((InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		} else if (which == UIKeyboardPanel.KeyboardAction.PREV) {
			if (mPhone.isFocused()) {
				if (mWebLayout.getVisibility() == View.VISIBLE) {
					mWeb.requestFocus();
				} else {
					mZip.requestFocus();
				}
			} else if (mWeb.isFocused()) {
				mStaff.requestFocus();
			} else if (mStaff.isFocused()) {
				mZip.requestFocus();
			} else if (mZip.isFocused()) {
				mStreet.requestFocus();
			} else if (mStreet.isFocused()) {
				mCity.requestFocus();
			} else if (mCity.isFocused()) {
				// The keyboard is hidden before a picker opens so the picker is not drawn under
				// it.
				hideSoftKeyboard();
				if (!CUtils.isEmpty(mCountry)) {
					mState.performClick();
				} else {
					mCountry.performClick();
				}
			} else if (mSchedule.isFocused()) {
				mChurchName.requestFocus();
			} else {
				hideSoftKeyboard();
			}
		} else if (which == UIKeyboardPanel.KeyboardAction.NEXT) {
			if (mChurchName.isFocused()) {
				if (mSchedule.getVisibility() == View.VISIBLE) {
					mSchedule.requestFocus();
				} else {
					hideSoftKeyboard();
					mCountry.performClick();
				}
			} else if (mSchedule.isFocused()) {
				hideSoftKeyboard();
				mCountry.performClick();
			} else if (mCity.isFocused()) {
				mStreet.requestFocus();
			} else if (mStreet.isFocused()) {
				mZip.requestFocus();
			} else if (mZip.isFocused()) {
				if (mStaff.getVisibility() == View.VISIBLE) {
					mStaff.requestFocus();
				} else {
					hideSoftKeyboard();
					mDenomination.performClick();
				}
			} else if (mStaff.isFocused()) {
				mWeb.requestFocus();
			} else if (mWeb.isFocused()) {
				mPhone.requestFocus();
			} else if (mPhone.isFocused()) {
				hideSoftKeyboard();
				mDenomination.performClick();
			} else {
				hideSoftKeyboard();
			}
		}
	}

	@Override
	public void OnSoftKeyboardShow() {
		// The save button is hidden while the keyboard is up and shown again on hide, so saving
		// only happens with the keyboard closed.
		mBtnSave.setVisibility(View.GONE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnSave.setVisibility(View.VISIBLE);
		// Normalizes phone, schedule and staff once editing ends.
		trim();
	}

	// #region INavigationListener

	@Override
	public void onItemClick(UINavigation sender, View view) {
		// The keyboard is closed before the listener navigates away; with no listener the click
		// only closes the keyboard.
		hideSoftKeyboard();
		if (this.mManageChurchActionsListener != null) {
			this.mManageChurchActionsListener.OnNavigationItemClick(view);
		}
	}

	/**
	 * On the save path isValid has already passed, so name, street, city, country and state are
	 * filled. Empty optional fields are set to null, so clearing a field in the form also clears
	 * it on the reused mChurchInfo.
	 */
	private CChurchInfo getChurchInfo() {
		// Trimming first means the saved values match what the fields show after normalization.
		this.trim();
		CChurchInfo cdata = null;
		if(this.mChurchInfo == null){
			cdata = new CChurchInfo();
		}else{
			cdata = this.mChurchInfo;
		}
		
		cdata.setCity(mCity.getText().toString());
		cdata.setName(mChurchName.getText().toString());

		// The state is written only when a selection with data exists; otherwise any state already
		// on the object is kept.
		if (mState.getSelcetedItem() != null
				&& mState.getSelcetedItem().getData() != null) {
			cdata.setState((CValue) mState.getSelcetedItem().getData());
		}
		
		// Read without a null check: a country must be selected, which isValid guarantees before
		// save.
		CValue country = (CValue) mCountry
				.getSelcetedItem().getData();
		cdata.setCountry(country);
		cdata.setStreet(mStreet.getText().toString());

		if (!CUtils.isEmpty(mDenomination)) {
			cdata.setDenomination((CValue) mDenomination.getSelcetedItem()
					.getData());
		} else {
			cdata.setDenomination(null);
		}

		if (!CUtils.isEmpty(mMembershipSize)) {
			cdata.setMembershipSize((CValue) mMembershipSize.getSelcetedItem()
					.getData());
		} else {
			cdata.setMembershipSize(null);
		}

		if (!CUtils.isEmpty(mZip)) {
			cdata.setPostCode(mZip.getText().toString());
		} else {
			cdata.setPostCode(null);
		}

		if (!CUtils.isEmpty(mStaff)) {
			cdata.setStaff(mStaff.getText().toString());
		} else {
			cdata.setStaff(null);
		}
		if (!CUtils.isEmpty(mSchedule)) {
			cdata.setScheduler(mSchedule.getText().toString());
		} else {
			cdata.setScheduler(null);
		}
		if (!CUtils.isEmpty(mWeb)) {
			cdata.setWeb(mWeb.getText().toString());
		} else {
			cdata.setWeb(null);
		}

		// Each selected worship item's data is cast to CValue and kept in selection order.
		if (!CUtils.isEmpty(mWorshipStyle)) {
			List<CSelectItem> worshipStylesCSelectItems = mWorshipStyle
					.getSelcetedItems();
			List<CValue> CValues = new ArrayList<CValue>();
			for (CSelectItem item : worshipStylesCSelectItems) {
				CValues.add((CValue) item.getData());
			}

			cdata.setWorshipStyles(CValues);
		} else {
			cdata.setWorshipStyles(null);
		}

		// mImagePath is null when the picture came from a URL or bitmap, so those cases save a
		// null photo path.
		if (!CUtils.isEmpty(mImagePath)) {
			cdata.setPhotoPath(mImagePath);
		} else {
			cdata.setPhotoPath(null);
		}

		// The existing contact is reused so any other data it holds survives; only its phone list
		// is replaced.
		if (!CUtils.isEmpty(mPhone)) {
			CContact contact = cdata.getContact();
			if(contact == null){
				contact = new CContact();
			}
			// The field is split on commas, and a piece becomes a CPhone only when
			// CUtils.phoneNumber returns a non-null, non-empty string for it. For "a,b" with both
			// pieces passing, two phones are stored.
			String[] phones = mPhone.getText().toString().split(",");
			List<CPhone> phonesList = new ArrayList<CPhone>();
			for (String email : phones) {
				String p = CUtils.phoneNumber(email);
				if (p != null) {
					if (p.length() > 0) {
						CPhone phone = new CPhone();
						// The phone keeps the piece as typed; the phoneNumber result only decides
						// whether the piece is kept.
						phone.setNumber(email);
						phonesList.add(phone);
					}
				}
			}
			contact.setPhones(phonesList);
			cdata.setContact(contact);
		} else {
			cdata.setContact(null);
		}

		return cdata;
	}

	/**
	 * The tapped view is disabled until the result arrives, so repeated taps cannot start
	 * overlapping loads. onPostExecute re-enables it whether or not loading worked, shows the
	 * picker only for a non-null result and passes any exception to processError.
	 */
	private void showCountries(final View view) {
		view.setEnabled(false);
		new CountriesDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if (result != null) {
					Context ctx = super.getContext();
					mCountry.show(ctx.getString(R.string.country),
							ctx.getString(R.string.choose_country_to_search),
							CUtils.convertListToSelectItems(result.getData()));
				}
				view.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}

	/**
	 * States need the chosen country's id, which becomes the task input. Each CCountryState is
	 * turned into a CValue with its id as a string; with no country the user only gets a toast.
	 */
	private void showCountryStates(final View view) {
		if (!mCountry.isEmpty()) {
			CSelectItem si = mCountry.getSelcetedItem();
			final String countryId = ((CValue) si.getData()).getId();
			view.setEnabled(false);
			new CountryStatesDictionaryAsync(getContext()) {
				@Override
				protected void onPostExecute(ArrayList<CCountryState> result) {
					if (result != null) {
						List<CValue> items = new ArrayList<CValue>();
						for (CCountryState cs : result) {
							items.add(new CValue(String.valueOf(cs.getId()), cs
									.getName()));
						}
						Context ctx = super.getContext();
						mState.show(ctx.getString(R.string.state),
								ctx.getString(R.string.choose_state_to_search),
								CUtils.convertListToSelectItems(items));
					}
					view.setEnabled(true);
					CUtils.processError(getContext(), getException(), false);
					super.onPostExecute(result);
				}
			}.execute(new CAsyncInputData(mDictionaryRepository, countryId));

		} else {
			Toast.makeText(getContext(), "Choose country first",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same disable, load, show, re-enable pattern as showCountries, for denominations.
	 */
	private void showDenominations(final View view) {
		view.setEnabled(false);
		new DenominationsDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if (result != null) {
					Context ctx = super.getContext();
					mDenomination.show(
							ctx.getString(R.string.denomination),
							ctx.getString(R.string.choose_church_denomination),
							CUtils.convertListToSelectItems(result.getData()));
				}
				view.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}

	/**
	 * Same pattern for membership sizes.
	 */
	private void showMembership(final View view) {
		view.setEnabled(false);
		new MembershipSizeDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if (result != null) {
					Context ctx = super.getContext();
					mMembershipSize.show(ctx
							.getString(R.string.membership_size), ctx
							.getString(R.string.choose_church_membership_size),
							CUtils.convertListToSelectItems(result.getData()));
				}
				view.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}

	/**
	 * Same pattern for worship styles; this picker allows several selections.
	 */
	private void showWorship(final View view) {
		view.setEnabled(false);
		new WorshipStyleDictionaryAsync(getContext()) {
			@Override
			protected void onPostExecute(CDictionary result) {
				if (result != null) {
					Context ctx = super.getContext();
					mWorshipStyle.show(
							ctx.getString(R.string.worship_style),
							ctx.getString(R.string.which_church_worship_style),
							CUtils.convertListToSelectItems(result.getData()));
				}
				view.setEnabled(true);
				CUtils.processError(getContext(), getException(), false);
				super.onPostExecute(result);
			}
		}.execute(new CAsyncInputData(mDictionaryRepository, null));
	}

	/**
	 * Builds a map holding only non-empty fields under the keys name, street, city, country,
	 * state, postCode, denomination, worshipStyle, membershipSize and filePath. Denomination is
	 * wrapped in a one-element list while membershipSize is stored as a bare item. Staff, web,
	 * phone and schedule are not included.
	 */
	public HashMap<String, Object> getProperty() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		if (!CUtils.isEmpty(mChurchName)) {
			map.put("name", mChurchName.getText().toString());
		}

		if (!CUtils.isEmpty(mStreet)) {
			map.put("street", mStreet.getText().toString());
		}

		if (!CUtils.isEmpty(mCity)) {
			map.put("city", mCity.getText().toString());
		}

		if (!CUtils.isEmpty(mCountry)) {
			map.put("country", mCountry.getSelcetedItem());
		}

		if (!CUtils.isEmpty(mState)) {
			map.put("state", mState.getSelcetedItem());
		}

		if (!CUtils.isEmpty(mZip)) {
			map.put("postCode", mZip.getText().toString());
		}

		if (!CUtils.isEmpty(mDenomination)) {
			List<CSelectItem> list = new ArrayList<CSelectItem>();
			list.add(mDenomination.getSelcetedItem());
			map.put("denomination", list);
		}

		if (!CUtils.isEmpty(mWorshipStyle)) {
			map.put("worshipStyle",
					mWorshipStyle.getSelcetedItems());
		}

		if (!CUtils.isEmpty(mMembershipSize)) {
			map.put("membershipSize",
					mMembershipSize.getSelcetedItem());
		}

		if (this.mImagePath != null) {
			map.put("filePath", this.mImagePath);
		}

		return map;
	}

	/**
	 * The null check lets callers set the title before inflation without a crash; the call then
	 * has no effect.
	 */
	public void setActionTitle(String title) {
		if (this.mBtnSave != null) {
			this.mBtnSave.setText(title);
		}
	}

	public void setViewTitle(String title) {
		if (this.mTitle != null) {
			this.mTitle.setText(title);
		}
	}

	/**
	 * Keeps the object so getChurchInfo can update it. Passing null stores null and leaves the
	 * fields unchanged. Country and state are always set, even from null values, while
	 * denomination, worship styles, membership size and phones change only when present, so
	 * earlier selections otherwise remain.
	 */
	public void setChurchInfo(CChurchInfo churchInfo) {
		this.mChurchInfo = churchInfo;
		if (this.mChurchInfo != null) {
			mChurchName.setText(churchInfo.getName());
			mStreet.setText(churchInfo.getStreet());
			mCity.setText(churchInfo.getCity());
			mCountry.setSelectedItem(new CSelectItem(churchInfo.getCountry(), true));
			mState.setSelectedItem(new CSelectItem(churchInfo.getState(), true));
			mZip.setText(churchInfo.getPostCode());
			CValue denomination = churchInfo.getDenomination();
			if (denomination != null) {
				mDenomination.setSelectedItem(new CSelectItem(denomination, true));
			}
			List<CValue> worshipStyles = churchInfo.getWorshipStyles();
			if (worshipStyles != null) {
				List<CSelectItem> items = new ArrayList<CSelectItem>();
				for (CValue val : worshipStyles) {
					CSelectItem item = new CSelectItem(val, true);
					items.add(item);
				}
				mWorshipStyle.setSelectedItems(items);
			}
			CValue membershipSize = churchInfo.getMembershipSize();
			if (membershipSize != null) {
				mMembershipSize.setSelectedItem(new CSelectItem(membershipSize, true));
			}
			mWeb.setText(churchInfo.getWeb());
			mStaff.setText(churchInfo.getStaff());
			mSchedule.setText(churchInfo.getScheduler());
			CContact contact = churchInfo.getContact();
			if (contact != null) {
				mPhone.setText(contact.getPhonesEditString());
			}
			// Image source order is image URL, then default image path, then local photo path.
			// Only the last goes through setImage and sets mImagePath, so a URL image is not sent
			// back as a photo path on save.
			if (churchInfo.getImageUrl() != null) {
				mImageFetcher.loadImage(churchInfo.getImageUrl(),
						mImgPhoto);
			} else if (churchInfo.getDefaultImagePath() != null) {
				mImageFetcher.loadImage(
						churchInfo.getDefaultImagePath(), mImgPhoto);
			} else if (churchInfo.getPhotoPath() != null) {
				this.setImage(churchInfo.getPhotoPath());
			}
		}
	}

	/**
	 * Row and field change together: the keyboard chain reads the staff and schedule field
	 * visibility but the web row visibility.
	 */
	public void setStaffVisibility(int visibility) {
		if (mStaffLayout != null) {
			mStaffLayout.setVisibility(visibility);
			mStaff.setVisibility(visibility);
		}
	}

	public void setWebVisibility(int visibility) {
		if (mWebLayout != null) {
			mWebLayout.setVisibility(visibility);
			mWeb.setVisibility(visibility);
		}
	}

	public void setPhoneVisibility(int visibility) {
		if (mPhoneLayout != null) {
			mPhoneLayout.setVisibility(visibility);
			mPhone.setVisibility(visibility);
		}
	}

	public void setScheduleVisibility(int visibility) {
		if (mScheduleLayout != null) {
			mScheduleLayout.setVisibility(visibility);
			mSchedule.setVisibility(visibility);
		}
	}

	public void setHelpText(String text) {
		if (mHelpTextView != null) {
			mHelpTextView.setText(text);
		}
	}

	/**
	 * The value goes straight to setTextColor, so it must be a color value, not a resource id.
	 */
	public void setHelpColor(int colorId) {
		if (mHelpTextView != null) {
			mHelpTextView.setTextColor(colorId);
		}
	}

	public void setBackTitle(String name) {
		if (this.mBackBtn != null) {
			this.mBackBtn.setText(name);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closes the cache opened in onFinishInflate when the view leaves the window.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();

		super.onDetachedFromWindow();
	}

	/**
	 * Interface listener for <b>UIManageChurchView</b> actions.
	 */
	public interface IManageChurchActionsListener {
		/**
		 * Called when save button on pressed and user ready to save church
		 * data.
		 * 
		 * @param churchInfo
		 *            - church data for saving.
		 */
		void OnSaveChurch(CChurchInfo churchInfo);

		/**
		 * Calls when user want to add church photo.
		 */
		void OnSetChurchPhoto();

		/**
		 * Calls when user tap on some of navigation buttons.
		 * 
		 * @param view
		 *            - view that user tapped.
		 */
		void OnNavigationItemClick(View view);
	}

	// #region private methods

	private void trim() {
		// Phone text is replaced by CUtils.phoneNumber of the trimmed text; schedule and staff are
		// only trimmed. Empty fields are skipped.
		if(!CUtils.isEmpty(mPhone)){
			setChanged(this.mPhone, CUtils.phoneNumber(mPhone.getText().toString().trim()));
		}
		if(!CUtils.isEmpty(mSchedule)){
			setChanged(this.mSchedule, mSchedule.getText().toString().trim());
		}
		if(!CUtils.isEmpty(mStaff)){
			setChanged(this.mStaff, this.mStaff.getText().toString().trim());
		}
	}

	// Sets the text only when trimming changed it: setText lays the field out again, and a
	// keyboard-hide on every layout pass would otherwise trim without end.
	private static void setChanged(UITextEdit field, String text) {
		if (!text.equals(field.getText().toString())) {
			field.setText(text);
		}
	}

	// #region Listeners

	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Trimming before every click means pickers and save see normalized text.
			trim();
					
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
			case R.id.imgBtnAddPhoto:
				hideSoftKeyboard();
				if (mManageChurchActionsListener != null) {

					mManageChurchActionsListener.OnSetChurchPhoto();
				}
				break;
			case R.id.btnSaveChurch:
				// Without a listener, save does nothing. Invalid input shows the message built by
				// isValid in a fullscreen dialog, and nothing is saved.
				if (mManageChurchActionsListener != null) {
					StringBuilder message = new StringBuilder();
					if (isValid(message)) {
						hideSoftKeyboard();
						mManageChurchActionsListener.OnSaveChurch(getChurchInfo());
					} else {
						AlertDialog dlg = new AlertDialog(self.getContext(), "", message.toString());
						dlg.showFullscreen();
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
