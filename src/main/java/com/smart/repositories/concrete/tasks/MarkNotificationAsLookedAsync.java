/*
 * Dialog-backed background task that marks one notification as looked at, reading the UserService
 * and a CMarkNotification (church id plus notification) from the first input.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.taskinput.CMarkNotification;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class MarkNotificationAsLookedAsync extends CDialogAsyncTask<CAsyncInputData<UserService, CMarkNotification>, Void, Void> {

    public MarkNotificationAsLookedAsync(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(CAsyncInputData<UserService, CMarkNotification>... params) {
        UserService userService = params[0].getService();
        CMarkNotification markNotification = params[0].getInput();

        try {
            // Mirrors the delete task except for the service method called; a null input would
            // raise a NullPointerException inside the try and reach handlingException.
            userService.markNotificationAsLooked(markNotification.getChurchId(), markNotification.getNotification());
        } catch (Exception e) {
            // With a Void result, both the success path and this failure path hand back whatever
            // value the method returns, so success or failure has to be told apart through the
            // base task.
            return handlingException(e);
        }
        return null;
    }
}
