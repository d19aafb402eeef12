/*
 * Registers a new user in a CDialogAsyncTask. It takes a UserService and a CUserRegistrationInfo
 * from the first CAsyncInputData, writes the GCM registration ID for this context into the
 * registration info, and returns the CUser from registerUser.
 */
package com.smart.repositories.concrete.tasks.user;

import android.content.Context;

import com.smart.data.CUser;
import com.smart.data.CUserRegistrationInfo;
import com.smart.gcm.GcmIdUtil;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class SignUserAsync extends CDialogAsyncTask<CAsyncInputData<UserService,CUserRegistrationInfo>,Void,CUser> {
    public SignUserAsync(Context context) {
        super(context);
    }
    @Override
    protected CUser doInBackground(CAsyncInputData<UserService, CUserRegistrationInfo>... params) {
        UserService userService = params[0].getService();
        CUserRegistrationInfo userRegistrationInfo = params[0].getInput();
        final CUser result;

        userRegistrationInfo.setNotificationToken(GcmIdUtil.getRegistrationID(getContext()));
        try {
            result = userService.registerUser(userRegistrationInfo);
        } catch (Exception ex) {
            // This returns directly instead of assigning because result is final, and assigning it
            // in both the try and the catch would not compile.
            return handlingException(ex);
        }

        return result;
    }
}
