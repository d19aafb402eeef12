/*
 * Holds shared date patterns, default-locale SimpleDateFormat instances built from them, and
 * null-tolerant helpers that parse and format with whichever formatter the caller passes in. The
 * formatters are built once, when the class loads, using the locale in effect at that moment.
 * SimpleDateFormat keeps mutable state, so concurrent use of one shared instance needs external
 * synchronization.
 */
package com.smart.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CDateUtils {
	private CDateUtils(){
		
	}

	/**
	 * hh is the 12-hour clock, and "a" adds the AM/PM marker.
	 */
	public final static String TIME_HH_MM_FORMAT				= "hh:mm a";		
	public final static String DAY_DD_MMMM_YYYY_FORMAT			= "dd MMMM yyyy";
	public final static String DAY_DD_MMM_YYYY_FORMAT			= "dd MMM yyyy";
	public final static String DAY_EEEE_FORMAT					= "EEEE";
	/**
	 * Produces the month abbreviation first, then the day and year, then the 12-hour time.
	 */
	public final static String DD_MMM_YYYY_HH_MM_FORMAT			= "MMM dd yyyy, hh:mm a";
	/**
	 * The embedded newline puts the weekday and the date on separate lines of the formatted text.
	 */
	public final static String DAY_EEE_DD_MMM_FORMAT			= "EEE\ndd MMM";
	public final static String DAY_EEE_DD_MMMM_FORMAT			= "EEE dd MMMM";
	public final static String DAY_IGNORE_TIME_FORMAT			= "dd-MM-yyyy";

	public final static SimpleDateFormat DAY_DD_MMM_YYYY_FORMATTER			= new SimpleDateFormat(DAY_DD_MMM_YYYY_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DAY_DD_MMMM_YYYY_FORMATTER			= new SimpleDateFormat(DAY_DD_MMMM_YYYY_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DAY_EEEE_FORMATTER					= new SimpleDateFormat(DAY_EEEE_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DAY_EEE_DD_MMM_FORMATTER			= new SimpleDateFormat(DAY_EEE_DD_MMM_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DAY_EEE_DD_MMMM_FORMATTER			= new SimpleDateFormat(DAY_EEE_DD_MMMM_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DD_MMM_YYYY_HH_MM_FORMATTER		= new SimpleDateFormat(DD_MMM_YYYY_HH_MM_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat TIME_FORMATTER						= new SimpleDateFormat(TIME_HH_MM_FORMAT, Locale.getDefault());
	public final static SimpleDateFormat DAY_IGNORE_TIME_FORMATTER			= new SimpleDateFormat(DAY_IGNORE_TIME_FORMAT, Locale.getDefault());

	/**
	 * Returns null when either argument is null or the text does not match the pattern; parse
	 * errors are only printed. SimpleDateFormat.parse reads from the start of the string and can
	 * ignore trailing characters.
	 */
	public final static Date stringToDate(SimpleDateFormat formatter, String date){
		Date result = null;
		
		if(date != null){
			if(formatter != null){
				try {
					result = formatter.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when either the formatter or the date is null.
	 */
	public final static String dateToString(SimpleDateFormat formatter, Date date){
		String result = null;

		if(date != null){
			if(formatter != null){
				result = formatter.format(date);
			}
		}

		return result;
	}

}
