/*
 * One click handler serves the three start-screen buttons. It picks the next screen from the
 * clicked view's id and pushes it with the slide_in_left and slide_out_left animations. The
 * buttons are injected fields, and the handler is attached in onViewCreated, after the layout from
 * onCreateView is inflated and super.onViewCreated has run.
 */
package com.smart.ui.screens.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.smart.church.R;
import com.smart.ui.CFragment;
import com.smart.ui.screens.find.FPrepareSearch;
import com.smart.ui.screens.login.FLogin;
import com.smart.ui.screens.login.FSign;
import com.smart.utils.CUtils;

import roboguice.inject.InjectView;

/**
 * Start screen while nobody is logged in: log in, sign up, or look for a church as a guest.
 */
public class FStart extends CFragment
{
	@InjectView(R.id.btnLogin)
	private Button mBtnLogin;
	
	@InjectView(R.id.btnSign)
	private Button mBtnSign;
	
	@InjectView(R.id.btnFind)
	private Button mBtnFind;
	
	@Override
	public View onCreateView(LayoutInflater inflater,      
			ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.start, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// One shared listener, so the branch is chosen by the view's id; any other id does
				// nothing.
				int id = v.getId();
				
				if (id == R.id.btnLogin)
					FStart.this.pushFragment(new FLogin(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				else if (id == R.id.btnSign)
					FStart.this.pushFragment(new FSign(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
				else if (id == R.id.btnFind)
					FStart.this.pushFragment(new FPrepareSearch(), CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
			}};
		
		// All three buttons get the same listener instance.
		mBtnLogin.setOnClickListener(onClick);
		mBtnSign.setOnClickListener(onClick);
		mBtnFind.setOnClickListener(onClick);
	}
}
