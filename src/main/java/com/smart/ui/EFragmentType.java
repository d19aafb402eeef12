/*
 * A fragment's role in a stack; valueOf(int) maps ordinals, otherwise ERROR.
 */
package com.smart.ui;

public enum EFragmentType
{
	NONE,
	ROOT,
	PUSH,
	PRESENT,
	ERROR;
	
	public static EFragmentType valueOf(int value) {
		EFragmentType[] values = EFragmentType.values();
		return value >= 0 && value < values.length ? values[value] : ERROR;
	}
}
