/*
 * Dialog-backed background task that fetches the worship-style dictionary from the repository in
 * the first input and returns it, or handlingException's value when the call fails.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class WorshipStyleDictionaryAsync extends
        CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, Void>, Void, CDictionary> {

    public WorshipStyleDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected CDictionary doInBackground(CAsyncInputData<IDictionaryRepository, Void>... params) {
        CDictionary worshipStyles = null;
        try {
            IDictionaryRepository dictionaryService = params[0].getService();
            worshipStyles = dictionaryService.getWorshipStyles();
        } catch (Exception ex) {
            // Any exception from getService or getWorshipStyles, including a missing repository,
            // ends up here.
            return handlingException(ex);
        }
        return worshipStyles;
    }
}
