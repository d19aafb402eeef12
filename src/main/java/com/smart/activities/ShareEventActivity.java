/*
 * Shows one shared event and lets the viewer like, RSVP, check in, comment on, flag or share it,
 * but only after they are logged in and follow the event's church. The event arrives as a JSON
 * intent extra. onCreate binds the views, parses the extras, starts an asynchronous church-name
 * lookup and renders the screen through upgradeLayout; if no event row can be built, the activity
 * finishes at once. The ShareObservable notification, OnChangedData and the like, RSVP and flag
 * callbacks all end in upgradeLayout, which redraws every section from a CEventRow. The observer
 * registered in onCreate is removed again in onDestroy.
 */
package com.smart.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.smart.activities.followers.ShareCheckInActivity;
import com.smart.activities.followers.ShareLikeActivity;
import com.smart.activities.followers.ShareRsvpActivity;
import com.smart.activities.posts.EventPostActivity;
import com.smart.church.CSettings;
import com.smart.church.Config;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CAddress;
import com.smart.data.CChurch;
import com.smart.data.CEvent;
import com.smart.data.CEventRow;
import com.smart.data.CSelectItem;
import com.smart.data.CSeller;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.CValue;
import com.smart.data.CWallRow;
import com.smart.services.ChurchService;
import com.smart.services.EventService;
import com.smart.services.WallService;
import com.smart.ui.UINavigation;
import com.smart.ui.custom.RecyclingImageView;
import com.smart.ui.custom.UISocialPanel;
import com.smart.ui.dialogs.AlertDialog;
import com.smart.ui.dialogs.MessageDialog;
import com.smart.ui.dialogs.SingleDialog;
import com.smart.ui.screens.wall.IOnChangedDataListener;
import com.smart.utils.CUtils;
import com.smart.utils.cache.ImageFetcher;
import com.smart.utils.extensions.CFragmentExtensions;
import com.smart.utils.tasks.AsyncCallback;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own click listener, data-change listener and ShareObservable observer, so every
 * outside trigger funnels into the private methods below.
 */
public class ShareEventActivity  extends ShareActivity implements View.OnClickListener, IOnChangedDataListener, Observer {

    @Inject
    private EventService mEventService;
    @Inject
    private ChurchService mChurchService;
    @Inject
    private WallService mWallService;

    private CUserProfile mUserProfile = null;
    /**
     * The "rawSharedData" extra, kept as received: it is forwarded to the like, check-in and RSVP
     * list screens and appended to the share URL.
     */
    private String mRawSharedData = null;
    /**
     * JSON of the event row as received, kept so checkIn can hand the same JSON to
     * CheckInActivity.
     */
    private String mCustomObject = null;
    /**
     * Parsed from mCustomObject in onCreate. update(...) replaces it with the server copy, and the
     * like, RSVP and flag callbacks change it in place.
     */
    private CEventRow mEventRow = null;
    private int mChurchId;
    /**
     * Starts empty and is filled only when the church load succeeds, so prompts shown before that
     * (or after a failed load) contain an empty church name.
     */
    private String mChurchName="";
    private RecyclingImageView mImgEvent=null;
    private TextView mTxtTitle=null;
    private TextView mTxtLocation=null;
    private TextView mTxtSchedule=null;
    private TextView mTxtTicketsTitle=null;
    private TextView mTxtTickets=null;
    private TextView mTxtLeader=null;
    private TextView mTxtRsvpNumber=null;
    private TextView mTxtCheckinNumber=null;
    private TextView mTxtDescriptionTitle=null;
    private TextView mTxtDescription=null;
    private TextView mTxtWebsiteTitle=null;
    private TextView mTxtWebsite=null;

    private UISocialPanel mSocialPanel = null;

    /**
     * Created in onCreate and used only by updateHeader; it is cleared and closed in onDestroy.
     */
    private ImageFetcher mImageFetcher = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On every notification the layout is redrawn; this registration is paired with
        // deleteObserver in onDestroy.
        ShareObservable.getInstance().addObserver(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_event);

        mImageFetcher = ImageFetcher.setupCache(this, 0.1f);
        mImgEvent = (RecyclingImageView)findViewById(R.id.imgEvent);

        mTxtTitle=(TextView)findViewById(R.id.txtTitle);
        mTxtLocation=(TextView)findViewById(R.id.txtLocation);
        mTxtSchedule=(TextView)findViewById(R.id.txtSchedule);

        mTxtTicketsTitle=(TextView)findViewById(R.id.txtTicketsTitle);
        mTxtTickets=(TextView)findViewById(R.id.txtTickets);
        mTxtLeader=(TextView)findViewById(R.id.txtLeader);
        mTxtRsvpNumber=(TextView)findViewById(R.id.txtRsvpNumber);
        mTxtCheckinNumber=(TextView)findViewById(R.id.txtCheckinNumber);
        mTxtDescriptionTitle=(TextView)findViewById(R.id.txtDescriptionTitle);
        mTxtDescription=(TextView)findViewById(R.id.txtDescription);
        mTxtWebsiteTitle=(TextView)findViewById(R.id.txtWebsiteTitle);
        mTxtWebsite=(TextView)findViewById(R.id.txtWebsite);

        mSocialPanel=(UISocialPanel)findViewById(R.id.socialPanel);

        mTxtRsvpNumber.setOnClickListener(this);
        mTxtCheckinNumber.setOnClickListener(this);
        mTxtTickets.setOnClickListener(this);
        mTxtWebsite.setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
        // onClick also handles btnCheckIn, btnComment, btnFlag, btnFollow, btnRsvp and btnShare,
        // none of which is bound here; the panel is the only other view given this listener.
        mSocialPanel.setOnClickListener(this);

        // The placeholder is set before updateHeader's first loadImage call.
        mImgEvent.setPlaceholderImageRes(R.drawable.default_event);


        UINavigation navigation = (UINavigation)findViewById(R.id.navigation);
        navigation.setNavigationListener(new UINavigation.INavigationListener() {

            @Override
            public void onItemClick(UINavigation navigation, View v) {
                // Back closes the screen; any other navigation item opens the list of users who
                // liked the event.
                if(v.getId()==R.id.btnBack){
                    ShareEventActivity.this.finish();
                }
                else{
                    Intent i=new Intent(ShareEventActivity.this,ShareLikeActivity.class);
                    i.putExtra("rawSharedData", mRawSharedData);
                    startActivity(i);
                }

            }
        });

        TextView btnFollower=(TextView)navigation.findViewById(R.id.btnWhoLikes);
        // Html.fromHtml with a flags argument exists only from API 24, so older devices use the
        // two-argument overload. The img tag is resolved by ImageGetter, giving "See", the follow
        // icon, then "'s".
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            btnFollower.setText(Html.fromHtml("See <img src='btn_me_follow.png'>'s",Html.FROM_HTML_MODE_LEGACY,new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        }else{
            btnFollower.setText(Html.fromHtml("See <img src='btn_me_follow.png'>'s", new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        }

        if(getIntent()!=null && getIntent().getExtras()!=null){
            Bundle extras=getIntent().getExtras();
            // Both churchId and customObject must be present, otherwise mEventRow stays null and
            // the activity finishes below. rawSharedData is read without a check and is null when
            // absent.
            if(extras.containsKey("churchId") && extras.containsKey("customObject") ){
                mRawSharedData=extras.getString("rawSharedData");
                mCustomObject = extras.getString("customObject");
                mEventRow= new Gson().fromJson(mCustomObject, CEventRow.class);
                mChurchId = extras.getInt("churchId");
                if(mEventRow!=null){
                    // Runs before anything reads the row, so every later section sees the upgraded
                    // fields.
                    mEventRow.upgradeFields();
                }
            }
        }

        if(mEventRow!=null){
            CUser user= CSettings.getInstance().getUser();
            // The church load runs alongside the first upgradeLayout call. Success only stores the
            // name used in validateChurch prompts, so no redraw follows, and a failure leaves the
            // name empty.
            mChurchService.loadChurchAsync(false,mChurchId,user, new AsyncCallback<CChurch>() {

                @Override
                public void onSuccess(CChurch result) {
                    if(result!=null){
                        mChurchName=result.getName();
                    }
                }

                @Override
                public void onFailed(Exception ex) {

                }
            });
            upgradeLayout(mChurchId,mEventRow);
        }
        else{
            finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Redraws from the row already held; no server request is made here.
        upgradeLayout(mChurchId,mEventRow);
    }

    /**
     * Each step calls eventRow.getEvent(), so the row must carry an event; the sections are
     * independent and can be redrawn in any order.
     */
    private void upgradeLayout(int churchId, CEventRow eventRow){
        updateTickets(eventRow.getEvent().getSellers());
        updateHeader(eventRow);
        updateParticipating(eventRow);
        updateDescription(eventRow.getEvent());
        mSocialPanel.updatePanelWithEvent(churchId,eventRow);
    }

    @Override
    public void onClick(View v) {
        if(v!=null){
            // The six social actions are gated by validateChurch, whose verb phrase is inserted
            // into its prompt. Opening lists, the map, tickets or the website needs no login.
            switch (v.getId()) {
                case R.id.btnCheckIn:
                    if(validateChurch(mChurchId,mChurchName,"check into this event")){
                        checkIn(mEventRow);
                    }
                    break;
                case R.id.btnComment:
                    if(validateChurch(mChurchId,mChurchName,"comment this event")){
                        createPost(mEventRow);
                    }
                    break;
                case R.id.btnFlag:
                    if(validateChurch(mChurchId,mChurchName,"flag this event")){
                        flag(mEventRow);
                    }
                    break;
                case R.id.btnFollow:
                    if(validateChurch(mChurchId,mChurchName,"like this event")){
                        likeWall(mEventRow);
                    }
                    break;
                case R.id.btnRsvp:
                    if(validateChurch(mChurchId,mChurchName,"RSVP this event")){
                        rsvp(mEventRow);
                    }
                    break;
                case R.id.btnShare:
                    if(validateChurch(mChurchId,mChurchName,"share this event")){
                        share(mEventRow);
                    }
                    break;
                case R.id.txtCheckinNumber:
                    Intent i=new Intent(this,ShareCheckInActivity.class);
                    i.putExtra("rawSharedData", mRawSharedData);
                    startActivity(i);
                    break;
                case R.id.txtLocation:
                    openMap(mEventRow);
                    break;
                case R.id.txtRsvpNumber:
                    Intent iRsvp=new Intent(this,ShareRsvpActivity.class);
                    iRsvp.putExtra("rawSharedData", mRawSharedData);
                    startActivity(iRsvp);
                    break;
                case R.id.txtTickets:
                    // Opens the first seller with a ticket URL, matching the name shown by updateTickets.
                    CSeller seller=getTicketSeller(mEventRow.getEvent().getSellers());
                    if(seller!=null){
                        openWebsite(seller.getTicketUrl());
                    }
                    break;
                case R.id.txtWebsite:
                    openWebsite(mEventRow.getEvent().getWeb());
                    break;
            }
        }
    }

    /**
     * Name and location are parsed as HTML so markup or entities in server strings render; the
     * schedule is plain text with start and end dates on separate lines.
     */
    private void updateHeader(CEventRow eventRow){
        mImageFetcher.loadImage(eventRow.getImageUrl(),mImgEvent);
        mTxtTitle.setText(Html.fromHtml(eventRow.getEvent().getName()));
        mTxtSchedule.setText(eventRow.getEvent().getStartDate()+"\n"+eventRow.getEvent().getEndDate());
        mTxtLocation.setText(Html.fromHtml(eventRow.getEvent().getLocationName()));
    }

    /**
     * True when at least one seller has a non-empty ticket URL; false for a null list.
     */
    public boolean checkSellers(List<CSeller> sellers){
        return getTicketSeller(sellers)!=null;
    }

    /**
     * Returns the first match in list order. For sellers [A with "", B with null, C with "x"], A
     * and B fail the check and C is returned.
     */
    private CSeller getTicketSeller(List<CSeller> sellers){
        if(sellers !=null){
            for (CSeller seller : sellers) {
                if(seller.getTicketUrl()!=null && seller.getTicketUrl().length()>0){
                    return seller;
                }
            }
        }
        return null;
    }

    /**
     * Shows the ticket seller's name, not its URL; the URL is opened by the txtTickets click,
     * which picks the same seller.
     */
    private void updateTickets(List<CSeller> sellers){
        if(checkSellers(sellers)){
            mTxtTickets.setText(getTicketSeller(sellers).getName());
            mTxtTicketsTitle.setVisibility(View.VISIBLE);
            mTxtTickets.setVisibility(View.VISIBLE);
        }else{
            mTxtTicketsTitle.setVisibility(View.GONE);
            mTxtTickets.setVisibility(View.GONE);
        }
    }

    private void updateParticipating(CEventRow eventRow){
        // Counts are concatenated as returned, e.g. 12 RSVPs gives "RSVP: 12".
        mTxtRsvpNumber.setText("RSVP: "+eventRow.getRsvpNumber());
        mTxtCheckinNumber.setText("Checked in: "+eventRow.getCheckInNumber());

        // Only null hides the leader line; an empty leader still shows "Leader: ".
        if(eventRow.getEvent().getLeader()!=null){
            mTxtLeader.setText("Leader: "+eventRow.getEvent().getLeader());
            mTxtLeader.setVisibility(View.VISIBLE);
        }else{
            mTxtLeader.setVisibility(View.GONE);
        }
    }

    private void updateDescription(CEvent event){
        // A description that is only whitespace counts as missing, so title and text are hidden
        // together.
        if(event.getDescription()!=null && event.getDescription().trim().length()>0){
            mTxtDescription.setText(event.getDescription());
            mTxtDescriptionTitle.setVisibility(View.VISIBLE);
            mTxtDescription.setVisibility(View.VISIBLE);
        }else{
            mTxtDescriptionTitle.setVisibility(View.GONE);
            mTxtDescription.setVisibility(View.GONE);
        }

        // The website section is checked only against null, so an empty string shows the title
        // with blank text.
        if(event.getWeb() !=null){
            mTxtWebsite.setText(event.getWeb());
            mTxtWebsiteTitle.setVisibility(View.VISIBLE);
            mTxtWebsite.setVisibility(View.VISIBLE);
        }else{
            mTxtWebsiteTitle.setVisibility(View.GONE);
            mTxtWebsite.setVisibility(View.GONE);
        }
    }

    private void update(int churchId, int eventId, final boolean showAllert){
        // Fetches a fresh row and replaces mEventRow, so later actions and redraws use the server
        // copy; the alert is shown only when showAllert is true.
        mEventService.getEventAsync(mChurchId, mEventRow.getEvent().getId(), new AsyncCallback<CEventRow>() {

            @Override
            public void onSuccess(CEventRow result) {
                mEventRow=result;
                if(showAllert){
                    new AlertDialog(ShareEventActivity.this,"",getResources().getString(R.string.event_was_updated)).showFullscreen();
                }
                upgradeLayout(mChurchId,result);
            }

            @Override
            public void onFailed(Exception ex) {
                Toast.makeText(ShareEventActivity.this, "onFailed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The post screen receives the church and event ids rather than the event JSON, under request
     * code 1005.
     */
    private void createPost(final CEventRow eventRow){
        if(eventRow!=null){
            Intent i=new Intent(this, EventPostActivity.class);
            i.putExtra("churchId", mChurchId);
            i.putExtra("eventId", eventRow.getEvent().getId());
            startActivityForResult(i, 1005);
        }
    }

    private void likeWall(final CEventRow eventRow ){
        if(eventRow !=null){
            // Sends the opposite of the current like state, so each tap toggles. The target is the
            // event's creating wall post, and the returned wall row is merged into the same row
            // object before redrawing.
            mWallService.likeAsync(mChurchId,eventRow.getEvent().getCreateWallPostId(), !eventRow.isLikedByMe(),new AsyncCallback<CWallRow>() {

                @Override
                public void onSuccess(CWallRow result) {
                    eventRow.updateSocialFields(result);
                    upgradeLayout(mChurchId,eventRow);
                }

                @Override
                public void onFailed(Exception ex) {
                    CUtils.processError(ShareEventActivity.this, ex,false);
                }
            });
        }
    }

    private void rsvp(final CEventRow eventRow ){
        if(eventRow !=null){
            // Same toggle pattern as likeWall: it sends the negation of isRsvpByMe and merges the
            // returned event row's social fields.
            mEventService.rsvpAsync(mChurchId,eventRow.getEvent().getCreateWallPostId(), !eventRow.isRsvpByMe(),new AsyncCallback<CEventRow>() {

                @Override
                public void onSuccess(CEventRow result) {
                    eventRow.updateSocialFields(result);
                    upgradeLayout(mChurchId,eventRow);
                }

                @Override
                public void onFailed(Exception ex) {
                    CUtils.processError(ShareEventActivity.this, ex,false);
                }
            });
        }
    }

    private void share(final CEventRow eventRow){
        if(eventRow !=null){
            // The shared link is Config.SHARE_WEB_URL followed directly by the raw shared data, so
            // recipients reach the same payload this screen was opened with.
            CUtils.share(ShareEventActivity.this,eventRow,Config.SHARE_WEB_URL + mRawSharedData);
        }

    }

    private void flag(final CEventRow eventRow){
        // Flagging only runs while the event is not yet flagged by this user; no path here clears
        // a flag.
        if(eventRow !=null && !eventRow.isFlaggedByMe()){
            new SingleDialog(ShareEventActivity.this,"Flag","I am Flagging this post because of:",CUtils.createFlagsList()){

                @Override
                public void OnItemsSelected(List<CSelectItem> items) {
                    if(items!=null && !items.isEmpty()){
                        // Only the first selected item is used, and its data must be a CValue,
                        // whose id is sent as the flag reason.
                        CValue v=(CValue)items.get(0).getData();

                        mWallService.flagAsync(mChurchId,eventRow.getEvent().getCreateWallPostId(), v.getId(),new AsyncCallback<CWallRow>() {

                            @Override
                            public void onSuccess(CWallRow result) {
                                eventRow.updateSocialFields(result);
                                upgradeLayout(mChurchId,eventRow);
                            }

                            @Override
                            public void onFailed(Exception ex) {
                                CUtils.processError(ShareEventActivity.this, ex,false);
                            }
                        });
                    }
                }

            }.showFullscreen();
        }
    }

    private void checkIn(final CEventRow eventRow){
        if(eventRow !=null){
            Intent i=new Intent(ShareEventActivity.this,CheckInActivity.class);
            // Passes the original JSON from the intent, not a row later refreshed by update(...).
            i.putExtra("customObject", mCustomObject);
            i.putExtra("churchId", mChurchId);
            startActivity(i);
        }
    }

    private void openMap(CEventRow eventRow){
        // Does nothing when the event or its address is missing, so a tap on the location then has
        // no effect.
        if(eventRow !=null && eventRow.getEvent()!=null){
            CAddress address= eventRow.getEvent().getAddress();
            if(address != null){
                CFragmentExtensions.showMap(ShareEventActivity.this,address.getFullAddress(true));
            }
        }

    }

    private void openWebsite(String weblink){
        CUtils.openUrl(this,weblink);
    }

    @Override
    public void OnChangedData() {
        // Reloads the event without the "event was updated" alert.
        update(mChurchId,mEventRow.getEvent().getId(),false);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops ShareObservable notifications from redrawing this activity
        // while it is being destroyed.
        ShareObservable.getInstance().deleteObserver(this);
        if(mImageFetcher !=null){
            // The cache is cleared before it is closed.
            mImageFetcher.clearCache();
            mImageFetcher.closeCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    // Shows a prompt and returns false when the user is not logged in or does not follow the church
    private boolean validateChurch(final int churchId, final String churchName, String message){
        // A null name becomes "", so the formatted prompt never contains "null".
        String name = churchName==null ? "" : churchName;
        if(!CSettings.getInstance().isLogin()){
            // For example, church "Grace" with message "like this event" gives "Only followers of
            // Grace church can like this event".
            String msg=String.format(Locale.ENGLISH, "Only followers of %s church can %s", name,message);
            new MessageDialog(this,"",msg,"Sign up Now","Close"){

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if(v.getId()==R.id.btnOk){
                        // Finishes with RESULT_OK and no data, while the not-followed branch below
                        // adds churchId, so the caller can tell the two outcomes apart.
                        ShareEventActivity.this.setResult(RESULT_OK);
                        ShareEventActivity.this.finish();
                    }
                }
            }.showFullscreen();
            return false;
        }else if(!CUserManager.isChurchExists(churchId)){
            String msg=String.format(Locale.ENGLISH, "You need to follow the church %s to %s", name,message);
            new MessageDialog(this,"",msg,"View Church","Close"){

                @Override
                public void OnButtonClick(MessageDialog dialog, View v) {
                    if(v.getId()==R.id.btnOk){
                        Intent i=new Intent();
                        i.putExtra("churchId",mChurchId);
                        ShareEventActivity.this.setResult(RESULT_OK,i);
                        ShareEventActivity.this.finish();
                    }
                }
            }.showFullscreen();
            return false;
        }
        return true;
    }
    /**
     * Supplies the inline icon for the navigation button text. Only "btn_me_follow.png" is
     * recognized; any other source yields null.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (source.equals("btn_me_follow.png")) {
                drawable = getResources().getDrawable(R.drawable.btn_follow);
                // Bounds are set to the drawable's intrinsic size so the inline image takes up
                // space in the text.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            }

            return drawable;
        }

    };
}
