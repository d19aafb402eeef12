// Stand-in for Twitter Kit's tweet composer: the Builder makes an intent for this screen carrying
// the session and the text. The screen posts nothing anywhere and closes at once.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    private static final String EXTRA_SESSION = "session";
    private static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class Builder {

        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            mIntent.putExtra(EXTRA_SESSION, session);
            return this;
        }

        public Builder text(String text) {
            mIntent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        public Intent createIntent() {
            return mIntent;
        }
    }
}
