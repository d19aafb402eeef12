package com.smart.share.twitter;

import android.content.Context;

import com.smart.activities.tweetter.ConnectTwitterActivity;

/**
 * Starts the Twitter sign-in and composer screen with the message and the link.
 */
public class NewTwitterShareDialog {

    public static void NewInstance(Context context, String message, String imageUrl, String shareUrl, String title) {
        context.startActivity(ConnectTwitterActivity.newInstance(context, message, shareUrl));
    }
}
