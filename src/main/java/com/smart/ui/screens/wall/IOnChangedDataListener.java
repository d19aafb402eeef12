/*
 * Callback that wall screens fire after a post or check-in request ends, whether it succeeded or
 * failed.
 */
package com.smart.ui.screens.wall;

public interface IOnChangedDataListener {
	
	void OnChangedData();
	
}
