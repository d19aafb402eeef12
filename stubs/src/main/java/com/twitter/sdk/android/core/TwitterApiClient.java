// Stand-in for Twitter Kit's TwitterApiClient: an API client bound to a session (or a guest) and
// an HTTP client. The stand-in makes no calls with it.
package com.twitter.sdk.android.core;

import okhttp3.OkHttpClient;

public class TwitterApiClient {

    private final TwitterSession mSession;
    private final OkHttpClient mClient;

    public TwitterApiClient(TwitterSession session, OkHttpClient client) {
        mSession = session;
        mClient = client;
    }

    /** A guest client, with no session. */
    public TwitterApiClient(OkHttpClient client) {
        this(null, client);
    }
}
