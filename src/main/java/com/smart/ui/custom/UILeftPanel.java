/*
 * Side panel for the selected user profile: a list with a section of the activity types that
 * profile may read, plus a section of every church profile, or a placeholder when there are no
 * profiles. onFinishInflate wires the list, scroll and button handlers, so it must run before
 * updatePanel, updatePanelLight or forceReload, which rebuild mAdapter around mActiveProfile. Taps
 * on cells and buttons go to the ILeftPanelActionListener, and each rebuild records the shown
 * profile through CUserManager.setProfileSelected. The image fetcher created on inflate is shared
 * with the church cells and closed on detach.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.model.adapters.CBaseAdapter;
import com.model.adapters.CSectionCell;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CActivity;
import com.smart.data.CActivity.ActivityType;
import com.smart.data.CUserProfile;
import com.smart.ui.adapters.CActivityAdapter;
import com.smart.ui.adapters.CSActivityAdapter;
import com.smart.ui.cells.UIActivityCell;
import com.smart.ui.cells.UIChurchInfoCell;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.utils.cache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class UILeftPanel extends LinearLayout {
	/**
	 * Cleared after the approval dialog is first shown from updatePanel, so that path shows it
	 * once per panel instance.
	 */
	private boolean firstVisible = true;
	private ListView mListActivity = null;
	private TextView mTxtPlaceholder = null;
	private ImageFetcher mImageFetcher = null;
	
	private CUserProfile mActiveProfile = null;
	private CSActivityAdapter mAdapter = null;
	private ILeftPanelActionListener mActionListener = null;
	/**
	 * Title of the first list section, taken from the active profile's church name on each
	 * rebuild.
	 */
	private String mTopHeader = null;

	/**
	 * Constants are shared singletons, so setCode and setName change them for the whole process;
	 * valueOf(int) and findName match by ordinal, while isEquals compares the mutable code.
	 */
	public enum SupportModule {
		POST(0,"POST"),
		WALL(1, "WALL"),
		NEED(2, "NEED"),
		CHURCH(3, "CHURCH"),
		COMMENT(4, "COMMENT"),
		EVENT(5, "EVENT"),
		FOLLOWER(6, "FOLLOWER"),
		MEDIA(7, "MEDIA"),

		MERCHANT_DIRECT_CONNECT(8, "MERCHANT_DIRECT_CONNECT"),
		MERCHANT_PAYPAL(9, "MERCHANT_PAYPAL"),
		MERCHANT_FIRST_AMERICAN(10, "MERCHANT_FIRST_AMERICAN"),

		OTHER(11, "OTHER");

		private int code;
		private String name;

		private SupportModule(int code, String name) {
			this.code = code;
			this.name = name;
		}

		/**
		 * Only the three merchant constants have short names; e.g. WALL.shortName() returns "n/a".
		 */
		public String shortName() {
			if (this == MERCHANT_DIRECT_CONNECT) {
				return "DIRECT_CONNECT";
			} else if (this == MERCHANT_PAYPAL) {
				return "PAYPAL";
			} else if (this == MERCHANT_FIRST_AMERICAN) {
				return "FIRST_AMERICAN";
			}
			return "n/a";
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Indexes by ordinal with range checking: valueOf(5) gives EVENT, while valueOf(-1) or
		 * valueOf(12) falls back to OTHER rather than throwing.
		 */
		public static SupportModule valueOf(int iIndex) {
			SupportModule types[] = values();
			if (iIndex >=0 && iIndex < types.length)
				return types[iIndex];
			return OTHER;
		}
		
		public boolean isEquals(SupportModule type){
			return type != null && this.code == type.getCode();
		}
		
		/**
		 * Case-insensitive match on the stored name, so find("paypal") is null but
		 * find("merchant_paypal") gives MERCHANT_PAYPAL; null or unmatched input returns null.
		 */
		public static SupportModule find(String name){
			if (name != null) {
				SupportModule modules[] = SupportModule.values();
				for (int i = 0; i < modules.length; i++) {
					if (modules[i].name.equalsIgnoreCase(name)) {
						return modules[i];
					}
				}
			}
			return null;
		}
		
		public static String findName(int type){
			SupportModule modules[] = SupportModule.values();
			for (int i = 0; i < modules.length; i++) {
				if (modules[i].ordinal() == type) {
					return  modules[i].name;
				}
			}
			return null;
		}
	}

	public UILeftPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftPanelActionListener(ILeftPanelActionListener listener){
		mActionListener = listener;
	}

	public void refresh(){
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the items of mActiveProfile; returns ChurchWall as soon as any item has that type,
	 * otherwise the type of the last item, with ChurchWall also used for an empty list or a null
	 * last type.
	 */
	private ActivityType findSupportType(CUserProfile profile) {
		List<CActivity> activityItems = getActivityItems(mActiveProfile);
		if (activityItems != null && activityItems.size() > 0) {
			ActivityType type = null;
			for (CActivity item : activityItems) {
				type = item.getActivityType();
				if (type == ActivityType.ChurchWall) {
					return ActivityType.ChurchWall;
				}
			}
			if (type == null) {
				type = ActivityType.ChurchWall;
			}
			return type;
		}
		return ActivityType.ChurchWall;
	}


	protected void onFinishInflate() {
		mImageFetcher = ImageFetcher.setupCache(getContext());
		
    	mTxtPlaceholder = (TextView)findViewById(R.id.txtPlaceholder);
		mListActivity = (ListView) findViewById(R.id.listActivity);
		// The cell's class decides the action: activity cells open that activity type for the
		// current profile, church cells switch the active profile. Nothing happens without a
		// listener.
		mListActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View cell, int position, long id) {
				if (mActionListener != null) {					
					if (cell instanceof UIActivityCell) { // open child panel
						CActivity item = (CActivity) parent.getItemAtPosition(position);
						mActionListener.action(mActiveProfile, item.getActivityType());
					} 
					else if (cell instanceof UIChurchInfoCell) { //select active church
						// Unlike updatePanel, this path shows the approval dialog on every
						// selection of a profile that needs approval.
						mActiveProfile = (CUserProfile) parent.getItemAtPosition(position);
						mTopHeader = mActiveProfile.getChurchName();
						getActivityItems(mActiveProfile);						
						mActionListener.action(mActiveProfile, findSupportType(mActiveProfile));
						CUserManager.setProfileSelected(mActiveProfile);
						
						if (mActiveProfile != null && mActiveProfile.needApprove()) {
							String message = getContext().getString(R.string.please_wait_approved);
							new AlertDialog(getContext(), "", message).showFullscreen();
						}
					}
					// Redraws both sections so the new header and selection show without replacing
					// the adapter.
					mAdapter.notifyDataSetChanged();
				}
			}			
		});
		
		mListActivity.setOnScrollListener(new AbsListView.OnScrollListener() {		    
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Image loading pauses only during a fling and resumes on any other scroll state.
		        mImageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
		    }
		    
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});		
		
		Button btnLogout = (Button)this.findViewById(R.id.btnLogout);		
		btnLogout.setOnClickListener(onClick);
		
		Button btnAddChurch = (Button)this.findViewById(R.id.btnAddChurch);
		btnAddChurch.setOnClickListener(onClick);
		
		Button btnMyProfile = (Button)this.findViewById(R.id.btnMyProfile);
		btnMyProfile.setOnClickListener(onClick);		
		
		// All three buttons share one listener that dispatches on view id.
		super.onFinishInflate();
	}
	
	
	public void changeVisibleControl(int iControlId, int visible){
		View v = findViewById(iControlId);
		if (v != null){
			v.setVisibility(visible);
		}
	}

	/**
	 * Second list section, one cell per church profile; the cast below requires
	 * R.layout.cell_info_church to have a UIChurchInfoCell as its root.
	 */
	private class CUserProfileAdapter extends CBaseAdapter<CUserProfile> {

		public CUserProfileAdapter(Context context, List<CUserProfile> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as is, and show() rebinds them to the item at this
			// position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cell_info_church, null);
			}

			UIChurchInfoCell cell = (UIChurchInfoCell)convertView;
			cell.show((CUserProfile) getItem(position),mImageFetcher);
			return convertView;
		}
	}

	private OnClickListener onClick = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Button taps are dropped while no listener is set.
				if (mActionListener != null) {
					switch (v.getId()) {
					case R.id.btnLogout:
						mActionListener.logout();
						break;
					case R.id.btnAddChurch:
						mActionListener.findChurch();
						break;
					case R.id.btnMyProfile:
						mActionListener.account();
						break;
					}
				}
			}
		};
		
	@Override
	protected void onDetachedFromWindow() {
		// Null only if the panel is detached before onFinishInflate ran.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		super.onDetachedFromWindow();
	}


	/**
	 * Full rebuild: with profiles present and a non-null profile, builds the activity and church
	 * sections, reports the default activity type to the listener and records the selection;
	 * otherwise shows the placeholder and asks the listener to find a church.
	 */
	public void updatePanel(CUserProfile activeUserProfile){ 
		mActiveProfile = activeUserProfile;		
		
		// Both conditions are required, since getActivityItems dereferences the profile and the
		// second section lists CUserManager's profiles.
		if (!CUserManager.isEmpty() && mActiveProfile != null){
			mTopHeader = mActiveProfile.getChurchName();

			List<CSectionCell<String>> sectionCellSet = new ArrayList<CSectionCell<String>>();
		 	sectionCellSet.add(new CSectionCell<String>(mTopHeader, new CActivityAdapter(getContext(), getActivityItems(mActiveProfile))));
		 	sectionCellSet.add(new CSectionCell<String>("CHURCHES", new CUserProfileAdapter(getContext(), CUserManager.getUserProfiles())));
		 	
			mAdapter = new CSActivityAdapter(getContext(), sectionCellSet);
 			mListActivity.setAdapter(mAdapter);			
   
			mTxtPlaceholder.setVisibility(View.GONE);
			mListActivity.setVisibility(View.VISIBLE);
			
			if (mActionListener != null) { //select need or wall active			 				
				mActionListener.action(mActiveProfile, findSupportType(mActiveProfile));
				
				if (firstVisible && mActiveProfile != null && mActiveProfile.needApprove()) {
					String message = getContext().getString(R.string.please_wait_approved);
					new AlertDialog(getContext(), "", message).showFullscreen();
					firstVisible = false;
				}
			}
			
			CUserManager.setProfileSelected(mActiveProfile);
		}
		else{
			mTxtPlaceholder.setVisibility(View.VISIBLE);
			mListActivity.setVisibility(View.GONE);

			if (mActionListener != null) { //open find church page							
				mActionListener.findChurch();
			}
		}        	
	}
	
	
	/**
	 * Same rebuild as updatePanel but fires no listener callback and no dialog; with no profiles
	 * or a null profile it leaves the views untouched.
	 */
	public void updatePanelLight(CUserProfile activeProfile) { 
		mActiveProfile = activeProfile;	
		if (!CUserManager.isEmpty() && mActiveProfile != null){
			mTopHeader = mActiveProfile.getChurchName();

			List<CSectionCell<String>> sectionCellSet = new ArrayList<CSectionCell<String>>();
		 	sectionCellSet.add(new CSectionCell<String>(mTopHeader, new CActivityAdapter(getContext(), getActivityItems(mActiveProfile))));
		 	sectionCellSet.add(new CSectionCell<String>("CHURCHES", new CUserProfileAdapter(getContext(), CUserManager.getUserProfiles())));
		 	
			mAdapter = new CSActivityAdapter(getContext(), sectionCellSet);
 			mListActivity.setAdapter(mAdapter);			
   
			mTxtPlaceholder.setVisibility(View.GONE);
			mListActivity.setVisibility(View.VISIBLE);
			CUserManager.setProfileSelected(mActiveProfile);
		}		
	}
	
	
	/**
	 * Rebuilds around the current mActiveProfile without telling the listener which activity to
	 * open; the empty case still falls back to the placeholder and findChurch.
	 */
	public void forceReload(){ 		
		if (!CUserManager.isEmpty() && mActiveProfile != null){
			mTopHeader = mActiveProfile.getChurchName();

			List<CSectionCell<String>> sectionCellSet = new ArrayList<CSectionCell<String>>();
		 	sectionCellSet.add(new CSectionCell<String>(mTopHeader, new CActivityAdapter(getContext(), getActivityItems(mActiveProfile))));
		 	sectionCellSet.add(new CSectionCell<String>("CHURCHES", new CUserProfileAdapter(getContext(), CUserManager.getUserProfiles())));
		 	
			mAdapter = new CSActivityAdapter(getContext(), sectionCellSet);
 			mListActivity.setAdapter(mAdapter);			
   
			mTxtPlaceholder.setVisibility(View.GONE);
			mListActivity.setVisibility(View.VISIBLE);
			
			CUserManager.setProfileSelected(mActiveProfile);
		}
		else{
			mTxtPlaceholder.setVisibility(View.VISIBLE);
			mListActivity.setVisibility(View.GONE);

			if (mActionListener != null) { //open find church page							
				mActionListener.findChurch();
			}
		}        	
	}

	/**
	 * Walks every ActivityType except the last value, skips Post and keeps types whose module the
	 * profile supports with READ access, each wrapped in a new CActivity. selectedProfile must be
	 * non-null.
	 */
	private List<CActivity> getActivityItems(CUserProfile selectedProfile) {
		List<CActivity> activityItems = new ArrayList<CActivity>();
		ActivityType types[] = ActivityType.values();
		for (int i = 0; i < types.length - 1; i++) {
			SupportModule module = ActivityType.supportModuleOf(types[i]);
			if (types[i] != ActivityType.Post && selectedProfile.isSupportModule(module) && selectedProfile.isSupportAction(module, ActionSupport.READ)) {
				activityItems.add(new CActivity(types[i]));
			}
		}
		return activityItems;
	}
	
	/**
	 * Ensures one profile is selected: if none is, the first is marked and the panel is rebuilt
	 * around it via updatePanelLight, replacing mAdapter before the notify below.
	 */
	public void refreshAdapter(){
		if (mAdapter != null){
			if(CUserManager.getUserProfiles() != null && !CUserManager.getUserProfiles().isEmpty()) {
				boolean findSelectItem = false;
				for (CUserProfile item : CUserManager.getUserProfiles()) {
					if (item.isSelected()) {
						findSelectItem = true;
						break;
					}
				}
				
				if (!findSelectItem) {
					CUserProfile item = CUserManager.getUserProfiles().get(0);
					item.setSelected(true);
					updatePanelLight(item);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Callbacks raised by the panel: action for an activity or church selection, account, logout
	 * and findChurch for the buttons and the empty state.
	 */
	public interface ILeftPanelActionListener{
		void action(CUserProfile profile, ActivityType type);
		void account();
		void logout();
		void findChurch();
	}
}
