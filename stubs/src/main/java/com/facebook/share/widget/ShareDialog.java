// Stand-in for the Facebook SDK's ShareDialog: shows nothing and posts nowhere; show hands the
// content back to the registered callback as a successful share.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        if (mCallback != null) {
            mCallback.onSuccess(new Sharer.Result(content));
        }
    }
}
