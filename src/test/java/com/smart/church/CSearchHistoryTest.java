/*
 * Checks which steps make the search history count as non-empty: a search step alone does not, a
 * follow step does, and clearing empties it again.
 */
package com.smart.church;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CSearchHistoryTest {

    @Test
    public void onlyAddAndFollowStepsCountAsHistory() {
        CSearchHistory history = new CSearchHistory();
        history.addStep(new CSearchHistory.CHistoryStep(CSearchHistory.HistoryStep.SEARCH_CHURCHES, new HashMap<String, Object>()));
        assertFalse(history.hasHistory());
        // The follow step is given a null map, unlike the search step's empty one.
        history.addStep(new CSearchHistory.CHistoryStep(CSearchHistory.HistoryStep.FOLLOW_CHURCH, null));
        assertTrue(history.hasHistory());
        history.clearHistory();
        assertFalse(history.hasHistory());
    }
}
