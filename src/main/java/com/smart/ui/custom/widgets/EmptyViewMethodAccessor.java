/*
 * Declares the two setters a view offers for attaching an empty-state view.
 */
package com.smart.ui.custom.widgets;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	public void setEmptyViewInternal(View emptyView);

}
