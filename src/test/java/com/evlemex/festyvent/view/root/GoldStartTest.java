package com.evlemex.festyvent.view.root;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.event.LocationsActivity;
import com.evlemex.festyvent.view.user.WelcomeScreen;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gold start, the programme calendar, sponsors and the locations screen, from the gold app's start. */
@Config(qualifiers = "mcc002-w360dp-h640dp-xhdpi")
public class GoldStartTest extends AppStartTest {

    /** The calendar's page of the event. */
    private View page(String name) {
        ViewPager pager = (ViewPager) phone.find("calendar_fragment_view_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.item_calendar_event_name)).getText().toString().equals(name)) return page;
        }
        throw new AssertionError("no page " + name);
    }

    @Test
    public void goldStartsAtTheCalendarOnTheNextEventWithTicketsAndProfile() throws Exception {
        phone.launch();
        // no user yet: the welcome screen opens over the root
        assertTrue(screen() instanceof WelcomeScreen);
        phone.back();
        waitForText("Backstage Session");
        assertTrue(screen() instanceof RootViewActivity);
        ViewPager pager = (ViewPager) phone.find("calendar_fragment_view_pager");
        // the programme's three events; with no user, the next to start shows (Winter Warmup is past, Riverside Festival on)
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        page("Riverside Festival").findViewById(R.id.item_calendar_tickets_btn).performClick();
        phone.settle();
        assertTrue(screen() instanceof WebViewActivity);
        assertEquals("https://tickets.example.com/riverside", screen().getIntent().getStringExtra("url_link"));
        phone.back();

        page("Riverside Festival").findViewById(R.id.item_calendar_profile_btn).performClick();
        phone.settle();
        assertTrue(screen() instanceof EventViewActivity);
        assertEquals("1", screen().getIntent().getStringExtra("event_id"));

        // the sponsor drawer opens on the event's sponsors
        waitForText("Park Road 1, SW11 4NJ, United Kingdom");
        phone.tap("handle");
        waitUntil(((SlidingDrawer) phone.find("performers_sliding_drawer"))::isOpened);
        assertEquals(2, ((GridView) phone.find("drawer_grid_sponsors")).getCount());
        // the event's tabs (not the programme's), and its two sponsors (the programme has one)
        tab("Merch");
        assertEquals(2, ((GridView) screen().findViewById(R.id.merch_grid_sponsors)).getCount());
        phone.back(); // the tab's ad

        // the gold event has no Lineup tab; its line-up opens as the locations screen, whose unlock buys
        tab("MyFestyvent");
        phone.back(); // the tab's instructions
        phone.tapText("You have no favourites yet. Tap here to see the line-up.");
        assertTrue(screen() instanceof LocationsActivity);
        waitForText("Dance Tent");
        phone.tap("unlock_popup_button");
        Intent store = null;
        for (int i = 0; i < 50 && store == null; i++, Thread.sleep(50)) store = shadowOf(screen()).peekNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", store.getAction());
    }
}
