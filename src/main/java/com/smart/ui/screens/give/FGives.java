/*
 * Builds the screen for the gives list. onCreateView inflates the layout, makes the back button
 * hide the keyboard and pop the fragment, and opens an image cache. It also looks up the
 * pull-to-refresh list and the placeholder text. The caller passes a user profile through
 * setUserProfile. The image cache opened when the view is created is closed again in onDetach.
 * Both pull handlers have empty bodies, so pulling the list starts no load.
 */
package com.smart.ui.screens.give;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.model.adapters.CBaseAdapter;
import com.smart.church.R;
import com.smart.data.CGive;
import com.smart.data.CUserProfile;
import com.smart.services.FollowerService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.custom.widgets.PullToRefreshBase.OnRefreshListener2;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;

import java.util.List;

public class FGives extends CFragment {
	/**
	 * Upper bound on the number of list items, with the same value as on the follower screen.
	 */
	private static int MAX_ITEMS_COUNT = 100;
	
	@Inject
	private FollowerService mFollowerService;
	
	private CUserProfile mUserProfile = null;
	
	private PullToRefreshListView mListGives;
	private TextView mTxtPlaceholder = null;
	
	private CGiveAdapter mAdapter;
	
	private ImageFetcher mImageFetcher;
	
	public void setUserProfile(CUserProfile userProfile) {
		mUserProfile = userProfile;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.give, container, false);
		UINavigation navigation = (UINavigation) v.findViewById(R.id.navigation);
		navigation.setNavigationListener(new UINavigation.INavigationListener() {
			@Override
			public void onItemClick(UINavigation navigation, View v) {
				if (v.getId() == R.id.btnBack) {
					// The keyboard is dismissed before the fragment is popped, so it does not
					// remain over the previous screen.
					hideSoftKeyboard();
					popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));
				}
			}
		});
		
		// The cache is set up for the hosting activity here and released in onDetach.
		mImageFetcher = ImageFetcher.setupCache(getActivity());

		mListGives = (PullToRefreshListView) v.findViewById(R.id.listGives);
		mTxtPlaceholder = (TextView) v.findViewById(R.id.txtPlaceholder);
		
		mListGives.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		return v;
	}
	
	@Override
	public void onDetach() {
		if (mImageFetcher != null) {
			// Closes the image cache that onCreateView opened.
			mImageFetcher.closeCache();
		}
		super.onDetach();
	}
	
	private void needVisiblePlaceholder(boolean visible) {
		// Exactly one of the placeholder and the list is visible: true shows the placeholder and
		// hides the list, and false does the reverse.
		mTxtPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		mListGives.setVisibility(!visible ? View.VISIBLE : View.GONE);
	}
	
	private class CGiveAdapter extends CBaseAdapter<CGive> {
		public CGiveAdapter(Context context, List<CGive> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cell_give layout is inflated only when the list offers no recycled view;
			// otherwise the offered view is returned as it is.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.cell_give, null);
			}

			return convertView;
		}
	}
}
