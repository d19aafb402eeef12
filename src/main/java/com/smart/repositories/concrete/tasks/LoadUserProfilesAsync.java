/*
 * Background task that loads the user's profiles and, for each one, fetches the actions that user
 * may perform in that profile's church. The UserService is passed directly as the first argument
 * rather than inside a CAsyncInputData.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CUserProfile;
import com.smart.services.UserService;
import com.smart.utils.tasks.AsyncCallback;
import com.smart.utils.tasks.RequestAsync;

import java.util.List;

public class LoadUserProfilesAsync extends RequestAsync<UserService, List<CUserProfile>> {

    public LoadUserProfilesAsync(Context context, AsyncCallback<List<CUserProfile>> callback) {
        super(context, callback);
    }

    @Override
    protected List<CUserProfile> requestBackground(UserService... params) throws Exception {
        UserService userService = params[0];
        List<CUserProfile> result = userService.loadUserProfiles();
        if (result != null) {
            for (CUserProfile p : result) {
                p.setSupportedActions(userService.loadActionsPermission(p.getChurchId()));
            }
        }

        return result;
    }
}
