/*
 * Holds the settings used to build requests, such as the content type, church token and id, API
 * version and an authorization switch. Its one computed value is a Basic authorization header,
 * built from the device id and the token.
 */
package com.smart.data;

import android.util.Base64;

import com.smart.church.CApp;
import com.smart.utils.CUtils;

public class CConnectionInfo {
	/**
	 * Content type json
	 */
	private String mContentType = "application/json"; 
	/**
	 * Church token for access to church data
	 */
	private String mToken = null;
	/**
	 * Church id
	 */
	private String mChurchId = null;
	/**
	 * Authorization string for Get requests
	 */
	private String mAuthorization = null;
	/**
	 * Version of api for requests
	 */
	private String mApiVersion = null;
	/**
	 * Disable church token authorization
	 */
	private boolean disableAuthorization = false;
	
	/**
	 * Get authorization string for get requests
	 */
	public String getAuthorization() {
		// Built lazily and cached. While the token is null this returns null. Once built, the
		// cached header is not rebuilt, so a later setToken call does not change what this
		// returns.
		if (mAuthorization == null && mToken != null) {
			// The pair is "deviceId:token". For example, device "abc" and token "t" give "abc:t",
			// which encodes to "Basic YWJjOnQ=".
			String auth = CUtils.deviceId(CApp.getInstance().getBaseContext()) + ":" + mToken;
			// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on
			// one line so it stays a valid header value. Padding '=' is kept. getBytes() uses the
			// platform default charset.
			mAuthorization = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP);
		}
		return mAuthorization;
	}

	public String getChurchId () {
		return mChurchId;
	}

	public void setChurchId ( String churchId ) {
		this.mChurchId = churchId;
	}

	public String getToken () {
		return mToken;
	}

	public void setToken ( String token ) {
		this.mToken = token;
	}

	public String getContentType () {
		return mContentType;
	}

	public void setContentType ( String contentType ) {
		this.mContentType = contentType;
	}

	public String getApiVersion () {
		return mApiVersion;
	}

	public void setApiVersion ( String apiVersion ) {
		this.mApiVersion = apiVersion;
	}

    public boolean isDisableAuthorization () {
        return disableAuthorization;
    }

    public void setDisableAuthorization ( boolean disableAuthorization ) {
        this.disableAuthorization = disableAuthorization;
    }
}
