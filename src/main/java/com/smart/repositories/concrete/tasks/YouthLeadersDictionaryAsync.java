/*
 * Runs the youth-leaders dictionary lookup as a CDialogAsyncTask. The caller passes a
 * CAsyncInputData whose service is an IDictionaryRepository and whose input is unused (Void), and
 * doInBackground returns that repository's CDictionary.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class YouthLeadersDictionaryAsync extends CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, Void>, Void, CDictionary> {

    public YouthLeadersDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected CDictionary doInBackground(CAsyncInputData<IDictionaryRepository, Void>... params) {
        CDictionary result;
        // Any exception here, including one thrown while reading params, goes to
        // handlingException, and its return value becomes the result.
        try {
            IDictionaryRepository dictionaryRepository = params[0].getService();

            result = dictionaryRepository.getYouthLeaders();
        } catch (Exception ex) {
            result = handlingException(ex);
        }

        return result;
    }
}
