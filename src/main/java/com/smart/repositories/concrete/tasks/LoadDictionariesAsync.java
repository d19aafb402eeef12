/*
 * Refreshes all reference dictionaries in the background, at most about every half day. CSettings
 * holds the shared state: an initialized flag and the time of the last full load. If the data is
 * already initialized and recent, the task returns at once; otherwise it calls six dictionary
 * getters in turn and records success only when all of them worked.
 */
package com.smart.repositories.concrete.tasks;

import android.os.AsyncTask;

import com.smart.church.CSettings;
import com.smart.repositories.IDictionaryRepository;

import java.util.Date;

public class LoadDictionariesAsync extends AsyncTask<IDictionaryRepository, Void, Void> {

    @Override
    protected Void doInBackground(IDictionaryRepository... params) {
        CSettings settings = CSettings.getInstance();
        boolean isInit = settings.isDictionaryInitialized();
        // Only an initialized store is checked for age; when the flag is false the loads below run
        // whatever the last update time.
        if (isInit) {

            /* Set update dictionary period to a 12 hour */
            Date dictionaryLastUpdate = settings.getDictionaryLastUpdate();
            Date currentDate = new Date();
            // Integer division truncates to whole hours, and the test is strictly greater than 12:
            // an age of 12 h 59 min gives 12 and skips the refresh, while 13 h gives 13 and
            // triggers it.
            long hours = (currentDate.getTime() - dictionaryLastUpdate.getTime()) / (60 * 60 * 1000);
            boolean isNeedUpdate = hours > 12;

            if (!isNeedUpdate) {
                return null;
            }
        }

        // Each getter sits in its own try block so a failed dictionary does not stop the rest from
        // loading; any single failure turns result false.
        boolean result = true;
        IDictionaryRepository dictionariesRepository = params[0];
        try {
            // The return values of these getters are not kept here; only their completion or
            // failure matters to this task.
            dictionariesRepository.getCountiesWithStates();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            dictionariesRepository.getDenominations();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            dictionariesRepository.getEventSellers();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            dictionariesRepository.getFlagReasons();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            dictionariesRepository.getMembershipSizes();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        try {
            dictionariesRepository.getWorshipStyles();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        // A failed run clears the initialized flag, so the next run reloads at once instead of
        // waiting out the 12-hour window; the timestamp is advanced only on full success.
        settings.setDictionaryInitialized(result);
        if (result) {
            settings.setDictionaryLastUpdate(new Date());
        }

        return null;
    }
}
