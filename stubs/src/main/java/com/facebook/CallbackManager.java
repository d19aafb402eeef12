// Stand-in for the Facebook SDK's CallbackManager: the activity forwards its results to it. The
// stand-in's share dialog answers its callback directly, so no result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /** Returns whether the result belonged to a Facebook request; here never. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
