// Stand-in for Google Play services' GoogleCloudMessaging (push registration): reaches no server;
// the registration id is made from the sender id and the app's package.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) throws IOException {
        return senderId + ":" + mContext.getPackageName();
    }

    public void unregister() throws IOException {
    }
}
