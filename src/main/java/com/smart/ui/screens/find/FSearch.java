/*
 * Hosts the search form in one of two modes, which setSetUsingAttr chooses before the view is
 * built. A submitted search becomes an asynchronous church query, and its result list is pushed as
 * a results screen. After each search the shared history is rewritten with two steps: the form's
 * property map under SEARCH_CHURCHES and the results under SEARCH_RESULT. FSearchResults later
 * reads the SEARCH_CHURCHES step to prefill the add-church form. The view can ask this fragment to
 * restore a follow request, which fetches and pushes that church's profile, and back navigation
 * clears the history.
 */
package com.smart.ui.screens.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.smart.church.CSearchHistory;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CSearchType;
import com.smart.repositories.concrete.tasks.GetChurchProfileAsync;
import com.smart.repositories.concrete.tasks.SearchChurchesAsync;
import com.smart.services.ChurchService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UISearchView;
import com.smart.ui.screens.church.FChurch;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.HashMap;
import java.util.List;

public class FSearch extends CFragment {

    @Inject
    private ChurchService mChurchService;

    /**
     * Kept as a field so the search callback can read the form's property map after the task
     * completes.
     */
    private UISearchView mSearchView;
    /**
     * Defaults to the name search mode. The value is applied only in onCreateView, so changing it
     * afterwards does not update a view that already exists.
     */
    private boolean mUsingAttr = false;


    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSearchView = (UISearchView) inflater.inflate(R.layout.search, container, false);

        mSearchView.setSearchActionsListener(new UISearchView.ISearchActionsListener() {
            @Override
            public void OnSearch(CSearchType searchType) {
                searchTask(searchType);
            }

            @Override
            public void OnNavigationItemClick(View v) {

                if (v.getId() == R.id.btnBack) {
                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                    // The history is cleared after the pop, so the previous screen no longer sees
                    // steps from this search.
                    CSearchHistory.getInstance().clearHistory();
                }
            }

            // Restoring search results and add-church state does nothing on this screen; only a
            // follow request is acted on.
            @Override
            public void restoreSearchResults(List<CChurch> items) {
            }

            @Override
            public void restoreAddChurch(HashMap<String, Object> property) {
            }

            @Override
            public void restoreFollow(HashMap<String, Object> property) {

                // The "followChurch" entry must hold the church id as a numeric String, for
                // example "42" opens profile 42. A value of any other type fails the cast, and
                // non-numeric text makes parseInt throw.
                if (property != null) {
                    if (property.containsKey("followChurch")) {
                        churchProfile(Integer.parseInt((String) property.get("followChurch")));
                    }
                }
            }

        });

        mSearchView.setUsingAttrSearch(mUsingAttr);

        return mSearchView;
    }

    private void churchProfile(int churchId) {

        new GetChurchProfileAsync(FSearch.this.getActivity()) {
            @Override
            protected void onPostExecute(CChurch result) {
                // A null profile pushes nothing, but any task exception is still reported below.
                if (result != null) {
                    FChurch fCharch = new FChurch();
                    fCharch.setChurch(result);
                    pushFragment(fCharch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                }

                CUtils.processError(FSearch.this.getActivity(), getException(), false);

                super.onPostExecute(result);
            }
        }.executeTask(new CAsyncInputData<>(mChurchService, churchId));
    }

    /**
     * Call this before the fragment's view is created; it only stores the flag.
     */
    public void setSetUsingAttr(boolean mUsingAttr) {
        this.mUsingAttr = mUsingAttr;
    }

    private void searchTask(CSearchType searchType) {

        new SearchChurchesAsync(FSearch.this.getActivity()) {

            @Override
            protected void onPostExecute(List<CChurch> result) {

                // The results screen is pushed first, then the history is rebuilt from the same
                // result list.
                FSearchResults searchResults = new FSearchResults();
                searchResults.setListResults(result);
                pushFragment(searchResults, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));

                HashMap<String, Object> property = new HashMap<>();
                property.put("searchResult", result);

                // Clearing first drops steps from any earlier search before the two new steps are
                // recorded.
                CSearchHistory.getInstance().clearHistory();
                // getProperty is read when the task finishes, so it captures the form's state at
                // that moment rather than at submit time.
                CSearchHistory.getInstance().addStep(new CSearchHistory.CHistoryStep(CSearchHistory.HistoryStep.SEARCH_CHURCHES, mSearchView.getProperty()));
                CSearchHistory.getInstance().addStep(new CSearchHistory.CHistoryStep(CSearchHistory.HistoryStep.SEARCH_RESULT, property));

                CUtils.processError(FSearch.this.getActivity(), getException(), false);

                super.onPostExecute(result);
            }
        }.executeTask(new CAsyncInputData<>(mChurchService, searchType));
    }
}
