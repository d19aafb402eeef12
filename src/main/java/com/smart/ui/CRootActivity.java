/*
 * Keeps an activity-level stack of CFragments in its own list and mirrors each change as a
 * support-library transaction in the container set by setContainerRes. Push and present both
 * remove a presented top first, so at most one presented fragment sits on top. Dismiss removes
 * only a presented top, and pop removes only a non-presented top. Pop calls onClose instead of
 * removing the last entry. Adding hides the previous top and removing shows the new top, so the
 * order of list updates and transactions must be kept.
 */
package com.smart.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class CRootActivity extends FragmentActivity implements IRootFragment {
    /**
     * Index 0 is the bottom and the last element is the visible top; every entry was attached
     * through addFragment.
     */
    private List<CFragment> _fragments = new ArrayList<CFragment>();
    /**
     * Stays 0 until setContainerRes; addFragment uses it as the container view id, so it must be
     * set before the first push or present.
     */
    private int _containerRes = 0;
    
    /**
     * Reached when dismiss empties the list or a pop finds one entry or none; empty here, so
     * subclasses override it to react.
     */
    public void onClose() {
    	
    }
    
    public void setContainerRes(int value) {
        _containerRes = value;
    }

    @Override
    public void presentFragment(CFragment fragment) {
    	// Example: with [A(PUSH), B(PRESENT)], presenting C removes B and shows A, then adds C
    	// hiding A, which leaves [A, C].
    	if(hasFragments()) {
            int count = _fragments.size();
            CFragment lastFragment = _fragments.get(count - 1);
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
                _fragments.remove(lastFragment);
                removeFragment(lastFragment);
            }
    	}
        
        // The type is set before adding, and the list is appended only after addFragment, so
        // addFragment hides the old top rather than the new fragment.
        fragment.setFragmentType(EFragmentType.PRESENT);
        addFragment(fragment);
        _fragments.add(fragment);
    }
    
    @Override   
    public void dismissFragment() {
    	if(this.hasFragments()) {
            int count = _fragments.size();
            CFragment lastFragment = _fragments.get(count - 1);
            // A pushed top is left alone; only a presented top can be dismissed.
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
            	_fragments.remove(lastFragment);
                removeFragment(lastFragment);
                if(_fragments.size() == 0) {
                	this.onClose();
                }
            }
    	}
    }
    
    @Override    
    public void pushFragment(CFragment fragment) {
        if(this.hasFragments()) {
            int count = _fragments.size();
            CFragment lastFragment = _fragments.get(count - 1);
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
                _fragments.remove(lastFragment);
                removeFragment(lastFragment);
            }
        }
        fragment.setFragmentType(EFragmentType.PUSH);
        addFragment(fragment);
        _fragments.add(fragment);
    }
    
    @Override
    public void popFragment() {
        if(this.hasFragments()) {
        	int count = _fragments.size();
        	CFragment lastFragment = _fragments.get(count - 1);
            // A presented top is ignored here and must be removed with dismissFragment.
            if(lastFragment.getFragmentType() != EFragmentType.PRESENT) {
                if(lastFragment.hasFragments()) {
                	lastFragment.popFragment();
                }
                else {
                	// The bottom entry is never popped: [A, B] becomes [A] with A shown, while [A]
                	// calls onClose.
                	if(_fragments.size() > 1) {
                		_fragments.remove(lastFragment);
                        removeFragment(lastFragment);
					}
                	else {
    	            	this.onClose();
					}
                }
            }
        }
        else {
        	this.onClose();
		}
    }
    
    private void addFragment(CFragment fragment) {
    	FragmentManager fm = this.getSupportFragmentManager();
    	if(fm != null && fragment != null) {
    		FragmentTransaction ft = (fm != null) ? fm.beginTransaction() : null;
    		if(ft != null) {
    			// Runs before the new fragment joins the list, so the entry hidden is the current
    			// top, which becomes the previous screen.
    			hideLastFragment(ft, true);
    			fragment.setRootFragment(this);
    			// The fragment's toString() is used as its tag.
    			ft.add(_containerRes, fragment, fragment.toString());
        		ft.commit();
    		}
    	}
    }
    
    private void removeFragment(CFragment fragment) {
    	FragmentManager fm = this.getSupportFragmentManager();
    	if(fm != null && fragment != null) {
    		FragmentTransaction ft = (fm != null) ? fm.beginTransaction() : null;
    		if(ft != null) {
    			// Callers remove the fragment from the list first, so this shows the new top, not
    			// the fragment being detached.
    			hideLastFragment(ft, false);
    			// Detach takes down the view but leaves the fragment in the fragment manager.
    			ft.detach(fragment);
        		ft.commit();
        		// Resetting to NONE means a reused fragment gets its type again from the next push
        		// or present.
        		fragment.setFragmentType(EFragmentType.NONE);
    		}
    	}
    }
    
    /**
     * True hides the current top and false shows it; with an empty list the transaction is left
     * unchanged.
     */
    private void hideLastFragment(FragmentTransaction ft, boolean isVisiblePrevFragment) {
    	if(ft != null) {
    		if(hasFragments()) {
    			int fragmentsCount = _fragments.size();
    			if(isVisiblePrevFragment) {
    				ft.hide(_fragments.get(fragmentsCount - 1));
					
				}
				else {
    				ft.show(_fragments.get(fragmentsCount - 1));
				}
    		}
    	}
    }
    
    @Override
    public boolean onBackOneStep() {
		// Unlike popFragment, this also removes a presented top and never calls onClose. It
		// returns true only when it removed the top itself. Delegating to a top that reports
		// nested fragments returns false, and with a single entry nothing happens and false is
		// returned.
		boolean result = false;

    	if(this.hasFragments()) {
					int count = _fragments.size();
					CFragment lastFragment = _fragments.get(count - 1);
					if(lastFragment.hasFragments()) {
						lastFragment.popFragment();
					}
					else {
						if(_fragments.size() > 1) {
							_fragments.remove(lastFragment);
							removeFragment(lastFragment);
							result = true;
						}
					}
    	}

    	return result;
	}
    
    @Override
    public boolean hasFragments() {
        // Also false for an empty list.
        return this._fragments != null && this._fragments.size() > 0;
    }

    @Override
    public void setRootFragment(IRootFragment value) {
    }

    /**
     * A root is its own root, and setRootFragment above ignores its argument.
     */
    @Override
    public IRootFragment getRootFragment() {
        return this;
    }

    @Override
    public void setFragmentType(EFragmentType value) {
    }

    @Override
    public EFragmentType getFragmentType() {
        // Always ROOT; setFragmentType ignores its argument.
        return EFragmentType.ROOT;
    }
    
    @Override
    public void pushFragment(final CFragment fragment, final CRootFragment.ICustomAnimationListener listener) {
    	
    }
    
    @Override
    public void popFragment(CRootFragment.ICustomAnimationListener listener) {
    	
    }
    
    @Override
    public void clearAllFragments() {
    	
    }

	@Override
	public void jumpBackToFragment(CFragment back) {
		
	}
}
