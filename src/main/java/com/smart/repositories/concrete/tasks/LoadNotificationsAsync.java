/*
 * Dialog-backed background task that loads notifications for one church through the UserService
 * and church id held in the first input, returning handlingException's value when the request
 * fails.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CNotifications;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class LoadNotificationsAsync extends CDialogAsyncTask<CAsyncInputData<UserService, Integer>, Void, CNotifications> {

    public LoadNotificationsAsync(Context context) {
        super(context);
    }

    @Override
    protected CNotifications doInBackground(CAsyncInputData<UserService, Integer>... params) {
        UserService userService = params[0].getService();
        Integer churchId = params[0].getInput();

        CNotifications result = null;
        try {
            result = userService.loadNotifications(churchId);
        } catch (Exception e) {
            // Unlike the sibling tasks, the fallback is assigned to result and returned after the
            // try block; the outcome is the same as returning it directly.
            result = handlingException(e);
        }
        return result;
    }
}
