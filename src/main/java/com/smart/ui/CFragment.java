/*
 * A base fragment that forwards every navigation call (present, dismiss, push, pop, clear, jump
 * back, back step) to the root container stored by setRootFragment, and does nothing when no root
 * is set. The root (CRootFragment or CRootActivity) sets that root and the fragment's type when it
 * adds the fragment. RoboGuice injects plain members in onCreate and view members in
 * onViewCreated, so the injected user service is available only from onCreate on. initUINavigation
 * connects a navigation bar's back button to hiding the keyboard and popping with slide
 * animations.
 */
package com.smart.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.services.UserService;
import com.smart.utils.CUtils;

import roboguice.RoboGuice;

public class CFragment extends Fragment implements IFragment {
	
	/**
	 * Filled by RoboGuice in onCreate; it stays null before then unless setUserService is called.
	 */
	@Inject private UserService mUserService;
	
    /**
     * Stays null until setBackTitle is called; it is only stored here and read back through
     * getBackText.
     */
    private String mBackTitleText = null;
    private EFragmentType _fragmentType = EFragmentType.NONE;
    private IRootFragment _rootFragment = null;

    @Override
    public void clearAllFragments() {
    	if(this._rootFragment != null) {
    		this._rootFragment.clearAllFragments();
    	}
    }
    
    @Override
    public void jumpBackToFragment(CFragment back) {
    	if(this._rootFragment != null) {
    		this._rootFragment.jumpBackToFragment(back);
    	}
    }
    
    @Override
    public void dismissFragment() {
    	if(_rootFragment != null)
    	{
            _rootFragment.dismissFragment();
    	}
    }

    @Override
    public EFragmentType getFragmentType() {
        return _fragmentType;
    }

    @Override
    public IRootFragment getRootFragment() {
        return _rootFragment;
    }
    
	/**
	 * A root's pop and back-step treat a fragment that reports false as a leaf: they remove it
	 * from their own list instead of asking it to pop a nested stack.
	 */
	@Override
	public boolean hasFragments() {
		return false;
	}
	
	@Override
	public boolean onBackOneStep() {
		// Returns false without a root, meaning the back step was not handled.
		return (_rootFragment != null) ? _rootFragment.onBackOneStep() : false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// injections
		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// injections
		RoboGuice.getInjector(getActivity()).injectViewMembers(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void popFragment() {
        if(_rootFragment != null)
        {
        	System.gc();
        	_rootFragment.popFragment();
        }
    }
    
    @Override
    public void popFragment(CRootFragment.ICustomAnimationListener listener) {
        if(_rootFragment != null)
        {
        	_rootFragment.popFragment(listener);
        }
    }
    
    @Override
    public void presentFragment(CFragment fragment) {
        if(_rootFragment != null)
        {
            _rootFragment.presentFragment(fragment);
        }
    }


    @Override
    public void pushFragment(CFragment fragment) {
        if(_rootFragment != null)
        {
            _rootFragment.pushFragment(fragment);
        }
    }
    
    @Override
    public void pushFragment(CFragment fragment, CRootFragment.ICustomAnimationListener listener) {
        if(_rootFragment != null)
        {
            _rootFragment.pushFragment(fragment, listener);
        }
    }
    
    @Override
    public void setFragmentType(EFragmentType value) {
        _fragmentType = value;
    }

    @Override
    public void setRootFragment(IRootFragment value) {
        _rootFragment = value;
    }
	
	/**
	 * Does not call the superclass and writes nothing, so no state goes into outState from here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
    
    public String getBackText() {
    	return mBackTitleText;
    }
    
    protected UserService getUserService() {
    	return mUserService;
    }
    
    protected void setUserService(UserService userService) {
    	mUserService = userService;
    }
    
    public void setBackTitle(String title) {
    	mBackTitleText = title;
    }
    
    /**
     * Needs an attached activity and a created view, since it reads both the system service and
     * the view's window token.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    
    protected void initUINavigation(UINavigation navigation) {
    	navigation.setNavigationListener(new UINavigation.INavigationListener() {

			@Override
			public void onItemClick(UINavigation parent, View child) {
				// Only the back button acts; clicks on other navigation items are ignored.
				if(child.getId() == R.id.btnBack) {
					hideSoftKeyboard();
					// The keyboard is hidden before the pop, while this fragment's view and window
					// token still exist.
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
    		
    	});
    }
}
