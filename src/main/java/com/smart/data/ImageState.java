/*
 * Image edit states, each with a fixed integer code of 0, 1 or 2 from getValue.
 */
package com.smart.data;

public enum ImageState {

    Removed(0),
    NotChanged(1),
    Changed(2);

    private final int value;

    ImageState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
