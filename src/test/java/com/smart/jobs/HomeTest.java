/*
 * Robolectric tests of the home screen: the left panel moving between two churches, a notification
 * being read and deleted with a swipe, and push messages turned into system notifications. Test
 * data is built through the app's own repositories, which act as whichever user CSettings
 * currently holds. That is why the order of signUp, logout and signIn calls decides who owns or
 * follows each church. Push tests feed intents straight into GcmIntentService and then launch the
 * content intent of the notification it posts.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.AppCase;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CNotification;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.data.params.CInputPar;
import com.smart.gcm.GcmIntentService;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IWallRepository;
import com.smart.services.UserService;
import com.smart.ui.cells.UINotificationCell;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.start.FStart;
import com.smart.ui.screens.user.FUserProfile;
import com.smart.ui.screens.wall.FWallComments;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** The home with its left panel, notifications and push. */
public class HomeTest extends AppCase {

    /** A church in Texas made by the signed-in user through the app's repository. */
    private CUserProfile newChurch(CUser owner, String name) throws Exception {
        // Registers a church owned by the given user through the app's repository. The returned
        // profile supplies the new church's id.
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName(name);
        info.setStateId(4);
        info.setCity("Austin");
        info.setStreet("1 Main St");
        return inject(IChurchRepository.class).save(info, owner);
    }

    /**
     * Puts the user's session in place without the log-in screen. Logging out first drops any
     * earlier session.
     */
    private void signIn(CUser user) {
        CSettings.getInstance().logout();
        CSettings.getInstance().setLogin(user.getEmail());
        CSettings.getInstance().setToken(user.getToken());
    }




    @Test
    public void leftPanelSwitchesChurchesAndOpensProfileSearchAndLogout() throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        String first = "Elim " + newEmail(), second = "Shiloh " + newEmail();
        int home = newChurch(owner, first).getChurchId();
        // Logs out so that the next signUp starts a second, separate user.
        CSettings.getInstance().logout();
        CUser user = signUp(newEmail(), "secret1");
        newChurch(user, second);
        // The second user follows the owner's church and makes it their home, so the app opens on
        // that church and not on their own.
        inject(IChurchRepository.class).createUserProfile(home, user);
        inject(IChurchRepository.class).createUserHomeProfile(home, user);
        launch();
        waitForScreen(FActivity.class);
        waitForText(first);
        openMenu();
        for (String module : new String[] {"Church Wall", "Events", "Church Followers", "Church Profile", "Give"})
            waitForText(module);
        ListView panel = view(R.id.listActivity);
        // Scrolls the panel to its last row and draws a frame, so the second church's row is laid
        // out before it is tapped.
        panel.setSelection(panel.getCount() - 1);
        drawFrames();
        tapRow(second);
        // "Check In" shows that the home of the newly chosen church is on screen.
        waitForText("Check In");
        waitForText(second);
        openMenu();
        tapRow("Church Profile");
        // The second church was created by this user, so its profile offers both Leave and Edit.
        waitForText("Leave Church");
        waitForText("Edit");
        openMenu();
        tap(R.id.btnMyProfile);
        waitForScreen(FUserProfile.class);
        tap(R.id.btnBack);
        waitForScreen(FActivity.class);
        openMenu();
        tap(R.id.btnAddChurch);
        waitForText("Search by Attributes");
        openMenu();
        tap(R.id.btnLogout);
        waitForScreen(FStart.class);
        // Logout must have cleared the stored session, not only changed the screen.
        assertFalse(CSettings.getInstance().isLogin());
    }

    @Test
    public void notificationOfALikeIsReadAndDeleted() throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        String name = "Salem " + newEmail();
        int church = newChurch(owner, name).getChurchId();
        CInputPar wall = new CInputPar();
        wall.setChurchId(String.valueOf(church));
        wall.setUrlParams("next");
        // A new church starts with seeded wall posts; the id of the newest one is the post that
        // gets liked.
        int post = inject(IWallRepository.class).load(wall).get(0).getId();
        // The like is sent as a separate follower, so that the owner receives a notification for
        // it.
        CSettings.getInstance().logout();
        CUser follower = signUp(newEmail(), "secret1");
        inject(IChurchRepository.class).createUserProfile(church, follower);
        CInputPar like = new CInputPar();
        like.setChurchId(String.valueOf(church));
        like.setUrlParams(String.valueOf(post));
        inject(IWallRepository.class).like(like);
        // Switches back to the owner so that the launched app shows the owner's notifications.
        signIn(owner);
        launch();
        waitForScreen(FActivity.class);
        waitForText(name);
        // The badge counts unread notifications, so one like gives "1".
        waitUntil("the badge", () -> "1".equals(((TextView) view(R.id.btnNotification)).getText().toString()));
        tap(R.id.btnNotification);
        waitForText("likes your post");
        // Climbs three parents from the text to its cell, which depends on how the cell layout is
        // nested.
        UINotificationCell cell = (UINotificationCell) findText("likes your post").getParent().getParent().getParent();
        swipeLeft(cell);
        assertTrue(cell.isOpened());
        tap(R.id.btnRead);
        // Waits until the backend reports the notification as read; the badge is then cleared to
        // empty text.
        waitUntil("read", () -> !notifications(church).get(0).isNewMessage());
        assertEquals("", ((TextView) view(R.id.btnNotification)).getText().toString());
        swipeLeft(cell);
        tap(R.id.btnDelete);
        waitForText("No notifications");
        // The backend list must also be empty, not only the screen.
        waitUntil("deleted", () -> notifications(church).isEmpty());
    }

    /** Drags the row to the left by its whole width, as a finger does. */
    private static void swipeLeft(View row) {
        // Presses 5 px inside the right edge, then sends ten moves 10 ms apart, each one a tenth
        // of the width further left, and releases at x = 5. For a width of 500 the presses run
        // 495, 445 and so on down to -5. Idling the main looper for 300 ms lets the cell's open
        // animation finish.
        long now = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, from = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++)
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, from - step * row.getWidth() / 10f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private List<CNotification> notifications(int church) throws Exception {
        // Reads the notifications of that church for the user who is currently signed in.
        return inject(UserService.class).loadNotifications(church).getCurrentChurchNotificationsList();
    }

    @Test
    public void pushPostsANotificationThatOpensThePushedPost() throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        String name = "Ebenezer " + newEmail();
        int church = newChurch(owner, name).getChurchId();
        CInputPar wall = new CInputPar();
        wall.setChurchId(String.valueOf(church));
        wall.setUrlParams("next");
        int post = inject(IWallRepository.class).load(wall).get(0).getId();
        // Builds a GCM receive intent carrying the post's church and id. Adding the app's package
        // as category lets the app's receiver match it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "Ann Lee commented on your post");
        push.putExtra("objectType", "POST_SUBWALL");
        push.putExtra("churchId", String.valueOf(church));
        push.putExtra("objectId", String.valueOf(post));
        app().sendOrderedBroadcast(push.addCategory(app().getPackageName()), null);
        // Idling runs the broadcast receiver, which starts GcmIntentService; the next lines check
        // this.
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's intent handling synchronously on the started intent.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ann Lee commented on your post", shadowOf(posted.get(0)).getContentText().toString());
        // The notification's pending intent keeps the intent it wraps, and launching that intent
        // stands in for tapping the notification.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        launch(open);
        waitForScreen(FWallComments.class);
        // The post's text shows that the comments screen opened on the post that was pushed.
        waitForText("The fall and the promise.");
    }

    @Test
    public void pushWithoutALinkOpensNothingAndOneWithoutItsIdsOpensTheHome() throws Exception {
        CUser owner = signUp(newEmail(), "secret1");
        String name = "Bethany " + newEmail();
        newChurch(owner, name);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications already posted, so that the new ones are found by index.
        int before = shadowOf(manager).getAllNotifications().size();
        Intent plain = new Intent();
        plain.putExtra("message", "Welcome back");
        Robolectric.buildIntentService(GcmIntentService.class, plain).create().handleIntent();
        Notification simple = shadowOf(manager).getAllNotifications().get(before);
        // A push with only a message gets a content intent that names no component, so tapping it
        // opens no screen.
        assertEquals(null, shadowOf(simple.contentIntent).getSavedIntent().getComponent());
        // This push has an object type but no church or object id.
        Intent noPost = new Intent();
        noPost.putExtra("message", "New comment");
        noPost.putExtra("objectType", "POST_SUBWALL");
        Robolectric.buildIntentService(GcmIntentService.class, noPost).create().handleIntent();
        launch(shadowOf(shadowOf(manager).getAllNotifications().get(before + 1).contentIntent).getSavedIntent());
        waitForScreen(FActivity.class);
        // Without ids the notification opens the home of the user's church.
        waitForText("Check In");
        waitForText(name);
    }
}
