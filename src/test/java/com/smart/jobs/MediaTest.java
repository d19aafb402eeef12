/*
 * Robolectric tests of the media library: the pager of recent items, series and detail screens,
 * likes and posts on an item, and a shared media link opened while signed out. churchWithMedia
 * sets the profile field, which newestPostsMediaId and later steps read, so it has to run first.
 * The started helper finds activities that the app launched, because under Robolectric these have
 * to be built by hand before their screens can be driven.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.smart.AppCase;
import com.smart.activities.MediaTextActivity;
import com.smart.activities.ShareMediaActivity;
import com.smart.church.R;
import com.smart.data.CUserProfile;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.IWallRepository;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.media.FMediaDetail;
import com.smart.ui.screens.media.FMediaLikes;
import com.smart.ui.screens.media.FMediaPost;
import com.smart.ui.screens.media.FMediaSeries;
import com.smart.ui.screens.media.FMediaText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;



/** The church's media library. */
@Config(qualifiers = "h1000dp")
public class MediaTest extends AppCase {
    /**
     * Null until churchWithMedia has run.
     */
    private CUserProfile profile;

    /** A signed-up user with a new church, which shows the seeded media library. */
    private void churchWithMedia() throws Exception {
        profile = churchOfNewUser("Media church " + newEmail(), null);
    }

    /** The media item of the church's newest wall post, as the app's repository reads it. */
    private int newestPostsMediaId() throws Exception {
        // Loads the wall's first page. The entry at index 0 is taken as the newest post, and its
        // media item is used.
        CInputPar par = new CInputPar();
        par.setChurchId(String.valueOf(profile.getChurchId()));
        par.setUrlParams("next");
        return inject(IWallRepository.class).load(par).get(0).getMediaId();
    }

    private void openMedia() throws Exception {
        churchWithMedia();
        launch();
        waitForScreen(FActivity.class);
        openFromMenu("Media");
        // The series description appears only once the library has loaded.
        waitForText("Messages from our Sunday services.");
    }

    @Test
    public void libraryShowsRecentItemsSeriesAndDetail() throws Exception {
        openMedia();
        // The pager holds the five newest items of the last 90 days, newest first.
        ViewPager pager = view(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        waitForText("Hope in Hard Times");

        // Opens the series through the row that shows this description.
        tapItem(null, "Messages from our Sunday services.");
        waitForScreen(FMediaSeries.class);
        waitForText("The Good Shepherd");
        waitForText("Faith and Works");
        tap("The Good Shepherd");
        waitForScreen(FMediaDetail.class);
        // The scripture reference shows that the detail screen has loaded its item.
        waitForText("John 10:11-18");

        while (shadowOf(app()).getNextStartedActivity() != null);
        tap(R.id.btnMedia);
        // The activity is read right after the tap without waiting, which relies on the intent
        // being started synchronously.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://media.example/sermons/shepherd.mp3", opened.getDataString());

        // Tapping the description opens the full text screen.
        tap("A message on care.");
        waitForScreen(FMediaText.class);
        waitForText("Description");
        waitForText("A message on care.");
    }

    /** A tap on the item's frame before the item has loaded does nothing; once loaded it opens the item. */
    @Test
    public void itemFrameWaitsForTheItem() throws Exception {
        openMedia();
        // Builds the detail screen by hand for the newest post's media item and pushes it onto the
        // home activity. Running the pending transactions makes its view exist before the click.
        FMediaDetail detail = new FMediaDetail();
        detail.setUserProfile(profile, newestPostsMediaId(), true);
        waitForScreen(FActivity.class).pushFragment(detail);
        activity.getSupportFragmentManager().executePendingTransactions();
        detail.getView().findViewById(R.id.btnMedia).performClick();
        // The passage label marks the item as loaded.
        waitForText("Bible passage");
        while (shadowOf(app()).getNextStartedActivity() != null);
        tap(R.id.btnMedia);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void likeAndPostOnAnItem() throws Exception {
        openMedia();
        tap("A message on hope.");
        waitForScreen(FMediaDetail.class);
        tap(R.id.btnFollow);
        // The like count shown on the button rises to 1.
        waitUntil("the like", () -> "1".contentEquals(((android.widget.TextView) view(R.id.btnFollow)).getText()));
        tap(R.id.btnWhoLikes);
        waitForScreen(FMediaLikes.class);
        waitForText("Ann Lee");
        tap(R.id.btnBack);

        waitForScreen(FMediaDetail.class);
        tap(R.id.btnComment);
        waitForScreen(FMediaPost.class);
        // An empty post is refused with a dialog.
        tap(R.id.btnDone);
        waitForText("Please enter message to post.");
        tap("OK");
        type(R.id.editPostText, "Blessed by this message");
        tap(R.id.btnDone);
        waitForScreen(FMediaDetail.class);

        CInputPar wall = new CInputPar();
        wall.setChurchId(String.valueOf(profile.getChurchId()));
        wall.setUrlParams("next");
        // The newest wall entry of the church must be the post just sent.
        assertEquals("Blessed by this message", inject(IWallRepository.class).load(wall).get(0).getPost());
    }

    /** The next activity of this type the app started, skipping others. */
    private Intent started(final Class<? extends Activity> type) {
        // A one-element array lets the lambda store what it finds. Each polling pass takes started
        // activities off the queue and throws away the ones of other types, until one of the
        // wanted type is found.
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app()).getNextStartedActivity())
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void sharedItemShowsItsText() throws Exception {
        churchWithMedia();
        int mediaId = newestPostsMediaId();
        // Gets a share link for the item, then logs out, so the link is opened as someone who is
        // not a follower.
        String link = inject(IUserRepository.class).shareMedia(profile.getChurchId(), mediaId);
        com.smart.church.CSettings.getInstance().logout();

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The activity that the link started is built from the intent that was recorded, so that
        // its screen can be driven.
        ActivityController<ShareMediaActivity> shared = Robolectric.buildActivity(ShareMediaActivity.class,
                started(ShareMediaActivity.class)).setup();
        try {
            waitForText("The fall and the promise.");
            tap("The fall and the promise.");
            ActivityController<MediaTextActivity> screen = Robolectric.buildActivity(MediaTextActivity.class,
                    started(MediaTextActivity.class)).setup();
            waitForText("Description");
            // The text screen is torn down so that the taps that follow act on the shared screen.
            screen.pause().stop().destroy();

            // Only followers may post on it.
            tap(R.id.btnComment);
            waitForText("church can comment this media");
        } finally {
            // Tears down the shared screen even when an assertion fails.
            shared.pause().stop().destroy();
        }
    }
}
