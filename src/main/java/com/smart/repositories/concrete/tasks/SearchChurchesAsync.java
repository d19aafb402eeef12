/*
 * Dialog-backed background task that searches churches: the first input provides the ChurchService
 * and a CSearchType with the search terms, and a CUser carrying the saved token is sent along with
 * them.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.church.CSettings;
import com.smart.data.CChurch;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.services.ChurchService;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

import java.util.List;

public class SearchChurchesAsync extends CDialogAsyncTask<CAsyncInputData<ChurchService, CSearchType>, Void, List<CChurch>> {

    public SearchChurchesAsync(Context context) {
        super(context);
    }

    @Override
    protected List<CChurch> doInBackground(CAsyncInputData<ChurchService, CSearchType>... params) {
        ChurchService churchService = params[0].getService();
        CSearchType searchParam = params[0].getInput();

        List<CChurch> result = null;
        try {
            CUser user = new CUser();
            // The token is read from the CSettings singleton when the task runs, not when it is
            // created, so a token changed in between is the one used.
            user.setToken(CSettings.getInstance().getToken());
            result = churchService.search(searchParam, user);
        } catch (Exception e) {
            // A failed search returns handlingException's value instead of a list, which may
            // differ from the null result left by a search that returns nothing.
            return handlingException(e);
        }
        return result;
    }
}
