/*
 * Tests opening share links for a wall post, an event and a media item, and the share actions that
 * build such links. Each test makes a fresh church through the app's services, asks for a share
 * link, and may log out or sign up someone else first. It then opens the link as a view intent, as
 * the system would on a click. Guests and users who follow no church get a share screen started
 * for a result. startedForResult builds that screen itself, keeps it in mShared, and the test
 * later hands its result back to the main activity. A logged-in owner gets the app's own screen
 * instead, and closeShared tears down whatever mShared holds after each test.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.smart.AppCase;
import com.smart.activities.ShareEventActivity;
import com.smart.activities.ShareMediaActivity;
import com.smart.activities.followers.ShareCheckInActivity;
import com.smart.activities.followers.ShareLikeActivity;
import com.smart.activities.followers.ShareRsvpActivity;
import com.smart.church.R;
import com.smart.activities.tweetter.ConnectTwitterActivity;
import com.smart.ui.screens.church.FChurch;
import com.smart.ui.screens.event.FEvent;
import com.smart.ui.screens.media.FMediaDetail;
import com.smart.ui.screens.login.FSign;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.smart.activities.SharePostActivity;
import com.smart.church.CSettings;
import com.smart.data.CEventRow;
import com.smart.data.CMediaRecent;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.data.ShareObject;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IEventRepository;
import com.smart.repositories.IUserRepository;
import com.smart.services.EventService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;
import com.smart.utils.tasks.AsyncCallback;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Sharing a post, an event and a media item, and opening a shared link. */
public class SharingTest extends AppCase {
    /**
     * Static because JUnit makes a new test object per test, so the counter keeps church names
     * distinct across the whole run.
     */
    private static int sChurches;
    /**
     * The activity a test built itself, either a share screen or the Twitter connect screen; it
     * stays null when the test built none.
     */
    private ActivityController<? extends Activity> mShared;

    @After
    public void closeShared() {
        // Only mShared is torn down here; controllers held in locals, such as the liker and RSVP
        // lists, are destroyed inside their tests.
        if (mShared != null)
            mShared.pause().stop().destroy();
    }

    /** Runs one of the app's async service calls and waits for its answer. */
    private static <T> T await(Consumer<AsyncCallback<T>> call) {
        // Typed as Object because it holds either the result, the failure or the marker string
        // standing for a null result.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new AsyncCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // waitUntil waits for a non-null value, so a null success is stored as the marker
                // "null"; without it a null answer would look like no answer at all.
                answer.set(result == null ? "null" : result);
            }

            @Override
            public void onFailed(Exception e) {
                // The failure is kept rather than thrown here, so the waiting test thread raises
                // it below.
                answer.set(e);
            }
        });
        waitUntil("the answer", () -> answer.get() != null);
        // Turns a service failure into a test failure that carries the service's exception as its
        // cause.
        if (answer.get() instanceof Exception)
            throw new AssertionError((Exception) answer.get());
        // A result that is itself the string "null" also comes back as null here, since it matches
        // the marker.
        return "null".equals(answer.get()) ? null : (T) answer.get();
    }

    /** A new user and the church he creates; he stays logged in. */
    private CUserProfile newChurch() throws Exception {
        // The pre-increment makes the first church of the run number 1, the next 2, and so on.
        return churchOfNewUser("Grace Chapel " + (++sChurches), null);
    }

    /** Starts the screen the app asked the system to start for a result, as the system does. */
    private Activity startedForResult() throws Exception {
        waitUntil("a screen started for a result", () -> {
            // Queued for-result starts whose intent names no component class are dropped, since no
            // activity class can be built from them; the loop stops at the first one that names a
            // class.
            while (shadowOf(activity).peekNextStartedActivityForResult() != null
                    && shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent() == null)
                shadowOf(activity).getNextStartedActivityForResult();
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        // Pops the same start the wait found, so a later call sees the next one.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen is built from the very intent the app sent, so its extras reach it; setup
        // runs it through create, start and resume, and mShared makes closeShared destroy it.
        mShared = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle();
        return mShared.get();
    }

    /** Taps a row of the shown list that holds the text, as a user picks it. */
    private static void choose(String text) {
        // Precondition: the text must sit inside a row of a ListView, or the climb below never
        // finds one.
        waitForText(text);
        View row = findText(text);
        // getPositionForView needs the list's direct child, so the climb goes from the text view
        // up to the row itself.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item click listener as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void guestOpensASharedPostSeesItsListsAndIsAskedToSignUp() throws Exception {
        CUserProfile church = newChurch();
        WallService wall = inject(WallService.class);
        // createPostAsync answers the new post's id as a string.
        int post = Integer.parseInt(await(c -> wall.createPostAsync(church.getChurchId(), "Bring a friend on Sunday", c)));
        // The type witness is needed because the result is discarded, so nothing else lets the
        // compiler infer T.
        SharingTest.<CWallRow>await(c -> wall.commentAsync(church.getChurchId(), post, "See you there", c));
        SharingTest.<CWallRow>await(c -> wall.likeAsync(church.getChurchId(), post, true, c));
        String link = await(c -> inject(UserService.class).sharePostAsync(church.getChurchId(), post, c));
        // Logging out before opening the link makes the app treat the reader as a guest.
        CSettings.getInstance().logout();

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // For a guest, the link does not open in the app's screens but in a share screen started
        // for a result.
        Activity shared = startedForResult();
        assertTrue(shared instanceof SharePostActivity);
        waitForText("Bring a friend on Sunday");
        waitForText("See you there");

        // The who-likes button starts the liker list as a plain start, so the test builds it from
        // that intent and destroys it once the liker's name shows.
        tap(R.id.btnWhoLikes);
        Intent likes = shadowOf(shared).getNextStartedActivity();
        ActivityController<ShareLikeActivity> likers = Robolectric.buildActivity(ShareLikeActivity.class, likes).setup();
        waitForText("Ann Lee");
        likers.pause().stop().destroy();

        // On a shared post this button is the like button; a guest is refused and told why.
        tap(R.id.btnFollow);
        waitForText("Only followers of " + church.getChurchName() + " church can like this post");
        tap("Sign up Now");
        // Sign up finishes the share screen, and its result is passed to the main activity as the
        // system would pass it, which then shows the sign-in screen.
        assertTrue(shared.isFinishing());
        shadowOf(activity).receiveResult(shared.getIntent(), shadowOf(shared).getResultCode(), shadowOf(shared).getResultIntent());
        waitForScreen(FSign.class);
    }

    @Test
    public void ownerSharesHisPostByEmailInFullAndCutForTwitter() throws Exception {
        CUserProfile church = newChurch();
        // The post is 32 + 20 × 14 = 312 characters and ends with a space, which is why the mail
        // check trims it.
        String post = "Choir practice moved to Friday. " + String.join("", Collections.nCopies(20, "Sing with us. "));
        SharingTest.<String>await(c -> inject(WallService.class).createPostAsync(church.getChurchId(), post, c));
        launch();
        waitForText("Choir practice moved to Friday");
        tap("Share");
        choose("Email");
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith(post.trim()));
        // The link runs from the first "http" to the end of the mail text; its data parameter is
        // the share code, which checkShare resolves back to a type and a church.
        ShareObject shared = inject(IUserRepository.class).checkShare(Uri.parse(text.substring(text.indexOf("http"))).getQueryParameter("data"));
        assertEquals("POST", shared.getType());
        assertEquals(church.getChurchId(), shared.getChurchId());

        tap("Share");
        choose("Twitter");
        // Choosing Twitter first starts the connect screen, which in turn starts the composer with
        // the tweet in its "text" extra.
        mShared = Robolectric.buildActivity(ConnectTwitterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        String tweet = shadowOf(mShared.get()).getNextStartedActivity().getStringExtra("text");
        // cut to 128 characters with "...", then the signature and the link
        String tweeted = post.substring(0, 125) + "...\n@Church " + text.substring(text.indexOf("http"), text.indexOf("data=") + 5);
        // 125 post characters plus "..." make 128, and the link is compared only up to and
        // including "data=" (+5 is that length), so the code after it is not checked here.
        assertTrue(tweet, tweet.startsWith(tweeted));
    }

    /** An event of the church, from tomorrow to the day after, made by its logged-in owner. */
    private int newEvent(CUserProfile church, String name) throws Exception {
        // day is 86,400,000 ms, so the event starts in one day and ends in two.
        long day = 24 * 60 * 60 * 1000L, now = System.currentTimeMillis();
        CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(church.getChurchId()));
        input.setToken(CSettings.getInstance().getToken());
        // The JSON is built by hand, so name must hold no quote or backslash.
        input.setBody("{\"name\":\"" + name + "\",\"locationName\":\"Main hall\",\"startDate\":" + (now + day) + ",\"endDate\":" + (now + 2 * day) + "}");
        // create answers the new event's id as a string.
        return Integer.parseInt(inject(IEventRepository.class).create(input));
    }

    @Test
    public void followerOpensASharedEventInTheAppAndTweetsIt() throws Exception {
        CUserProfile church = newChurch();
        int event = newEvent(church, "Harvest supper");
        String link = await(c -> inject(UserService.class).shareEventAsync(church.getChurchId(), event, c));

        // The owner is still logged in, so the link opens straight in the app's event screen
        // rather than a share screen.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitForScreen(FEvent.class);
        waitForText("Harvest supper");
        tap("Share");
        choose("Twitter");
        Intent connect = shadowOf(activity).getNextStartedActivity();
        mShared = Robolectric.buildActivity(ConnectTwitterActivity.class, connect).setup();
        Intent composer = shadowOf(mShared.get()).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        String tweet = composer.getStringExtra("text");
        assertTrue(tweet, tweet.contains("@Church") && tweet.contains("shared.html?data="));
        // The code is taken from after "data=" to the end of the tweet, so nothing may follow it
        // in the text.
        assertEquals("EVENT", inject(IUserRepository.class).checkShare(tweet.substring(tweet.indexOf("data=") + 5)).getType());
    }

    @Test
    public void followerOpensSharedMediaInTheAppAndPostsItOnFacebook() throws Exception {
        CUserProfile church = newChurch();
        // Precondition: a new church already has at least one recent media item; the guest media
        // test needs a second one.
        CMediaRecent media = SharingTest.<List<CMediaRecent>>await(c -> inject(MediaService.class).getRecentAsync(church.getChurchId(), c)).get(0);
        String link = await(c -> inject(UserService.class).shareMediaAsync(church.getChurchId(), media.getMedia().getId(), c));

        launch();
        waitForText(church.getChurchName());
        // the link is clicked while the app runs
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitForScreen(FMediaDetail.class);
        waitForText(media.getMedia().getName());
        tap("Share");
        choose("Facebook");
        // After choosing Facebook the share list is gone and no toast was shown.
        assertNull(findText("Twitter"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void memberOfNoChurchOpensASharedEventSeesItsListsAndIsSentToTheChurch() throws Exception {
        CUserProfile church = newChurch();
        int event = newEvent(church, "Youth camp");
        CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(church.getChurchId()));
        input.setUrlParams(String.valueOf(event));
        // RSVP goes by the event's own wall post id, not by the event id.
        int post = inject(IEventRepository.class).get(input).getEvent().getCreateWallPostId();
        SharingTest.<CEventRow>await(c -> inject(EventService.class).rsvpAsync(church.getChurchId(), post, true, c));
        String link = await(c -> inject(UserService.class).shareEventAsync(church.getChurchId(), event, c));
        CSettings.getInstance().logout();
        // The new user follows no church, so the event link opens in a share screen started for a
        // result.
        signUp(newEmail(), "secret1");

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Activity shared = startedForResult();
        assertTrue(shared instanceof ShareEventActivity);
        waitForText("Youth camp");
        // The RSVP count opens the RSVP list by a plain start; the check-in count does the same
        // for check-ins, which is empty here.
        tap(R.id.txtRsvpNumber);
        ActivityController<ShareRsvpActivity> rsvps = Robolectric.buildActivity(ShareRsvpActivity.class, shadowOf(shared).getNextStartedActivity()).setup();
        waitForText("Ann Lee");
        rsvps.pause().stop().destroy();
        tap(R.id.txtCheckinNumber);
        ActivityController<ShareCheckInActivity> checkIns = Robolectric.buildActivity(ShareCheckInActivity.class, shadowOf(shared).getNextStartedActivity()).setup();
        waitForText("No one has checked in yet.");
        checkIns.pause().stop().destroy();

        tap(R.id.btnRsvp);
        waitForText("You need to follow the church " + church.getChurchName() + " to RSVP this event");
        // View Church finishes the share screen; its result, passed back, makes the main activity
        // show that church.
        tap("View Church");
        shadowOf(activity).receiveResult(shared.getIntent(), shadowOf(shared).getResultCode(), shadowOf(shared).getResultIntent());
        waitForScreen(FChurch.class);
        waitForText(church.getChurchName());
    }

    @Test
    public void guestOpensSharedMediaAndMayCloseTheSignUpOffer() throws Exception {
        CUserProfile church = newChurch();
        // The second recent item, so this test uses a different media item than the in-app media
        // test.
        CMediaRecent media = SharingTest.<List<CMediaRecent>>await(c -> inject(MediaService.class).getRecentAsync(church.getChurchId(), c)).get(1);
        String link = await(c -> inject(UserService.class).shareMediaAsync(church.getChurchId(), media.getMedia().getId(), c));
        CSettings.getInstance().logout();

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Activity shared = startedForResult();
        assertTrue(shared instanceof ShareMediaActivity);
        waitForText(media.getMedia().getName());
        waitForText(media.getMedia().getDescription());
        tap(R.id.btnComment);
        waitForText("Only followers of " + church.getChurchName() + " church can comment this media");
        // Close only dismisses the offer; the share screen stays open and is not finishing.
        tap("Close");
        assertNull(findText("Only followers of"));
        assertTrue(!shared.isFinishing());
    }

    @Test
    public void anUnknownLinkIsTold() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/public/shared.html?data=nosuchcode")));
        waitForText("This link is not valid");
        ShadowActivity.IntentForResult started;
        // Every start queued for a result is drained, and none may name a component, so no share
        // screen was opened for an unknown code.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
            assertNull(started.intent.getComponent());
    }
}
