// Stand-in for Twitter Kit's session manager: keeps the session the last sign-in made active,
// for this process only.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession mActiveSession;

    /** Null until a sign-in has succeeded. */
    public TwitterSession getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(TwitterSession session) {
        mActiveSession = session;
    }
}
