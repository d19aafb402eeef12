/*
 * Logs a user in from a CDialogAsyncTask. The first CAsyncInputData supplies a UserService and a
 * CLogin, the CLogin gets the GCM registration ID for this task's context, then it is passed to
 * login and the resulting CUser is returned.
 */
package com.smart.repositories.concrete.tasks.user;

import android.content.Context;

import com.smart.data.CLogin;
import com.smart.data.CUser;
import com.smart.gcm.GcmIdUtil;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class LoginUserAsync extends CDialogAsyncTask<CAsyncInputData<UserService, CLogin>, Void, CUser> {

    public LoginUserAsync(Context context) {
        super(context);
    }

    @Override
    protected CUser doInBackground(CAsyncInputData<UserService, CLogin>... params) {
        UserService userService = params[0].getService();
        CLogin loginInfo = params[0].getInput();
        CUser result;

        // The token is written onto the caller's own CLogin object, and this line sits outside the
        // try, so only failures of the login call itself go through handlingException.
        loginInfo.setNotificationToken(GcmIdUtil.getRegistrationID(getContext()));

        try {
            result = userService.login(loginInfo);
        } catch (Exception ex) {
            result = handlingException(ex);
        }

        return result;
    }
}
