/*
 * Shows the soft keyboard for a view after a 300 ms delay posted to the view's queue, requesting
 * focus first so the input method attaches to that view.
 */
package com.smart.utils.extensions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewExtensions {

    public static void requestKeyboard(View self) {
        final View fSelf = self;
        fSelf.postDelayed(new Runnable() {
            @Override
            public void run() {
                fSelf.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) fSelf.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(fSelf, 0);
            }
        }, 300);
    }

}
