// Stand-in for Twitter Kit's Twitter entry point: the app only calls initialize at start-up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    /** Nothing to set up: the stand-in signs in and posts nowhere. */
    public static void initialize(Context context) {
    }
}
