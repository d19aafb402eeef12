/*
 * Tests the church wall end to end: paging, live updates, posting, editing, deleting, comments,
 * flags, likes and check-ins. Each test first calls newChurch, which sets mChurchId and leaves the
 * owner signed in, and it may call follower to switch to a new member. It writes data through the
 * app's wall service or repositories, then drives the screens through AppCase helpers. It checks
 * server-side state with row and comments, which reload through the service as the signed-in user.
 * cell climbs from shown text to its cell, tapIn clicks a view inside it, menu picks a popup item,
 * and callback turns an async answer into an AtomicReference.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.smart.AppCase;
import com.smart.activities.CheckInActivity;
import com.smart.activities.posts.WallPostActivity;
import com.smart.church.CSettings;
import com.smart.church.R;
import com.smart.data.CComment;
import com.smart.data.CEventRegistrationInfo;
import com.smart.data.CWallRow;
import com.smart.data.ShareObject;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IEventRepository;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.IWallRepository;
import com.smart.services.WallService;
import com.smart.ui.cells.UICommentCell;
import com.smart.ui.cells.UIWallCell;
import com.smart.ui.custom.UIWallView;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.wall.FCheckIn;
import com.smart.ui.screens.wall.FWallComments;
import com.smart.ui.screens.wall.FWallPost;
import com.smart.ui.screens.wall.FWhoFollow;
import com.smart.utils.CJsonHelper;
import com.smart.utils.tasks.AsyncCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The church wall, its posts, comments, likes and check-ins. */
public class WallTest extends AppCase {
    /**
     * Set by newChurch and read by every helper, so each test must call newChurch before the
     * others.
     */
    private int mChurchId;

    /** The newest page loads; pulling down adds newer posts, the end of the list older ones. */
    @Test
    public void wallLoadsNewerAndOlderPages() throws Exception {
        newChurch();
        for (int i = 1; i <= 12; i++)
            post("Old news " + i);
        launch();
        waitForScreen(FActivity.class);
        waitForText("Old news 12");
        ListView list = ((PullToRefreshListView) view(R.id.listWall)).getRefreshableView();
        // 21 rows are the church header plus a page of 20 wall rows, so only the newest part of
        // the wall is loaded at first.
        assertEquals("the church header and one page", 21, list.getCount());

        post("Fresh news");
        // true pulls down for newer rows; false, used at the end of the list, asks for older ones.
        pull(R.id.listWall, true);
        waitForText("Fresh news");
        // 22 is the first 21 plus the one new post.
        assertEquals(22, list.getCount());

        // The list must show its last row before pulling up, or the pull for older rows would not
        // start at the end.
        list.setSelection(list.getCount() - 1);
        idle();
        pull(R.id.listWall, false);
        // The older page adds two rows, 22 to 24, and the last of them is the church's creation
        // entry.
        waitUntil("the older posts", () -> list.getCount() == 24);
        list.setSelection(list.getCount() - 1);
        waitForText("created the church");
    }

    /** Coming back from a post, the wall update call refreshes the rows that changed meanwhile. */
    @Test
    public void wallUpdateRefreshesChangedRows() throws Exception {
        newChurch();
        post("Count my likes");
        launch();
        waitForText("Count my likes");
        AtomicReference<CWallRow> liked = new AtomicReference<>();
        // The like goes through the service, not the screen, so the shown count stays at 0 until
        // the wall refreshes.
        inject(WallService.class).likeAsync(mChurchId, row("Count my likes").getId(), true, callback(liked));
        waitUntil("a like from elsewhere", () -> liked.get() != null);
        assertEquals("0", likes("Count my likes"));

        // A double tap opens the comments once, so one Back leaves them.
        View cell = cell("Count my likes");
        cell.performClick();
        cell.performClick();
        waitForScreen(FWallComments.class);
        tap("Back");
        waitForScreen(FActivity.class);
        // Back on the wall, the update call brings the changed row to 1 like without a manual
        // pull.
        waitUntil("the updated row", () -> "1".equals(likes("Count my likes")));
    }

    /** Write a post (an empty one is refused), edit it and delete it. */
    @Test
    public void writeEditAndDeleteOwnPost() throws Exception {
        newChurch();
        launch();
        waitForScreen(FActivity.class);
        tap(R.id.btnPost);
        waitForScreen(FWallPost.class);
        // Done with an empty text shows the refusal dialog, and OK only dismisses it.
        tap("Done");
        waitForText("Please enter message to post.");
        tap("OK");
        type(R.id.editPostText, "Hello wall");
        tap("Done");
        waitForScreen(FActivity.class);
        waitForText("Hello wall");
        // row reloads from the service, so this checks that the server, not only the screen, holds
        // the post.
        assertNotNull(row("Hello wall"));

        // The edit button opens a popup menu; menu then picks its Edit or Delete item.
        tapIn(cell("Hello wall"), R.id.btnEdit);
        menu(R.id.menuEdit);
        waitForScreen(FWallPost.class);
        assertEquals("Hello wall", ((TextView) view(R.id.editPostText)).getText().toString());
        type(R.id.editPostText, "Hello again");
        tap("Done");
        waitForScreen(FActivity.class);
        waitForText("Hello again");
        assertNotNull(row("Hello again"));

        tapIn(cell("Hello again"), R.id.btnEdit);
        menu(R.id.menuDelete);
        tap("YES");
        // The row must go both from the screen and from the server's answer.
        waitUntil("the row to go", () -> findText("Hello again") == null);
        assertNull(row("Hello again"));
    }

    /** Edit a post in WallPostActivity, opened as a shared post opens it; an empty text is refused. */
    @Test
    public void editPostInWallPostActivity() throws Exception {
        newChurch();
        post("Shared words");
        // Without a post id in its extras the activity finishes at once.
        assertTrue("no post, nothing to edit", Robolectric.buildActivity(WallPostActivity.class, new Intent()).setup().get().isFinishing());
        Intent intent = new Intent(app(), WallPostActivity.class);
        // The extras churchId, wallId and message are what the activity reads to edit an existing
        // post.
        intent.putExtra("churchId", mChurchId);
        intent.putExtra("wallId", row("Shared words").getId());
        intent.putExtra("message", "Shared words");
        Activity edit = Robolectric.buildActivity(WallPostActivity.class, intent).setup().get();
        assertEquals("Shared words", ((TextView) view(R.id.editPostText)).getText().toString());
        type(R.id.editPostText, "");
        tap("Done");
        waitForText("Please enter message to post.");
        tap("OK");
        type(R.id.editPostText, "Shared better");
        tap("Done");
        waitUntil("the edit", edit::isFinishing);
        // The edited text comes back in the result intent's "message" extra, and row shows the
        // server holds it too.
        assertEquals("Shared better", shadowOf(edit).getResultIntent().getStringExtra("message"));
        assertNotNull(row("Shared better"));
    }

    /** Flag another's post with a reason from the dictionary, once; it can't be edited. */
    @Test
    public void flagAnothersPost() throws Exception {
        newChurch();
        post("Flag me");
        follower();
        launch();
        waitForText("Flag me");
        // A member's cell hides the edit button on another's post; INVISIBLE keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, cell("Flag me").findViewById(R.id.btnEdit).getVisibility());

        tapIn(cell("Flag me"), R.id.btnFlag);
        waitForText("I am Flagging this post because of:");
        tapRow("Offensive content");
        tap("OK");
        waitUntil("the flag", () -> row("Flag me").isFlaggedByMe());

        tapIn(cell("Flag me"), R.id.btnFlag);
        // A second tap on the flag opens no dialog, since the post is already flagged by this
        // user.
        assertNull("flagged once only", findText("I am Flagging"));
    }

    /** A post's comments; add (not an empty one), edit and delete one's own; flag the post (not without a reason). */
    @Test
    public void commentsAddEditDeleteAndFlag() throws Exception {
        newChurch();
        post("Discuss me");
        int postId = row("Discuss me").getId();
        AtomicReference<CWallRow> commented = new AtomicReference<>();
        // The owner's comment is written before switching users, so it is another user's comment
        // for the follower.
        inject(WallService.class).commentAsync(mChurchId, postId, "First word", callback(commented));
        waitUntil("the owner's comment", () -> commented.get() != null);
        follower();
        launch();
        waitForText("Discuss me");
        tapIn(cell("Discuss me"), R.id.btnComment);
        waitForScreen(FWallComments.class);
        waitForText("First word");
        assertEquals(View.INVISIBLE, cell("First word", UICommentCell.class).findViewById(R.id.btnEdit).getVisibility());

        // Send with an empty field adds nothing; the reply typed next is the only new comment.
        tap("Send");
        type(R.id.editComment, "My reply");
        tap("Send");
        waitForText("My reply");
        // Index 1 because the owner's comment comes first in the answered list.
        assertEquals("My reply", comments(postId).get(1).getComment());

        tapIn(cell("My reply", UICommentCell.class), R.id.btnEdit);
        menu(R.id.menuEdit);
        assertEquals("My reply", ((TextView) view(R.id.editComment)).getText().toString());
        type(R.id.editComment, "My better reply");
        tap("Send");
        waitForText("My better reply");
        assertEquals("My better reply", comments(postId).get(1).getComment());

        tapIn(cell("My better reply", UICommentCell.class), R.id.btnEdit);
        menu(R.id.menuDelete);
        tap("YES");
        waitUntil("the comment to go", () -> findText("My better reply") == null);
        // Only the owner's comment is left.
        assertEquals(1, comments(postId).size());

        tapIn(cell("Discuss me"), R.id.btnFlag);
        tap("OK");
        // OK without a chosen reason sends no flag.
        assertFalse("no reason, no flag", row("Discuss me").isFlaggedByMe());
        tapIn(cell("Discuss me"), R.id.btnFlag);
        tapRow("Spam");
        tap("OK");
        waitUntil("the flag", () -> row("Discuss me").isFlaggedByMe());
    }

    /** Like and unlike a post, the count follows; who liked it. */
    @Test
    public void likeUnlikeAndWhoLiked() throws Exception {
        newChurch();
        post("Like me");
        follower();
        launch();
        waitForText("Like me");
        // btnFollow is the like button, and its text is the like count.
        tapIn(cell("Like me"), R.id.btnFollow);
        waitUntil("the like", () -> "1".equals(likes("Like me")));
        assertTrue(row("Like me").isLikedByMe());
        tapIn(cell("Like me"), R.id.btnFollow);
        waitUntil("the unlike", () -> "0".equals(likes("Like me")));
        assertEquals(0, row("Like me").getLikesNumber());

        tapIn(cell("Like me"), R.id.btnComment);
        waitForScreen(FWallComments.class);
        tap(R.id.btnWhoLikes);
        waitForScreen(FWhoFollow.class);
        waitForText("No one yet.");
        // Back returns to the wall, so the next like is tapped on the wall cell before reopening
        // the likers.
        tap("Back");
        tapIn(cell("Like me"), R.id.btnFollow);
        waitUntil("the like", () -> row("Like me").getLikesNumber() == 1);
        tap(R.id.btnWhoLikes);
        waitForScreen(FWhoFollow.class);
        waitUntil("the liker", () -> ((ListView) ((PullToRefreshListView) view(R.id.listFollowers)).getRefreshableView()).getCount() == 1);
    }

    /** Liking a post deleted meanwhile is refused, and the user is told. */
    @Test
    public void likeOfDeletedPostIsRefused() throws Exception {
        newChurch();
        post("Gone soon");
        launch();
        waitForText("Gone soon");
        CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(mChurchId));
        input.setUrlParams(String.valueOf(row("Gone soon").getId()));
        // The post is deleted directly through the repository, so the shown cell still offers a
        // like.
        inject(IWallRepository.class).deletePost(input);
        tapIn(cell("Gone soon"), R.id.btnFollow);
        waitForText("This post was deleted");
        // The refused like leaves the count at 0.
        assertEquals("0", likes("Gone soon"));
    }

    /** Check in at the church; the check-in shows on the wall. */
    @Test
    public void checkInAtTheChurch() throws Exception {
        newChurch();
        follower();
        launch();
        waitForScreen(FActivity.class);
        tap(R.id.btnCheckIn);
        FCheckIn checkIn = waitForScreen(FCheckIn.class);
        type(R.id.editCheckInText, "Here today");
        // Both the wall and the check-in screen have a view with this id, so the tap is scoped to
        // the check-in screen's view.
        tapIn(checkIn.getView(), R.id.btnCheckIn);
        waitForScreen(FActivity.class);
        waitForText("checked in at");
        waitForText("Here today");
        assertEquals(7, row("Here today").getPostType());
    }

    /** Check in at a shared event (CheckInActivity as the shared event opens it); the wall shows it. */
    @Test
    public void checkInAtSharedEvent() throws Exception {
        newChurch();
        CEventRegistrationInfo event = new CEventRegistrationInfo();
        event.setName("Evening vigil");
        // The event started an hour ago (3,600,000 ms) and ends in an hour, so it spans the
        // present moment.
        event.setStartDate(System.currentTimeMillis() - 3600000);
        event.setEndDate(System.currentTimeMillis() + 3600000);
        CInputPar input = new CInputPar();
        input.setChurchId(String.valueOf(mChurchId));
        input.setBody(CJsonHelper.toJson(event));
        int eventId = Integer.parseInt(inject(IEventRepository.class).create(input));
        follower();
        String link = inject(IUserRepository.class).shareEvent(mChurchId, eventId);
        // The share code is the part of the link after "data=", 5 characters long.
        ShareObject shared = inject(IUserRepository.class).checkShare(link.substring(link.indexOf("data=") + 5));

        Intent intent = new Intent(app(), CheckInActivity.class);
        // The extras customObject and churchId are the ones the shared event passes when it opens
        // the check-in.
        intent.putExtra("customObject", shared.getCustomObject());
        intent.putExtra("churchId", shared.getChurchId());
        Activity checkIn = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        idle();
        type(R.id.editCheckInText, "Praying here");
        waitForText("Evening vigil");
        tap(R.id.btnEventCheckIn);
        waitUntil("the check-in", checkIn::isFinishing);
        // A finished check-in returns RESULT_OK; the wall launched next must then show its text.
        assertEquals(Activity.RESULT_OK, shadowOf(checkIn).getResultCode());
        launch();
        waitForText("Praying here");
        assertEquals(3, row("Praying here").getPostType());
    }

    /** A new church of a new owner, who stays signed in. */
    private void newChurch() throws Exception {
        // newEmail gives each church a unique name.
        mChurchId = churchOfNewUser("Church " + newEmail(), null).getChurchId();
    }

    /** Signs the owner out and a new user in, who follows the church. */
    private void follower() throws Exception {
        CSettings.getInstance().logout();
        // The new user's sign-up answer is passed to createUserProfile so that user follows this
        // church.
        inject(IChurchRepository.class).createUserProfile(mChurchId, signUp(newEmail(), "secret1"));
    }

    /** A post of the signed-in user, written through the app's wall service. */
    private void post(String text) {
        AtomicReference<String> id = new AtomicReference<>();
        // Waits until the service answers the new post's id.
        inject(WallService.class).createPostAsync(mChurchId, text, callback(id));
        waitUntil("the post", () -> id.get() != null);
    }

    /** The newest wall row holding the text, as the stand-in now answers it to the signed-in user. */
    private CWallRow row(String text) {
        // loadWallAsync is asked with the default load and -1, as the wall is loaded afresh.
        AtomicReference<List<CWallRow>> rows = new AtomicReference<>();
        inject(WallService.class).loadWallAsync(mChurchId, UIWallView.LoadedParam.DEFAULT, -1, callback(rows));
        waitUntil("the wall", () -> rows.get() != null);
        // The text may match the post body or its title; the first match is returned, and null if
        // there is none.
        for (CWallRow row : rows.get())
            if (row.getPost().contains(text) || row.getTitle().contains(text))
                return row;
        return null;
    }

    /**
     * The post's comments as the service answers them to the signed-in user, in the order it
     * answers them.
     */
    private List<CComment> comments(int postId) {
        AtomicReference<List<CComment>> comments = new AtomicReference<>();
        inject(WallService.class).getCommentsAsync(mChurchId, postId, -1, callback(comments));
        waitUntil("the comments", () -> comments.get() != null);
        return comments.get();
    }

    /** The shown wall cell holding the text. */
    private static View cell(String text) {
        return cell(text, UIWallCell.class);
    }

    /**
     * Climbs from the text view up to the nearest ancestor of the given type; the text must lie
     * inside such a view.
     */
    private static View cell(String text, Class<? extends View> type) {
        waitForText(text);
        View view = findText(text);
        while (!type.isInstance(view))
            view = (View) view.getParent();
        return view;
    }

    private static String likes(String text) {
        // The like button's label is the post's like count, read as shown text.
        return ((TextView) cell(text).findViewById(R.id.btnFollow)).getText().toString();
    }

    private static void tapIn(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** Taps a menu item of the popup menu just shown. */
    private static void menu(int item) {
        // The shadow hands over the menu's own click listener, which is called with the item as a
        // tap would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Calling the listener directly does not close the popup, so it is dismissed here before
        // the next step.
        popup.dismiss();
        idle();
    }

    /**
     * A null success leaves the reference unset, so a waiting caller sees no answer; a failure
     * throws from inside the callback instead of setting it.
     */
    private static <T> AsyncCallback<T> callback(AtomicReference<T> done) {
        return new AsyncCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done.set(result);
            }

            @Override
            public void onFailed(Exception e) {
                throw new AssertionError(e);
            }
        };
    }
}
