/*
 * Robolectric tests of followers and the connections between them, using two users: a church
 * founder and a follower of that church. The repositories act as whichever user CSettings holds,
 * so link and openFollowersAs sign in first, and person logs out before each sign-up.
 * openFollowersAs tears down any running activity before it relaunches as the other user. Rows are
 * found by climbing from a name's text to the list item view that holds it.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.smart.AppCase;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IFollowerRepository;
import com.smart.repositories.IUserRepository;
import com.smart.ui.custom.widgets.PullToRefreshBase;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.follower.FUserInfo;
import com.smart.ui.screens.follower.FWhoConnected;
import com.smart.ui.screens.user.FMyConnection;
import com.smart.ui.screens.user.FUserProfile;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A church's followers and the connections between them. */
@Config(qualifiers = "h1000dp")
public class PeopleTest extends AppCase {
    /**
     * Set by bobAndCara: the founder and the follower, with their profiles in the church.
     */
    private CUser bob, cara;
    private CUserProfile bobs, caras;

    /** Bob founds a church and Cara follows it. */
    private void bobAndCara() throws Exception {
        // The founder is signed up first and registers the church. The follower is then signed up
        // and joins it, getting her own profile there.
        bob = person("Bob", "Grant", "555-0101");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName("People church " + newEmail());
        info.setStateId(1);
        bobs = inject(IChurchRepository.class).save(info, bob);
        cara = person("Cara", "Diaz", "555-0202");
        caras = inject(IChurchRepository.class).createUserProfile(bobs.getChurchId(), cara);
    }

    private CUser person(String first, String last, String phone) throws Exception {
        CSettings.getInstance().logout();
        CUser user = signUp(newEmail(), "secret1");
        // The name and phone values are spliced into the JSON without escaping, so they must not
        // contain quotes or backslashes.
        inject(IUserRepository.class).saveAccountChanges(-1,
                "{\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\",\"phone\":\"" + phone + "\"}");
        return user;
    }

    /** The app holds this user's session, as after their log-in. */
    private static void signIn(CUser user) {
        CSettings.getInstance().logout();
        CSettings.getInstance().setLogin(user.getEmail());
        CSettings.getInstance().setToken(user.getToken());
    }

    /** A connect or accept through the app's repository, as the user's own phone sends it. */
    private void link(CUser user, CUserProfile mine, CUserProfile other, boolean accept) throws Exception {
        signIn(user);
        CInputPar par = new CInputPar();
        par.setChurchId(String.valueOf(mine.getChurchId()));
        // The parameter is the user's own profile id, a slash, and the other profile's id; for ids
        // 7 and 9 it reads "7/9?rp=1".
        par.setUrlParams(mine.getId() + "/" + other.getId() + "?rp=1");
        if (accept)
            inject(IFollowerRepository.class).acceptUser(par);
        else
            inject(IFollowerRepository.class).connectUser(par);
    }

    /** The user opens the app on their phone and goes to the church's followers. */
    private void openFollowersAs(CUser user) {
        // Stops the previous activity, so only one app instance is live after the relaunch.
        if (controller != null)
            controller.pause().stop().destroy();
        signIn(user);
        launch();
        waitForScreen(FActivity.class);
        openFromMenu("Church Followers");
    }

    /** The shown list row of a person. */
    private static View row(String name) {
        // Waiting first makes sure the text exists. It must sit inside an AdapterView, or the
        // upward climb fails.
        waitForText(name);
        View row = findText(name);
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        return row;
    }

    private static void tapInRow(String name, int id) {
        // Clicks the view inside the row directly, then idles so that any posted work, such as
        // dialogs, runs.
        row(name).findViewById(id).performClick();
        idle();
    }

    private Intent started() {
        // Peeks so that the wait does not take the intent, then takes it off the queue.
        waitUntil("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null);
    }

    @Test
    public void connectAndAccept() throws Exception {
        bobAndCara();
        openFollowersAs(cara);
        tapInRow("Bob Grant", R.id.btnConnect);
        waitForText("Are you sure you want to connect with Bob Grant?");
        tap("Yes");
        waitForText("Your Connect request was just sent to Bob Grant");
        tap("View profile");
        waitForScreen(FUserInfo.class);
        waitForText("Request sent");
        waitForText("Your connect request is pending.");

        openFollowersAs(bob);
        waitForText("You have received the following connect requests");
        tapInRow("Cara Diaz", R.id.btnAccept);
        tap("Yes");
        waitForText("You are now connected with Cara Diaz");
        tap("View Profile");
        waitForScreen(FUserInfo.class);
        waitForText("Disconnect");
        // Clears earlier launches, so the next started activity is the one from the phone tap.
        clearStarted();
        tap(R.id.txtPhone);
        assertEquals("tel:555-0202", started().getDataString());
        tap(R.id.txtEmail);
        // The email tap starts a chooser; the mailto intent it offers is stored in EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + cara.getEmail(), mail.getDataString());

        // Cara sees the connection too: Bob's row offers his phone.
        openFollowersAs(cara);
        clearStarted();
        tapInRow("Bob Grant", R.id.btnPhone);
        assertEquals("tel:555-0101", started().getDataString());
    }

    @Test
    public void connectionsAreListed() throws Exception {
        bobAndCara();
        // The request and the acceptance go through the repository as each user in turn, so the
        // pair is connected without using the screens.
        link(cara, caras, bobs, false);
        link(bob, bobs, caras, true);
        openFollowersAs(bob);
        openMenu();
        tap(R.id.btnMyProfile);
        waitForScreen(FUserProfile.class);
        // The profile shows one connection for the accepted follower.
        tap("1 connection(s)");
        waitForScreen(FMyConnection.class);
        waitForText("I am connected with");
        tap("Cara Diaz");
        waitForScreen(FUserInfo.class);
        tap("1 connection(s)");
        waitForScreen(FWhoConnected.class);
        waitForText("Cara Diaz is connected to");
        waitForText("Bob Grant");
    }

    @Test
    public void disconnectAndBlock() throws Exception {
        bobAndCara();
        link(cara, caras, bobs, false);
        link(bob, bobs, caras, true);
        openFollowersAs(bob);
        tap(R.id.btnFilter);
        tap("My Connections");
        waitForText("You are connected with");
        tap("Cara Diaz");
        waitForScreen(FUserInfo.class);
        tap("Disconnect");
        tap("YES");
        // After the disconnect, the count drops to zero and the button offers Connect again.
        waitForText("0 connection(s)");
        assertEquals("Connect", ((android.widget.TextView) view(R.id.btnLeftManage)).getText().toString());

        // Cara asks again and Bob turns her down for good.
        link(cara, caras, bobs, false);
        openFollowersAs(bob);
        tapInRow("Cara Diaz", R.id.btnBlock);
        tap("YES");
        // After the block, the row goes back to offering Connect.
        waitUntil("Cara blocked", () -> row("Cara Diaz").findViewById(R.id.btnConnect).isShown());

        openFollowersAs(cara);
        tap(R.id.btnFilter);
        tap("Sent Requests");
        waitForText("You have sent connect requests to");
        // On the follower's side, the request stays listed as sent, but its Connect button is
        // disabled.
        assertFalse(row("Bob Grant").findViewById(R.id.btnConnect).isEnabled());
    }

    @Test
    public void filterAndInvite() throws Exception {
        bobAndCara();
        openFollowersAs(cara);
        // No requests to show first, so everyone is listed, and a refresh keeps it so.
        waitForText("Also followed by");
        final PullToRefreshBase<?> list = view(R.id.listFollowers);
        // Refreshes the list and waits until it stops, then checks that the founder and the
        // heading are still shown.
        pull(R.id.listFollowers, true);
        waitUntil("the refresh", () -> !list.isRefreshing());
        waitForText("Bob Grant");
        waitForText("Also followed by");
        tap(R.id.btnFilter);
        tap("Not Connected");
        waitForText("You are not yet connected with");
        waitForText("Bob Grant");
        // The user does not appear in her own Not Connected list.
        assertEquals(null, findText("Cara Diaz"));
        tap(R.id.btnFilter);
        tap("New Requests");
        // With no new requests, the filter shows the empty-list text.
        waitForText("No followers yet.");

        clearStarted();
        tap("Invite");
        tapItem(null, "Email");
        // Invite by Email starts a chooser; the send intent inside it carries the invitation text
        // that names the church.
        Intent chooser = started();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertEquals(true, text.contains("I follow " + caras.getChurchName() + ". Join me there!"));
    }
}
