/*
 * Reports an EditText as empty when it is null or holds no text.
 */
package com.smart.utils.extensions;

import android.widget.EditText;

public class CEditTextExtensions {
    public static Boolean isEmpty(EditText self) {
        return self == null || self.getText().length() <= 0;
    }
}
