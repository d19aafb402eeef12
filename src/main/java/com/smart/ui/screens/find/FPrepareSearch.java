/*
 * Shows the search entry screen and routes each user choice. A direct search runs an asynchronous
 * church query and pushes a results screen. The name and attribute choices push a search form set
 * to that mode. Every forward choice first clears the shared search history singleton, so a new
 * search does not carry steps from an earlier one. The injected mChurchService is passed to the
 * search task as input together with the chosen search type.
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
import com.smart.repositories.concrete.tasks.SearchChurchesAsync;
import com.smart.services.ChurchService;
import com.smart.ui.CFragment;
import com.smart.ui.custom.UIPrepareSearchView;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.List;

public class FPrepareSearch extends CFragment {

    @Inject
    private ChurchService mChurchService;


    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of the prepare_search layout must be a UIPrepareSearchView, or this cast
        // throws.
        UIPrepareSearchView searchView = (UIPrepareSearchView) inflater.inflate(R.layout.prepare_search, container, false);

        searchView.setSearchActionsListener(new UIPrepareSearchView.IPrepareSearchActionsListener() {
            @Override
            public void OnSearch(CSearchType searchType) {
                CSearchHistory.getInstance().clearHistory();
                searchTask(searchType);
            }

            @Override
            public void OnSearchByName() {
                CSearchHistory.getInstance().clearHistory();

                FSearch fSearch = new FSearch();
                // The mode flag has to be set before the fragment is pushed, because FSearch
                // applies it only when it builds its view.
                fSearch.setSetUsingAttr(false);
                pushFragment(fSearch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
            }

            @Override
            public void OnSearchByAttr() {
                CSearchHistory.getInstance().clearHistory();

                FSearch fSearch = new FSearch();
                fSearch.setSetUsingAttr(true);
                pushFragment(fSearch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
            }

            @Override
            public void OnNavigationItemClick(View v) {

                // Only the back button is handled here; clicks on any other navigation item are
                // ignored.
                if (v.getId() == R.id.btnBack) {
                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                }
            }
        });

        return searchView;
    }

    private void searchTask(CSearchType searchType) {

        new SearchChurchesAsync(FPrepareSearch.this.getActivity()) {

            @Override
            protected void onPostExecute(List<CChurch> result) {

                // The results screen is pushed even when the task failed, and the list is passed
                // unchanged; FSearchResults shows its placeholder when that list is null or empty.
                FSearchResults searchResults = new FSearchResults();
                searchResults.setListResults(result);

                pushFragment(searchResults, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));

                // Any exception recorded by the task is reported after the navigation has already
                // happened.
                CUtils.processError(FPrepareSearch.this.getActivity(), getException(), false);

                super.onPostExecute(result);
            }
        }.executeTask(new CAsyncInputData<>(mChurchService, searchType));
    }

}
