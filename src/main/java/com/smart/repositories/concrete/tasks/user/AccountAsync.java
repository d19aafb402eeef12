/*
 * Fetches a user account in a CDialogAsyncTask by taking a UserService and an Integer user id from
 * the first CAsyncInputData and calling account with that id.
 */
package com.smart.repositories.concrete.tasks.user;

import android.content.Context;

import com.smart.data.CUser;
import com.smart.services.UserService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class AccountAsync extends CDialogAsyncTask<CAsyncInputData<UserService, Integer>, Void, CUser> {

    public AccountAsync(Context context) {
        super(context);
    }

    @Override
    protected CUser doInBackground(CAsyncInputData<UserService, Integer>... params) {
        UserService userService = params[0].getService();
        Integer userId = params[0].getInput();
        CUser result;

        // Only the account call is guarded; an exception there goes to handlingException, whose
        // return value stands in for the CUser.
        try {
            result = userService.account(userId);
        } catch (Exception ex) {
            result = handlingException(ex);
        }

        return result;
    }
}
