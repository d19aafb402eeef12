/*
 * Uploads an account photo in a CDialogAsyncTask. It reads a UserService and a CUpdateUserPar from
 * the first CAsyncInputData and passes the par's user and photo path to setPhoto.
 */
package com.smart.repositories.concrete.tasks.user;

import android.content.Context;

import com.smart.data.taskinput.CUpdateUserPar;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class SetPhotoAccountAsync extends CDialogAsyncTask<CAsyncInputData<UserService, CUpdateUserPar>, Void, Void> {

    public SetPhotoAccountAsync(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(CAsyncInputData<UserService, CUpdateUserPar>... params) {
        UserService userService = params[0].getService();
        Void result;

        final CUpdateUserPar inputData = params[0].getInput();

        try {
            userService.setPhoto(inputData.getUser(), inputData.getPhotoPath());
            // Void has no instances, so null is the only possible success value; on failure the
            // value from handlingException is returned instead.
            result = null;
        } catch (Exception ex) {
            result = handlingException(ex);
        }

        return result;
    }
}
