// Stand-in for Twitter Kit's TwitterCore: one instance holding the session manager and the API
// clients the app registers.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {

    private static final TwitterCore sInstance = new TwitterCore();

    private final SessionManager mSessionManager = new SessionManager();
    private final Map<TwitterSession, TwitterApiClient> mApiClients = new HashMap<>();
    private TwitterApiClient mGuestApiClient;

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public void addApiClient(TwitterSession session, TwitterApiClient client) {
        mApiClients.put(session, client);
    }

    public void addGuestApiClient(TwitterApiClient client) {
        mGuestApiClient = client;
    }
}
