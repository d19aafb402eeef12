/*
 * Supplies a fragment whose view is the inflated mediator layout and keeps that root view so
 * setVisibility can show or hide it later. Back handling is passed to the parent class, and
 * closing does nothing.
 */
package com.smart.church;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.ui.CRootFragment;

public class FNavigationMediator extends CRootFragment
{
	private View mMediator = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mMediator = inflater.inflate(R.layout.mediator, container, false);
    	return mMediator;
    }

	@Override
	public boolean onBackOneStep()
	{
		return super.onBackOneStep();
	}

	@Override
	public void onClose()
	{
	}
	
	public void setVisibility(int visibility)
	{
		// Before onCreateView runs, mMediator is null, so this call has no effect.
		if (mMediator != null) mMediator.setVisibility(visibility);
	}
}
