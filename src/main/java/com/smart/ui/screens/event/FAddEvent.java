/*
 * A fragment screen for creating a church event. It inflates the add-event form and sends the
 * form's callbacks to sub-screens for tickets, date and location. Each sub-screen reports its
 * edited values back through OnExternalProperty, which merges them into the form. Submitting turns
 * the registration info into JSON and posts it, with the photo path, through the event service.
 * The returned id then opens a dialog that leads to the wall or to the new event. setUserProfile
 * has to be called before the submit or the at-the-church location action, because both read the
 * church id from the profile.
 */
package com.smart.ui.screens.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CActivity;
import com.smart.data.CAddress;
import com.smart.data.CChurch;
import com.smart.data.CEventRegistrationInfo;
import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;
import com.smart.repositories.concrete.tasks.GetChurchProfileAsync;
import com.smart.services.ChurchService;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UIAddEvent;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.screens.wall.IOnEventChangedListener;
import com.smart.utils.CFileHelper;
import com.smart.utils.CJsonHelper;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.HashMap;

public class FAddEvent extends CFragment implements OnExternalPropertyListener {
	
	@Inject private EventService mEventService;
	
	@Inject private ChurchService mChurchService;
	
	private UIAddEvent mAddEventView;
	private CUserProfile mUserProfile = null;
	/**
	 * Reference to the fragment for use inside the anonymous listeners, where `this` would mean
	 * the listener itself.
	 */
	private FAddEvent self = this;

	/** Set when a photo was picked; the temporary photo file is deleted on detach */
	private boolean _needUpdate = false;
	
	/**
	 * Receives the loaded event only when the user picks "Go to Event" after creating it.
	 */
	private IOnEventChangedListener mOnChangedDataListener = null;
	
    public void setOnChangedDataListener(IOnEventChangedListener listener) {
		this.mOnChangedDataListener = listener;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of the add_event layout is the UIAddEvent form itself, so the inflated view is
		// cast and returned directly as the fragment's view.
		mAddEventView = (UIAddEvent) inflater.inflate(R.layout.add_event, container, false);

		mAddEventView.setImageResources(R.drawable.default_event);
		
		mAddEventView.setAddEventActionsListener(new UIAddEvent.IAddEventActionsListener() {
			
			@Override
			public void OnTikets(HashMap<String, Object> property) {
				// Each sub-screen gets this fragment as its listener, so its result comes back
				// through OnExternalProperty and is merged into the form with addPropertyItems.
				FEventTikets fEventTikets = new FEventTikets();
				fEventTikets.setOnExternalPropertyListener(FAddEvent.this);
				fEventTikets.setProperty(property);
				pushFragment(fEventTikets, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
			
			@Override
			public void OnNavigationItemClick(View v) {
				if(v.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
			
			@Override
			public void OnEventLocation(HashMap<String, Object> property, boolean atTheChurch) {
				if (atTheChurch) {
					// With the at-the-church option, the location is filled from the church
					// profile, and no location editor is opened.
					preloadChurchAddress();
				} else {
					openLocationScreen(property);
				}
			}

			@Override
			public void OnEventDate(HashMap<String, Object> property) {
				FEventDate fEventDate = new FEventDate();
				fEventDate.setOnExternalPropertyListener(FAddEvent.this);
				fEventDate.setProperty(property);
				pushFragment(fEventDate, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}
			
			@Override
			public void OnAddEventPhoto() {
				hideSoftKeyboard();
				// The photo picker is told whether the form already shows a non-empty image path.
				boolean hasValidImage = !CUtils.isEmpty(mAddEventView.getImagePath());
				CFragmentExtensions.photoFrom(self, hasValidImage);
			}
			
			@Override
			public void OnAddEvent(CEventRegistrationInfo eventRegistrationInfo, final String photoPath) { 
				// The church id comes from the profile set by setUserProfile. The registration
				// info is sent as a JSON string body.
				addEvent(mUserProfile.getChurchId(), CJsonHelper.toJson(eventRegistrationInfo), photoPath);
			}
		});
		
		return mAddEventView;
	}
	
	public void setUserProfile(CUserProfile userProfile) {
		this.mUserProfile = userProfile;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 103 only puts the default event image back. Every other code goes to photo
		// processing.
		if (requestCode == 103) {
			mAddEventView.setImageResources(R.drawable.default_event);
		} else {
			CFragmentExtensions.processPhoto(self, requestCode, resultCode, data, new CFragmentExtensions.OnImageConfirmListener() {
				@Override
				public void onImageConfirm(String imagePath) {
					// here image can be valid and cancelled
					_needUpdate = !CUtils.isEmpty(imagePath);
					// A cancelled pick gives an empty path, which clears the flag. The flag
					// therefore only tracks the most recent pick.
					if (_needUpdate) {
						mAddEventView.setImage(imagePath);
					}
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDetach() {
		if (_needUpdate) {
			// The picked photo sits in a fixed temporary file in the cache directory, and that
			// file is removed here.
			CFileHelper.deleteFile(CFileHelper.getCacheDir(getActivity()).getAbsoluteFile() + "/DCIM_TMP.JPEG");
			_needUpdate = false;
		}
		super.onDetach();
	}
	
	@Override
	public void OnExternalProperty(HashMap<String, Object> property) {
		mAddEventView.addPropertyItems(property);
	}
	
	public void addEvent(int churchId, String body, String photoPath) {
		mEventService.createEventAsync(churchId, body, photoPath, new AsyncCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				// The service returns the new event id as text, and it is parsed to an int for the
				// follow-up dialog.
				goToScreen(Integer.parseInt(result));
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, false);
			}
		});
	}
	
	private void preloadChurchAddress() {
		GetChurchProfileAsync task = new GetChurchProfileAsync(getActivity()) {
			@Override
			protected void onPostExecute(CChurch result) {
				// A null profile result leaves the form unchanged.
				if (result != null) {
					CAddress address = result.getAddress();
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("locationName", "At the Church");
					// Only the address parts that are present get a key. For country and state,
					// both the display name and the id are put.
					if (address.getStreet() != null) property.put("street", address.getStreet());
					if (address.getCity() != null) property.put("city", address.getCity());
					if (address.getCountry() != null) {
						property.put("country",   address.getCountry().getName());
						property.put("countryId", address.getCountry().getId());
					}
					if (address.getState() != null) {
						property.put("state",   address.getState().getName());
						property.put("stateId", address.getState().getId());
					}
					if (address.getZip() != null) property.put("postCode", address.getZip());
					
					// The church address goes through the same merge path that the location
					// sub-screen uses.
					FAddEvent.this.OnExternalProperty(property);
				}
				super.onPostExecute(result);
			}
		};
		
		// The task receives the church service and the church id from the profile.
		task.executeTask(new CAsyncInputData<>(mChurchService, mUserProfile.getChurchId()));
	}
	
	private void openLocationScreen(HashMap<String, Object> property) {
		FEventLocation fEventLocation = new FEventLocation();
		fEventLocation.setOnExternalPropertyListener(this);
		fEventLocation.setProperty(property);
		pushFragment(fEventLocation, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
	}
	
	public void goToScreen(final int eventId) {               
		// The "Go to Wall" label is bound to btnOk and "Go to Event" to btnCancel, which is why
		// the click handler below checks those ids.
		new MessageDialog(getActivity(), "", "Thank you for creating the Event", "Go to Wall", "Go to Event") {		

			@Override
			public void OnButtonClick(MessageDialog dialog, View v) {
				if (v.getId() == R.id.btnOk) {
					CObserver.getInstance().switchSubPanel(mUserProfile, CActivity.ActivityType.ChurchWall, null);
				} else if (v.getId() == R.id.btnCancel) {
					getEventInfo(mUserProfile, eventId);
				}
			}
		}.showFullscreen();
	}
	
	
	private void getEventInfo(CUserProfile userProfile, int eventId) {
		// An event id of -1 or a missing profile skips loading the event.
		if ((userProfile != null) && (eventId != -1)) {
			mEventService.getEventAsync(userProfile.getChurchId(), eventId, new AsyncCallback<CEventRow>() {

				@Override
				public void onSuccess(CEventRow result) {
					// This screen is popped first, and then the listener opens the event details
					// with the loaded row.
					popFragment();
					if(mOnChangedDataListener != null) {
						mOnChangedDataListener.GoEventDetails(mUserProfile, result);
					}
				}

				@Override
				public void onFailed(Exception e) {
					CUtils.processError(getActivity(), e, false);
				}

			});
		}
	}
}
