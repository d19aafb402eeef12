/*
 * Sets up the application process: it stores itself as a static instance, initializes the Twitter
 * kit, and installs the RoboGuice injector with the repository and service bindings. It then
 * registers a Twitter API client backed by a default OkHttp client, either for the stored user
 * session or as the guest client when there is none.
 */
package com.smart.church;

import android.app.Application;

import com.smart.church.infrastructure.ioc.RepositoryInstaller;
import com.smart.church.infrastructure.ioc.ServiceInstaller;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import okhttp3.OkHttpClient;

import roboguice.RoboGuice;

public class CApp extends Application {

    private static CApp mInstance = null;

    @Override
    public void onCreate() {
        // Set first so getInstance is non-null for anything reached during the rest of startup;
        // CSettings reads it only once, when its singleton is built.
        mInstance = this;
        super.onCreate();
        Twitter.initialize(this);
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice
                .newDefaultRoboModule(this), new RepositoryInstaller(), new ServiceInstaller());

        OkHttpClient customClient = new OkHttpClient.Builder()
                .build();

        final TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (activeSession != null) {
            final TwitterApiClient customApiClient = new TwitterApiClient(activeSession, customClient);
            TwitterCore.getInstance().addApiClient(activeSession, customApiClient);
        } else {
            final TwitterApiClient customApiClient = new TwitterApiClient(customClient);
            TwitterCore.getInstance().addGuestApiClient(customApiClient);
        }
    }

    public static final CApp getInstance() {
        return mInstance;
    }
}
