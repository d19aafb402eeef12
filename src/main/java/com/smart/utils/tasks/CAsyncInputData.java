/*
 * Holds a service object and its input together as one mutable pair, each readable and replaceable
 * through its own getter and setter.
 */
package com.smart.utils.tasks;

public class CAsyncInputData<TService, TInput> {

    private TService mService;
    private TInput mInput;

    public CAsyncInputData(TService service, TInput input) {
        mService = service;
        mInput = input;
    }

    public TService getService() {
        return mService;
    }

    public void setService(TService service) {
        mService = service;
    }

    public TInput getInput() {
        return mInput;
    }

    public void setInput(TInput input) {
        mInput = input;
    }

}
