/*
 * Keeps a fragment-level stack of CFragments, like the activity stack. Transactions go through the
 * activity's support fragment manager into this fragment's id and are committed allowing state
 * loss. Optional ICustomAnimationListener callbacks set animations on each transaction. A new
 * fragment of the same class as the top is neither attached nor listed. Subclasses supply onClose,
 * which is reached when pop or dismiss would leave no fragments. Besides push, present, pop and
 * dismiss, it offers back handling, clearing the whole stack, and unwinding to a given fragment.
 */
package com.smart.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.smart.church.R;
import com.smart.ui.screens.activity.FActivity;
import com.smart.utils.CUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CRootFragment extends Fragment implements IRootFragment {
	/**
	 * Index 0 is the bottom and the last element is the visible top.
	 */
	private List<CFragment> mFragments = new ArrayList<CFragment>();
	
	/**
	 * Receives the transaction before any hide, show, add or detach is recorded, so the animations
	 * it sets apply to those operations.
	 */
	public interface ICustomAnimationListener {
		public void overrideAnimation(FragmentTransaction transaction);
	}
    
    public abstract void onClose();
	
    @Override
    public void presentFragment(CFragment fragment) {
    	if(hasFragments()) {
            int count = mFragments.size();
            CFragment lastFragment = mFragments.get(count - 1);
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
                mFragments.remove(lastFragment);
                removeFragment(lastFragment, null);
            }
    	}
        
        fragment.setFragmentType(EFragmentType.PRESENT);
        addFragment(fragment, null);
        // Same outcome as the push case: when the new fragment's class matches the top's class,
        // the list is left unchanged.
        if(!isExistsFragment(fragment))
            mFragments.add(fragment);
    }
    
    @Override   
    public void dismissFragment() {
    	if(this.hasFragments()) {
            int count = mFragments.size();
            CFragment lastFragment = mFragments.get(count - 1);
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
            	mFragments.remove(lastFragment);
                removeFragment(lastFragment, null);
                if(mFragments.size() == 0) {
                	this.onClose();
                }
            }
    	}
    }
    
    @Override    
    public void pushFragment(CFragment fragment) {
    	// Pushes with no animation listener.
    	pushFragment(fragment, null);
    }
    
    @Override
    public void pushFragment(CFragment fragment, ICustomAnimationListener listener) {
        if(this.hasFragments()) {
            int count = mFragments.size();
            CFragment lastFragment = mFragments.get(count - 1);
            if(lastFragment.getFragmentType() == EFragmentType.PRESENT) {
                mFragments.remove(lastFragment);
                // One listener animates both the removal of the presented top and the following
                // add.
                removeFragment(lastFragment, listener);
            }
        }
        fragment.setFragmentType(EFragmentType.PUSH);
        addFragment(fragment, listener);
        // Example: with [A, X(PUSH)], pushing another X instance marks it PUSH, but addFragment
        // skips it and the list stays [A, X].
        if(!isExistsFragment(fragment))
            mFragments.add(fragment);
    }
    
    @Override
    public void popFragment() {
    	popFragment(null);
    }
    
    @Override
    public void popFragment(ICustomAnimationListener listener) {
        if(this.hasFragments()) {
        	int count = mFragments.size();
        	CFragment lastFragment = mFragments.get(count - 1);
            if(lastFragment.getFragmentType() != EFragmentType.PRESENT) {
                if(lastFragment.hasFragments()) {
                	// The nested pop gets no listener, so the given animation is not passed down.
                	lastFragment.popFragment();
                }
                else {
                	// The bottom entry is kept: [A, B] becomes [A] with A shown, while [A] calls
                	// onClose.
                	if(mFragments.size() > 1) {
                		mFragments.remove(lastFragment);
                        removeFragment(lastFragment, listener);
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
    
    private void addFragment(CFragment fragment, ICustomAnimationListener listener) {
    	// Without an attached activity nothing is committed, yet callers still add the fragment to
    	// the list.
    	if(getActivity() != null) {
	    	FragmentManager fm = getActivity().getSupportFragmentManager();
	    	// Skips the transaction when the top entry has the same class. The callers then leave
	    	// the fragment out of mFragments too.
	    	if(fm != null && fragment != null && !isExistsFragment(fragment)) {
	    		FragmentTransaction ft = (fm != null) ? fm.beginTransaction() : null;
	    		if(ft != null) {
	    			if(listener != null) {
	    				listener.overrideAnimation(ft);
	    			}
	    			hideLastFragment(ft, true);
	    			fragment.setRootFragment(this);
	    			// The child is added with this root's getId() as the container id, through the
	    			// activity's manager rather than a child manager.
	    			ft.add(this.getId(), fragment, fragment.toString());
	    			// Allows the commit after state has been saved; such a change can be lost if
	    			// the activity is restored.
	    			ft.commitAllowingStateLoss();
	    		}
	    	}
    	}
    }
    
    private boolean isExistsFragment(CFragment newFragment) {
    	boolean res = false;
    	
    	if(this.hasFragments()) {
    		if(newFragment != null) {
    			CFragment oldFragment = mFragments.get(mFragments.size() - 1);
    			// Matches by class name, ignoring case, so any instance of the same class counts;
    			// an empty list or a null argument gives false.
    			res = newFragment.getClass().getName().equalsIgnoreCase(oldFragment.getClass().getName());
    		}
    	}

    	return res;
    }
    
    private void removeFragment(CFragment fragment, ICustomAnimationListener listener) {
    	if(getActivity() != null) {
	    	FragmentManager fm = getActivity().getSupportFragmentManager();
	    	if(fm != null && fragment != null) {
	    		FragmentTransaction ft = (fm != null) ? fm.beginTransaction() : null;
	    		if(ft != null) {
	    			if(listener != null) {
	    				listener.overrideAnimation(ft);
	    			}
	    			// Callers shrink the list first, so this shows the entry under the removed
	    			// one.
	    			hideLastFragment(ft, false);
	    			ft.detach(fragment);
	    			ft.commitAllowingStateLoss();
	    			fragment.setFragmentType(EFragmentType.NONE);
	    		}
	    	}
    	}
    }
    
    private void hideLastFragment(FragmentTransaction ft, boolean isVisiblePrevFragment) {
    	if(ft != null) {
    		if(hasFragments()) {
    			int fragmentsCount = mFragments.size();
    			if(isVisiblePrevFragment) {
    				ft.hide(mFragments.get(fragmentsCount - 1));
					
				}
				else {
    				ft.show(mFragments.get(fragmentsCount - 1));
				}
    		}
    	}
    }
    
    @Override
    public boolean onBackOneStep() {
		boolean result = false;

    	if(this.hasFragments()) {
			int count = mFragments.size();
			CFragment lastFragment = mFragments.get(count - 1);
			if(lastFragment.hasFragments()) {
				// Here delegating to a nested stack also returns true. Both paths use slide
				// animations from CUtils.animation. With one entry it returns false and does not
				// call onClose.
				lastFragment.popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				result = true;
			}
			else {
				if(mFragments.size() > 1) {
					mFragments.remove(lastFragment);
					removeFragment(lastFragment, CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
					result = true;
				}
			}
    	}

    	return result;
	}
    
    /**
     * Like popFragment() but without the type check, so a presented top is removed too; one or no
     * entries call onClose.
     */
    public void onBack() {
    	if(this.hasFragments()) {
			int count = mFragments.size();
			CFragment lastFragment = mFragments.get(count - 1);
			if(lastFragment.hasFragments()) {
				lastFragment.popFragment();
			}
			else {
				if(mFragments.size() > 1) {
					mFragments.remove(lastFragment);
					removeFragment(lastFragment, null);
				}
            	else {
	            	this.onClose();
				}
			}
    	}
    	else {
	    	this.onClose();
		}
    }
    
    @Override
    public boolean hasFragments() {
        return this.mFragments != null && this.mFragments.size() > 0;
    }

    @Override
    public void setRootFragment(IRootFragment value) {
    }

    @Override
    public IRootFragment getRootFragment() {
        return this;
    }

    @Override
    public void setFragmentType(EFragmentType value) {
    }

    @Override
    public EFragmentType getFragmentType() {
        return EFragmentType.ROOT;
    }
    
    @Override
    public void clearAllFragments() {
    	// Detaches every entry in one transaction and empties the list; without an activity the
    	// list is left as is.
    	if(mFragments != null) {
    		if(getActivity() != null) {
    			FragmentManager fm = getActivity().getSupportFragmentManager();
    			FragmentTransaction ft = fm.beginTransaction();
    			for(CFragment activity : mFragments) {
    				// Resetting each type to NONE lets these fragments be pushed or presented
    				// again later.
    				activity.setFragmentType(EFragmentType.NONE);
    				ft.detach(activity);
    			}
    			ft.commitAllowingStateLoss();
    			mFragments.clear();
    		}
    	}
    }
    
    @Override
    public void jumpBackToFragment(CFragment back) {
    	// Walks from the top down, detaching and delisting each entry until it meets back itself
    	// or, when back is an FActivity, any FActivity entry. Example: [A, B, C, D] with back B
    	// (not FActivity) detaches D and C, leaving [A, B]. If no entry matches, every entry is
    	// removed.
    	if(hasFragments() && getActivity() != null) {
    		FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			List<CFragment> cloneFragments = new ArrayList<CFragment>();
			// Iterating over a copy keeps the indexes fixed while entries are removed from
			// mFragments.
			cloneFragments.addAll(mFragments);
			int count = cloneFragments.size();
			for(int i = count - 1; i >= 0; --i) {
				CFragment activity = cloneFragments.get(i);
				boolean isSameType = false;
				if(back instanceof FActivity && activity instanceof FActivity) {
					isSameType = true;
				}
				if(activity == back || isSameType) {
					break;
				}
				else {
					activity.setFragmentType(EFragmentType.NONE);
					ft.detach(activity);
					mFragments.remove(activity);
				}
			}
			// Shows back itself, whichever entry stopped the loop.
			ft.show(back);
			ft.commitAllowingStateLoss();
    	}
    }

	/**
	 * Does not call the superclass and writes nothing to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
