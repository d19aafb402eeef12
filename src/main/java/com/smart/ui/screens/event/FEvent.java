/*
 * Shows the detail screen for one church event and routes the user's actions on it. The event row
 * comes either straight from the caller or from an async load keyed by a wall post id or an event
 * id, chosen by which setUserProfile overload ran before the view was created. Every render goes
 * through upgradeLayout, which redraws the tickets, header, counts, description and social panel
 * from mEventRow. Taps on the counts, tickets, website, location and social buttons open child
 * screens or call the wall, event and user services. Successful calls write the result back into
 * mEventRow and redraw. Child screens that report changes trigger a reload of the event.
 */
package com.smart.ui.screens.event;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.smart.church.R;
import com.smart.data.ActionSupport;
import com.smart.data.CAddress;
import com.smart.data.CEvent;
import com.smart.data.CEventRow;
import com.smart.data.CSelectItem;
import com.smart.data.CSeller;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.services.EventService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.ui.CFragment;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UILeftPanel;
import com.smart.ui.custom.UISocialPanel;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;

/**
 * Acts as its own click listener for the detail views and as the change listener for child
 * screens, so that a child can ask this screen to reload the event.
 */
public class FEvent extends CFragment implements View.OnClickListener, IOnChangedDataListener {
    @Inject
    private UserService mUserService;
    @Inject
    private EventService mEventService;
    @Inject
    private WallService mWallService;

    /**
     * Used for the church id in every service call and for the edit permission check. onCreateView
     * and update dereference it without a null check, so it must be set before the view is
     * created.
     */
    private CUserProfile mUserProfile = null;
    /**
     * -1 until a setUserProfile overload with a post id runs. It is only read when mEventRow is
     * null at view creation.
     */
    private int mPostId = -1;
    /**
     * The single source for rendering and for all actions. While it is null, onClick ignores every
     * tap and the edit and who-likes buttons do nothing.
     */
    private CEventRow mEventRow = null;

    private RecyclingImageView mImgEvent = null;
    private TextView mTxtTitle = null;
    private TextView mTxtLocation = null;
    private TextView mTxtSchedule = null;
    private TextView mTxtTicketsTitle = null;
    private TextView mTxtTickets = null;
    private TextView mTxtLeader = null;
    private TextView mTxtRsvpNumber = null;
    private TextView mTxtCheckinNumber = null;
    private TextView mTxtDescriptionTitle = null;
    private TextView mTxtDescription = null;
    private TextView mTxtWebsiteTitle = null;
    private TextView mTxtWebsite = null;
    private UISocialPanel mSocialPanel = null;

    private ImageFetcher mImageFetcher = null;
    /**
     * Lets anonymous listeners pass the fragment itself, because inside them this refers to the
     * anonymous instance.
     */
    private FEvent self = this;
    /**
     * Chooses which service call loads the row when none was supplied: true means mPostId is an
     * event id for getEventAsync, false means it is a post id for getEventByPostAsync.
     */
    private boolean mLoadEvent = false;
    /**
     * Told about changes only when the user leaves with the back button, so the screen that opened
     * this one can refresh.
     */
    private IOnChangedDataListener mOnChangedDataListener = null;

    public void setOnChangedDataListener(IOnChangedDataListener listener) {
        mOnChangedDataListener = listener;
    }

    /**
     * With a ready row, onCreateView renders at once and makes no network call.
     */
    public void setUserProfile(CUserProfile userProfile, CEventRow event) {
        mUserProfile = userProfile;
        mEventRow = event;
    }

    /**
     * Leaves mLoadEvent as it is, which is false on a new instance, so the id is treated as a wall
     * post id.
     */
    public void setUserProfile(CUserProfile userProfile, int postId) {
        mUserProfile = userProfile;
        mPostId = postId;
    }

    public void setUserProfile(CUserProfile userProfile, int postId, boolean loadEvent) {
        mUserProfile = userProfile;
        mPostId = postId;
        mLoadEvent = loadEvent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_detail, container, false);

        // The cache opened here is closed in onDetach. Each view creation opens a new one.
        mImageFetcher = ImageFetcher.setupCache(getActivity(), 0.15f);

        mImgEvent = (RecyclingImageView)view.findViewById(R.id.imgEvent);
        mTxtTitle = (TextView)view.findViewById(R.id.txtTitle);
        mTxtLocation = (TextView)view.findViewById(R.id.txtLocation);
        mTxtSchedule = (TextView)view.findViewById(R.id.txtSchedule);
        mTxtTicketsTitle = (TextView)view.findViewById(R.id.txtTicketsTitle);
        mTxtTickets = (TextView)view.findViewById(R.id.txtTickets);
        mTxtLeader = (TextView)view.findViewById(R.id.txtLeader);
        mTxtRsvpNumber = (TextView)view.findViewById(R.id.txtRsvpNumber);
        mTxtCheckinNumber = (TextView)view.findViewById(R.id.txtCheckinNumber);
        mTxtDescriptionTitle = (TextView)view.findViewById(R.id.txtDescriptionTitle);
        mTxtDescription = (TextView)view.findViewById(R.id.txtDescription);
        mTxtWebsiteTitle = (TextView)view.findViewById(R.id.txtWebsiteTitle);
        mTxtWebsite = (TextView)view.findViewById(R.id.txtWebsite);
        mSocialPanel = (UISocialPanel)view.findViewById(R.id.socialPanel);

        mTxtRsvpNumber.setOnClickListener(this);
        mTxtCheckinNumber.setOnClickListener(this);
        mTxtTickets.setOnClickListener(this);
        mTxtWebsite.setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
        mSocialPanel.setOnClickListener(this);
        // Shown in the image view until updateHeader's load replaces it.
        mImgEvent.setPlaceholderImageRes(R.drawable.default_event);

        final UINavigation navigation = (UINavigation)view.findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {
            @Override
            public void onItemClick(UINavigation ui, View item) {
                int id = item.getId();
                if (id == R.id.btnBack) {
                    hideSoftKeyboard();
                    // The pop runs before the parent's listener fires, so the parent's refresh
                    // happens once this screen is already leaving.
                    popFragment(CUtils.animation(R.anim.slide_out_right, R.anim.slide_in_right));

                    if (mOnChangedDataListener != null) {
                        mOnChangedDataListener.OnChangedData();
                    }
                } else if (id == R.id.btnEdit && mEventRow != null) {
                    FEditEvent fEditEvent = new FEditEvent();
                    fEditEvent.setUserProfile(mUserProfile, mEventRow);
                    // A saved edit reloads the event and shows the updated alert, because update
                    // is called with true.
                    fEditEvent.setOnChangedDataListener(new IOnChangedDataListener() {
                        @Override
                        public void OnChangedData() {
                            update(mUserProfile.getChurchId(), mEventRow.getEvent().getId(), true);
                        }
                    });

                    pushFragment(fEditEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                } else if (id == R.id.btnWhoLikes && mEventRow != null) {
                    FWhoLikesEvent fWhoLikesEvent = new FWhoLikesEvent();
                    fWhoLikesEvent.setUserProfile(mUserProfile, mEventRow);
                    fWhoLikesEvent.setOnChangedDataListener(self);
                    pushFragment(fWhoLikesEvent, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                }
            }
        });

        TextView btnFollower = (TextView)navigation.findViewById(R.id.btnWhoLikes);
        // The img tag is turned into the follow button drawable by ImageGetter. Any other source
        // would give a null drawable.
        btnFollower.setText(Html.fromHtml("See <img src='btn_me_follow.png'>'s", new ImageGetter(), null));

        final TextView btnEdit = (TextView)navigation.findViewById(R.id.btnEdit);

        // With no row supplied, the screen fills in only when the async load succeeds. On failure
        // the error is shown, the views keep their layout defaults, and mEventRow stays null.
        if (mEventRow == null) {
            // mPostId holds an event id when mLoadEvent is set, otherwise a wall post id
            if (!mLoadEvent) {
                mEventService.getEventByPostAsync(mUserProfile.getChurchId(), mPostId, new AsyncCallback<CEventRow>() {
                    @Override
                    public void onSuccess(CEventRow event) {
                        mEventRow = event;

                        if (btnEdit != null) {
                            // The edit button needs the profile to support UPDATE on the EVENT
                            // module and the user to be admin, owner or the event's creator. For
                            // example, a creator whose profile lacks UPDATE support gets
                            // INVISIBLE.
                            boolean support = (mUserProfile != null) ? mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE) : false;
                            boolean isEditable = ((mUserProfile != null) && (mUserProfile.isAdmin() || mUserProfile.isOwner() || (mEventRow.getEvent().getCreatorId() == mUserProfile.getId())) && support);
                            btnEdit.setVisibility((isEditable) ? View.VISIBLE : View.INVISIBLE);
                        }

                        upgradeLayout(mEventRow);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        CUtils.processError(getActivity(), ex, false);
                    }
                });
            } else {
                // Same handling as the post-id branch. Only the lookup key differs.
                mEventService.getEventAsync(mUserProfile.getChurchId(), mPostId, new AsyncCallback<CEventRow>() {
                    @Override
                    public void onSuccess(CEventRow event) {
                        mEventRow = event;

                        if (btnEdit != null) {
                            boolean support = (mUserProfile != null) ? mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE) : false;
                            boolean isEditable = ((mUserProfile != null) && (mUserProfile.isAdmin() || mUserProfile.isOwner() || (mEventRow.getEvent().getCreatorId() == mUserProfile.getId())) && support);
                            btnEdit.setVisibility((isEditable) ? View.VISIBLE : View.INVISIBLE);
                        }

                        upgradeLayout(mEventRow);
                    }

                    @Override
                    public void onFailed(Exception ex) {
                        CUtils.processError(getActivity(), ex, false);
                    }
                });
            }
        } else {
            // The row is already here, so the edit button visibility is set through the navigation
            // control instead of after a callback.
            if (btnEdit != null) {
                boolean support = (mUserProfile != null) ? mUserProfile.isSupportAction(UILeftPanel.SupportModule.EVENT, ActionSupport.UPDATE) : false;
                boolean isEditable = ((mUserProfile != null) && (mUserProfile.isAdmin() || mUserProfile.isOwner() || (mEventRow.getEvent().getCreatorId() == mUserProfile.getId())) && support);
                navigation.changeVisibleControl(R.id.btnEdit, (isEditable) ? View.VISIBLE : View.INVISIBLE);
            }

            upgradeLayout(mEventRow);
        }

        // Overrides the back button label only when the screen was given a back text.
        if (getBackText() != null) {
            navigation.setBackTitle(getBackText());
        }

        return view;
    }

    /**
     * Order does not matter between the sections, since each one writes only its own views. The
     * event must be non-null with a non-null getEvent(), because every step reads from it.
     */
    private void upgradeLayout(CEventRow event) {
        updateTickets(event.getEvent().getSellers());
        updateHeader(event);
        updateParticipating(event);
        updateDescription(event.getEvent());

        // Without a profile the panel gets church id 0.
        int churchId = (mUserProfile != null) ? mUserProfile.getChurchId() : 0;
        mSocialPanel.updatePanelWithEvent(churchId, event);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until a row exists, which covers the time while the async load is
        // running and the case where it failed.
        if ((v != null) && (mEventRow != null)) {
            switch (v.getId()) {
                case R.id.txtRsvpNumber:
                    FRsvpList fRsvpList = new FRsvpList();
                    fRsvpList.setUserProfile(mUserProfile, mEventRow);
                    pushFragment(fRsvpList, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                    break;
                case R.id.txtCheckinNumber:
                    FCheckinList fCheckinList = new FCheckinList();
                    fCheckinList.setUserProfile(mUserProfile, mEventRow);
                    pushFragment(fCheckinList, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
                    break;
                case R.id.txtTickets:
                    // Opens the same seller whose name updateTickets put on the label. If no
                    // seller has a usable URL, the tap does nothing.
                    CSeller seller = getTicketSeller(mEventRow.getEvent().getSellers());
                    if (seller != null) {
                        openWebsite(seller.getTicketUrl());
                    }
                    break;
                case R.id.txtWebsite:
                    openWebsite(mEventRow.getEvent().getWeb());
                    break;
                case R.id.txtLocation:
                    openMap(mUserProfile, mEventRow);
                    break;
                // This id and the ones below are not on the views this method registers itself, so
                // they come from views inside the social panel whose clicks reach this listener.
                case R.id.btnComment:
                    createPost(mUserProfile, mEventRow);
                    break;
                case R.id.btnFollow:
                    likeWall(mUserProfile, mEventRow);
                    break;
                case R.id.btnFlag:
                    flag(mUserProfile, mEventRow);
                    break;
                case R.id.btnRsvp:
                    rsvp(mUserProfile, mEventRow);
                    break;
                case R.id.btnShare:
                    share(mUserProfile, mEventRow);
                    break;
                case R.id.btnCheckIn:
                    checkIn(mUserProfile, mEventRow);
                    break;
            }
        }
    }

    private void updateHeader(CEventRow event) {
        // The image loads asynchronously through the cache. The placeholder stays until it
        // arrives.
        mImageFetcher.loadImage(event.getImageUrl(), mImgEvent);

        mTxtTitle.setText(Html.fromHtml(event.getEvent().getName()));
        // Start and end dates go on two lines exactly as the model returns them, with no
        // formatting.
        mTxtSchedule.setText(event.getEvent().getStartDate() + "\n" + event.getEvent().getEndDate());
        mTxtLocation.setText(Html.fromHtml(event.getEvent().getLocationName()));
    }

    /**
     * Public check used by updateTickets. It is true when at least one seller has a non-blank
     * ticket URL.
     */
    public boolean checkSellers(List<CSeller> sellers) {
        return getTicketSeller(sellers) != null;
    }

    /**
     * The first seller with a ticket URL that is not null and not blank, or null when none has one.
     */
    private CSeller getTicketSeller(List<CSeller> sellers) {
        if (sellers != null) {
            for (CSeller seller : sellers) {
                // A URL of only spaces is skipped, because trim leaves length 0. A null seller in
                // the list would throw here.
                if ((seller.getTicketUrl() != null) && (seller.getTicketUrl().trim().length() > 0)) {
                    return seller;
                }
            }
        }

        return null;
    }

    /**
     * Shows the ticket row only when checkSellers passes. The label takes the name of the seller
     * that a tap opens.
     */
    private void updateTickets(List<CSeller> sellers) {
        if (checkSellers(sellers)) {
            mTxtTickets.setText(getTicketSeller(sellers).getName());

            mTxtTicketsTitle.setVisibility(View.VISIBLE);
            mTxtTickets.setVisibility(View.VISIBLE);
        } else {
            mTxtTicketsTitle.setVisibility(View.GONE);
            mTxtTickets.setVisibility(View.GONE);
        }
    }

    private void updateParticipating(CEventRow event) {
        // The counts come straight from the row, so they only change after the row is replaced or
        // updated in place and this runs again.
        mTxtRsvpNumber.setText("RSVP: " + event.getRsvpNumber());
        mTxtCheckinNumber.setText("Checked in: " + event.getCheckInNumber());

        // Only null hides the leader. An empty leader still shows the row as "Leader: ".
        if (event.getEvent().getLeader() != null) {
            mTxtLeader.setText("Leader: " + event.getEvent().getLeader());
            mTxtLeader.setVisibility(View.VISIBLE);
        } else {
            mTxtLeader.setVisibility(View.GONE);
        }
    }

    private void updateDescription(CEvent event) {
        // A description made only of whitespace counts as absent and hides both the title and the
        // text.
        if ((event.getDescription() != null) && (event.getDescription().trim().length() > 0)) {
            mTxtDescription.setText(event.getDescription());

            mTxtDescriptionTitle.setVisibility(View.VISIBLE);
            mTxtDescription.setVisibility(View.VISIBLE);
        } else {
            mTxtDescriptionTitle.setVisibility(View.GONE);
            mTxtDescription.setVisibility(View.GONE);
        }

        // Unlike the description, the website row only needs a non-null value, so an empty string
        // still shows an empty link row.
        if (event.getWeb() != null) {
            mTxtWebsite.setText(event.getWeb());

            mTxtWebsiteTitle.setVisibility(View.VISIBLE);
            mTxtWebsite.setVisibility(View.VISIBLE);
        } else {
            mTxtWebsiteTitle.setVisibility(View.GONE);
            mTxtWebsite.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads with getEventAsync using the current profile's church and the current row's event
     * id, so mUserProfile and mEventRow must both be non-null. showAllert is true only on the edit
     * path.
     */
    private void update(int churchId, int eventId, final boolean showAllert) {

        mEventService.getEventAsync(mUserProfile.getChurchId(), mEventRow.getEvent().getId(), new AsyncCallback<CEventRow>() {
            @Override
            public void onSuccess(CEventRow event) {
                // The fresh row replaces mEventRow, so later taps and the next render use the
                // reloaded data.
                mEventRow = event;

                if (showAllert) {
                    new AlertDialog(getActivity(), "", getActivity().getResources().getString(R.string.event_was_updated)).showFullscreen();
                }

                upgradeLayout(event);
            }

            @Override
            public void onFailed(Exception exception) {
                // A failed reload only shows a toast. The previous row stays on screen.
                Toast.makeText(getActivity(), "onFailed", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void createPost(CUserProfile userProfile, CEventRow event) {
        if ((userProfile != null) && (event != null)) {
            FEventPost fEventPost = new FEventPost();
            fEventPost.setUserProfile(userProfile, event);
            // This screen is the post screen's change listener, so a new post triggers a silent
            // reload through OnChangedData.
            fEventPost.setOnChangedDataListener(this);

            pushFragment(fEventPost, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
        }
    }

    private void likeWall(CUserProfile userProfile, final CEventRow eventRow) {
        if ((userProfile != null) && (eventRow != null)) {
            // Sends the opposite of the current liked state, so each tap toggles the like. Likes
            // are stored against the event's creation wall post, not the event id.
            mWallService.likeAsync(userProfile.getChurchId(), eventRow.getEvent().getCreateWallPostId(), !eventRow.isLikedByMe(),
                    new AsyncCallback<CWallRow>() {
                        @Override
                        public void onSuccess(CWallRow wallRow) {
                            // The row is patched in place from the returned wall row and redrawn.
                            // Because it is the same object as mEventRow, the screen's state
                            // updates without a reload.
                            eventRow.updateSocialFields(wallRow);
                            upgradeLayout(eventRow);
                        }

                        @Override
                        public void onFailed(Exception ex) {
                            CUtils.processError(getActivity(), ex, false);
                        }
                    });
        }
    }

    private void rsvp(CUserProfile userProfile, final CEventRow eventRow) {
        if ((userProfile != null) && (eventRow != null)) {
            // Toggles the RSVP in the same way as likes, keyed by the creation wall post id. The
            // returned event row patches the social fields of the current row.
            mEventService.rsvpAsync(userProfile.getChurchId(), eventRow.getEvent().getCreateWallPostId(), !eventRow.isRsvpByMe(),
                    new AsyncCallback<CEventRow>() {
                        @Override
                        public void onSuccess(CEventRow result) {
                            eventRow.updateSocialFields(result);
                            upgradeLayout(eventRow);
                        }

                        @Override
                        public void onFailed(Exception ex) {
                            CUtils.processError(getActivity(), ex, false);

                        }
                    });
        }
    }

    private void share(CUserProfile userProfile, final CEventRow eventRow) {
        if ((userProfile != null) && (eventRow != null) && (userProfile != null) &&
                (eventRow != null)) {

            mUserService.shareEventAsync(userProfile.getChurchId(), eventRow.getEvent().getId(),
                    new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String shortLink) {
                            // Share opens only after the service returns a short link. The cast
                            // requires the fragment's context to be a FragmentActivity.
                            CUtils.share((FragmentActivity) getContext(), eventRow, shortLink);
                        }

                        @Override
                        public void onFailed(Exception ex) {
                            CUtils.processError(getActivity(), ex, false);
                        }
                    });
        }
    }

    private void flag(final CUserProfile userProfile, final CEventRow eventRow) {
        // Flagging works only once per user: when the row is already flagged by this user, the tap
        // opens no dialog.
        if ((userProfile != null) && (eventRow != null) && !eventRow.isFlaggedByMe()) {
            new SingleDialog(getActivity(), "Flag", "I am Flagging this post because of:", CUtils.createFlagsList()) {
                @Override
                public void OnItemsSelected(List<CSelectItem> items) {
                    if ((items != null) && !items.isEmpty()) {
                        // Only the first selected reason is sent. Its data must be a CValue, whose
                        // id becomes the flag reason id.
                        CValue value = (CValue) items.get(0).getData();

                        mWallService.flagAsync(userProfile.getChurchId(), eventRow.getEvent().getCreateWallPostId(),
                                value.getId(), new AsyncCallback<CWallRow>() {
                                    @Override
                                    public void onSuccess(CWallRow wallRow) {
                                        eventRow.updateSocialFields(wallRow);
                                        upgradeLayout(eventRow);
                                    }

                                    @Override
                                    public void onFailed(Exception ex) {
                                        CUtils.processError(getActivity(), ex, false);
                                    }
                                });
                    }
                }
            }.showFullscreen();
        }
    }

    private void checkIn(CUserProfile userProfile, CEventRow eventRow) {
        if ((userProfile != null) && (eventRow != null)) {
            FEventCheckIn fEventCheckIn = new FEventCheckIn();
            // The third argument is false here. This screen listens for changes, so a check-in
            // reloads the counts.
            fEventCheckIn.setUserProfile(userProfile, eventRow, false);
            fEventCheckIn.setOnChangedDataListener(this);

            pushFragment(fEventCheckIn, CUtils.animation(R.anim.slide_in_left, R.anim.slide_out_left));
        }
    }

    private void openMap(CUserProfile userProfile, CEventRow eventRow) {
        // Does nothing when the event has no address, so a location without an address opens no
        // map.
        if ((userProfile != null) && (eventRow != null) && (eventRow.getEvent() != null)) {
            CAddress address = eventRow.getEvent().getAddress();
            if (address != null) {
                // The full address string is handed to the fragment map helper, with true passed
                // for the address format.
                CFragmentExtensions.showMap(self, address.getFullAddress(true));
            }
        }
    }

    private void openWebsite(String url) {
        CUtils.openUrl(getActivity(), url);
    }

    /**
     * Called by child screens after they change data. It reloads silently, with no alert, and
     * needs mEventRow to be loaded, since update reads its event id.
     */
    @Override
    public void OnChangedData() {
        update(mUserProfile.getChurchId(), mEventRow.getEvent().getId(), false);
    }

    /**
     * Closes the image cache opened in onCreateView before the fragment detaches.
     */
    @Override
    public void onDetach() {
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }

        super.onDetach();
    }

    /**
     * Supplies drawables for the img tags in the who-likes label. Any source other than the follow
     * image name gets null.
     */
    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            if (source.equals("btn_me_follow.png")) {
                int resourse = R.drawable.btn_follow;
                drawable = getResources().getDrawable(resourse);
                // Html needs the drawable's bounds set to draw it. Here they are set to its
                // intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            return drawable;
        }
    }

}
