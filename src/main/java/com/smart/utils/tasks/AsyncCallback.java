/*
 * Receives a background request's outcome: its result or the exception raised.
 */
package com.smart.utils.tasks;

public abstract class AsyncCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailed(Exception exception);
}
