/*
 * Callback that receives a map of named property values.
 */
package com.smart.ui.screens.event;

import java.util.HashMap;

public interface OnExternalPropertyListener {
	void OnExternalProperty(HashMap<String, Object> properties);
}
