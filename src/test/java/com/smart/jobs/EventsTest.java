/*
 * Drives the events module under Robolectric: listing by date group, showing, adding and editing
 * an event, RSVP, check-in, posting, liking and paging the check-in and like lists. Data is seeded
 * through IEventRepository, IWallRepository and IChurchRepository with inputs built by par, which
 * carries the token the app holds in CSettings, so each seeded call acts as the user who last
 * registered or logged in. A typical test makes an owner, seeds events timed relative to now, may
 * switch to a follower, then launches and walks the screens. At the end it reads data back through
 * the repositories to check what the UI sent.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.smart.AppCase;
import com.smart.activities.posts.EventPostActivity;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CCheckInRow;
import com.smart.data.CEventRow;
import com.smart.data.CFollower;
import com.smart.data.CUserProfile;
import com.smart.data.CUserRegistrationInfo;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IEventRepository;
import com.smart.repositories.IWallRepository;
import com.smart.services.UserService;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.event.FAddEvent;
import com.smart.ui.screens.event.FCheckinList;
import com.smart.ui.screens.event.FEditEvent;
import com.smart.ui.screens.event.FEvent;
import com.smart.ui.screens.event.FEventCheckIn;
import com.smart.ui.screens.event.FEventDate;
import com.smart.ui.screens.event.FEventLocation;
import com.smart.ui.screens.event.FEventPost;
import com.smart.ui.screens.event.FEventTikets;
import com.smart.ui.screens.event.FRsvpList;
import com.smart.ui.screens.event.FWhoLikesEvent;
import com.smart.ui.screens.extensions.FImagePreview;
import com.smart.utils.CUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;


/** Events. */
public class EventsTest extends AppCase {
    /**
     * DAY is 24 × 3,600,000 = 86,400,000 ms; events are placed in groups by offsets from the
     * current time in these units.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    /** A new user who creates a church, so holds its OWNER role; the app keeps that user's token. */
    private CUserProfile newChurchOwner() throws Exception {
        // The church's city is Sacramento; the add-event test expects an event placed "At the
        // Church" to carry that city.
        return churchOfNewUser("Church of " + newEmail(), "Sacramento");
    }

    /** A new user of that first name who follows the church; the app then holds that user's token. */
    private CUserProfile newFollower(int churchId, String firstName) throws Exception {
        // The owner's session is dropped first, so the calls below act only for the new follower.
        CSettings.getInstance().logout();
        CUserRegistrationInfo info = new CUserRegistrationInfo();
        info.setFirstName(firstName);
        info.setLastName("Cole");
        info.setEmail(newEmail());
        info.setPassword("secret1");
        info.setDeviceId(CUtils.deviceId(app()));
        info.setNotificationToken("");
        info.setRegCode("");
        // The profile makes the new user a follower of the church rather than its owner, which
        // hides owner-only buttons in the tests.
        return inject(IChurchRepository.class).createUserProfile(churchId, inject(UserService.class).registerUser(info));
    }

    /** Opens the event's screen from the events module. */
    private void openEvent(String name) {
        openEvents();
        tapRow(name);
        waitForScreen(FEvent.class);
        waitForText(name);
    }

    /** An event made through the app's repository, as FAddEvent sends one; its id. */
    private int newEvent(int churchId, String name, long start, long end) throws Exception {
        // The name is concatenated without escaping, so it must hold no quote or backslash;
        // "Concert" with start 1000 and end 2000 gives
        // {"name":"Concert","locationName":"Hall","startDate":1000,"endDate":2000}.
        String body = "{\"name\":\"" + name + "\",\"locationName\":\"Hall\",\"startDate\":" + start + ",\"endDate\":" + end + "}";
        // create returns the new id as text.
        return Integer.parseInt(inject(IEventRepository.class).create(par(churchId, null, body)));
    }

    /** A request's input as the app's services build it, for the user the app holds. */
    private static CInputPar par(int churchId, String urlParams, String body) {
        CInputPar par = new CInputPar();
        par.setChurchId(String.valueOf(churchId));
        par.setToken(CSettings.getInstance().getToken());
        // The URL parameters are the request path after the church, such as event + "/rsvp/next";
        // they are null when the call needs none.
        par.setUrlParams(urlParams);
        par.setBody(body);
        return par;
    }

    /** The church's events as the app's repository reads them. */
    private HashMap<String, List<CEventRow>> events(int churchId) throws Exception {
        // The map is keyed by date group; the tests read the "currentEvents" list.
        return inject(IEventRepository.class).all(par(churchId, null, null));
    }

    /** The text of a view of the screen shown. */
    private String shown(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    /** A finger's tap on the lower (or upper) part of a picker's wheel: the next (or previous) value rolls in. */
    private void roll(int id, boolean on) {
        View wheel = screen().getView().findViewById(id);
        long now = SystemClock.uptimeMillis();
        // on taps 2 px above the bottom edge, otherwise 2 px below the top; for a 300 px tall
        // wheel that is y = 298 or y = 2, always at the horizontal centre.
        float x = wheel.getWidth() / 2f, y = on ? wheel.getHeight() - 2 : 2;
        // A DOWN and an UP at the same point 10 ms apart make a tap rather than a drag; drawFrames
        // then lets the wheel settle.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        drawFrames();
    }

    /** Takes a photo through TakePhotoDialog's camera, answered as the system does, and keeps it. */
    private void takePhoto(int button) throws Exception {
        tap(button);
        tap(R.id.btnGoToCamera);
        answerCamera();
        waitForScreen(FImagePreview.class);
        // Saving returns to the screen that opened the photo dialog, which the caller waits for.
        tap(R.id.btnSave);
    }

    private void openEvents() {
        launch();
        waitForScreen(FActivity.class);
        // Waiting for "Menu" makes sure the activity screen is ready before its menu is opened.
        waitForText("Menu");
        openMenu();
        tapRow("Events");
    }

    @Test
    public void eventsListByDatesAndOneShows() throws Exception {
        CUserProfile church = newChurchOwner();
        long now = System.currentTimeMillis();
        // Vigil spans now, so it is listed under Today; Picnic starts tomorrow, so under Coming;
        // Choir ended two days ago, so only under Past.
        newEvent(church.getChurchId(), "Vigil now", now - HOUR, now + HOUR);
        newEvent(church.getChurchId(), "Picnic later", now + DAY, now + 2 * DAY);
        newEvent(church.getChurchId(), "Choir before", now - 3 * DAY, now - 2 * DAY);
        openEvents();
        waitForText("Vigil now");
        waitForText("Today");
        waitForText("Coming");
        waitForText("Picnic later");
        // findText gives null while the text is not on screen, so the past event is absent from
        // the default list.
        assertNull(findText("Choir before"));
        tap("Past");
        waitForText("Choir before");
        assertNull(findText("Vigil now"));
        tapRow("Choir before");
        waitForScreen(FEvent.class);
        waitForText("RSVP: 0");
        assertEquals("Choir before", shown(R.id.txtTitle));
    }

    /** An event whose wall post does not load tells why, and its buttons wait for a loaded event. */
    @Test
    public void eventThatFailsToLoadTellsWhy() throws Exception {
        CUserProfile church = newChurchOwner();
        launch();
        FEvent event = new FEvent();
        // No event has post id 999999, so loading fails with the message below.
        event.setUserProfile(church, 999999);
        waitForScreen(FActivity.class).pushFragment(event);
        waitForText("Post not found");
        tap("OK");
        // Both buttons are tapped after the failure, and the screen must still be FEvent, so
        // neither acts without a loaded event.
        tap(R.id.btnWhoLikes);
        tap(R.id.btnEdit);
        assertTrue(screen() instanceof FEvent);
    }

    @Test
    public void ownerAddsAnEventWithPhotoDatesPlaceAndTickets() throws Exception {
        CUserProfile church = newChurchOwner();
        openEvents();
        waitForText("No events");
        tap(R.id.btnAddEvent);
        waitForScreen(FAddEvent.class);
        takePhoto(R.id.imgBtnAddPhoto);
        waitForScreen(FAddEvent.class);

        tap(R.id.selectorDateTime);
        waitForScreen(FEventDate.class);
        // Tapping start and then end takes the defaults, which are equal and so refused; rolling
        // the end day forward by one makes the end later than the start.
        tap(R.id.selectorStartDate);
        tap(R.id.selectorEndDate);
        roll(R.id.pickerDays, true);
        tap(R.id.btnDone);
        tap(R.id.btnDoneDate);
        waitForScreen(FAddEvent.class);
        type(R.id.editEventName, "Harvest fair");

        tap(R.id.selectorLocation);
        // NO answers that the event is not at the church, opening the form for its own place.
        tap("NO");
        waitForScreen(FEventLocation.class);
        type(R.id.editLocationName, "Caf\u00e9 garden");
        type(R.id.editCity, "Fresno");
        type(R.id.editStreetAddress, "1 Park Road");
        // The state selector needs the default country to be loaded first.
        waitForText("United States");
        tap(R.id.selectorState);
        tapRow("California");
        tap(R.id.btnOk);
        tap(R.id.btnDoneLocation);
        waitForScreen(FAddEvent.class);

        tap(R.id.selectorBuyTickets);
        waitForScreen(FEventTikets.class);
        type(R.id.editServiceName, "Tickets at the door");
        type(R.id.editUrl, "http://tickets.example/harvest");
        tap(R.id.btnDoneTicket);
        waitForScreen(FAddEvent.class);

        tap(R.id.btnAddEvent);
        tap("Go to Event");
        waitForScreen(FEvent.class);
        waitForText("Harvest fair");
        assertEquals("Caf\u00e9 garden", shown(R.id.txtLocation));
        assertEquals("Tickets at the door", shown(R.id.txtTickets));
        CEventRow row = events(church.getChurchId()).get("currentEvents").get(0);
        assertEquals("Fresno", row.getEvent().getAddress().getCity());
        assertEquals("California", row.getEvent().getAddress().getState().getName());
        assertEquals("http://tickets.example/harvest", row.getEvent().getSellers().get(0).getTicketUrl());
        // The URL is passed as the failure message so a mismatch shows what was stored.
        assertTrue(row.getImageUrl(), row.getImageUrl().contains("/images/upload-"));
        tap(R.id.btnBack);
        waitForText("Today");
        waitForText("Harvest fair");
    }

    @Test
    public void ownerEditsAnEventAndItMovesWithItsDates() throws Exception {
        CUserProfile church = newChurchOwner();
        long now = System.currentTimeMillis();
        // Bible study starts 22 hours from now, under Coming; rolling its start day back one moves
        // it to 2 hours ago, under way, so it moves to Today and Coming disappears.
        newEvent(church.getChurchId(), "Bible study", now + DAY - 2 * HOUR, now + 2 * DAY);
        openEvents();
        waitForText("Coming");
        tapRow("Bible study");
        waitForScreen(FEvent.class);
        tap(R.id.btnEdit);
        waitForScreen(FEditEvent.class);
        assertEquals("Bible study", shown(R.id.editEventName));
        type(R.id.editEventName, "Bible study moved");
        tap(R.id.selectorDateTime);
        waitForScreen(FEventDate.class);
        tap(R.id.selectorStartDate);
        roll(R.id.pickerDays, false);
        tap(R.id.btnDone);
        tap(R.id.btnDoneDate);
        waitForScreen(FEditEvent.class);
        tap(R.id.btnSave);
        waitForText("The event was updated.");
        tap(R.id.btnOk);
        waitForScreen(FEvent.class);
        assertEquals("Bible study moved", shown(R.id.txtTitle));
        tap(R.id.btnBack);
        waitForText("Today");
        waitForText("Bible study moved");
        assertNull(findText("Coming"));
        assertEquals("Bible study moved", events(church.getChurchId()).get("currentEvents").get(0).getEvent().getName());
    }

    @Test
    public void followerRsvpsYesAndNoAndTheListShowsWho() throws Exception {
        int church = newChurchOwner().getChurchId();
        long now = System.currentTimeMillis();
        int event = newEvent(church, "Concert", now + DAY, now + 2 * DAY);
        newFollower(church, "Ben");
        openEvent("Concert");
        // For a follower, Edit is hidden; Check In is gone because the event has not started yet.
        assertEquals(View.INVISIBLE, screen().getView().findViewById(R.id.btnEdit).getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.btnCheckIn).getVisibility());
        // RSVP toggles: the first tap counts the follower, the second removes them.
        tap(R.id.btnRsvp);
        waitForText("RSVP: 1");
        tap(R.id.txtRsvpNumber);
        waitForScreen(FRsvpList.class);
        waitForText("Ben Cole");
        tap(R.id.btnBack);
        waitForScreen(FEvent.class);
        tap(R.id.btnRsvp);
        waitForText("RSVP: 0");
        // The repository's RSVP list for the event is read directly and is empty after the second
        // tap.
        assertTrue(inject(IEventRepository.class).getRsvpList(par(church, event + "/rsvp/next", null)).isEmpty());
        tap(R.id.btnBack);
        waitForScreen(FActivity.class);
        // The add-event button is hidden for a follower.
        assertEquals(View.INVISIBLE, screen().getView().findViewById(R.id.btnAddEvent).getVisibility());
    }

    @Test
    public void followerChecksInAtAnEventUnderWayAndTheListShowsWho() throws Exception {
        int church = newChurchOwner().getChurchId();
        long now = System.currentTimeMillis();
        // The event started an hour ago, so Check In is offered.
        newEvent(church, "Youth night", now - HOUR, now + 2 * HOUR);
        newFollower(church, "Cara");
        openEvent("Youth night");
        tap(R.id.btnCheckIn);
        waitForScreen(FEventCheckIn.class);
        type(R.id.editCheckInText, "Here with friends");
        // The event's name appears on the check-in screen before it is sent.
        waitForText("Youth night");
        tap("Check In");
        waitForScreen(FEvent.class);
        waitForText("Checked in: 1");
        tap(R.id.txtCheckinNumber);
        waitForScreen(FCheckinList.class);
        waitForText("Cara Cole");
    }

    @Test
    public void followerPostsOnAnEventAndLikesIt() throws Exception {
        int church = newChurchOwner().getChurchId();
        long now = System.currentTimeMillis();
        newEvent(church, "Retreat", now + DAY, now + 3 * DAY);
        newFollower(church, "Dan");
        openEvent("Retreat");
        tap(R.id.btnComment);
        waitForScreen(FEventPost.class);
        tap(R.id.btnDone);
        // An empty message is refused before anything is sent.
        waitForText("Please enter message to post.");
        tap(R.id.btnOk);
        type(R.id.editPostText, "Counting the days");
        tap(R.id.btnDone);
        waitForScreen(FEvent.class);
        // On the event screen btnFollow is the like button, and its text shows the like count.
        tap(R.id.btnFollow);
        waitUntil("the like", () -> "1".equals(shown(R.id.btnFollow)));
        tap(R.id.btnWhoLikes);
        waitForScreen(FWhoLikesEvent.class);
        waitForText("Dan Cole");
        tap(R.id.btnBack);
        waitForScreen(FEvent.class);
        tap(R.id.btnBack);
        openMenu();
        // The event's post also appears on the church wall.
        tapRow("Church Wall");
        waitForText("Counting the days");
    }

    @Test
    public void addEventFormTellsEachMissingFieldBeforeSending() throws Exception {
        CUserProfile church = newChurchOwner();
        openEvents();
        tap(R.id.btnAddEvent);
        waitForScreen(FAddEvent.class);
        tap(R.id.btnAddEvent);
        waitForText("Please enter event start and end dates");
        tap(R.id.btnOk);

        tap(R.id.selectorDateTime);
        waitForScreen(FEventDate.class);
        // Done with no dates picked is refused.
        tap(R.id.btnDoneDate);
        waitForText("Enter valid start & end date");
        tap(R.id.btnOk);
        // Start and end taken as equal defaults are still refused.
        tap(R.id.selectorStartDate);
        tap(R.id.selectorEndDate);
        tap(R.id.btnDone);
        tap(R.id.btnDoneDate);
        waitForText("Enter valid start & end date");
        tap(R.id.btnOk);
        // Rolling the end day forward by one makes the dates valid.
        tap(R.id.selectorEndDate);
        roll(R.id.pickerDays, true);
        tap(R.id.btnDone);
        tap(R.id.btnDoneDate);
        waitForScreen(FAddEvent.class);
        tap(R.id.btnAddEvent);
        waitForText("Please give your event a name");
        tap(R.id.btnOk);
        type(R.id.editEventName, "Open day");
        tap(R.id.btnAddEvent);
        waitForText("Please provide event location");
        tap(R.id.btnOk);

        tap(R.id.selectorLocation);
        tap("NO");
        waitForScreen(FEventLocation.class);
        tap(R.id.btnDoneLocation);
        waitForText("Location name is required.");
        tap(R.id.btnOk);
        type(R.id.editLocationName, "Garden");
        tap(R.id.btnDoneLocation);
        // The dialog that follows the location form is declined, and the location name still shows
        // on the form.
        tap("No, thanks");
        waitForScreen(FAddEvent.class);
        waitForText("Garden");

        tap(R.id.selectorBuyTickets);
        waitForScreen(FEventTikets.class);
        // An empty ticket service name is refused; going back leaves the event with no tickets.
        tap(R.id.btnDoneTicket);
        waitForText("Provide ticket service name");
        tap(R.id.btnOk);
        tap(R.id.btnBack);
        waitForScreen(FAddEvent.class);
        // No event is sent until the form passes every check.
        assertTrue(events(church.getChurchId()).get("currentEvents").isEmpty());

        ((ViewGroup) screen().getView().findViewById(R.id.selectorLocation)).getChildAt(1).performClick();
        tap(R.id.selectorLocation);
        // YES places the event at the church, whose address the event takes, as the city check
        // below shows.
        tap("YES");
        waitForText("At the Church");
        tap(R.id.btnAddEvent);
        tap("Go to Event");
        waitForScreen(FEvent.class);
        waitForText("Open day");
        assertEquals("At the Church", shown(R.id.txtLocation));
        assertEquals("Sacramento", events(church.getChurchId()).get("currentEvents").get(0).getEvent().getAddress().getCity());
    }

    @Test
    public void eventPostActivityRefusesAnEmptyMessageAndPosts() throws Exception {
        int church = newChurchOwner().getChurchId();
        long now = System.currentTimeMillis();
        int event = newEvent(church, "Fair", now + DAY, now + 2 * DAY);
        newFollower(church, "Eve");
        launch();
        // The activity is built directly with the church and event ids as extras, outside
        // FActivity.
        Intent intent = new Intent(app(), EventPostActivity.class).putExtra("churchId", church).putExtra("eventId", event);
        Activity post = Robolectric.buildActivity(EventPostActivity.class, intent).setup().get();
        // setup runs the activity through to resumed; idle lets its loading finish before Done is
        // clicked.
        idle();
        post.findViewById(R.id.btnDone).performClick();
        waitForText("Please enter message to post.");
        tap(R.id.btnOk);
        ((TextView) post.findViewById(R.id.editPostText)).setText("See you there");
        post.findViewById(R.id.btnDone).performClick();
        // The activity finishes with RESULT_OK only after the post is sent.
        waitUntil("the post sent", post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The church wall is read with "next", and the message is at index 0.
        assertEquals("See you there", inject(IWallRepository.class).load(par(church, "next", null)).get(0).getPost());
    }

    /** Scrolls a list to its end and pulls it up there as a finger does. */
    private void pullUp(int id) {
        PullToRefreshListView list = screen().getView().findViewById(id);
        // The list is scrolled to its last row and idled so the pull starts from the end; false
        // asks pull to drag from the bottom.
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        idle();
        pull(id, false);
    }

    /** The names a list holds, in its order. */
    private List<String> names(int id) {
        ListAdapter adapter = ((PullToRefreshListView) screen().getView().findViewById(id)).getRefreshableView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            // The check-in list holds CCheckInRow rows and the like list holds CFollower rows.
            names.add(row instanceof CCheckInRow ? ((CCheckInRow) row).getName() : ((CFollower) row).getName());
        }
        return names;
    }

    @Test
    public void checkInAndLikeListsPageOnToTheFirstOnes() throws Exception {
        int church = newChurchOwner().getChurchId();
        long now = System.currentTimeMillis();
        int event = newEvent(church, "Crowd", now - HOUR, now + 2 * HOUR);
        // Likes target the wall post made when the event was created.
        String post = String.valueOf(events(church).get("currentEvents").get(0).getEvent().getCreateWallPostId());
        // Makes 21 followers, Guest10 to Guest30; since newFollower switches the token, each one
        // checks in and likes as themselves.
        for (int i = 10; i <= 30; i++) {
            newFollower(church, "Guest" + i);
            inject(IEventRepository.class).checkIn(par(church, event + "/checkIn", "{\"post\":\"\"}"));
            inject(IWallRepository.class).like(par(church, post, null));
        }
        openEvent("Crowd");
        waitForText("Checked in: 21");
        tap(R.id.txtCheckinNumber);
        waitForScreen(FCheckinList.class);
        // The first page holds 20 rows starting with the newest, Guest30, so Guest10 is missing
        // until the list is paged.
        waitForText("Guest30 Cole");
        assertEquals(20, names(R.id.listFollowers).size());
        pullUp(R.id.listFollowers);
        waitUntil("the first check-in", () -> names(R.id.listFollowers).contains("Guest10 Cole"));
        // After paging, 21 distinct names in 21 rows means the next page added no duplicate.
        assertEquals(21, new HashSet<>(names(R.id.listFollowers)).size());
        assertEquals(21, names(R.id.listFollowers).size());
        tap(R.id.btnBack);
        waitForScreen(FEvent.class);
        tap(R.id.btnWhoLikes);
        waitForScreen(FWhoLikesEvent.class);
        waitForText("Guest30 Cole");
        pullUp(R.id.listFollowers);
        waitUntil("the first like", () -> names(R.id.listFollowers).contains("Guest10 Cole"));
        assertEquals(21, names(R.id.listFollowers).size());
    }
}
