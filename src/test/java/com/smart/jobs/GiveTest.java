/*
 * Robolectric tests of the Give screen, driven through the AppCase helpers that launch the app,
 * tap, type and wait for text. Each test starts from openGive, which creates a fresh user and
 * church and opens the Give screen once the seeded needs have loaded. The tests then check the
 * need list, comment posting, the gift form's rules and the hand-off to an external payment page.
 * Gift records kept by the shared backend are matched to a payment through its token by giftsTo.
 */
package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.smart.AppCase;
import com.smart.church.MainActivity;
import com.smart.church.R;
import com.smart.data.CUserProfile;
import com.smart.data.CWallRow;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IWallRepository;
import com.smart.ui.custom.widgets.PullToRefreshListView;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.give.FGivePost;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A church's needs, posts on them and gifts to them. */
@Config(qualifiers = "h1000dp")
public class GiveTest extends AppCase {

    /** A signed-up user with a new church of their own, on its Give screen. */
    private CUserProfile openGive() throws Exception {
        CUserProfile profile = churchOfNewUser("Give church " + newEmail(), null);
        launch();
        waitForScreen(FActivity.class);
        openFromMenu("Give");
        // Waiting for a seeded need's title makes sure the list has finished loading before any
        // test acts on it.
        waitForText("Roof repair");
        return profile;
    }

    /**
     * Keeps each backend gift entry that ends in a space plus the token, with that suffix cut off.
     * For example, with "A 1.0 B tok" and token "tok", the substring end is 11 - 3 - 1 = 7, which
     * gives "A 1.0 B". The result is empty when no gift carries the token.
     */
    private static List<String> giftsTo(String token) {
        List<String> gifts = new ArrayList<>();
        for (String gift : backend.gifts())
            if (gift.endsWith(" " + token))
                gifts.add(gift.substring(0, gift.length() - token.length() - 1));
        return gifts;
    }

    @Test
    public void needsAreListedAndTakePosts() throws Exception {
        CUserProfile profile = openGive();
        // These amounts belong to the two needs that every new church gets.
        waitForText("Needed: $5,000.00");
        waitForText("Youth camp");
        waitForText("Needed: $1,200.00");

        // a need added meanwhile shows after a pull, the refresh ends, and each need is listed once
        backend.addNeed(profile.getChurchId(), "Choir robes", "New robes", "800");
        pull(R.id.listGives, true);
        waitForText("Choir robes");
        PullToRefreshListView list = view(R.id.listGives);
        waitUntil("the refresh ended", () -> !list.isRefreshing());
        // The adapter count includes the pull-to-refresh header and footer views, so they are
        // subtracted. That leaves the two seeded needs plus the added one, which is 3. A refresh
        // that appended instead of replacing would give a larger count.
        assertEquals(3, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount() - list.getRefreshableView().getFooterViewsCount());

        tap("Comment");
        waitForScreen(FGivePost.class);
        // Posting an empty message is refused with a dialog, which must be dismissed before
        // typing.
        tap(R.id.btnDone);
        waitForText("Please enter message to post.");
        tap("OK");
        type(R.id.editPostText, "We can help with the roof");
        tap(R.id.btnDone);
        // Once the post is sent the screen returns to the need list, so a need title showing marks
        // the post as done.
        waitForText("Youth camp");

        // The church wall is read through the app's own repository with the "next" page parameter,
        // and entry 0 is taken as the newest post.
        CInputPar wall = new CInputPar();
        wall.setChurchId(String.valueOf(profile.getChurchId()));
        wall.setUrlParams("next");
        CWallRow post = inject(IWallRepository.class).load(wall).get(0);
        assertEquals("We can help with the roof", post.getPost());
    }

    @Test
    public void giftOpensThePaymentPageAndStaysUnpaid() throws Exception {
        openGive();
        tap("My Gift");
        type(R.id.editPrice, "25");
        waitForText("Total gift: $25.00");
        tap(R.id.txtPeriod);
        tap("Monthly");
        waitForText("no end date");

        while (shadowOf(app()).getNextStartedActivity() != null);
        tap(R.id.btnPay);
        tapItem(null, "Pay with PayPal");
        // Peeking waits for the page without taking it off the queue, so the next line can still
        // read it.
        waitUntil("the payment page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The full address is passed as the assertion message so that a failure shows it.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token="));
        // The token in the page address is the key that links the opened page to the backend's
        // gift record.
        String token = page.getData().getQueryParameter("token");
        assertEquals("[Roof repair 25.0 PAYPAL MONTH UNPAID]", giftsTo(token).toString());

        // The billing page sends the user back through the app's payment address.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("smch://payment/response"));
        // Checks that the return address resolves to MainActivity, the activity the test then
        // hands it to.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // Delivering the return intent through the live controller is the same as the browser
        // handing control back to the running app.
        controller.pause().newIntent(back).resume();
        // Back in the app the needs load again: still the whole amount needed, no gift pending.
        waitUntil("the needs reloaded", () -> texts().stream().filter("My Gift"::equals).count() == 2
                && !texts().contains("$25.00") && texts().contains("Needed: $5,000.00"));
        // Coming back through the return address does not change the record, so it stays unpaid.
        assertEquals("[Roof repair 25.0 PAYPAL MONTH UNPAID]", giftsTo(token).toString());
    }

    @Test
    public void giftRules() throws Exception {
        openGive();
        // Paying before any amount is entered brings up this prompt.
        tap(R.id.btnPay);
        waitForText("Please enter your Gift amount");
        tap("OK");

        // Only whole amounts are kept.
        tap("My Gift");
        type(R.id.editPrice, "12");
        waitForText("Give Now $12.00");
        // A decimal entry is not rounded down to 12; the shown total drops to zero.
        type(R.id.editPrice, "12.5");
        waitForText("Give Now $0.00");

        // More than the need asks for: the stand-in refuses it with the amount that fits.
        type(R.id.editPrice, "6000");
        waitForText("Total gift: $6,000.00");
        tap(R.id.btnPay);
        tapItem(null, "Pay with PayPal");
        waitForText("Your total gift is a bit more than your Church wants to gather");
        tap("OK");
        // After the refusal is dismissed the amount is lowered to the need's full 5,000.
        waitForText("Total gift: $5,000.00");

        // Only PayPal takes weekly gifts, so no choice of merchant is offered.
        tap(R.id.txtPeriod);
        tap("Weekly");
        while (shadowOf(app()).getNextStartedActivity() != null);
        tap(R.id.btnPay);
        // With a weekly period the payment page starts straight away, without the merchant menu
        // used above.
        waitUntil("the payment page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertTrue(findText("Payment method") == null);
        String token = shadowOf(app()).getNextStartedActivity().getData().getQueryParameter("token");
        // The record holds the lowered 5000 amount and the weekly period, not the 6000 that was
        // typed.
        assertEquals("[Roof repair 5000.0 PAYPAL WEEK UNPAID]", giftsTo(token).toString());
    }
}
