/*
 * Dialog-backed background task that loads a church profile: the first input supplies the
 * ChurchService and the church id, and a CUser carrying the saved token is built for the request.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.church.CSettings;
import com.smart.data.CChurch;
import com.smart.data.CUser;
import com.smart.services.ChurchService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class GetChurchProfileAsync extends CDialogAsyncTask<CAsyncInputData<ChurchService, Integer>, Void, CChurch> {

    public GetChurchProfileAsync(Context context) {
        super(context);
    }

    @Override
    protected CChurch doInBackground(CAsyncInputData<ChurchService, Integer>... params) {
        ChurchService churchService = params[0].getService();
        Integer churchId = params[0].getInput();

        CChurch result = null;
        try {
            // The user object is built only to carry the token read from the CSettings singleton;
            // no other field is set before it is passed to profile.
            CUser user = new CUser();
            user.setToken(CSettings.getInstance().getToken());
            result = churchService.profile(churchId, user);
        } catch (Exception e) {
            // Any failure returns whatever handlingException yields for this task's result type
            // instead of the profile.
            return handlingException(e);
        }
        return result;
    }
}
