/*
 * Exercises the plain app's home screen through the inherited phone driver, against the local test
 * servers. It covers launch and deep links, browsing the event list by tag and text, marking
 * attendance, the recommended pager, the list adapter's filters on their own, a push notification,
 * the offline dialog with network changes, and the ad information the server receives. The helpers
 * rows and row read the screen, annGoesTo reads the server's view of the signed-in user, and
 * onEvent records the calendar request that one test waits for.
 */
package com.evlemex.festyvent.view.root;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.search.Tag;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.EventsListAdapter;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.NetworkStatus;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.tools.bus.UserSuggest;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.root.listviewItems.EventItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plain start (with event links and notifications), browsing, the network status and the ad information, from the plain app's start. */
public class HomeScreensTest extends AppStartTest {

    /** The names in the event list's rows. */
    private List<String> rows() {
        // Only laid-out children are read, so a row scrolled out of view is missing; headers are
        // skipped because they are not EventItemView instances.
        List<String> names = new ArrayList<>();
        ListView list = (ListView) phone.find("root_view_rel");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof EventItemView) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_text)).getText().toString());
            }
        }
        return names;
    }

    private EventItemView row(int n) {
        ListView list = (ListView) phone.find("root_view_rel");
        // getChildAt counts laid-out children, so adding the header count maps n to the n-th event
        // row only while the list is unscrolled; row(0) is the first event below the headers.
        return (EventItemView) list.getChildAt(list.getHeaderViewsCount() + n);
    }

    /** Whether the server has Ann attending the event. */
    private static boolean annGoesTo(String uid) {
        // BooleanSupplier cannot throw checked exceptions, so a failed request or parse is
        // rethrown unchecked and fails the waiting test rather than reading as false.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/user").openConnection();
            c.setRequestProperty("C-Is-Authorized", "token-ann");
            // The header carries the test user's token; the attending array holds one object per
            // event, matched on its uid field.
            JsonArray attending = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject().getAsJsonArray("attending");
            for (int i = 0; i < attending.size(); i++) if (uid.equals(attending.get(i).getAsJsonObject().get("uid").getAsString())) return true;
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void plainStartShowsTheEventsAndAnEventLinkOpensTheEvent() throws Exception {
        // location allowed at an earlier start: the recommended events still show
        phone.grant("ACCESS_FINE_LOCATION").launch();
        waitForText("Riverside Festival");
        assertTrue(screen() instanceof RootViewActivity);
        // The links are sent only once the pager has an adapter, so the home screen has finished
        // loading first.
        waitUntil(() -> ((ViewPager) phone.find("gallery_view")).getAdapter() != null);
        // id 0 opens nothing; the first digits of the path are the id
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festyvent://event/0")));
        // The fixed wait gives a refused link time to open anything; the root activity must still
        // be showing.
        phone.waitMs(500);
        assertTrue(screen() instanceof RootViewActivity);
        // nor does an id too long for a number
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festyvent://event/99999999999999999999")));
        phone.waitMs(500);
        assertTrue(screen() instanceof RootViewActivity);
        // A path mixing letters and digits opens the event screen with event_id "1".
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festyvent://event/riverside-1")));
        waitUntil(() -> screen() instanceof EventViewActivity);
        assertEquals("1", screen().getIntent().getStringExtra("event_id"));
    }

    @Test
    public void browseByTagAndTextOpenAnEventAndGoFromTheList() throws Exception {
        phone.launch();
        waitForText("Backstage Session");
        // The rows are compared in order: the festival first, then the session.
        waitUntil(() -> rows().equals(Arrays.asList("Riverside Festival", "Backstage Session")));
        // the recommended events
        assertEquals(2, ((ViewPager) phone.find("gallery_view")).getAdapter().getCount());

        // tags: "All", then the server's; Electronic holds only the festival
        ViewGroup tags = (ViewGroup) phone.find("root_horizontal_lv_tags");
        assertEquals("All", ((TextView) tags.getChildAt(0)).getText().toString());
        // Child 2 is the second server tag, because child 0 is the All entry; choosing All again
        // restores both rows.
        tags.getChildAt(2).performClick();
        waitUntil(() -> rows().equals(Arrays.asList("Riverside Festival")));
        tags.getChildAt(0).performClick();
        waitUntil(() -> rows().size() == 2);

        // search by text
        phone.tap("search_button").type("search_text", "backstage");
        // done presses the field's keyboard action, which runs the search; a second tap on the
        // search button clears it and both rows return.
        phone.done("search_text");
        waitUntil(() -> rows().equals(Arrays.asList("Backstage Session")));
        phone.tap("search_button");
        waitUntil(() -> rows().size() == 2);

        // a row opens its event
        row(0).performClick();
        phone.settle();
        assertTrue(screen() instanceof EventViewActivity);
        assertEquals("1", screen().getIntent().getStringExtra("event_id"));
        phone.back();

        // signed in (Ann goes to the festival), the row's icon says not going, then going
        EventBus.getDefault().post(new UserLogin("ann@example.com", "password1"));
        waitUntil(() -> EventBus.getDefault().getStickyEvent(ServerUser.class) != null);
        phone.waitMs(300);
        // The user starts out attending event 1, so the first tap turns attendance off on the
        // server and the second turns it back on.
        row(0).findViewById(R.id.list_item_going_image).performClick();
        waitUntil(() -> !annGoesTo("1"));
        phone.waitMs(300);
        // Registering between the two taps means onEvent only records an AddEventToCalender posted
        // afterwards, so the entry checked below comes from turning attendance on.
        EventBus.getDefault().register(this);
        row(0).findViewById(R.id.list_item_going_image).performClick();
        waitUntil(() -> annGoesTo("1"));
        // and asks for its calendar entry
        waitUntil(() -> calendarEntry != null && calendarEntry.singleEvent.getUid().equals("1"));
        // the recommended events, asked again as the home screen does when it shows again, leave out
        // her festival: the pager's page shows the other one and opens it
        EventBus.getDefault().post(new UserSuggest());
        ViewPager featured = (ViewPager) phone.find("gallery_view");
        waitUntil(() -> featured.getAdapter().getCount() == 1);
        View page = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset;
        // neighbouring pages are laid out beside it.
        for (int i = 0; i < featured.getChildCount(); i++) if (featured.getChildAt(i).getLeft() == featured.getScrollX()) page = featured.getChildAt(i);
        assertEquals("Backstage Session", ((TextView) page.findViewById(R.id.tabTextView)).getText().toString());
        page.performClick();
        // The click is confirmed through the server log: a GET for event 2 shows the session's
        // details were asked for.
        waitUntil(() -> servers.requests().stream().anyMatch(r -> r.startsWith("GET /event/2 ")));
    }

    /**
     * volatile, so a value written by a bus delivery on another thread is seen by the polling
     * lambda.
     */
    private volatile AddEventToCalender calendarEntry;

    /**
     * EventBus finds this handler by its name and parameter type once the test registers itself;
     * it keeps only the latest entry.
     */
    public void onEvent(AddEventToCalender entry) {
        calendarEntry = entry;
    }

    /**
     * Builds an event with only its uid, name and tags set; each tag carries just the id that the
     * tag filter below is given.
     */
    private static Events event(String uid, String name, long... tagIds) {
        Events event = new Events();
        event.setUid(uid);
        event.setName(name);
        ArrayList<Tag> tags = new ArrayList<>();
        for (long id : tagIds) {
            Tag tag = new Tag();
            tag.setId(id);
            tags.add(tag);
        }
        event.setTags(tags);
        return event;
    }

    @Test
    public void theListFiltersByTagOrByNameAndNewResultsShowAll() {
        ArrayList<Events> both = new ArrayList<>(Arrays.asList(event("1", "Riverside Festival", 1, 2), event("2", "Backstage Session", 1)));
        EventsListAdapter adapter = new EventsListAdapter(phone.app(), both, null);
        // Tag 2 belongs only to the festival, so one row stays, with item id 1 matching its uid.
        adapter.setTagId(2);
        assertEquals(1, adapter.getCount());
        assertEquals(1, adapter.getItemId(0));
        // the name filter, any case, starts again from all events
        adapter.setFilter("BACKSTAGE");
        assertEquals(1, adapter.getCount());
        assertEquals(2, adapter.getItemId(0));
        // New results clear both filters.
        adapter.updateEvents(both);
        assertEquals(2, adapter.getCount());
    }

    /** In the background a push message becomes a notification; its dialog opens over the event, not over the last screen. */
    @Test
    public void aNotificationOpensItsDialogOverTheEvent() throws Exception {
        // The long wait lets the start finish before the app goes to the background; the push
        // extras name event 1 and the alert text the dialog shows.
        phone.launch().waitMs(3000);
        phone.back().home().push("e=1", "alert=Bob is here", "t=2", "device=2").waitMs(1000).notification();
        waitForText("Bob is here");
        // back dismisses the message dialog, and the screen under it is the event opened by the
        // notification.
        phone.back();
        waitUntil(() -> screen() instanceof EventViewActivity);
    }

    @Test
    public void noServerShowsTheOfflineDialogAndAReturningNetworkReloads() throws Exception {
        // With the servers stopped, the first load fails and the offline dialog shows; back
        // dismisses it, and the servers start again before the network changes.
        servers.stop();
        phone.launch();
        waitForText("No internet connection");
        phone.back();
        servers = server.Main.start();

        phone.network("off");
        // The sticky NetworkStatus is read straight after the broadcast has been handled.
        assertFalse(EventBus.getDefault().getStickyEvent(NetworkStatus.class).hasConnection());

        // mobile data comes back: the list loads
        phone.network("mobile");
        // Two rows after the change show that the returning connection reloaded the list whose
        // first load had failed.
        waitUntil(() -> rows().size() == 2);
        // a move to WiFi while connected is posted too
        phone.network("wifi");
        assertTrue(EventBus.getDefault().getStickyEvent(NetworkStatus.class).isWifi());
    }

    @Test
    public void adInformationReachesTheAdsAddress() throws Exception {
        phone.launch();
        // The ads endpoint is polled until its array has an entry; an error or unreadable reply
        // counts as not yet.
        waitUntil(() -> {
            try {
                return JsonParser.parseReader(new InputStreamReader(new URL("http://localhost:8080/ads").openStream())).getAsJsonArray().size() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject ad = JsonParser.parseReader(new InputStreamReader(new URL("http://localhost:8080/ads").openStream()))
                .getAsJsonArray().get(0).getAsJsonObject();
        // The first entry is checked for the app type, the platform and a non-empty advertising
        // id.
        assertEquals("B", ad.get("AppType").getAsString());
        assertEquals("android", ad.get("OS").getAsString());
        assertFalse(ad.get("AdID").getAsString().isEmpty());
    }
}
