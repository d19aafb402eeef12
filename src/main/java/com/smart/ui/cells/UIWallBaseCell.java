/*
 * A LinearLayout with only the XML-inflation constructor and no behaviour of its own.
 */
package com.smart.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UIWallBaseCell extends LinearLayout{

	public UIWallBaseCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	
}
