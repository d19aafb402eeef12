/*
 * Registers and unregisters the device with Google Cloud Messaging, but only after checking that
 * Google Play Services is available; both calls swallow IOException, so failures surface only as a
 * null registration id.
 */
package com.smart.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmIdUtil {
    private static final String PROJECT_NUMBER_PROD = "GCM_SENDER_ID_PROD";
    private static final String PROJECT_NUMBER_TEST = "GCM_SENDER_ID_TEST";
    /**
     * The sender id passed to register points at the production constant.
     */
    private static final String PROJECT_NUMBER = PROJECT_NUMBER_PROD;

	/**
	 * Check the device to make sure it has the Google Play Services APK
	 * available.
	 */
	private static boolean checkPlayServices(Context context) {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		return false;
	}

	public static String getRegistrationID(Context context) {
		if (checkPlayServices(context)) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// Stays null if register throws, so callers get null both when Play Services is
			// missing and when registration fails.
			String regid = null;
			try {
				regid = gcm.register(PROJECT_NUMBER);
			} catch (IOException ex) { }

			return regid;
		}
		return null;
	}

	public static void unregister(Context context) {
		if (checkPlayServices(context)) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			try {
				gcm.unregister();
			} catch (IOException e) {
			}
		}
	}
}
