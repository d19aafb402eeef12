/*
 * Fragment screen for editing an existing event. It inflates a UIEditEvent view, fills it from the
 * CEventRow given to setUserProfile, and routes the view's action callbacks either to child
 * screens (tickets, date, location) or to photo picking. Child screens return edited values
 * through OnExternalProperty, which merges them into the view, and the at-church option feeds the
 * church's address through the same path. Saving sends the event as JSON through EventService,
 * then pops the screen and notifies the change listener. setUserProfile must run before the view
 * is created, because onCreateView and saving both dereference the profile and event row.
 */
package com.smart.ui.screens.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.CAddress;
import com.smart.data.CChurch;
import com.smart.data.CEvent;
import com.smart.data.CEventRegistrationInfo;
import com.smart.data.CEventRow;
import com.smart.data.CSeller;
import com.smart.data.CUserProfile;
import com.smart.repositories.concrete.tasks.GetChurchProfileAsync;
import com.smart.services.ChurchService;
import com.smart.services.EventService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UIEditEvent;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CDateUtils;
import com.smart.utils.CFileHelper;
import com.smart.utils.CJsonHelper;
import com.smart.utils.CUtils;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class FEditEvent extends CFragment implements OnExternalPropertyListener {

	private CUserProfile mUserProfile = null;
	private CEventRow mEventRow = null;
	private IOnChangedDataListener mOnChangedDataListener = null;
	
	@Inject
	private EventService mEventService;
	
	@Inject
	private ChurchService mChurchService;
	
	private UIEditEvent mEditEventView;
	/**
	 * Set to true once a photo with a non-empty path is confirmed; onDetach reads it to decide
	 * whether the cached temporary image must be deleted.
	 */
	private boolean _needUpdate = false;
	 
	/**
	 * Lets the anonymous listeners below pass the fragment itself to CFragmentExtensions.
	 */
	private final FEditEvent self = this;

	public void setOnChangedDataListener(
			IOnChangedDataListener mOnChangedDataListener) {
		this.mOnChangedDataListener = mOnChangedDataListener;
	}
	 
	@Override
	public View onCreateView(LayoutInflater layoutInflater,ViewGroup container, Bundle savedInstanceState) {

	
		// The cast requires the root of the edit_event layout to be a UIEditEvent; attachToRoot is
		// false because the fragment manager attaches the returned view.
		mEditEventView = (UIEditEvent) layoutInflater.inflate(R.layout.edit_event,container, false);
		// onActivityResult restores this same default picture when request code 103 reports the
		// photo was removed.
		mEditEventView.setImageResources(R.drawable.default_event);
		
		mEditEventView.setEditEventActionsListener(
				new UIEditEvent.IEditEventActionsListener() {

					@Override
					public void OnTikets(HashMap<String, Object> property) {
						FEventTikets fEventTikets = new FEventTikets();
						fEventTikets.setProperty(property);
						// Registering this fragment as listener is how the ticket screen's edits
						// come back, through OnExternalProperty.
						fEventTikets.setOnExternalPropertyListener(FEditEvent.this);
						pushFragment(fEventTikets, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
					}
					
					@Override
					public void OnNavigationItemClick(View v) {

						if (v.getId() == R.id.btnBack) {
							
							hideSoftKeyboard();

							popFragment(CUtils.animation(R.anim.slide_out_right,
									R.anim.slide_in_right));
						}
					}
					

					@Override
					public void OnEventLocation(HashMap<String, Object> property, boolean atChurch) {
						// At church, the address comes from the church profile and no screen is
						// opened; otherwise the location screen edits the current property map.
						if(atChurch)
						{
							preloadChurchAddress();
						}else
						{
							openLocationScreen(property);
						}

					}
					
					@Override
					public void OnEventDate(HashMap<String, Object> property) {
					
						FEventDate fEventDate = new FEventDate();
						fEventDate.setOnExternalPropertyListener(FEditEvent.this);
						fEventDate.setProperty(property);
						pushFragment(fEventDate, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));

					}
					
					@Override
					public void OnEditEventPhoto() {

						hideSoftKeyboard();
								
						// A null or empty image path counts as having no image.
						boolean hasImage = !CUtils.isEmpty(mEditEventView.getImagePath());
						CFragmentExtensions.photoFrom(self,hasImage);
					}



					@Override
					public void OnSaveEvent(CEventRegistrationInfo event,
							String fileName) {
								
						// The event id comes from the row held by this fragment, and the view's
						// file name is passed on as the image path.
						editEvent(mUserProfile.getChurchId(), mEventRow.getEvent().getId(),  CJsonHelper.toJson(event) , fileName);

					}
				});
		// Seeds the view with the stored event through the same merge method that child screens
		// use for their results.
		OnExternalProperty(setupProperty(mEventRow));
		
		return mEditEventView;
	}
	
	/**
	 * Must be called before onCreateView, which builds the initial properties from the event row.
	 */
	public void setUserProfile(CUserProfile mUserProfile, CEventRow mEventRow) {
		this.mUserProfile = mUserProfile;
		this.mEventRow = mEventRow;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 103: the photo was removed
		if (requestCode == 103) {
			mEditEventView.setImageResources(R.drawable.default_event);
		} else{

			// Every request code other than 103 is handed to processPhoto, which calls back with
			// the confirmed file path.
			CFragmentExtensions.processPhoto(self, requestCode, resultCode, data, new CFragmentExtensions.OnImageConfirmListener() {
				
				@Override
				public void onImageConfirm(String filePath) {
					// An empty path leaves the displayed image unchanged.
					_needUpdate = !CUtils.isEmpty(filePath);
					if(_needUpdate)
					{
						mEditEventView.setImage(filePath);
					}
				}
			});
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void OnExternalProperty(HashMap<String, Object> property) {
		mEditEventView.addPropertyItems(property);
	}
	
	/**
	 * On success the returned row replaces mEventRow, the screen closes and the listener, if set,
	 * is told; on failure the error is reported and the screen stays open so the user can retry.
	 */
	public void editEvent(int churchId, int eventId, String event, String imagePath) {

		
		mEventService.editEventAsync(churchId, eventId, event, imagePath, new AsyncCallback<CEventRow>() {

			@Override
			public void onSuccess(CEventRow content) {
				mEventRow = content;
				 
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				
				if(mOnChangedDataListener != null)
				{	
					mOnChangedDataListener.OnChangedData();
				}
			}

			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getActivity(), e, false);
			}
		});
	}
	
	/**
	 * Converts the event into the key/value map the view understands; a key is only added when its
	 * field is non-null, except imageUrl, which is always put. Start and end dates are parsed from
	 * strings with the DD_MMM_YYYY_HH_MM formatter into Date values.
	 */
	private HashMap<String, Object> setupProperty(CEventRow event)
	{
		final CEvent Event = event.getEvent();

		HashMap<String, Object> property = new HashMap<String, Object>();
		
		property.put("imageUrl", event.getImageUrl());
		
		if(Event.getName() != null)
			property.put("name", Event.getName());
		
		if(Event.getEndDate() != null)
		{
			Date date = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, Event.getEndDate());
			property.put("endDate", date);
		}

		if(Event.getStartDate() != null)
		{
			Date date = CDateUtils.stringToDate(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, Event.getStartDate());
			property.put("startDate", date);
		}

		if(Event.getLocationName() != null)
			property.put("locationName", Event.getLocationName());
		
		if(Event.getDescription() != null)
			property.put("description", Event.getDescription());
		
		if(Event.getLeader() != null)
			property.put("leader", Event.getLeader());
	
		if(Event.getWeb() != null)
			property.put("web", Event.getWeb());
		
		if(Event.getSellers() != null && !Event.getSellers().isEmpty())
		{
			// Only the first seller is used
			CSeller seller = Event.getSellers().get(0);

			property.put("ticketServiceName", (((seller.getName() != null)? seller.getName() : "")));								
			property.put("ticketUrl", ((seller.getTicketUrl() != null) ? seller.getTicketUrl() : ""));
			// A seller id of -1 is stored as an empty string, so the value under "id" is either a
			// number or "".
			property.put("id",((seller.getId() != -1) ? seller.getId() : ""));
		}

		CAddress address = Event.getAddress();
		
		if(address != null)
		{
			if(address.getCity() != null)
				property.put("city", address.getCity());

			if(address.getStreet() != null)
				property.put("street", address.getStreet());

			if(address.getZip() != null)
				property.put("postCode", address.getZip());

			// Country is only read inside the state branch, so an address with a country but no
			// state yields no country keys.
			if(address.getState() != null)
			{
				property.put("stateId", address.getState().getId());
				property.put("state", address.getState().getName());
				
				if(address.getCountry() != null)
				{
					property.put("country", address.getCountry().getName());
					property.put("countryId", address.getCountry().getId());
				}
			}
		}
		return property;
	}
	

	/**
	 * Loads the church profile in the background for the profile's church id; a null result leaves
	 * the view untouched.
	 */
	private void preloadChurchAddress() { 
		new GetChurchProfileAsync(getActivity()) {

			@Override
			protected void onPostExecute(CChurch result) {

				if (result != null) {

					CAddress address = result.getAddress();

					
					HashMap<String, Object> property = new HashMap<String, Object>();
					
					// The location name is always this fixed label, whatever the church's address
					// holds.
					property.put("locationName", "At the Church");
					
					if (address != null) {
						if (address.getStreet() != null)
							property.put("street", address.getStreet());

						if (address.getCity() != null)
							property.put("city", address.getCity());
						
						if(address.getCountry() != null)
						{
							property.put("country",address.getCountry().getName());
							property.put("countryId",address.getCountry().getId());
						}

						if(address.getState() != null)
						{
							property.put("state",address.getState().getName());
							property.put("stateId",address.getState().getId());

						}

						if (address.getZip() != null)
							property.put("postCode",address.getZip());
					}

					OnExternalProperty(property);

				}

				// Runs whether or not a profile was returned.
				super.onPostExecute(result);
			}

		}.executeTask(new CAsyncInputData<>(mChurchService, mUserProfile.getChurchId()));

	}
	
	/**
	 * Deletes the cached temporary photo only when a photo was confirmed during this screen's
	 * life, then clears the flag so the deletion is not repeated.
	 */
	@Override
	public void onDetach() {
		
		//Clean up 
		if(_needUpdate)
		{
			File cache = CFileHelper.getCacheDir(getActivity());
			// The path is built from the cache directory, so the fragment must still have its
			// activity here, before super.onDetach.
			String tmpFileName = cache.getAbsoluteFile() + "/DCIM_TMP.JPEG";
			CFileHelper.deleteFile(tmpFileName);
			_needUpdate = false;
		}
		super.onDetach();
	}
	
	/**
	 * Pushes the location editor with the current property map; its edits come back through
	 * OnExternalProperty.
	 */
	private void openLocationScreen(HashMap<String, Object> property)
	{

		FEventLocation fEventLocation = new FEventLocation();
		fEventLocation.setOnExternalPropertyListener(FEditEvent.this);
		fEventLocation.setProperty(property);
		pushFragment(fEventLocation, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
	}
	
}
