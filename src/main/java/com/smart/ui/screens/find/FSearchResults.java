/*
 * Lists the churches that setListResults supplies before the view is created, or shows a
 * placeholder when that list is null or empty. Tapping a row fetches that church's profile
 * asynchronously and pushes a profile screen. Both add buttons, one in the navigation bar and one
 * on the screen, push an add-church form prefilled from the SEARCH_CHURCHES step of the shared
 * search history. An ImageFetcher created in onCreateView loads row images for the adapter, pauses
 * while the list flings, and has its cache closed in onDetach.
 */
package com.smart.ui.screens.find;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.CSearchHistory;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.repositories.concrete.tasks.GetChurchProfileAsync;
import com.smart.services.ChurchService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.cells.UIChurchSearchCell;
import com.smart.ui.screens.church.FAddChurch;
import com.smart.ui.screens.church.FChurch;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.tasks.CAsyncInputData;

import java.util.List;

public class FSearchResults extends CFragment {

    @Inject
    private ChurchService mChurchService;

    /**
     * The adapter receives this same list reference, so the list must be set before onCreateView
     * runs.
     */
    private List<CChurch> mListResults;
    /**
     * Shared by the row adapter, which loads images through it, and by the scroll listener, which
     * pauses it.
     */
    private ImageFetcher mImageFetcher;

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_result, container, false);

        mImageFetcher = ImageFetcher.setupCache(this.getActivity());

        final UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation navigation, View v) {
                int id = v.getId();

                if (id == R.id.btnBack) {

                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
                } else if (id == R.id.btnAdd) {

                    FAddChurch fAddChurch = new FAddChurch();
                    // When no search step was recorded, or the step is empty, the form receives
                    // null instead of that step's map.
                    CSearchHistory.CHistoryStep hp = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_CHURCHES);
                    fAddChurch.setProperty((hp == null || hp.isEmpty() ? null : hp.getProperty()));

                    pushFragment(fAddChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                }
            }
        });

        TextView txtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);

        ListView listView = (ListView) v.findViewById(R.id.listSearchResults);

        listView.setAdapter(new CSearchChurchAdapter(this.getActivity(), mListResults));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row item is a CChurch, and only its id is passed on to the profile fetch.
                CChurch church = (CChurch) parent.getItemAtPosition(position);

                churchProfile(church.getId());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Image work pauses only during a fling; idle or touch scrolling resumes it, so
                // images load when the list settles.
                mImageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        Button btnCreateChurch = (Button) v.findViewById(R.id.btnAddChurch);
        btnCreateChurch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAddChurch fAddChurch = new FAddChurch();
                // Same prefill rule as the navigation add button: null when the SEARCH_CHURCHES
                // step is missing or empty.
                CSearchHistory.CHistoryStep hp = CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_CHURCHES);
                fAddChurch.setProperty((hp == null || hp.isEmpty() ? null : hp.getProperty()));

                pushFragment(fAddChurch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
            }
        });

        // A null list and an empty list are treated the same way: the list view is hidden and the
        // placeholder is shown.
        if (mListResults != null && mListResults.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtPlaceholder.setVisibility(View.GONE);
        } else {

            listView.setVisibility(View.GONE);
            txtPlaceholder.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void setListResults(List<CChurch> listResults) {
        this.mListResults = listResults;
    }

    /**
     * Same flow as in FSearch: a non-null profile is pushed as an FChurch screen, and any task
     * error is reported either way.
     */
    private void churchProfile(int churchId) {

        new GetChurchProfileAsync(FSearchResults.this.getActivity()) {
            @Override
            protected void onPostExecute(CChurch result) {

                if (result != null) {

                    FChurch fCharch = new FChurch();
                    fCharch.setChurch(result);
                    pushFragment(fCharch, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                }

                CUtils.processError(FSearchResults.this.getActivity(), getException(), false);

                super.onPostExecute(result);
            }
        }.executeTask(new CAsyncInputData<>(mChurchService, churchId));
    }

    /**
     * Binds each CChurch to a recycled UIChurchSearchCell and gives each row a colored top
     * separator.
     */
    private class CSearchChurchAdapter extends CBaseAdapter<CChurch> {

        public CSearchChurchAdapter(Context context, List<CChurch> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated only when there is no recycled view. The cell_search_church
            // root must be a UIChurchSearchCell for the cast below to succeed.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_search_church, null);
            }

            ((UIChurchSearchCell) convertView).show((CChurch) getItem(position), mImageFetcher);

            int id = 0;

            // Separator colors repeat every three rows: position 0 is blue, 1 is orange, 2 is
            // green, and 3 is blue again. For non-negative positions one case always matches, so
            // the initial 0 is always replaced.
            switch (position % 3) {
                case 0:
                    id = R.drawable.top_separator_blue;
                    break;
                case 1:
                    id = R.drawable.top_separator_orange;
                    break;
                case 2:
                    id = R.drawable.top_separator_green;
                    break;
            }

            convertView.setBackgroundResource(id);

            return convertView;
        }
    }

    @Override
    public void onDetach() {

        // The image cache is closed before the superclass detaches the fragment; it is reopened
        // only when onCreateView calls setupCache again.
        mImageFetcher.closeCache();

        super.onDetach();
    }
}
