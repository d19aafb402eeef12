/*
 * Marks an IFragment as a stack root without adding methods.
 */
package com.smart.ui;

public interface IRootFragment extends IFragment {
}
