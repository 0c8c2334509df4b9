package com.evlemex.festyvent.view.event;

import android.content.Intent;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.myEvents.MyEventsActivity;
import com.evlemex.festyvent.view.root.LockedEventActivity;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plain app: a signed-in user opens the locked event by its link, leaves its key screen with back, unlocks the locked event with its key, and My Events lists it; the event screen then takes a logout. */
public class LockedEventTest extends AppStartTest {

    @Test
    public void lockedEventOpensAfterItsKey() throws Exception {
        phone.launch();
        phone.start(new Intent(phone.app(), LoginUserActivity.class));
        phone.tap("button_member_signin");
        phone.tap("button1");
        phone.type("editTextEmail", "ann@example.com");
        phone.type("editTextPass", "password1");
        phone.tap("button_submit");
        phone.waitMs(1000);
        // opened by its link, the event screen hands over to the key screen, and back leaves it
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("festyvent://event/2"));
        phone.start(link);
        waitUntil(() -> screen() instanceof LockedEventActivity);
        phone.back().waitMs(1000);
        assertEquals(RootViewActivity.class, screen().getClass());
        phone.start(link);
        waitUntil(() -> screen() instanceof LockedEventActivity);
        phone.tap("button_redeem");
        phone.type("locked_event_edittext", "wrong");
        phone.tap("button_redeem");
        waitForText("Failure - please verify the key!");
        phone.type("locked_event_edittext", "letmein");
        phone.tap("button_redeem");
        waitUntil(() -> screen() instanceof EventViewActivity);
        waitForText("Backstage Session");
        assertTrue(servers.requests().toString(), servers.requests().stream().anyMatch(r -> r.startsWith("POST /user/event/2 ") && r.contains("letmein")));
        // My Events lists it among Ann's going events
        phone.start(new Intent(phone.app(), MyEventsActivity.class));
        waitForText("Backstage Session");
        assertTrue(phone.texts().contains("Riverside Festival"));
        phone.back();
        // a logout (as the connection posts on a refused token) in an app with no drawer login label
        EventBus.getDefault().post(new UserLogout());
        waitForText("You have been logged out.");
        // the event screen opened once: back leaves it
        phone.back();
        assertEquals(RootViewActivity.class, screen().getClass());
    }
}
