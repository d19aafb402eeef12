/*
 * Shows one church's profile and lets the signed-in user follow it, leave it or make it their home
 * church. Child views are bound in onFinishInflate, and setChurch must run after that because it
 * uses them. setChurch looks up the user's profile for the church in CUserManager, and that
 * profile decides the follow label, the make-home button and the edit button. Every click goes to
 * one shared listener that dispatches by view id. Follow, leave and make-home call ChurchService
 * asynchronously; their callbacks update CUserManager, mUserProfile and the buttons, and actions
 * this view does not handle go to IChurchProfileActionsListener.
 */
package com.smart.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CActivity;
import com.smart.data.CChurch;
import com.smart.data.CContact;
import com.smart.data.CPhone;
import com.smart.data.CRole;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.internal.ProfileChurchStore;
import com.smart.services.ChurchService;
import com.smart.services.UserService;
import com.smart.ui.UINavigation;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.WelcomeChurchDialog;
import com.smart.utils.CObserver;
import com.smart.utils.CUtils;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

import roboguice.RoboGuice;

public class UIChurchProfile extends LinearLayout {
	private final LinearLayout self;
    /**
     * Null means the user does not follow mChurch. It is set by setChurch and by a successful
     * follow, and cleared after leaving; the follow button toggles on it.
     */
    private CUserProfile mUserProfile =null; 
    private CChurch mChurch = null;
    private Button mBtnFollow;
    private Button mBtnMakeHome;
    private Button mBtnEditChurch;
    private UIChurchInfoPanel mInfoLayout;
    private UIChurchHeader mChurchHeader;
    @Inject private ChurchService mChurchService;
    @Inject private UserService mUserService;
    
    private IChurchProfileActionsListener mChurchProfileActionsListener;
 
	public UIChurchProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
		self = this;
		// Injection runs in the constructor, so both services are ready before any click can reach
		// follow, unFollow or makeHome.
		RoboGuice.getInjector(context).injectMembers(this);
	}

	/**
	 * Callbacks for actions the host handles itself: navigation, login, map, phone, editing, and
	 * notice after the user leaves the church.
	 */
	public interface IChurchProfileActionsListener {
		public void OnChurchInfoSelected(CChurch church, View v);
		public void OnPhoneClick(List<CPhone> phones);
		public void OnMapClick(CChurch church);		
		public void OnFollowChurch(CUserProfile userProfile);
		public void OnUnFollowChurch(CUserProfile userProfile);
		public void OnNavigationItemClick(View v);
		public void OnLogin();
		public void OnEditChurch(int blogId);
	}

	public void setChurchProfileActionsListener(IChurchProfileActionsListener listener) {
		mChurchProfileActionsListener = listener;
	}
	
	/**
	 * Searches only within this layout. A missing id is ignored, so layouts without a given
	 * control, such as btnEdit, still work.
	 */
	public void changeVisibleControl(int id, int value) {
		View tmpControl = (View)findViewById(id);		
		if (tmpControl!=null) {
			tmpControl.setVisibility(value);
		}
	}
	
    @Override
    protected void onFinishInflate() {
    	// Child views exist only after inflation, so every lookup happens here. btnFollow,
    	// btnMakeHome, churchInfoLayout and headerChurch are dereferenced later and must be in the
    	// layout; only btnEdit is optional.
    	UINavigation mNavigation = (UINavigation) findViewById(R.id.navigation);  
    	mNavigation.setNavigationListener(new UINavigation.INavigationListener() {
			
			@Override
			public void onItemClick(UINavigation sender, View v) {
				if (mChurchProfileActionsListener!=null) {
					mChurchProfileActionsListener.OnNavigationItemClick(v);
				}
			}
		});
    	
    	mBtnFollow = (Button) findViewById(R.id.btnFollow);
    	mBtnMakeHome = (Button) findViewById(R.id.btnMakeHome);
    	mBtnEditChurch = (Button) findViewById(R.id.btnEdit);
    	
    	mBtnFollow.setOnClickListener(mOnClickListener);
    	mBtnMakeHome.setOnClickListener(mOnClickListener);
    	if (mBtnEditChurch!=null) {
    		mBtnEditChurch.setOnClickListener(mOnClickListener);
    	}
    	
    	mInfoLayout = (UIChurchInfoPanel) findViewById(R.id.churchInfoLayout);
    	mChurchHeader = (UIChurchHeader) findViewById(R.id.headerChurch);
    	super.onFinishInflate();
    }
    
    public void setChurch(CChurch church) {
    	mChurch = church;
		// A null result means the user does not follow this church.
		CUserProfile userProfile = CUserManager.getUserProfile(mChurch.getId());
    	mUserProfile = userProfile;
    	boolean isFollower = false; 
    	
    	if (userProfile==null) {
    		isFollower = false;
    	}
    	else {
    		// Here isFollower means following but not home. A home profile hides make-home, a
    		// non-home profile shows it, and no profile hides it.
    		isFollower = !userProfile.getIsHome();
    	}
    	
    	// The label reads leave whenever any profile exists, including for the home church.
    	mBtnFollow.setText(userProfile!=null ? R.string.leave_church : R.string.follow);
    	// The info panel gets the shared listener, so its goMap, goWeb and goPhone clicks reach
    	// onClick below.
    	mInfoLayout.initPanel(mChurch, mOnClickListener);
    	String denomination = "";
    	if (mChurch.getDenomination()!=null) {
    		denomination = mChurch.getDenomination().getValue();
    	}
    	mChurchHeader.show(mChurch.getImageUrl(), mChurch.getName(), denomination, true);
    	mBtnMakeHome.setVisibility(isFollower ? View.VISIBLE : View.GONE);
    	mChurchHeader.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    	
    	boolean supportUpdate = false;
    	if (userProfile!=null) {
    		// Edit shows only when the profile's role supports UPDATE on the CHURCH module.
    		// INVISIBLE keeps the button's space, unlike the GONE used for make-home.
    		supportUpdate = userProfile.isSupportAction(UILeftPanel.SupportModule.CHURCH, ActionSupport.UPDATE);    		
    	}
    	changeVisibleControl(R.id.btnEdit, supportUpdate ? View.VISIBLE : View.INVISIBLE);    	
    }
    
    /**
     * Does nothing when logged out or already following. It needs setChurch to have run, because
     * mChurch is dereferenced.
     */
    public void restoreFollow() {
    	if (CSettings.getInstance().isLogin() && mUserProfile==null) {
    		follow(mChurch.getId());
    	}
    } 
    
	/**
	 * Each action opens a sub-panel for mUserProfile, which the follow callback sets before this
	 * dialog can appear.
	 */
	private WelcomeChurchDialog.IWelcomeChurchActions mWelcomeChurchActions = new WelcomeChurchDialog.IWelcomeChurchActions() {
		@Override
		public void OnGoToFollowers() {
			CObserver.getInstance().switchSubPanel(mUserProfile, CActivity.ActivityType.ChurchFollowers, null);
		}
		
		@Override
		public void OnGoToNews() {
			CObserver.getInstance().switchSubPanel(mUserProfile, CActivity.ActivityType.ChurchWall, null);
		}
		
		@Override
		public void OnGoToEvents() {
			CObserver.getInstance().switchSubPanel(mUserProfile, CActivity.ActivityType.Events, null);
		}
	};    
    
    private void follow(int churchId) {
    	final CUser user = mUserService.getCurrentUser();    
    	mChurchService.followChurchAsync(churchId, user, new AsyncCallback<CUserProfile>() {
    		   // Kept as a callback field so the make-home prompt's click handler can show it
    		   // later.
    		   private WelcomeChurchDialog welcomeDlg;
    		   @Override
    		   public void onSuccess(CUserProfile userProfile) {
    			   boolean isForUserRegister = false;
    			   mUserProfile = userProfile;
    			   CRole role = userProfile.getRole();   			   
    			   // Only the FOLLOWER or UN_APPROVED_FOLLOWER role names (case-insensitive) take
    			   // the welcome path. A null role or any other name switches straight to the
    			   // church profile sub-panel instead.
    			   if (role != null && (role.getName().equalsIgnoreCase("FOLLOWER") || role.getName().equalsIgnoreCase("UN_APPROVED_FOLLOWER"))) {
    				   isForUserRegister = true;
    			   } 
    			   if (isForUserRegister) {
    				   /*
    				    * role = 1 -> follow
    				    * role = 11 -> unapproved follow
    				    */
	    			   if (role.getId() == 1 || role.getId() == 11) {
	    				   CUserManager.addUserProfile(userProfile);
	    				   CObserver.getInstance().notifyDataSetChanged(); 
	    				   String churchName = userProfile.getChurchName();
	    				   welcomeDlg = new WelcomeChurchDialog(getContext(), "Welcome to", churchName);
						   welcomeDlg.setChurchActionsListener(mWelcomeChurchActions);
							    // More than one profile after adding means the user already
							    // follows another church, so the user is asked whether this one
							    // becomes home. With a single profile the welcome dialog shows
							    // directly.
							    if (CUserManager.getUserProfiles().size()>1) {
									final Resources resources = getResources();
									MessageDialog messageDialog = new MessageDialog(getContext(), resources.getString(R.string.make_home_title), resources.getString(R.string.would_you_like_to_make_home), resources.getString(R.string.yes), resources.getString(R.string.no)) {
										@Override
										public void OnButtonClick(MessageDialog dialog, View v) {
											// makeHome runs asynchronously, and the next dialog
											// appears without waiting for it.
											if (v.getId()==R.id.btnOk) {
												makeHome(mUserProfile.getChurchId());
											}								
											CRole role = mUserProfile.getRole();
											// Role id 11 gets the awaiting-approval notice instead
											// of the welcome dialog.
											if (role!=null && role.getId()==11) {											   
												showWaitApprove();
											} else {										
												welcomeDlg.showFullscreen();
											}
										}
									};
									messageDialog.showFullscreen();								
							   }
							   else {
								   welcomeDlg.showFullscreen();					   
							   }					   
					   }
    			   }
    			   else {    				   
	    		       CObserver.getInstance().switchSubPanel(userProfile, CActivity.ActivityType.ChurchProfile, null);	    		   
    			   }
    			   
    			   // Make-home is visible only when the new profile is not home.
    			   boolean isFollower = false;
    			   if (mUserProfile == null) {
    			       isFollower = false;
    			   }
    			   else {
    			       isFollower = !mUserProfile.getIsHome();    			       
    			   }
 
    			   mBtnMakeHome.setVisibility(!isFollower ? View.GONE : View.VISIBLE);
    			   mBtnFollow.setText(R.string.leave_church);
    		   }
			
    		   @Override
    		   public void onFailed(Exception e) {
    			   // Follow reports errors with true, while leaving and make-home pass false.
    			   CUtils.processError(getContext(), e, true);
    		   }
		});		
    }
    
    /**
     * Asks for confirmation first; the service call and all local cleanup happen only after the
     * user confirms and the server succeeds.
     */
    private void unFollow(final int churchId) {	
    	final Resources resources =  getResources();
    	MessageDialog messageDialog = new MessageDialog(getContext(), resources.getString(R.string.are_you_sure_leaving_the_church), resources.getString(R.string.you_will_stop_following_church), resources.getString(R.string.no), resources.getString(R.string.yes)) {
			@Override
			public void OnButtonClick(MessageDialog dialog,  View v) {
				// Only a click on btnCancel starts the leave request. The labels are passed as no
				// then yes, and other buttons do nothing here.
				if (v.getId() == R.id.btnCancel) {
				    final CUser currentUser = mUserService.getCurrentUser();
					mChurchService.unFollowChurchAsync(churchId, currentUser, new AsyncCallback<List<CUserProfile>>() {
						
						@Override
						public void onSuccess(List<CUserProfile> remainingUserProfiles) {
							mBtnMakeHome.setVisibility(View.GONE);
							final int unfollowedChurch  = churchId;
							
							// A count of 1 means this church is the user's only local profile,
							// since it has not been removed yet. Removal is then deferred until
							// the alert is dismissed.
							if (CUserManager.getUserProfiles().size() == 1) {
								final AlertDialog alertDialog = new AlertDialog(getContext(), 
										resources.getString(R.string.you_are_not_following_any_church_now), 
										resources.getString(R.string.please_find_you_church_to_start_following), 
										resources.getString(R.string.find_my_church)) {
									@Override
									public void dismiss() {										
										int churchToRemove =  unfollowedChurch;
										proccessUserProfileRemoval(churchToRemove);
										super.dismiss();
									}
								};	
								alertDialog.showFullscreen();								
							} else {
								// When the church being left was home, the home flag moves to the
								// first profile in the server's remaining list marked home. That
								// flag is copied onto the local profile with the same church id.
								CUserProfile unfollowedProfile  = CUserManager.getUserProfile(unfollowedChurch);
								if (unfollowedProfile.getIsHome()) {
								    unfollowedProfile.setIsHome(false);
									for (CUserProfile newProfile: remainingUserProfiles) {
										if (newProfile.getIsHome()) {
											CUserProfile profile  = CUserManager.getUserProfile(newProfile.getChurchId());
											profile.setIsHome(true);
											break;
										}
									}
								}
								proccessUserProfileRemoval(unfollowedChurch);	
							}														
						}
						
						// Clears mUserProfile before the listener runs, so OnUnFollowChurch always
						// receives null from here.
						private void proccessUserProfileRemoval(int unfollowedChurch) {
							CUserManager.removeUserProfile(unfollowedChurch);
							mUserProfile = null;
							CObserver.getInstance().notifyDataSetChanged();
							
							mBtnFollow.setText(R.string.follow);
							if (mChurchProfileActionsListener!=null) {
								mChurchProfileActionsListener.OnUnFollowChurch(mUserProfile);
							}							
						}
						
						@Override
						public void onFailed(Exception e) {
							CUtils.processError(getContext(), e, false);
						}
					});								
				}
			}
		};
		messageDialog.showFullscreen();
    }

	/**
	 * One listener shared by this view's buttons and the info panel. It dispatches on view id.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btnFollow) {
				// Logged-out users are sent to OnLogin. Logged-in users leave when a profile
				// exists and follow otherwise.
				if (CSettings.getInstance().isLogin()) {
					if (mUserProfile!= null) {
						unFollow(mChurch.getId());
					} else {
						follow(mChurch.getId());
					}
				}
				else {
				    if (mChurchProfileActionsListener!=null) {
				    	mChurchProfileActionsListener.OnLogin();
				    }
				}
			} else if (id == R.id.btnMakeHome) {
				makeHome(mUserProfile.getChurchId());
			} else if (id == R.id.goMap) {
				if (mChurchProfileActionsListener!=null) {
					mChurchProfileActionsListener.OnMapClick(mChurch);
				}
			} else if (id == R.id.goWeb) {
				CUtils.openUrl(getContext(), mChurch.getWeb());
			} else if (id == R.id.goPhone) {
				CContact contact = mChurch.getContact();					
				if (contact!=null) {
					mChurchProfileActionsListener.OnPhoneClick(contact.getPhones());
				}
			} else if (id == R.id.btnEdit) {
				// The church id goes to OnEditChurch as blogId, or 0 when no church is set.
				mChurchProfileActionsListener.OnEditChurch(mChurch!=null ? mChurch.getId() : 0);
			}
		}				
	};
	
	/**
	 * Acts only for role id 11. Dismissing the alert while still logged in opens an Other-type
	 * sub-panel carrying the profile and church together in a ProfileChurchStore.
	 */
	private void showWaitApprove() {
		CRole role = mUserProfile.getRole();
    	if (role != null && role.getId() == 11) {
    	    String message = getResources().getString(R.string.update_your_personal_profile);
				AlertDialog alertDialog = new AlertDialog(getContext(), "", message, "Ok") {
					
					@Override
					public void onDialogDismiss() {
					}

					@Override
					public void dismiss() {
						super.dismiss();
						if (CSettings.getInstance().isLogin()) {
							ProfileChurchStore user = new ProfileChurchStore(mUserProfile,
									mChurch);
							CObserver.getInstance().switchSubPanel(mUserProfile, CActivity.ActivityType.Other, user);    		   
						}
					}    				
				};
				alertDialog.showFullscreen();
        }
    }
	
    private void makeHome(final int newHomeChurchId) {
		// The request user is built from the stored login and token rather than taken from
		// getCurrentUser.
		final String currentUserLogin = mUserService.getCurrentUserLogin();
		final String currentUserToken = mUserService.getCurrentUserToken();
		
		final CUser currentUser = new CUser();
		currentUser.setEmail(currentUserLogin);
		currentUser.setToken(currentUserToken);
		
    	mChurchService.makeHomeChurchAsync(newHomeChurchId, currentUser, new AsyncCallback<Void>() {
			
			@Override
			public void onSuccess(Void result) {
				changeHomeChurch(newHomeChurchId, currentUser); 
			}
			
			@Override
			public void onFailed(Exception e) {
				CUtils.processError(getContext(), e, false);
			}
		});
    }
    
    /**
     * Updates only local state after the server accepts the change. It expects CUserManager to
     * hold both a current home profile and a profile for the new church.
     */
    private void changeHomeChurch(int newHomeChurchId, CUser currentUser) {
    	mBtnMakeHome.setVisibility(View.GONE);
    	CUserProfile oldHomeProfile = CUserManager.getHomeUserProfile();
    	oldHomeProfile.setIsHome(false);
    	CUserProfile newHomeProfile = CUserManager
				.getUserProfile(newHomeChurchId);
		newHomeProfile.setIsHome(true);
    }    
}
