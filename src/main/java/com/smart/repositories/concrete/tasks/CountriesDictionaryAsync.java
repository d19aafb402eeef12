/*
 * Dialog-backed background task that fetches the countries dictionary from the
 * IDictionaryRepository held in the first input's service slot and hands the result to
 * CDialogAsyncTask.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CDictionary;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

public class CountriesDictionaryAsync extends
        CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, Void>, Void, CDictionary> {

    public CountriesDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected CDictionary doInBackground(CAsyncInputData<IDictionaryRepository, Void>... params) {
        CDictionary countries = null;
        try {
            IDictionaryRepository dictionaryService = params[0].getService();
            countries = dictionaryService.getCountries();
        } catch (Exception ex) {
            // The exception is stored on the task instead of thrown, and countries stays null, so
            // a failed fetch returns null alongside the recorded exception.
            setException(ex);
        }
        return countries;
    }
}
