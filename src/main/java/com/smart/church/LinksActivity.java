/*
 * An activity that loads the links layout and then finishes at once during onCreate, so it closes
 * as soon as it opens.
 */
package com.smart.church;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class LinksActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.links );
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
