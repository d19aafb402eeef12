/*
 * Lets the user pick an event's start and end date-times and hands them back through a property
 * map. setProperty can supply earlier "startDate" and "endDate" values that pre-fill both
 * selectors. Tapping a selector opens one shared date-time picker, whose change listener is
 * rebound to write into the field that was tapped. While the picker is open a keyboard panel
 * replaces the Done button, and its Next and Prev actions move between the two selectors. Done
 * checks the range and passes a new map with the same two keys to the external listener, then
 * closes the screen.
 */
package com.smart.ui.screens.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.UINotificationLinearLayout;
import com.smart.ui.custom.UIDateTimePicker;
import com.smart.ui.custom.UIKeyboardPanel;
import com.smart.ui.custom.UISelector;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.CDateUtils;
import com.smart.utils.CUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FEventDate extends CFragment implements View.OnClickListener, UINotificationLinearLayout.IKeyboardNotificationListener {
	private enum DateSelector {
		NONE, START_DATE, END_DATE
	}
	private UISelector mStartDate;
	private UISelector mEndDate;
	private HashMap<String, Object> mStoredProperty;
	private Date mStartDateTime = null;
	private Date mEndDateTime = null;
	private UIDateTimePicker mDateTimePicker = null;
	private Button mBtnDone = null;
	private UIKeyboardPanel mKeyboardPanel = null;
	private long mTodayTime = 0;
	/**
	 * Records which selector the picker is editing, so the keyboard panel's Next and Prev know
	 * where to move.
	 */
	private DateSelector mCurrentSelector = DateSelector.NONE;
	private OnExternalPropertyListener mOnExternalPropertyListener;

	public void setOnExternalPropertyListener(OnExternalPropertyListener listener) {
		mOnExternalPropertyListener = listener;
	}

	public void setProperty(HashMap<String, Object> property) {
		mStoredProperty = property;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_date, container, false);
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					OnSoftKeyboardHide();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		mTodayTime = Calendar.getInstance().getTime().getTime();
		mKeyboardPanel = (UIKeyboardPanel) v.findViewById(R.id.keyboardPanel);
		mKeyboardPanel.setKeyboardActionListener(this);
		mBtnDone = (Button) v.findViewById(R.id.btnDoneDate);
		mBtnDone.setOnClickListener(this);
		mDateTimePicker = (UIDateTimePicker) v.findViewById(R.id.dateTimePicker);
		mStartDate = (UISelector) v.findViewById(R.id.selectorStartDate);
		mEndDate = (UISelector) v.findViewById(R.id.selectorEndDate);
		mStartDate.setOnClickListener(this);
		mEndDate.setOnClickListener(this);
		if (mStoredProperty != null) {
			// Values are loaded only when both keys are present; with one key alone, both
			// selectors start empty.
			if (mStoredProperty.containsKey("startDate") && mStoredProperty.containsKey("endDate")) {
				mStartDateTime = (Date) mStoredProperty.get("startDate");
				mEndDateTime = (Date) mStoredProperty.get("endDate");
				mStartDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, mStartDateTime));
				mEndDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, mEndDateTime));
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDoneDate) {
			// Without a listener, Done neither checks the range nor closes the screen.
			if (mOnExternalPropertyListener != null) {
				// Start must be strictly before end and end must be in the future, so 10:00 to
				// 10:00 fails, while a start of yesterday with an end of tomorrow passes.
				if (mStartDateTime == null || mEndDateTime == null || mEndDate.isEmpty() == true || mStartDate.isEmpty() == true
						|| mStartDateTime.getTime() >= mEndDateTime.getTime()
						|| mEndDateTime.getTime() <= Calendar.getInstance().getTime().getTime()) {
					new AlertDialog(getActivity(), "", "Enter valid start & end date").showFullscreen();
					return;
				}
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("startDate", mStartDateTime);
				property.put("endDate", mEndDateTime);
				mOnExternalPropertyListener.OnExternalProperty(property);
				popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
			}
		} else {
			// An unset field defaults to the current time, and the default is stored at once, so
			// opening a selector already counts as a choice.
			Date dateTime = Calendar.getInstance().getTime();
			DateSelector selector = DateSelector.NONE;
			boolean allowPastDate = false;
			switch (v.getId()) {
				case R.id.selectorStartDate:
					// Only the start date may be set in the past; the end date must not be.
					allowPastDate = true;
					selector = DateSelector.START_DATE;
					if (mStartDateTime != null) {
						dateTime = mStartDateTime;
					} else {
						mStartDateTime = dateTime;
					}
					mStartDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, dateTime));
				break;
				case R.id.selectorEndDate:
					selector = DateSelector.END_DATE;
					if (mEndDateTime != null) {
						dateTime = mEndDateTime;
					} else {
						// Example: with start at 18:00 today and the time now 09:00, an unset end
						// date starts at 18:00 rather than earlier than the start.
						if (mStartDateTime != null && dateTime.getTime() <= mStartDateTime.getTime()) {
							mEndDateTime = mStartDateTime;
							dateTime = mStartDateTime;
						} else {
							mEndDateTime = dateTime;
						}
					}
					mEndDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, dateTime));
				break;
			}
			mCurrentSelector = selector;
			OnSoftKeyboardShow();
			// The picker also receives the current start date-time along with the value to show.
			mDateTimePicker.show(dateTime, mStartDateTime, allowPastDate);
			// Captured so that the listener added next writes only to the field chosen by this
			// tap, even though the picker is shared.
			final DateSelector selectedField = selector;
			mDateTimePicker.setOnDateTimeChangedListener(new UIDateTimePicker.IOnDateTimeChangedListener() {
				@Override
				public void OnDateTimeChanged(Date dateTime) {
					if (selectedField == DateSelector.START_DATE) {
						mStartDateTime = dateTime;
						mStartDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, mStartDateTime));
					} else if (selectedField == DateSelector.END_DATE) {
						mEndDateTime = dateTime;
						mEndDate.setText(CDateUtils.dateToString(CDateUtils.DD_MMM_YYYY_HH_MM_FORMATTER, mEndDateTime));
					}
				}
			});
		}
	}

	@Override
	public void OnKeyboardActionSelected(UIKeyboardPanel.KeyboardAction action) {
		if (action == UIKeyboardPanel.KeyboardAction.DONE) {
			mDateTimePicker.hide();
			OnSoftKeyboardHide();
		} else if (action == UIKeyboardPanel.KeyboardAction.NEXT) {
			// Next from the start date opens the end date by replaying its click; from the end
			// date it closes the panel.
			if (mCurrentSelector == DateSelector.START_DATE) {
				mEndDate.requestFocus();
				onClick(mEndDate);
			} else {
				OnSoftKeyboardHide();
			}
		} else if (action == UIKeyboardPanel.KeyboardAction.PREV) {
			// Prev from the end date goes back to the start date; from the start date it closes
			// the panel.
			if (mCurrentSelector == DateSelector.END_DATE) {
				mStartDate.requestFocus();
				onClick(mStartDate);
			} else {
				OnSoftKeyboardHide();
			}
		}
	}

	@Override
	public void OnSoftKeyboardShow() {
		// The Done button and the keyboard panel are never visible at the same time.
		mBtnDone.setVisibility(View.GONE);
		mKeyboardPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnSoftKeyboardHide() {
		mBtnDone.setVisibility(View.VISIBLE);
		mKeyboardPanel.setVisibility(View.GONE);
	}
}
