/*
 * Drives the plain app through the phone helper on event 1's Lineup, Performers, VIP and Merch
 * tabs. openEvent opens the event from the list and can sign ann in by posting a UserLogin and
 * waiting for the sticky ServerUser; serverUser then reads her saved user from the local server to
 * see what reached it. Purchase ownership comes from the billing stub's static owned-SKU set,
 * cleared before each test so only paidTimesShow owns show_times.
 */
package com.evlemex.festyvent.view.event;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.vending.billing.IInAppBillingService;
import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.view.user.EditUserActivity;

import android.os.Looper;

import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.SingleEvent;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Lineup, Performers (with the artist page) and VIP (unlock, sponsors) tabs on event 1 of the plain app. */
public class LineupPerformersVipTest extends AppStartTest {

    @Before
    public void freshBus() throws Exception {
        // The set is static and would otherwise carry show_times into later tests, unlocking their
        // times.
        IInAppBillingService.Stub.TEST_OWNED_SKUS.clear();
    }

    @Test
    public void lineupTabGoingAndUnpaidTimes() throws Exception {
        openEvent(true);
        tab("Lineup");
        ExpandableListView lineup = screen().findViewById(R.id.fragment_locations_expandable_list);
        waitForText("Dance Tent");
        open(lineup);
        assertTrue(phone.texts().contains("Dance Tent"));
        // the Dance Tent's times are paid for: hidden, the unlock popup shows, buying ends at the store
        assertEquals(View.GONE, in(lineup, R.id.locations_list_item_hour).getVisibility());
        View popup = screen().findViewById(R.id.unlock_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.findViewById(R.id.unlock_popup_button).performClick();
        Intent store = null;
        // Runs pending main-looper tasks and polls for the started store intent up to 50 times, 50
        // ms apart.
        for (int i = 0; i < 50 && store == null; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            store = shadowOf(screen()).peekNextStartedActivity();
        }
        assertEquals("com.android.vending.billing.PURCHASE", store.getAction());
        phone.waitMs(500);
        // Starting the purchase alone posts no paid event, so the hour stays hidden.
        assertNull(EventBus.getDefault().getStickyEvent(UserHasPaidLineupTimes.class));
        assertEquals(View.GONE, in(lineup, R.id.locations_list_item_hour).getVisibility());
        // ann's seed goes to lineup 104: a tap says not going, the next going (the calendar permission is asked)
        in(lineup, R.id.locations_list_item_going).performClick();
        phone.waitMs(1000);
        // The server copy of the user loses lineup 104 after the first tap and has it again after
        // the second.
        assertFalse(serverUser().contains("{\"id\":104,"));
        in(lineup, R.id.locations_list_item_going).performClick();
        phone.settle().waitMs(1000);
        assertTrue(serverUser().contains("{\"id\":104,"));
    }

    @Test
    public void paidTimesShow() throws Exception {
        // Owned before the event opens, so times show with neither popup nor bar.
        IInAppBillingService.Stub.TEST_OWNED_SKUS.add("show_times");
        openEvent(false);
        tab("Lineup");
        ExpandableListView lineup = screen().findViewById(R.id.fragment_locations_expandable_list);
        waitForText("Dance Tent");
        open(lineup);
        assertEquals(View.VISIBLE, in(lineup, R.id.locations_list_item_hour).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.unlock_popup).getVisibility());
        assertEquals(View.GONE, screen().findViewById(R.id.unlock_bar).getVisibility());
    }

    @Test
    public void performersDialogAndArtistPage() throws Exception {
        openEvent(false);
        tab("Performers");
        waitForText("The Tidelines");
        ViewGroup list = screen().findViewById(R.id.fragment_performers_list);
        // The going control on the fourth performer row brings up a dialog with Main Stage, whose
        // row leads to the performance screen.
        in(list.getChildAt(3), R.id.locations_list_item_going).performClick();
        phone.settle();
        waitForText("Main Stage");
        phone.tap("dialog_performers_list_item_layout");
        assertTrue(screen() instanceof PerformanceViewActivity);
        waitForText("Four-piece guitar band from the coast.");
        // the artist's name shows above the bio
        assertTrue(phone.texts().toString(), screen().findViewById(R.id.summary_title).isShown());
    }

    @Test
    public void vipUnlockByCodeAndSponsors() throws Exception {
        openEvent(false);
        tab("VIP");
        phone.waitMs(1000);
        // A wrong code leaves the VIP content hidden; BACKSTAGE shows it.
        phone.type("unlock_password", "WRONG").tap("unlock_button");
        assertFalse(phone.texts().contains("Main Stage"));
        phone.type("unlock_password", "BACKSTAGE").tap("unlock_button");
        waitForText("Main Stage");
        tab("Merch");
        phone.back(); // the tab's ad
        android.widget.GridView grid = screen().findViewById(R.id.merch_grid_sponsors);
        assertTrue(grid.getCount() > 0);
        grid.getChildAt(0).performClick();
        phone.settle();
        assertTrue(screen() instanceof PerformanceViewActivity);
        waitForText("Local beer since 1850.");
    }

    /** The rows an area shows by its hide mode and by payment. */
    @Test
    public void hideModesAndPaidTimes() throws Exception {
        openEvent(false);
        // The test rewrites the descriptions of the areas in the event the app holds as a sticky
        // event.
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        Areas main = event.getAreas().get(0), tent = event.getAreas().get(1);
        Date day = event.getUniqueLineupDays(screen()).get(0);
        TimeZone tz = TimeZone.getTimeZone(event.getTz());
        EventsLocationsExpandableListAdapter list = new EventsLocationsExpandableListAdapter(screen(), event);
        tent.setDescription("{\"hideTimesForPerformances\":\"payments\",\"hideMode\":\"hideCompletely\"}");
        main.setDescription("{\"hideTimesForPerformances\":\"yes\",\"hideMode\":\"showAlphabetically\"}");
        // setDay rebuilds the rows from the current descriptions, so it follows each description
        // change below.
        list.setDay(day, tz);
        assertEquals(2, list.getGroupCount());
        // Group order need not follow the area list, so main's index is found by id and the tent
        // takes the other.
        int m = list.getGroupId(0) == main.getId() ? 0 : 1, t = 1 - m;
        // alphabetically: Nova Park (102) before The Tidelines (101); unpaid, hidden completely: no rows
        assertEquals(102, list.getChildId(m, 0));
        assertEquals(0, list.getChildrenCount(t));
        // No setDay comes between the paid event and the count, so payment is read when rows are
        // counted: the tent gains its one row.
        EventBus.getDefault().postSticky(new UserHasPaidLineupTimes());
        assertEquals(1, list.getChildrenCount(t));
        // hidden by the organiser: paying does not help
        main.setDescription("{\"hideTimesForPerformances\":\"yes\",\"hideMode\":\"hideCompletely\"}");
        list.setDay(day, tz);
        assertEquals(0, list.getChildrenCount(m));
        main.setDescription("{}");
        list.setDay(day, tz);
        // An empty description puts The Tidelines (101) back before Nova Park.
        assertEquals(101, list.getChildId(m, 0));
    }

    @Test
    public void vipUnlockByEmail() throws Exception {
        openEvent(true);
        tab("VIP");
        waitForText("Main Stage");
        phone.waitMs(500);
        // Signed in, the VIP content shows without a code and the server user holds VIP-ANN.
        assertTrue(serverUser().contains("VIP-ANN"));
        // the unlock keeps her name and phone; an edit of the name still changes it
        phone.start(new Intent(phone.app(), EditUserActivity.class));
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("Ann", "+447700900001")));
        phone.type("editUserName", "Annie").tap("button_submit");
        phone.waitMs(1000);
        assertTrue(serverUser().contains("\"username\":\"Annie\""));
        phone.start(new Intent(phone.app(), EditUserActivity.class));
        assertTrue(phone.texts().contains("Annie"));
    }

    /**
     * Waiting for an area name confirms the event screen has loaded; signing in polls up to 50
     * times, 100 ms apart, for the sticky ServerUser.
     */
    private void openEvent(boolean signedIn) throws Exception {
        phone.launch();
        waitForText("Riverside Festival");
        phone.tapText("Riverside Festival");
        waitForText("Dance Tent");
        if (signedIn) {
            EventBus.getDefault().post(new UserLogin("ann@example.com", "password1"));
            for (int i = 0; i < 50 && EventBus.getDefault().getStickyEvent(ServerUser.class) == null; i++) phone.waitMs(100);
            assertNotNull(EventBus.getDefault().getStickyEvent(ServerUser.class));
        }
    }

    /** Taps the first area of the list open. */
    private void open(ExpandableListView lv) {
        // A click on an expanded group collapses it, so the click is skipped when the group is
        // open.
        if (!lv.isGroupExpanded(0)) lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        phone.settle();
    }

    /**
     * Fails at once with an assertion instead of a later NullPointerException.
     */
    private static View in(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        return v;
    }

    /**
     * Sends ann's token in the C-Is-Authorized header; the \A delimiter makes the whole body one
     * token, an empty body gives an empty string, and both streams close on leaving the try.
     */
    private static String serverUser() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/user").openConnection();
        c.setRequestProperty("C-Is-Authorized", "token-ann");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
