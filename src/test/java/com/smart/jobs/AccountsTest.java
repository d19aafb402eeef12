/*
 * Drives the account screens through whole user flows against the shared test backend: start,
 * sign-up, log-in, password recovery, log-out, password and e-mail changes, profile editing and a
 * camera photo. Tests set up state through repositories or CSettings, launch, then tap, type and
 * wait for screens and texts, often confirming the outcome through the repositories. A dead
 * backend is simulated by pointing the church.backend property at a port where nothing listens,
 * and restoreBackend undoes that after each test. startWithProfilesRefused holds AsyncTask work in
 * a paused executor, so the switch to the dead address falls between the version check and the
 * profiles request.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.smart.AppCase;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CLogin;
import com.smart.data.CUser;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IUserRepository;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.extensions.FImagePreview;
import com.smart.ui.screens.login.FForgot;
import com.smart.ui.screens.login.FLogin;
import com.smart.ui.screens.login.FSign;
import com.smart.ui.screens.start.FStart;
import com.smart.ui.screens.user.FChangeEmail;
import com.smart.ui.screens.user.FForgotPassword;
import com.smart.ui.screens.user.FUser;
import com.smart.ui.screens.user.FUserAddress;
import com.smart.ui.screens.user.FUserEdit;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.ui.screens.user.FUserSocial;
import com.smart.utils.CUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.net.URL;

import javax.imageio.ImageIO;

/** Start, sign up, log in, forgot, log out, password and e-mail, own profile. */
public class AccountsTest extends AppCase {

    @After
    public void restoreBackend() {
        System.setProperty("church.backend", backend.url());
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void loggedOutStartShowsTheStartScreen() {
        launch();
        waitForScreen(FStart.class);
        waitForText("Log in");
    }

    @Test
    public void loggedInStartLoadsTheChurchProfilesAndShowsHome() throws Exception {
        // member leaves the new user logged in, which is why other tests call logout before
        // launching to reach the start screen.
        String church = member(newEmail());
        launch();
        waitForScreen(FActivity.class);
        waitForText(church);
    }

    @Test
    public void startWithAnEndedSessionAsksToLogInAgain() {
        CSettings.getInstance().setLogin(newEmail());
        // A token that no login produced, so at launch the app finds the session ended and, after
        // Ok, drops the stored login.
        CSettings.getInstance().setToken("ended");
        launch();
        waitForText("Your session has ended");
        tap("Ok");
        waitForScreen(FLogin.class);
        assertFalse(CSettings.getInstance().isLogin());
    }

    @Test
    public void stoppedStandInAtTheVersionCheckShowsTheForbiddenTextAndRefreshRetries() throws Exception {
        member(newEmail());
        // Set before launch, so the first request at start, the version check, finds nothing
        // listening.
        System.setProperty("church.backend", closedPort());
        launch();
        waitForScreen(FStart.class);
        assertFalse(CSettings.getInstance().isLogin());
        waitUntil("the forbidden text and the bar", () -> activity.findViewById(R.id.txtForbidden).isShown()
                && activity.findViewById(R.id.bottomLayout).isShown());
        // Restored before the tap, so the retry reaches the backend and both the forbidden text
        // and the bar go away.
        System.setProperty("church.backend", backend.url());
        tap(R.id.btnRefresh);
        waitUntil("the bar to go", () -> !activity.findViewById(R.id.bottomLayout).isShown()
                && !activity.findViewById(R.id.txtForbidden).isShown());
        waitForScreen(FStart.class);
    }

    @Test
    public void stoppedStandInAtTheProfilesShowsRefreshAndRefreshRetries() throws Exception {
        String church = member(newEmail());
        PausedExecutorService background = startWithProfilesRefused();
        System.setProperty("church.backend", backend.url());
        tap(R.id.btnRefresh);
        // runAll returns how many tasks it ran, and finishing one task can queue more, so the loop
        // keeps draining and idling the main looper until a round runs none.
        while (background.runAll() > 0)
            idle();
        waitForScreen(FActivity.class);
        waitForText(church);
        assertFalse(activity.findViewById(R.id.bottomLayout).isShown());
    }

    @Test
    public void signUpTellsInvalidFieldsThenShowsHome() {
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnSign);
        waitForScreen(FSign.class);
        String email = newEmail();
        type(R.id.editFirstName, "Ann");
        type(R.id.editLastName, "Lee");
        // Has no @, so the e-mail format check fails first; each later entry fixes one field and
        // trips the next check, in the order e-mail, password length, confirmation.
        type(R.id.editEmail, "ann.example.com");
        tap(R.id.btnSign);
        dismiss(app().getString(R.string.please_provide_valid_email));
        type(R.id.editEmail, email);
        // Three symbols, one short of the four that the message asks for.
        type(R.id.editPassword, "abc");
        tap(R.id.btnSign);
        dismiss("at least 4 symbols");
        type(R.id.editPassword, "secret1");
        type(R.id.editConfirmPassword, "secret2");
        tap(R.id.btnSign);
        dismiss("password confirmation matches");
        // Nothing is stored while any field is invalid.
        assertFalse(CSettings.getInstance().isLogin());
        type(R.id.editConfirmPassword, "secret1");
        tap(R.id.btnSign);
        waitForScreen(FActivity.class);
        waitForText("Find Church");
        assertEquals(email, CSettings.getInstance().getLogin());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServerMessage() throws Exception {
        String email = newEmail();
        // The first registration takes the e-mail, so the second one, made through the screen,
        // must be refused and stay on FSign.
        signUp(email, "secret1");
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnSign);
        type(R.id.editFirstName, "Bo");
        type(R.id.editLastName, "Kim");
        type(R.id.editEmail, email);
        type(R.id.editPassword, "other1");
        type(R.id.editConfirmPassword, "other1");
        tap(R.id.btnSign);
        dismiss("already registered");
        assertTrue(screen() instanceof FSign);
        assertFalse(CSettings.getInstance().isLogin());
    }

    @Test
    public void logInTellsEmptyFieldsAndWrongPasswordThenShowsHome() throws Exception {
        String email = newEmail();
        String church = member(email);
        CSettings.getInstance().logout();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnLogin);
        waitForScreen(FLogin.class);
        // Tapped with both fields empty: the e-mail is checked before the password.
        tap(R.id.btnLogin);
        dismiss("Email is required");
        type(R.id.editEmail, email);
        tap(R.id.btnLogin);
        dismiss("Password is required");
        type(R.id.editPassword, "wrong");
        tap(R.id.btnLogin);
        // A wrong password brings the backend's message, and nothing is stored.
        dismiss("The e-mail and password do not match");
        assertFalse(CSettings.getInstance().isLogin());
        type(R.id.editPassword, "secret1");
        tap(R.id.btnLogin);
        waitForScreen(FActivity.class);
        waitForText(church);
        assertEquals(email, CSettings.getInstance().getLogin());
    }

    @Test
    public void forgotPasswordIsSentAndTold() {
        String email = newEmail();
        launch();
        waitForScreen(FStart.class);
        tap(R.id.btnLogin);
        tap(R.id.btnForgot);
        waitForScreen(FForgot.class);
        tap(R.id.btnSend);
        dismiss("Email is required");
        type(R.id.editEmail, email);
        tap(R.id.btnSend);
        waitForText(app().getString(R.string.we_sent_you_an_email_with_your_new_password));
        waitForScreen(FLogin.class);
        // The backend records each recovery request as forgotPassword: followed by the e-mail.
        assertTrue(backend.recoveryRequests().contains("forgotPassword:" + email));
    }

    @Test
    public void logOutFromTheLeftPanel() throws Exception {
        member(newEmail());
        launch();
        waitForScreen(FActivity.class);
        openMenu();
        tap(R.id.btnLogout);
        waitForScreen(FStart.class);
        // Log-out leaves an empty token, not a null one.
        assertEquals("", CSettings.getInstance().getToken());
    }

    @Test
    public void logOutFromTheBottomBar() throws Exception {
        member(newEmail());
        startWithProfilesRefused();
        tap(R.id.btnLogout);
        waitForScreen(FStart.class);
        assertEquals("", CSettings.getInstance().getToken());
        // The bottom bar must go away along with the logged-in state.
        assertFalse(activity.findViewById(R.id.bottomLayout).isShown());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        String email = newEmail();
        member(email);
        openAccount();
        tap(R.id.txtChangePassword);
        waitForScreen(FForgotPassword.class);
        type(R.id.editOldPwd, "secret1");
        type(R.id.editNewPwd, "better2");
        // The mismatch is found before the old password is checked, so the first message is about
        // the confirmation.
        type(R.id.editNewPwdConfirm, "better3");
        tap(R.id.btnSave);
        dismiss("password confirmation matches");
        type(R.id.editOldPwd, "wrong");
        type(R.id.editNewPwdConfirm, "better2");
        tap(R.id.btnSave);
        dismiss("The current password is not correct");
        type(R.id.editOldPwd, "secret1");
        tap(R.id.btnSave);
        dismiss("Your password was changed");
        waitForScreen(FUser.class);
        // Checked directly against the backend: the new password logs in and the old one no longer
        // does.
        assertTrue(logsIn(email, "better2"));
        assertFalse(logsIn(email, "secret1"));
    }

    @Test
    public void changeEmailChecksItsFieldsAndThePassword() throws Exception {
        String email = newEmail(), changed = newEmail();
        member(email);
        openAccount();
        // The current e-mail shown on the account screen opens the e-mail change.
        tap(email);
        waitForScreen(FChangeEmail.class);
        type(R.id.editNewEmail, changed);
        // The confirmation holds the old address, so it does not match the new one.
        type(R.id.editNewEmailConfirm, email);
        tap(R.id.btnSave);
        dismiss("Email confirmation matches");
        type(R.id.editNewEmailConfirm, changed);
        type(R.id.editPassword, "wrong");
        tap(R.id.btnSave);
        dismiss("The password is not correct");
        type(R.id.editPassword, "secret1");
        tap(R.id.btnSave);
        dismiss("Your login was changed");
        waitForScreen(FUser.class);
        waitForText(changed);
        assertEquals(changed, CSettings.getInstance().getLogin());
        assertTrue(logsIn(changed, "secret1"));
        // After the change, only the new address logs in with the unchanged password.
        assertFalse(logsIn(email, "secret1"));
    }

    @Test
    public void editProfileSavesNameAndPhoneAddressAndSocialLinks() throws Exception {
        member(newEmail());
        openProfile();
        waitForText("Ann Lee");
        tap(R.id.btnEdit);
        waitForScreen(FUserEdit.class);
        // An empty first name is refused before anything is saved.
        type(R.id.editFirstName, "");
        tap(R.id.btnSave);
        dismiss("Please enter First name");
        type(R.id.editFirstName, "Joan");
        type(R.id.editPhone, "5551234567");

        tap(R.id.selectorAddress);
        waitForScreen(FUserAddress.class);
        // A new address starts with United States as its country.
        waitForText("United States");
        type(R.id.editStreetAddress, "1 Main St");
        type(R.id.editCity, "Toronto");
        type(R.id.editZip, "M5V");
        tap(R.id.selectorCountry);
        // Switching to Canada makes the state required, so Done is refused until Ontario is
        // picked.
        pick("Canada");
        tap(R.id.btnDoneAddress);
        dismiss("Please provide the state");
        tap(R.id.selectorState);
        pick("Ontario");
        tap(R.id.btnDoneAddress);
        waitForScreen(FUserEdit.class);
        // The summary joins street, city, country, state and zip with commas, in that order.
        waitForText("1 Main St, Toronto, Canada, Ontario, M5V");

        tap(R.id.selectorSocials);
        waitForScreen(FUserSocial.class);
        ((TextView) ((View) findText("Twitter").getParent()).findViewById(R.id.editSocial)).setText("https://twitter.com/joan");
        tap(R.id.btnDoneSocial);
        waitForScreen(FUserEdit.class);
        // The selector shows how many links are filled.
        waitForText("1 service(s)");

        tap(R.id.btnSave);
        waitForScreen(FUserProfile.class);
        waitForText("Joan Lee");
        waitForText("1 Main St");
        // Reads the saved account back from the repository, so the checks below test what was
        // stored and not just what is shown.
        CUser me = inject(IUserRepository.class).account(null);
        assertEquals("Joan", me.getFirstName());
        assertEquals("5551234567", me.getFirstPhone());
        assertEquals("Ontario", me.getAddress().getState().getName());
        assertEquals("Canada", me.getAddress().getCountry().getName());
        assertEquals("https://twitter.com/joan", me.getSocialProfiles().get(0).getLink());

        // an erased zip and cleared links stay erased; the kept street and city stay
        tap(R.id.btnEdit);
        waitForScreen(FUserEdit.class);
        tap(R.id.selectorAddress);
        waitForScreen(FUserAddress.class);
        type(R.id.editZip, "");
        tap(R.id.btnDoneAddress);
        waitForScreen(FUserEdit.class);
        ViewGroup socials = view(R.id.selectorSocials);
        // Clicks each ImageButton among the social selector's direct children to clear the links.
        for (int i = 0; i < socials.getChildCount(); i++)
            if (socials.getChildAt(i) instanceof ImageButton)
                socials.getChildAt(i).performClick();
        tap(R.id.btnSave);
        waitForScreen(FUserProfile.class);
        // The profile's location line is expected without the zip and without the country.
        waitUntil("the address without the zip", () -> ((TextView) view(R.id.txtLocation)).getText().toString().equals("1 Main St, Toronto, Ontario"));
        me = inject(IUserRepository.class).account(null);
        assertTrue(me.getSocialProfiles() == null || me.getSocialProfiles().isEmpty());
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedAndShown() throws Exception {
        member(newEmail());
        openProfile();
        String before = inject(IUserRepository.class).account(null).getImageUrl();
        tap(R.id.btnAddPhoto);
        tap("Take Photo");
        // Answers the camera request with a picture, which then opens in FImagePreview.
        answerCamera();
        waitForScreen(FImagePreview.class);
        tap(R.id.btnSave);
        dismiss("Account image updated");
        String after = inject(IUserRepository.class).account(null).getImageUrl();
        // A new image URL shows that the upload replaced the account's picture.
        assertFalse(after.equals(before));
        // The uploaded file is downloaded so that the shown bitmap can be compared with it by
        // width and height.
        BufferedImage uploaded = ImageIO.read(new URL(after));
        waitUntil("the uploaded photo shown", () -> {
            Drawable shown = ((ImageView) view(R.id.imgUser)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == uploaded.getWidth()
                    && ((BitmapDrawable) shown).getBitmap().getHeight() == uploaded.getHeight();
        });
    }

    /** Signs a user up and makes them a member of a new church; returns the church's name. */
    private String member(String email) throws Exception {
        // Every member uses the password secret1, which the log-in and change tests type.
        CUser user = signUp(email, "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        // Built from the unique e-mail, so each church name differs between tests and can be
        // waited for as text.
        String name = "Grace " + email;
        info.setName(name);
        info.setStateId(1);
        info.setCity("Austin");
        inject(IChurchRepository.class).save(info, user);
        return name;
    }

    private boolean logsIn(String email, String password) {
        CLogin login = new CLogin();
        login.setEmail(email);
        // The password is sent as its MD5 hash, together with this device's id and an empty
        // notification token.
        login.setPassword(CUtils.md5(password));
        login.setDeviceId(CUtils.deviceId(app()));
        login.setNotificationToken("");
        try {
            return inject(IUserRepository.class).get(login) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the logged-in user's app with the background work held back, lets the version check
     * through and then stops the stand-in for the profiles request: the bottom bar shows.
     */
    private PausedExecutorService startWithProfilesRefused() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask work waits in this executor until runAll, so the test decides
        // what runs against which address.
        ShadowPausedAsyncTask.overrideExecutor(background);
        launch();
        // The first batch, the version check, runs against the live backend, and idle delivers its
        // result; only then does the address go dead, so the profiles request queued next fails.
        background.runAll();
        idle();
        System.setProperty("church.backend", closedPort());
        background.runAll();
        idle();
        assertTrue(view(R.id.bottomLayout).isShown());
        waitForText("Refresh");
        waitForText("Logout");
        return background;
    }

    private static String closedPort() throws Exception {
        // Binds a free port and closes the socket on leaving the try, so nothing listens at the
        // returned address.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private void openProfile() {
        launch();
        waitForScreen(FActivity.class);
        openMenu();
        tap(R.id.btnMyProfile);
        waitForScreen(FUserProfile.class);
    }

    private void openAccount() {
        openProfile();
        tap(R.id.btnLoginInfo);
        waitForScreen(FUser.class);
    }

    /** Waits for a dialog telling this text and closes it with OK. */
    private static void dismiss(String text) {
        waitForText(text);
        tap("OK");
    }

    /** Picks the list entry with this text in the shown selection dialog and confirms it. */
    private static void pick(String text) {
        waitForText(text);
        View row = findText(text);
        // Climbs from the label to the row that is the AdapterView's direct child, because
        // getPositionForView and performItemClick need that row.
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets the click settle before the dialog's OK is tapped.
        idle();
        tap("OK");
    }

    /** The shown view with this id, where screens hidden below hold the same id. */
}
