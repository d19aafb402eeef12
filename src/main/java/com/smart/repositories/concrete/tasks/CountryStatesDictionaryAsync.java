/*
 * Dialog-backed background task that loads the states of one country: the first input carries both
 * the dictionary repository and the country id string passed to getCountryStates.
 */
package com.smart.repositories.concrete.tasks;

import android.content.Context;

import com.smart.data.CCountryState;
import com.smart.repositories.IDictionaryRepository;
import com.smart.utils.tasks.CAsyncInputData;
import com.smart.utils.tasks.CDialogAsyncTask;

import java.util.ArrayList;

public class CountryStatesDictionaryAsync extends
        CDialogAsyncTask<CAsyncInputData<IDictionaryRepository, String>, Void, ArrayList<CCountryState>> {

    public CountryStatesDictionaryAsync(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<CCountryState> doInBackground(
            CAsyncInputData<IDictionaryRepository, String>... params) {
        ArrayList<CCountryState> countryStates = null;
        try {
            IDictionaryRepository dictionaryService = params[0].getService();
            // The country id comes from the input slot of the same CAsyncInputData as the
            // repository, so both must be set on params[0].
            String countryId = params[0].getInput();
            countryStates = dictionaryService.getCountryStates(countryId);
        } catch (Exception ex) {
            // On failure the exception is recorded with setException and null is returned, so
            // callers must check for a stored exception rather than rely on the list alone.
            setException(ex);
        }
        return countryStates;
    }
}
