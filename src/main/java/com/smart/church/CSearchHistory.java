/*
 * Keeps one process-wide, ordered list of navigation steps, each a HistoryStep tag with an
 * optional property map. Callers append steps, look up or remove the first step with a given tag,
 * and clear the list. hasHistory reports whether an add-church or follow-church step has been
 * recorded.
 */
package com.smart.church;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CSearchHistory {

    private static final CSearchHistory mInstance = new CSearchHistory();

    public static CSearchHistory getInstance() {
        return mInstance;
    }

    public enum HistoryStep {
        NONE, SEARCH_CHURCHES, SEARCH_RESULT, ADD_CHURCH, EDIT_CHURCH, FOLLOW_CHURCH
    }

    public static class CHistoryStep {

        private HistoryStep mHistoryToken;
        private HashMap<String, Object> mProperty;

        public CHistoryStep(HistoryStep step, HashMap<String, Object> prop) {
            mHistoryToken = HistoryStep.NONE;
            mProperty = null;
            mHistoryToken = step;
            mProperty = prop;
        }

        public HistoryStep getHistoryStep() {
            return mHistoryToken;
        }

        public HashMap<String, Object> getProperty() {
            return mProperty;
        }

        /**
         * True both for a step with no property map and for one with an empty map, so callers need
         * not null-check getProperty first.
         */
        public boolean isEmpty() {
            return mProperty == null || mProperty.isEmpty();
        }
    }

    private List<CHistoryStep> mSteps = new ArrayList<>();

    public void addStep(CHistoryStep step) {
        mSteps.add(step);
    }

    /**
     * Returns the live list, so changes made through it alter the shared history.
     */
    public List<CHistoryStep> getHistorySteps() {
        return mSteps;
    }

    public boolean hasHistory() {
        if (mSteps != null) {
            for (CHistoryStep hp : mSteps) {
                if (hp.getHistoryStep() == HistoryStep.ADD_CHURCH) {
                    return true;
                } else if (hp.getHistoryStep() == HistoryStep.FOLLOW_CHURCH) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearHistory() {
        if (mSteps != null) {
            mSteps.clear();
        }
    }

    /**
     * Returns the earliest step with the tag, or null; later steps with the same tag are never
     * reached.
     */
    public CHistoryStep getHistoryStep(HistoryStep step) {
        if (mSteps != null) {
            for (CHistoryStep hp : mSteps) {
                if (hp.getHistoryStep() == step) {
                    return hp;
                }
            }
        }
        return null;
    }

    public void clearHistoryStep(HistoryStep step) {
        if (mSteps != null) {
            for (CHistoryStep hp : mSteps) {
                if (hp.getHistoryStep() == step) {
                    // Only the first match is removed, and returning right away avoids continuing
                    // the for-each over a list it just changed, which would throw
                    // ConcurrentModificationException.
                    mSteps.remove(hp);
                    return;
                }
            }
        }
    }
}
