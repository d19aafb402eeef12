/*
 * An empty public class that declares no fields or methods.
 */
package com.smart.ui;

public class AutoResizeTextView {
}
