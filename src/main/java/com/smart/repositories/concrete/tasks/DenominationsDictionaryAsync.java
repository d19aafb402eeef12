/*
 * Dialog-backed background task that reads the denominations dictionary through the repository
 * given in the first input and returns it, or null when the call fails.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class DenominationsDictionaryAsync extends
        CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, Void>, Void, CDictionary> {

    public DenominationsDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected CDictionary doInBackground(CAsyncInputData<IDictionaryRepository, Void>... params) {
        CDictionary denominations = null;
        try {
            IDictionaryRepository dictionaryService = params[0].getService();
            denominations = dictionaryService.getDenominations();
        } catch (Exception ex) {
            // Failure is recorded through setException rather than handlingException, so the task
            // ends normally and returns null with the exception stored on it.
            setException(ex);
        }
        return denominations;
    }
}
