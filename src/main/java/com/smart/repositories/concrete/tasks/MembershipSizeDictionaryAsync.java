/*
 * Dialog-backed background task that reads the membership-size dictionary through the repository
 * held in the first input's service slot and returns it to CDialogAsyncTask.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class MembershipSizeDictionaryAsync extends
        CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, Void>, Void, CDictionary> {

    public MembershipSizeDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected CDictionary doInBackground(CAsyncInputData<IDictionaryRepository, Void>... params) {
        CDictionary membershipSizes = null;
        try {
            IDictionaryRepository dictionaryService = params[0].getService();
            membershipSizes = dictionaryService.getMembershipSizes();
        } catch (Exception ex) {
            // Failures go through handlingException, unlike the countries and denominations tasks,
            // which store the exception with setException and return null.
            return handlingException(ex);
        }
        return membershipSizes;
    }
}
