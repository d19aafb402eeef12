/*
 * Drives the app's church screens end to end under Robolectric through the AppCase helpers,
 * seeding data first through injected repositories and services and then checking both the UI and
 * what those services load back. Each test logs out or signs up before launch, because the first
 * screen depends on who the app holds: FStart for a guest, FActivity for a logged-in user.
 * CSearchHistory is a singleton kept across screens, so tests read it to check that a step cut
 * short by login is remembered and cleared once it is finished. Church names carry a fresh email,
 * so a search by name or city matches only the current test's church.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.smart.AppCase;
import com.smart.church.CSearchHistory;
import com.smart.church.CSettings;
import com.smart.church.CUserManager;
import com.smart.church.R;
import com.smart.data.CChurch;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CChurchSearchInfo;
import com.smart.data.CPhone;
import com.smart.data.CSearchType;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.repositories.IChurchRepository;
import com.smart.services.ChurchService;
import com.smart.services.UserService;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.church.FAddChurch;
import com.smart.ui.screens.church.FChurch;
import com.smart.ui.screens.church.FEditChurch;
import com.smart.ui.screens.extensions.FImagePreview;
import com.smart.ui.screens.find.FSearch;
import com.smart.ui.screens.find.FSearchResults;
import com.smart.ui.screens.login.FLogin;
import com.smart.ui.screens.start.FStart;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Search, church profile, follow, add and manage a church. */
public class ChurchesTest extends AppCase {

    /** A church in Texas made by a new user through the app's repository; the user stays logged in. */
    private CUserProfile newChurch(String name) throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName(name);
        // The search test picks the state and denomination rows by their text and expects exactly
        // one hit, so these ids must stay the ones those rows map to.
        info.setStateId(4);
        // Deriving the city from the name keeps a city search from matching churches made by other
        // tests.
        info.setCity(city(name));
        info.setStreet("1 Main St");
        info.setWeb("church.example");
        info.setDenominationId(1);
        return inject(IChurchRepository.class).save(info, owner);
    }
    @Test
    public void guestSearchesByAttributesAndOpensTheChurch() throws Exception {
        String name = "Grace " + newEmail();
        newChurch(name);
        // newChurch leaves the owner logged in; logging out makes launch open FStart as a guest.
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        tap(R.id.searchByAttr);
        waitForScreen(FSearch.class);
        // Waiting for the default country lets the state selector, which needs a country, load its
        // rows.
        waitForText("United States");
        tap(R.id.selectorState);
        tapRow("Texas");
        tap(R.id.btnOk);
        tap(R.id.selectorDenomination);
        tapRow("Baptist");
        tap(R.id.btnOk);
        type(R.id.editCity, city(name));
        tap(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        assertEquals(CSearchHistory.HistoryStep.SEARCH_CHURCHES, CSearchHistory.getInstance().getHistorySteps().get(0).getHistoryStep());
        // The search result list holds one entry because only this test's church has this city.
        assertEquals(1, ((List<?>) CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_RESULT).getProperty().get("searchResult")).size());
        tapRow(name);
        // The profile header shows the name and the denomination on two lines.
        waitForText(name + "\nBaptist");
        waitForText("1 Main St");
    }

    /** The city of a church made by newChurch: unique, since the stand-in keeps every church of the run. */
    private static String city(String name) {
        // Drops the first word of the name, for example "Grace x1" becomes "Austin x1"; a name
        // without a space gives indexOf -1, so the whole name follows "Austin ".
        return "Austin " + name.substring(name.indexOf(' ') + 1);
    }

    /** Opens the search by city (the "by name" entry) from the panel shown, finds the church and opens it. */
    private void findInAustin(String name) {
        // The panel can be FStart's or FActivity's and may not be attached yet, so it waits for
        // the view instead of a screen class.
        waitUntil("the search panel", () -> screen().getView().findViewById(R.id.searchByName) != null);
        tap(R.id.searchByName);
        waitForScreen(FSearch.class);
        waitForText("United States");
        type(R.id.editCity, city(name));
        tap(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        tapRow(name);
        waitForScreen(FChurch.class);
        waitForText(name);
    }

    @Test
    public void userWithoutChurchSearchesByCityFromTheHomePanel() throws Exception {
        String name = "Hope " + newEmail();
        // The church is made by another user, so the user signed up next follows no church and
        // sees the search panel at home.
        newChurch(name);
        CSettings.getInstance().logout();
        signUp(newEmail(), "secret1");
        launch();
        waitForScreen(FActivity.class);
        waitForText("Search by Attributes");
        tap(R.id.searchByAttr);
        waitForScreen(FSearch.class);
        waitForText("United States");
        // With only the default country set, Find is refused and the dialog below must be closed
        // before going on.
        tap(R.id.btnFind);
        waitForText("Please specify at least 2 criteria");
        tap(R.id.btnOk);
        ((ViewGroup) screen().getView().findViewById(R.id.selectorCountry)).getChildAt(1).performClick();
        tap(R.id.selectorState);
        waitForText("Choose country first");
        tap(R.id.btnOk);
        tap(R.id.btnBack);
        waitForScreen(FActivity.class);
        findInAustin(name);
    }

    @Test
    public void churchProfileCallsOpensTheWebsiteAndTheMap() throws Exception {
        String name = "Zion " + newEmail();
        CUserProfile profile = newChurch(name);
        CChurchDraftUpdate draft = new CChurchDraftUpdate();
        // The draft adds a phone to the church made above; it is saved while the owner is still
        // logged in, before logout.
        draft.setChurchId(profile.getChurchId());
        CPhone phone = new CPhone();
        phone.setNumber("+1 512 555 0101");
        draft.setPhones(Arrays.asList(phone));
        inject(IChurchRepository.class).saveChurchDraft(draft, inject(UserService.class).getCurrentUser());
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        findInAustin(name);
        tap(R.id.goPhone);
        // The application's shadow records activities the app starts; getNextStartedActivity takes
        // the oldest one not yet read.
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+1 512 555 0101", call.getData().toString());
        tap(R.id.goWeb);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://church.example", web.getData().toString());
        tap(R.id.goMap);
        // The map is started from the activity, not the application, so it is read from the
        // activity's shadow.
        Intent map = shadowOf(activity).getNextStartedActivity();
        // Spaces in the street are encoded as "+" in the map query.
        assertTrue(map.getData().toString().contains("1+Main+St"));
    }

    @Test
    public void guestFollowsAfterLoggingInAndMakesItHome() throws Exception {
        String name = "Trinity " + newEmail();
        // The church id is kept to compare with the profile that following creates.
        int church = newChurch(name).getChurchId();
        CSettings.getInstance().logout();
        String email = newEmail();
        // Signing up and logging out again gives an existing account for the login screen later in
        // the test.
        signUp(email, "secret1");
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        findInAustin(name);
        // A guest who taps Follow is sent to login, and the FOLLOW_CHURCH step stays in the
        // history so the follow can finish once logged in.
        tap(R.id.btnFollow);
        waitForScreen(FLogin.class);
        assertNotNull(CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.FOLLOW_CHURCH));
        type(R.id.editEmail, email);
        type(R.id.editPassword, "secret1");
        tap(R.id.btnLogin);
        waitForText("Welcome to");
        waitForText(name);
        tap("Go to News");
        List<CUserProfile> profiles = inject(UserService.class).loadUserProfiles();
        assertEquals(1, profiles.size());
        assertEquals(church, profiles.get(0).getChurchId());
        // The only church followed becomes the home church, and finishing the follow empties the
        // search history.
        assertTrue(profiles.get(0).getIsHome());
        assertFalse(CSearchHistory.getInstance().hasHistory());
        waitForText("Check In");
        openMenu();
        tapRow("Church Profile");
        waitForText("Leave Church");
        // The follower is not the owner, so the edit button stays hidden.
        assertFalse(screen().getView().findViewById(R.id.btnEdit).isShown());
        // For a follower the Follow button now leaves the church, after a Yes in the confirmation
        // dialog.
        tap(R.id.btnFollow);
        tap("Yes");
        waitForText("You are not following any church now");
        tap("Find my church");
        waitForText("Search by Attributes");
        assertTrue(inject(UserService.class).loadUserProfiles().isEmpty());
    }

    @Test
    public void userAddsAChurchWithAPhotoFromTheSearchResults() throws Exception {
        String name = "Bethel " + newEmail();
        signUp(newEmail(), "secret1");
        launch();
        waitForScreen(FActivity.class);
        waitForText("Search by Attributes");
        tap(R.id.searchByAttr);
        waitForScreen(FSearch.class);
        waitForText("United States");
        // Choosing a state with the default country meets the two-criteria rule that a bare
        // country fails.
        tap(R.id.selectorState);
        tapRow("Ohio");
        tap(R.id.btnOk);
        tap(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        tap(R.id.btnAddChurch);
        waitForScreen(FAddChurch.class);
        // The add form opens with the state chosen in the search.
        waitForText("Ohio");
        tap(R.id.btnSaveChurch);
        // An empty name is the first field refused.
        waitForText("Church name is required");
        tap(R.id.btnOk);
        type(R.id.editChurchName, name);
        type(R.id.editStreetAddress, "9 Elm St");
        type(R.id.editCity, "Dayton");
        tap(R.id.imgBtnAddPhoto);
        tap(R.id.btnGoToCamera);
        answerCamera();
        waitForScreen(FImagePreview.class);
        tap(R.id.btnSave);
        waitForScreen(FAddChurch.class);
        tap(R.id.btnSaveChurch);
        waitForText("Go to News");
        tap("Go to News");
        waitForText("Check In");
        waitForText(name);
        CChurchSearchInfo byName = new CChurchSearchInfo();
        byName.setName(name);
        // The church is read back by name to check the upload and that the creator now has a
        // profile for it.
        List<CChurch> found = inject(ChurchService.class).search(new CSearchType(byName, 1), inject(UserService.class).getCurrentUser());
        assertEquals(1, found.size());
        assertTrue(found.get(0).getImageUrl().contains("/images/upload-"));
        assertNotNull(CUserManager.getUserProfile(found.get(0).getId()));
        // The user's profile list may hold more than one church, so the loop ORs a match over
        // every profile.
        boolean mine = false;
        for (CUserProfile profile : inject(UserService.class).loadUserProfiles())
            mine |= profile.getChurchId() == found.get(0).getId();
        assertTrue(mine);
    }

    @Test
    public void guestAddsAChurchNotFoundAndFinishesAfterLoggingIn() throws Exception {
        // The email makes the name unique and is also used to log in later.
        String email = newEmail(), name = "Mizpah " + email;
        signUp(email, "secret1");
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        // A guest reaches the search panel from FStart, so this repeats findInAustin's first steps
        // without opening a church.
        waitUntil("the search panel", () -> screen().getView().findViewById(R.id.searchByName) != null);
        tap(R.id.searchByName);
        waitForScreen(FSearch.class);
        waitForText("United States");
        type(R.id.editCity, city(name));
        tap(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        tap(R.id.btnAddChurch);
        waitForScreen(FAddChurch.class);
        type(R.id.editChurchName, name);
        type(R.id.editStreetAddress, "4 Hill Rd");
        // The city is not typed on this form, and the save is refused on the missing state.
        tap(R.id.btnSaveChurch);
        waitForText("State is required");
        tap(R.id.btnOk);
        tap(R.id.selectorState);
        tapRow("Georgia");
        tap(R.id.btnOk);
        tap(R.id.btnSaveChurch);
        // A guest saving a church is sent to login, and the history is kept so the form can be
        // restored afterwards.
        waitForScreen(FLogin.class);
        assertTrue(CSearchHistory.getInstance().hasHistory());
        type(R.id.editEmail, email);
        type(R.id.editPassword, "secret1");
        tap(R.id.btnLogin);
        waitForScreen(FAddChurch.class);
        // After login the form comes back with the name typed before, and the history is cleared.
        assertEquals(name, ((TextView) screen().getView().findViewById(R.id.editChurchName)).getText().toString());
        assertFalse(CSearchHistory.getInstance().hasHistory());
        tap(R.id.btnSaveChurch);
        waitForText("Go to News");
        assertEquals(1, inject(UserService.class).loadUserProfiles().size());
    }

    @Test
    public void ownerEditsTheChurchAndTheProfileShowsTheEdits() throws Exception {
        String name = "Calvary " + newEmail();
        int church = newChurch(name).getChurchId();
        // A draft with two phones, staff and a schedule fills the edit form fully before it is
        // opened.
        CChurchDraftUpdate filled = new CChurchDraftUpdate();
        filled.setChurchId(church);
        CPhone first = new CPhone(), second = new CPhone();
        first.setNumber("512 555 0100");
        second.setNumber("512 555 0101");
        filled.setPhones(Arrays.asList(first, second));
        filled.setStaff("Pastor Ray");
        filled.setScheduler("Sunday 10am");
        inject(IChurchRepository.class).saveChurchDraft(filled, inject(UserService.class).getCurrentUser());
        launch();
        waitForScreen(FActivity.class);
        waitForText(name);
        openMenu();
        tapRow("Church Profile");
        waitForText("Edit");
        AtomicInteger layouts = new AtomicInteger();
        // Counts global layouts of the whole window; more than 100 while nothing is typed fails
        // the test through the thrown error.
        ViewTreeObserver.OnGlobalLayoutListener counter = () -> {
            if (layouts.incrementAndGet() > 100)
                throw new AssertionError("the form is laid out again and again with no input");
        };
        ViewTreeObserver window = activity.getWindow().getDecorView().getViewTreeObserver();
        // The listener is added before Edit is tapped so the layouts of FEditChurch's loading are
        // counted.
        window.addOnGlobalLayoutListener(counter);
        tap(R.id.btnEdit);
        waitForScreen(FEditChurch.class);
        // The form is ready once the draft's name reaches the name field.
        waitUntil("the draft", () -> name.equals(((TextView) screen().getView().findViewById(R.id.editChurchName)).getText().toString()));
        // drawFrames runs any pending layouts inside the counted span; the listener is then
        // removed so later typing is not counted.
        drawFrames();
        window.removeOnGlobalLayoutListener(counter);
        type(R.id.editStreetAddress, "2 Oak Ave");
        // The non-ASCII character checks that text round-trips through the save and the profile
        // screen.
        type(R.id.editSchedule, "Sunday 9am, caf\u00e9 after");
        tap(R.id.btnSaveChurch);
        waitForText("Thank you for helping");
        tap("Close");
        waitForText("2 Oak Ave");
        waitForText("Sunday 9am, caf\u00e9 after");
        // The church is read again from the service to confirm the edits were stored, not just
        // shown.
        CChurch saved = inject(ChurchService.class).profile(church, inject(UserService.class).getCurrentUser());
        assertEquals("2 Oak Ave", saved.getAddress().getStreet());
        assertEquals("Sunday 9am, caf\u00e9 after", saved.getScheduler());
    }

    @Test
    public void followerMakesAChurchHomeThenLeavesIt() throws Exception {
        String first = "Emmanuel " + newEmail(), second = "Gilead " + newEmail();
        int home = newChurch(first).getChurchId();
        int other = newChurch(second).getChurchId();
        CSettings.getInstance().logout();
        signUp(newEmail(), "secret1");
        CUser user = inject(UserService.class).getCurrentUser();
        // The first church followed is the one shown at launch, so the second must be picked from
        // the menu.
        inject(IChurchRepository.class).createUserProfile(home, user);
        inject(IChurchRepository.class).createUserProfile(other, user);
        launch();
        waitForScreen(FActivity.class);
        waitForText(first);
        openMenu();
        ListView panel = view(R.id.listActivity);
        // Scrolling the menu list to its last row lays out the second church's row so tapRow can
        // reach it.
        panel.setSelection(panel.getCount() - 1);
        drawFrames();
        tapRow(second);
        waitForText("Check In");
        openMenu();
        tapRow("Church Profile");
        waitForText("Make Home");
        tap(R.id.btnMakeHome);
        // Make Home hides once the church becomes home.
        waitUntil("Make Home hidden", () -> !screen().getView().findViewById(R.id.btnMakeHome).isShown());
        assertTrue(isHome(other));
        tap(R.id.btnFollow);
        waitForText("Are you sure you want to leave the church?");
        tap("Yes");
        // Leaving the home church brings back the first church, which becomes home again.
        waitForText(first);
        List<CUserProfile> profiles = inject(UserService.class).loadUserProfiles();
        assertEquals(1, profiles.size());
        assertTrue(isHome(home));
    }

    /**
     * Returns false when the user does not follow the church.
     */
    private boolean isHome(int church) throws Exception {
        for (CUserProfile profile : inject(UserService.class).loadUserProfiles())
            if (profile.getChurchId() == church)
                return profile.getIsHome();
        return false;
    }
}
