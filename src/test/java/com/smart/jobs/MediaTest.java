package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smart.AppCase;
import com.smart.church.R;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.repositories.IChurchRepository;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.media.FMediaDetail;
import com.smart.ui.screens.media.FMediaLikes;
import com.smart.ui.screens.media.FMediaPost;
import com.smart.ui.screens.media.FMediaSeries;
import com.smart.ui.screens.media.FMediaText;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 27: media. */
@Config(qualifiers = "h1000dp")
public class MediaTest extends AppCase {

    @Test
    public void media() throws Exception {
        CUser user = signUp(newEmail(), "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName("Media Church " + newEmail());
        info.setStateId(1);
        CUserProfile profile = inject(IChurchRepository.class).save(info, user);
        launch();
        waitForScreen(FActivity.class);
        openMenu();
        tapItem(activity.findViewById(R.id.leftPanel), "Media");
        waitForText("Messages from our Sunday services.");
        waitForText("Hope in Hard Times");
        System.out.println("TEXTS " + texts());
        tapItem("Messages from our Sunday services.");
        waitForScreen(FMediaSeries.class);
        waitForText("Faith and Works");
        System.out.println("TEXTS2 " + texts());
        touch("The Good Shepherd");
        waitForScreen(FMediaDetail.class);
        System.out.println("TEXTS3 " + texts());
        tapShown(R.id.btnMedia);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://media.example/sermons/shepherd.mp3", opened.getDataString());
        tap("A message on care.");
        waitForScreen(FMediaText.class);
        System.out.println("TEXTS4 " + texts());
        tapShown(R.id.btnBack);
        waitForScreen(FMediaDetail.class);
        tapShown(R.id.btnFollow);
        waitForText("1");
        tapShown(R.id.btnWhoLikes);
        waitForScreen(FMediaLikes.class);
        System.out.println("TEXTS5 " + texts());
        tapShown(R.id.btnBack);
        waitForScreen(FMediaDetail.class);
        tapShown(R.id.btnComment);
        waitForScreen(FMediaPost.class);
        type(R.id.editPostText, "Blessed by this message");
        tapShown(R.id.btnDone);
        waitForScreen(FMediaDetail.class);
        System.out.println("TEXTS6 " + texts());
    }
}
