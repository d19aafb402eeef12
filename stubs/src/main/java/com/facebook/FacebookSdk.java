// Stand-in for the Facebook SDK's FacebookSdk: the app only initializes it at start-up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** Nothing to set up: the stand-in shares nowhere. */
    public static void sdkInitialize(Context context) {
    }
}
