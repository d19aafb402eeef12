/*
 * A LinearLayout subclass offering only the inflation constructor and no behaviour of its own.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UIEditChurch extends LinearLayout {

	public UIEditChurch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
