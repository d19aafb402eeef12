/*
 * Process-wide Observable singleton whose hasChanged always returns true, so each notifyObservers
 * call reaches every registered observer.
 */
package com.smart.activities;

import java.util.Observable;

public class ShareObservable extends Observable {
    private static ShareObservable ourInstance = new ShareObservable();

    public static ShareObservable getInstance() {
        return ourInstance;
    }

    private ShareObservable() {
    }

    @Override
    public synchronized boolean hasChanged() {
        return true;
    }
}
