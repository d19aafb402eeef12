/*
 * Opens the app-private shared-preferences file named "social" once and keeps the handle.
 */
package com.smart.share;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStorage {

    private SharedPreferences prefs;

    /**
     * Alongside it are declared key names for storing Twitter and Facebook login details.
     */
    private static final String PREFERENCES_FILE_NAME = "social";
    private static final String TWITTER_USER_KEY = "twitter_user";
    private static final String TWITTER_SECRET_KEY = "twitter_secret";
    private static final String TWITTER_TOKEN_KEY = "twitter_token";
    private static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebook_access_token";
    private static final String FACEBOOK_EXPIRATION_KEY = "facebook_expiration";
    private static final String FACEBOOK_PERMISSIONS_KEY = "facebook_permissions";

    public AuthStorage(Context context) {
        prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
