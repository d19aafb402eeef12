package com.smart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.smart.AppCase;
import com.smart.church.R;
import com.smart.data.CChurchRegistrationInfo;
import com.smart.data.CEventRow;
import com.smart.data.CUser;
import com.smart.data.CUserProfile;
import com.smart.church.CSettings;
import com.smart.data.params.CInputPar;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IEventRepository;
import com.smart.ui.screens.activity.FActivity;
import com.smart.ui.screens.event.FEvent;
import com.smart.utils.tasks.AsyncCallback;


import org.junit.Test;


import java.util.function.Consumer;

/** Jobs 21-26: events. */
public class EventsTest extends AppCase {
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    /** The answer of one of the app's asynchronous services. */
    private static <T> T result(Consumer<AsyncCallback<T>> call) {
        Object[] answer = new Object[2];
        call.accept(new AsyncCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
                answer[1] = true;
            }

            @Override
            public void onFailed(Exception e) {
                answer[1] = e;
            }
        });
        waitUntil("the service's answer", () -> answer[1] != null);
        if (answer[1] instanceof Exception)
            throw new AssertionError((Exception) answer[1]);
        return (T) answer[0];
    }

    /** A new user who creates a church, so holds its OWNER role; the app keeps that user's token. */
    private CUserProfile newChurchOwner() throws Exception {
        String email = newEmail();
        CUser user = signUp(email, "secret1");
        CChurchRegistrationInfo info = new CChurchRegistrationInfo();
        info.setName("Church of " + email);
        info.setStateId(1);
        return inject(IChurchRepository.class).save(info, user);
    }

    /** An event made through the app's repository, as FAddEvent sends one; its id. */
    private int newEvent(int churchId, String name, long start, long end) throws Exception {
        CInputPar par = new CInputPar();
        par.setChurchId(String.valueOf(churchId));
        par.setToken(CSettings.getInstance().getToken());
        par.setBody("{\"name\":\"" + name + "\",\"locationName\":\"Hall\",\"startDate\":" + start + ",\"endDate\":" + end + "}");
        return Integer.parseInt(inject(IEventRepository.class).create(par));
    }

    /** The text of a view of the screen shown. */
    private String shown(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private void openEvents() {
        launch();
        waitForScreen(FActivity.class);
        waitForText("Menu");
        tap(R.id.btnMenu);
        frames();
        tapRow("Events");
    }

    @Test
    public void eventsListByDatesAndOneShows() throws Exception {
        CUserProfile church = newChurchOwner();
        long now = System.currentTimeMillis();
        newEvent(church.getChurchId(), "Vigil now", now - HOUR, now + HOUR);
        newEvent(church.getChurchId(), "Picnic later", now + DAY, now + 2 * DAY);
        newEvent(church.getChurchId(), "Choir before", now - 3 * DAY, now - 2 * DAY);
        openEvents();
        waitForText("Vigil now");
        waitForText("Today");
        waitForText("Coming");
        waitForText("Picnic later");
        assertNull(findText("Choir before"));
        tap("Past");
        waitForText("Choir before");
        assertNull(findText("Vigil now"));
        tapRow("Choir before");
        waitForScreen(FEvent.class);
        waitForText("RSVP: 0");
        assertEquals("Choir before", shown(R.id.txtTitle));
    }
}
