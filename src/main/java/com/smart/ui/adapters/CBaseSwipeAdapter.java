/*
 * Declares an empty abstract generic class with no members or behavior.
 */
package com.smart.ui.adapters;

public abstract class CBaseSwipeAdapter<T>
{
}
