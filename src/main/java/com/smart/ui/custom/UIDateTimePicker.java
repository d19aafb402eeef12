/*
 * A LinearLayout that drives four inflated NumberPicker wheels (day, hour, ten-minute step, AM/PM)
 * from one shared Calendar and reports accepted changes to a listener. show() seeds the calendar
 * and a lower time bound, then builds the time wheels before the day wheel, because filling the
 * day labels moves the shared calendar forward. Both change handlers rebuild a candidate time from
 * mSelectedDate plus the current wheel values, may undo the wheel move when the candidate is
 * earlier than the bound, and otherwise notify the listener. Showing fades the view in, and hiding
 * fades it out before it becomes GONE.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.smart.church.R;

import java.util.Calendar;
import java.util.Date;

public class UIDateTimePicker extends LinearLayout {

	/**
	 * Shared scratch calendar reused by every method, so its value between calls is whatever the
	 * last set or add left in it.
	 */
	private Calendar mCalendar = Calendar.getInstance();	
	/**
	 * Day-level anchor: time handlers reset the calendar to it before applying wheel values, and
	 * only show() and the day handler replace it.
	 */
	private Date mSelectedDate;
	/**
	 * Lower bound in epoch milliseconds: stopDate if given, otherwise the moment show() ran.
	 */
	private long mTodayTime;
	private NumberPicker mDays;
	private NumberPicker mHours;
	private NumberPicker mMinutes;
	private NumberPicker mAMPM;
	private IOnDateTimeChangedListener mOnDateTimeChangedListener = null;
	
	/**
	 * When true, both handlers report any time, including ones earlier than mTodayTime.
	 */
	public boolean mSkipValidation = false;
	
	public void setOnDateTimeChangedListener(IOnDateTimeChangedListener l) {
		mOnDateTimeChangedListener = l;
	}
	
	public UIDateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// The layout must hold pickers with these ids; looking them up here makes them ready
		// before show() configures them.
		mDays = (NumberPicker)findViewById(R.id.pickerDays);
		mHours = (NumberPicker)findViewById(R.id.pickerHours);        
		mMinutes = (NumberPicker)findViewById(R.id.pickerMinutes);
		mAMPM = (NumberPicker)findViewById(R.id.pickerAMPM);

		// Blocking descendant focus keeps each NumberPicker's inner text field from taking focus,
		// so values change only by scrolling.
		mDays.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mHours.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mMinutes.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mAMPM.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		super.onFinishInflate();
	}
		
	@Override
	public void setVisibility(int visibility) 
	{
		// VISIBLE applies at once and then fades in; GONE is applied only when the fade-out ends
		// so the view stays drawn meanwhile; any other value, such as INVISIBLE, is ignored.
		if (visibility == View.VISIBLE) {
			super.setVisibility(visibility);			
			this.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));			
		}
		else if (visibility == View.GONE){
			Animation anim=AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			anim.setAnimationListener(new Animation.AnimationListener() {					
				@Override
				public void onAnimationStart(Animation animation) {}					
				@Override
				public void onAnimationRepeat(Animation animation) {}					
				@Override
				public void onAnimationEnd(Animation animation) {
					// Calls the superclass directly, because calling this override would start
					// another fade-out instead of hiding.
					UIDateTimePicker.super.setVisibility(View.GONE);
				}
			});
			startAnimation(anim);
		}
	}
	
	// show the picker
	public void show(Date selectDate, Date stopDate, boolean skipValidation) {
				
		mSkipValidation = skipValidation;
		// With a null selectDate the calendar keeps its current value, which is the construction
		// time or whatever a handler last left there.
		if (selectDate != null){
			mCalendar.setTime(selectDate);
		}
		
		mSelectedDate =  mCalendar.getTime();
		mTodayTime = stopDate == null ? Calendar.getInstance().getTime().getTime() : stopDate.getTime();
		
		// setupTime must run first: it reads hour, minute and AM/PM from mCalendar, and setupDays
		// then leaves the calendar four days after the selected date.
		setupTime(mHours,mMinutes,mAMPM);	    	
		setupDays(mDays);		
		
		setVisibility(View.VISIBLE);			
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
    private void setupDays(NumberPicker pickerDays){
    	// Five slots: index 0 is the day before the selection, index 1 the selected day, indexes 2
    	// to 4 the next three days; labels are rewritten while scrolling so the wrapping wheel
    	// acts as a sliding window.
    	final String []values = new String[5];
    	
    	mCalendar.add(Calendar.DATE, -1);
    	for(int i=0; i<values.length; i++){
    		values[i] =  dateFormat(mCalendar);
    		mCalendar.add(Calendar.DATE, 1);    		
    	}    	
    	
    	pickerDays.setMaxValue(values.length-1);
    	pickerDays.setMinValue(0);
    	pickerDays.setValue(1);
    	pickerDays.setWrapSelectorWheel(true);
    	pickerDays.setDisplayedValues(values);
    	 
    	pickerDays.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {   
				
				// With five slots, going from index 4 to 0 gives -4, which is one step forward, so
				// it becomes 1; going from 0 to 4 gives 4, which becomes -1.
				int delta = newVal - oldVal;
				
				// wheel wrapped around
				if (delta == (-1 * (values.length-1))){
					delta = 1;
				}
				else if (delta == (values.length-1)){
					delta = -1;
				}
				
				
				mCalendar.setTime(mSelectedDate);
				long oldTime = mCalendar.getTime().getTime();				
				
				mCalendar.add(Calendar.DATE, delta);
				
				if (mOnDateTimeChangedListener!=null){
					// The hour wheel shows 1 to 12 but Calendar.HOUR takes 0 to 11, so 12 maps to
					// 0, giving 12 PM as noon; a minute wheel value of 3 becomes 30.
					mCalendar.set(Calendar.HOUR, mHours.getValue() % 12);
					mCalendar.set(Calendar.MINUTE, mMinutes.getValue() * 10);
					mCalendar.set(Calendar.AM_PM, mAMPM.getValue()==0 ? Calendar.AM : Calendar.PM );
					
					if (!mSkipValidation){
						long changedTime = mCalendar.getTime().getTime(); 
						// A day move is rejected only if the new time is both before the bound and
						// earlier than the previous selection, so a forward move from a date
						// already in the past is still accepted.
						if (mTodayTime > changedTime && oldTime > changedTime){					
							// Restoring the wheel leaves mSelectedDate and the labels untouched.
							picker.setValue(oldVal);							
							return;
						}
					}
					
					mOnDateTimeChangedListener.OnDateTimeChanged(mCalendar.getTime());
				}	
				
				// Stored even when no listener is set, in which case the wheel times were not
				// applied.
				mSelectedDate = mCalendar.getTime();
				
				// refresh the label of the next slot in the scroll direction
				mCalendar.add(Calendar.DATE, delta);
				String text = dateFormat(mCalendar);
				int index = picker.getValue() + delta;				
								
				// Wraps the target slot: forward from 4 writes slot 0, backward from 0 writes slot
				// 4.
				if (index >= values.length) index -= values.length;
				if (index < 0) index = values.length-1;				
				
				// Rewrites the entry in the same array handed to setDisplayedValues.
				values[index] = text;
			}
    	});
    }
    
    
    private void setupTime(NumberPicker pickerHours, NumberPicker pickerMinutes, NumberPicker pickerAMPM){
    	// The minute wheel offers only ten-minute steps, so a wheel value times 10 gives the
    	// minute.
    	final String []mmValues = new String[]{"00","10", "20", "30", "40", "50"};
    	
    	// One listener serves the hour, minute and AM/PM wheels.
    	NumberPicker.OnValueChangeListener OnValueChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {   
				if (mOnDateTimeChangedListener!=null){
					
					// Starting from mSelectedDate takes the day from the day wheel's last accepted
					// choice and the time from the wheels.
					mCalendar.setTime(mSelectedDate);					
					mCalendar.set(Calendar.HOUR, mHours.getValue() % 12);
					mCalendar.set(Calendar.MINUTE, mMinutes.getValue() * 10);
					mCalendar.set(Calendar.AM_PM, mAMPM.getValue()==0 ? Calendar.AM : Calendar.PM );
									
					long changedTime = mCalendar.getTime().getTime();
					
					// Any candidate before the bound is rejected; an accepted time is only
					// reported and is not written back into mSelectedDate.
					if (mTodayTime > changedTime && !mSkipValidation){					
						picker.setValue(oldVal);
					}
					else {
						mOnDateTimeChangedListener.OnDateTimeChanged(mCalendar.getTime());
					}
				}
			}
    	};    	
    	
    	// Minutes
    	pickerMinutes.setMaxValue(mmValues.length-1);
    	pickerMinutes.setMinValue(0);
    	// Rounds down to a ten-minute step, for example minute 47 gives index 4, shown as "40".
    	int m = (mCalendar.get(Calendar.MINUTE) / 10) % 6;
    	pickerMinutes.setValue(m);
    	pickerMinutes.setWrapSelectorWheel(true);
    	pickerMinutes.setDisplayedValues(mmValues);
    	
    	pickerMinutes.setOnValueChangedListener(OnValueChange);
    	
    	
    	// Hours
    	pickerHours.setMaxValue(12);
    	pickerHours.setMinValue(1);
    	pickerHours.setValue(mCalendar.get(Calendar.HOUR) % 12);
    	pickerHours.setWrapSelectorWheel(true);
    	
    	pickerHours.setOnValueChangedListener(OnValueChange);
    	
    	// AM - PM
    	String[]values = new String[]{"AM","PM"};
    	pickerAMPM.setMaxValue(1);
    	pickerAMPM.setMinValue(0);
    	// Calendar.AM_PM is 0 for AM and 1 for PM, matching the indexes of the labels.
    	pickerAMPM.setValue(mCalendar.get(Calendar.AM_PM));
    	pickerAMPM.setDisplayedValues(values);
    	pickerAMPM.setWrapSelectorWheel(true);
    	
    	pickerAMPM.setOnValueChangedListener(OnValueChange);
    }
    
    /**
     * Builds labels such as "TUE 3 MAR": day-of-week abbreviation, day of month, month
     * abbreviation.
     */
    private String dateFormat(Calendar cal){    	
    	String date="";
    	int dw = cal.get(Calendar.DAY_OF_WEEK);
    	int dd = cal.get(Calendar.DATE);
    	int mm = cal.get(Calendar.MONTH);
    	
    	date = getDayOfWeek(dw) +" "+dd+" "+getMonth(mm);
    	
    	return date;
    }
    
	/**
	 * Returns "NONE" for any value that is not one of Calendar's day-of-week constants.
	 */
	public static String getDayOfWeek(int dayIndex) {
		String dayName = "NONE";
		switch (dayIndex) {
		case Calendar.SUNDAY:
			dayName = "SUN";
			break;
		case Calendar.MONDAY:
			dayName = "MON";
			break;
		case Calendar.TUESDAY:
			dayName = "TUE";
			break;
		case Calendar.WEDNESDAY:
			dayName = "WED";
			break;
		case Calendar.THURSDAY:
			dayName = "THU";
			break;
		case Calendar.FRIDAY:
			dayName = "FRI";
			break;
		case Calendar.SATURDAY:
			dayName = "SAT";
			break;
		}
		
		return dayName;
	}

	/**
	 * Takes Calendar's zero-based month constants and returns "NONE" for anything else.
	 */
	public static String getMonth(int monthIndex) {
		String monthName = "NONE";
		switch (monthIndex) {
		case Calendar.JANUARY:
			monthName = "JAN";
			break;
		case Calendar.FEBRUARY:
			monthName = "FEB";
			break;
		case Calendar.MARCH:
			monthName = "MAR";
			break;
		case Calendar.APRIL:
			monthName = "APR";
			break;
		case Calendar.MAY:
			monthName = "MAY";
			break;
		case Calendar.JUNE:
			monthName = "JUN";
			break;
		case Calendar.JULY:
			monthName = "JUL";
			break;
		case Calendar.AUGUST:
			monthName = "AUG";
			break;
		case Calendar.SEPTEMBER:
			monthName = "SEP";
			break;
		case Calendar.OCTOBER:
			monthName = "OCT";
			break;
		case Calendar.NOVEMBER:
			monthName = "NOV";
			break;
		case Calendar.DECEMBER:
			monthName = "DEC";
			break;
		}
		
		return monthName;
	}
	
	// date / time changed listener
	public interface IOnDateTimeChangedListener
	{
		/**
		 * Receives the candidate date after each change that passes validation.
		 */
		void OnDateTimeChanged(Date date);
	}

}
