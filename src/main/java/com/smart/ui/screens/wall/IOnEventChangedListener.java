/*
 * Extends the data-changed callback with a request to open an event's details.
 */
package com.smart.ui.screens.wall;

import com.smart.data.CEventRow;
import com.smart.data.CUserProfile;

public interface IOnEventChangedListener extends IOnChangedDataListener {
	
	void GoEventDetails(CUserProfile profile, CEventRow eventRow);

}
