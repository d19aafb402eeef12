/*
 * Background task that asks the user repository for the current Version; the repository is taken
 * from the service slot of the first CAsyncInputData argument and its input slot is typed Void.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.Version;
import com.smart.repositories.IUserRepository;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.RequestAsync;

public class CheckVersionAsync extends RequestAsync<CAsyncInputData<IUserRepository, Void>, Version> {

    public CheckVersionAsync(Context context, AsyncCallback<Version> callback) {
        super(context, callback);
    }

    /**
     * Only params[0] is read, so the task must be executed with at least one argument; any
     * exception from checkVersion leaves this method for RequestAsync to deal with.
     */
    @Override
    protected Version requestBackground(CAsyncInputData<IUserRepository, Void>... params) throws Exception {
        IUserRepository userService = params[0].getService();
        return userService.checkVersion();
    }
}
