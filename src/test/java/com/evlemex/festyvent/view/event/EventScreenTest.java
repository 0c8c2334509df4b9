package com.evlemex.festyvent.view.event;

import android.content.Context;
import android.widget.ListView;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.model.social.TwitterHandle;
import com.evlemex.festyvent.view.root.RedeemActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.evlemex.festyvent.view.webview.WebViewActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event screen in the silver app: a code opens the event screen. The app keeps
 * the redeemed id in a static for the JVM, so the redeem test runs first and the others start at
 * the event.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class EventScreenTest extends AppStartTest {

    /** Starts the app, past the welcome screen that a start with no user opens. */
    private void start() throws InterruptedException {
        if (phone.launch().current() instanceof com.evlemex.festyvent.view.user.WelcomeScreen) phone.back();
    }

    private void redeem(String code) throws InterruptedException {
        start();
        phone.tap("button_redeem");
        phone.type("redeem_edittext", code);
        phone.tap("button_redeem");
    }

    private void openEvent() throws InterruptedException {
        start();
        waitForText("Riverside Festival");
    }

    private void openDrawer() throws InterruptedException {
        ((android.support.v4.widget.DrawerLayout) phone.find("drawer_layout")).openDrawer(android.view.Gravity.LEFT, false);
        phone.waitMs(300);
    }

    /** Taps the tab (or any view) that shows the text. */


    /** Redeem: a wrong code says so and stays; a seeded code opens its event, whose uid is kept and whose feeds load. */
    @Test
    public void a_redeemOpensTheCodesEvent() throws Exception {
        redeem("WRONG");
        waitForText("Failure - please verify the key!");
        assertEquals(RedeemActivity.class, screen().getClass());
        phone.type("redeem_edittext", "FEST1");
        phone.tap("button_redeem");
        waitForText("Riverside Festival");
        assertEquals(EventViewActivity.class, screen().getClass());
        assertEquals("1", screen().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getString("snappydb_eventId", null));
        // the feeds of the kept event load at once
        waitForRequest("GET /fb/");
        waitForRequest("GET /ig/");
    }

    /** The tabs of the tab config with the theme's labels, and the silver drawer. */
    @Test
    public void b_eventScreenHasTabsAndDrawer() throws Exception {
        openEvent();
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("News", "Lineup", "Performers", "Map", "More")));
        openDrawer();
        phone.tap("drawer_distance_switch");
        assertTrue(screen().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getBoolean("distance_switch", false));
        phone.tap("drawer_login");
        assertEquals(LoginUserActivity.class, screen().getClass());
    }

    /** The timeline's feed with sponsor ads; a signed-in user's not going and going reach the server; tickets open the browser. */
    @Test
    public void c_timelineShowsEventFeedAndTickets() throws Exception {
        openEvent();
        ListView list = (ListView) phone.find("fragment_timeline_list");
        for (int i = 0; i < 100 && list.getCount() < 3; i++) phone.waitMs(100);
        // the header is taller than the screen: a finger scrolls the list down to its feed rows
        for (int i = 0; i < 10 && !phone.texts().contains("Early bird tickets sold out in a day. Thank you!"); i++) phone.swipe("fragment_timeline_list", "up").waitMs(300);
        waitForText("Early bird tickets sold out in a day. Thank you!");
        assertTrue(phone.texts().contains("AD"));
        // feeds arriving at once are merged one at a time
        for (int i = 0; i < 20; i++) EventBus.getDefault().post(EventBus.getDefault().getStickyEvent(TwitterHandle.class));
        phone.waitMs(500);
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(l -> l.throwable instanceof java.util.ConcurrentModificationException));
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) phone.swipe("fragment_timeline_list", "down").waitMs(300);
        openDrawer();
        phone.tap("drawer_login");
        phone.tap("button_member_signin");
        phone.tap("button1");
        phone.type("editTextEmail", "ann@example.com");
        phone.type("editTextPass", "password1");
        phone.tap("button_submit");
        for (int i = 0; i < 50 && !(screen() instanceof EventViewActivity); i++) phone.waitMs(100);
        // the login screen does not always close after the sign-in: the user closes it
        if (screen() instanceof LoginUserActivity) phone.tap("login_not_now");
        waitForText("Riverside Festival");
        // ann already goes to event 1
        phone.tap("event_image_going");
        waitForRequest("DELETE /user/event/1 ");
        phone.waitMs(1500); // the icon takes its new state when the saved user comes back
        phone.tap("event_image_going");
        waitForRequest("POST /user/event/1 ");
        phone.tap("event_timeline_tickets_btn");
        assertEquals(WebViewActivity.class, screen().getClass());
        // My Festival's rows keep their performer icon when the theme gives none (not an image from an empty address)
        phone.back();
        tab("MyFestyvent");
        phone.back(); // the tab's instructions
        waitForText("DJ Marlow");
        assertNotNull(((android.widget.ImageView) phone.find("mf_event_performer_image")).getDrawable());
    }

    private void waitForRequest(String start) throws InterruptedException {
        for (int i = 0; i < 100 && servers.requests().stream().noneMatch(r -> r.startsWith(start)); i++) phone.waitMs(100);
        assertTrue(servers.requests().toString(), servers.requests().stream().anyMatch(r -> r.startsWith(start)));
    }

    /** The web page tab (behind "More") loads its address; a touch shows its bottom bar. */
    @Test
    public void d_webTabLoadsItsPage() throws Exception {
        openEvent();
        tab("Info");
        phone.waitMs(500);
        android.webkit.WebView web = (android.webkit.WebView) phone.find("webView");
        assertEquals("http://localhost:8080/pages/info.html", shadowOf(web).getLastLoadedUrl());
        // its bottom bar shows after a touch: its share offers the page
        phone.swipe("webView", "up").tap("web_share");
        assertTrue(phone.texts().containsAll(List.of("Send mail", "Open in Browser")));
    }

    /** A tab tap may show an interstitial (the ad stand-in over the screen), which back closes. */
    @Test
    public void e_theMerchTabShowsAnAd() throws Exception {
        openEvent();
        tab("Merch");
        assertEquals("Test ad", phone.texts().get(0));
        phone.back();
        assertTrue(!phone.texts().contains("Test ad") && screen() instanceof EventViewActivity);
    }
}
