/*
 * The navigation contract shared by leaf fragments and stack roots: type and root accessors,
 * present and dismiss, push and pop with optional animation listeners, clearing, jumping back, and
 * back handling. CFragment forwards these calls to its root.
 */
package com.smart.ui;

public interface IFragment
{
    public void setFragmentType(EFragmentType value);
    public EFragmentType getFragmentType();
    
    public void setRootFragment(IRootFragment value);
    public IRootFragment getRootFragment();
    
    public void dismissFragment();
    public void presentFragment(CFragment fragment);
    
    public void pushFragment(CFragment fragment);
    public void pushFragment(CFragment fragment, CRootFragment.ICustomAnimationListener listener);
    public void clearAllFragments();
    public void popFragment();
    public void popFragment(CRootFragment.ICustomAnimationListener listener);
    
    public void jumpBackToFragment(CFragment fragment);
    
    public boolean hasFragments();
    public boolean onBackOneStep();
}
