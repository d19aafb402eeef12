package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smart.AppCase;
import com.smart.church.CSearchHistory;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CChurchDraftUpdate;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CPhone;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.repositories.IChurchRepository;
import com.smart.services.UserService;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.church.FChurch;
import com.smart.ui.screens.find.FSearch;
import com.smart.ui.screens.find.FSearchResults;
import com.smart.ui.screens.login.FLogin;
import com.smart.ui.screens.start.FStart;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 8-12: search, church profile, follow, add and manage a church. */
public class ChurchesTest extends AppCase {

    /** A church in Texas made by a new user through the app's repository; the user stays logged in. */
    private CUserProfile newChurch(String name) throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName(name);
        info.setStateId(4);
        info.setCity("Austin");
        info.setStreet("1 Main St");
        info.setWeb("church.example");
        info.setDenominationId(1);
        return inject(IChurchRepository.class).save(info, owner);
    }

    /** Taps the view with this id on the current screen (ids repeat on the screens below it). */
    private void press(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void guestSearchesByAttributesAndOpensTheChurch() throws Exception {
        String name = "Grace " + newEmail();
        newChurch(name);
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        tap(R.id.searchByAttr);
        waitForScreen(FSearch.class);
        waitForText("United States");
        tap(R.id.selectorState);
        tapItem("Texas");
        tap(R.id.btnOk);
        press(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        assertEquals(CSearchHistory.HistoryStep.SEARCH_CHURCHES, CSearchHistory.getInstance().getHistorySteps().get(0).getHistoryStep());
        assertNotNull(CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.SEARCH_RESULT).getProperty().get("searchResult"));
        tapItem(name);
        waitForText(name + "\nBaptist");
        waitForText("1 Main St");
    }

    /** Opens the search by city (the "by name" entry) from the panel shown, finds the church and opens it. */
    private void findInAustin(String name) {
        waitUntil("the search panel", () -> screen().getView().findViewById(R.id.searchByName) != null);
        press(R.id.searchByName);
        waitForScreen(FSearch.class);
        waitForText("United States");
        type(R.id.editCity, "Austin");
        press(R.id.btnFind);
        waitForScreen(FSearchResults.class);
        tapItem(name);
        waitForScreen(FChurch.class);
        waitForText(name);
    }

    @Test
    public void userWithoutChurchSearchesByCityFromTheHomePanel() throws Exception {
        String name = "Hope " + newEmail();
        newChurch(name);
        CSettings.getInstance().logout();
        signUp(newEmail(), "secret1");
        launch();
        waitForScreen(FActivity.class);
        waitForText("Search by Attributes");
        press(R.id.searchByAttr);
        waitForScreen(FSearch.class);
        waitForText("United States");
        press(R.id.btnFind);
        waitForText("Please specify at least 2 criteria");
        tap(R.id.btnOk);
        press(R.id.btnBack);
        waitForScreen(FActivity.class);
        findInAustin(name);
    }

    @Test
    public void churchProfileCallsOpensTheWebsiteAndTheMap() throws Exception {
        String name = "Zion " + newEmail();
        CUserProfile profile = newChurch(name);
        CChurchDraftUpdate draft = new CChurchDraftUpdate();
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
        press(R.id.goPhone);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+1 512 555 0101", call.getData().toString());
        press(R.id.goWeb);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://church.example", web.getData().toString());
        press(R.id.goMap);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertTrue(map.getData().toString().contains("1+Main+St"));
    }

    @Test
    public void guestFollowsAfterLoggingInAndMakesItHome() throws Exception {
        String name = "Trinity " + newEmail();
        int church = newChurch(name).getChurchId();
        CSettings.getInstance().logout();
        String email = newEmail();
        signUp(email, "secret1");
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnFind);
        findInAustin(name);
        press(R.id.btnFollow);
        waitForScreen(FLogin.class);
        assertNotNull(CSearchHistory.getInstance().getHistoryStep(CSearchHistory.HistoryStep.FOLLOW_CHURCH));
        type(R.id.editEmail, email);
        type(R.id.editPassword, "secret1");
        press(R.id.btnLogin);
        waitForText("Would you like to make this church your home church?");
        tap("Yes");
        waitForText("Welcome to");
        waitForText(name);
        tap("Go to News");
        List<CUserProfile> profiles = inject(UserService.class).loadUserProfiles();
        assertEquals(1, profiles.size());
        assertEquals(church, profiles.get(0).getChurchId());
        assertTrue(profiles.get(0).getIsHome());
        assertFalse(CSearchHistory.getInstance().hasHistory());
    }
}
