/*
 * Checks model rules on objects Gson reads from JSON built here, under Robolectric so that the
 * model and Utils calls get an application Context. Each test that needs the event rebuilds it
 * with event(), and its acts are placed to probe days, order and the event window. Area
 * descriptions are set as raw text to see how hide mode, payment, tabs and map boxes are read from
 * them, including bad and null text.
 */
package com.evlemex.festyvent.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evlemex.festyvent.model.event.AreaDescriptionBox;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Rules of the event, area, lineup and user model that the lineup, map and going screens rest on.
 * Objects are read from JSON the way the server sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRulesTest {

    /**
     * Dates in these strings are ISO-8601 instants ending in Z, so the adapter parses each with
     * Instant.parse; a date in another form makes fromJson throw.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class,
            (JsonDeserializer<Date>) (json, type, ctx) -> Date.from(Instant.parse(json.getAsString()))).create();

    /**
     * Reuses the id as uid and performance id and fixes the length at 60; the name goes in the
     * performance, and the tests expect getName to return it.
     */
    private static String lineup(long id, String start, String name) {
        return "{\"id\":" + id + ",\"uid\":" + id + ",\"startTime\":\"" + start + "\",\"length\":60,"
                + "\"performance\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"artists\":[],\"urls\":[]}}";
    }

    /**
     * Event 7 runs in UTC from day one 12:00 to day three 23:00. Main (order 2) lists its acts out
     * of time order, with Early at 11:00 before the start; Tent (order 1) has Kit on day two and
     * Late after the official end.
     */
    private static SingleEvent event() {
        return GSON.fromJson("{\"uid\":\"7\",\"tz\":\"UTC\","
                + "\"officialStart\":\"2015-06-01T12:00:00Z\",\"officialEnd\":\"2015-06-03T23:00:00Z\","
                + "\"areas\":[{\"id\":1,\"name\":\"Main\",\"order\":2,\"lineup\":["
                + lineup(10, "2015-06-01T20:00:00Z", "Abba") + ","
                + lineup(11, "2015-06-01T14:00:00Z", "Zed") + ","
                + lineup(12, "2015-06-02T15:00:00Z", "Mo") + ","
                + lineup(13, "2015-06-01T11:00:00Z", "Early") + "]},"
                + "{\"id\":2,\"name\":\"Tent\",\"order\":1,\"lineup\":["
                + lineup(20, "2015-06-02T13:00:00Z", "Kit") + ","
                + lineup(21, "2015-06-05T10:00:00Z", "Late") + "]}]}", SingleEvent.class);
    }

    private static Date at(String instant) {
        return Date.from(Instant.parse(instant));
    }

    private static Areas area(String description) {
        Areas area = new Areas();
        area.setDescription(description);
        return area;
    }

    @Test
    public void lineupDaysAreDistinctDaysInsideTheEventWindowSortedAndListedPerDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        SingleEvent event = event();
        // Day one first appears with the 20:00 act (first in list order), day two with Mo; the act
        // before the official start and the one after the end give no day.
        ArrayList<Date> days = event.getUniqueLineupDays(ctx);
        // The expected days pass through the same convertToOffsetHour call, so the check holds
        // whatever offset it applies and tests only which acts pick the days and their order.
        assertEquals(Arrays.asList(Utils.convertToOffsetHour(ctx, at("2015-06-01T20:00:00Z")),
                Utils.convertToOffsetHour(ctx, at("2015-06-02T15:00:00Z"))), days);

        Areas main = event.getAreas().get(0);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Rows come back by start time (Early 11:00, Zed 14:00, Abba 20:00) and keep Early
        // although it starts before the official start: only the day list applies the event
        // window.
        List<Lineup> byTime = main.getLineupsPerDay(days.get(0), utc, ctx);
        assertEquals(Arrays.asList("Early", "Zed", "Abba"), names(byTime));
        // The true argument orders the same rows by name.
        assertEquals(Arrays.asList("Abba", "Early", "Zed"), names(main.getLineupsPerDay(days.get(0), utc, ctx, true)));
        assertEquals(Arrays.asList("Kit"), names(event.getAreas().get(1).getLineupsPerDay(days.get(1), utc, ctx)));

        assertSame(event.getAreas().get(1), event.getAreaForLineup(event.getAreas().get(1).getLineup().get(0)));
        // Areas sort by their order field, so Tent (1) precedes Main (2) though Main is first in
        // the JSON.
        assertEquals(Arrays.asList("Tent", "Main"), Arrays.asList(event.getAreasSorted().get(0).getName(),
                event.getAreasSorted().get(1).getName()));
        // The calendar uid joins event uid and lineup uid with a dash: Main's third act is Mo, uid
        // 12, giving 7-12.
        assertEquals("7-12", event.getAreas().get(0).getLineup().get(2).getCalendarUid(event));
    }

    private static List<String> names(List<Lineup> lineups) {
        List<String> names = new ArrayList<>();
        for (Lineup l : lineups) {
            names.add(l.getName());
        }
        return names;
    }

    @Test
    public void areaDescriptionGivesHideModeTimesPaymentTabsAndMapBoxes() {
        assertEquals(Areas.HideMode.COMPLETELY, area("{\"hideMode\":\"hideCompletely\"}").getHideMode());
        assertEquals(Areas.HideMode.ONLY_TIME, area("{\"hideMode\":\"showOnlyTime\"}").getHideMode());
        assertEquals(Areas.HideMode.SHOW_ALPHABETICALLY, area("{\"hideMode\":\"showAlphabetically\"}").getHideMode());
        assertEquals(Areas.HideMode.HIDE_DATE_TIME, area("{\"hideMode\":\"hideDateAndTime\"}").getHideMode());
        assertEquals(Areas.HideMode.NONE, area("{\"hideMode\":\"HIDECOMPLETELY\"}").getHideMode());
        // Matching is case-sensitive (upper case gave NONE above); text that is not JSON, and a
        // null description, also give NONE rather than throwing.
        assertEquals(Areas.HideMode.NONE, area("not json {").getHideMode());
        assertEquals(Areas.HideMode.NONE, area(null).getHideMode());

        // showInVip is split at each dot; the value yes hides times without making a payment area.
        Areas hidden = area("{\"hideTimesForPerformances\":\"yes\",\"showInVip\":\"gold.silver\"}");
        assertTrue(hidden.hideTimes());
        assertFalse(hidden.isPayment());
        assertArrayEquals(new String[]{"gold", "silver"}, hidden.showInTabs());
        Areas paid = area("{\"hideTimesForPerformances\":\"payments\"}");
        assertTrue(paid.isPayment());
        assertFalse(paid.hideTimes());
        // A description without showInVip still gives one empty tab name, while a null description
        // gives an empty array.
        assertArrayEquals(new String[]{""}, paid.showInTabs());
        assertArrayEquals(new String[0], area(null).showInTabs());

        // Three boxes go in, one with an empty width, and two come back; the first covers x 10 to
        // 15 and y 20 to 25.
        Areas mapped = area("{\"mapArea1\":{\"x\":\"10\",\"y\":\"20\",\"width\":\"5\",\"height\":\"5\"},"
                + "\"mapArea2\":{\"x\":\"0\",\"y\":\"0\",\"width\":\"\",\"height\":\"9\"},"
                + "\"mapArea3\":{\"x\":\"1\",\"y\":\"1\",\"width\":\"2\",\"height\":\"2\"}}");
        ArrayList<AreaDescriptionBox> boxes = mapped.getMapAreas();
        assertEquals(2, boxes.size());
        assertTrue(boxes.get(0).inBox(11, 21));
        // Both x edges lie outside the box: 10 (left) and 15 (left plus width) fail while 11
        // passes.
        assertFalse(boxes.get(0).inBox(10, 21));
        assertFalse(boxes.get(0).inBox(15, 21));
        assertTrue(area(null).getMapAreas().isEmpty());
    }

    @Test
    public void anEventIsLockedWhenRestrictedOrKeyedLocked() {
        // Only upper-case LOCKED locks by key; restricted true locks on its own.
        Events open = GSON.fromJson("{\"uid\":\"1\",\"key\":\"locked\"}", Events.class);
        assertFalse(open.isLockedEvent());
        assertTrue(GSON.fromJson("{\"uid\":\"1\",\"key\":\"LOCKED\"}", Events.class).isLockedEvent());
        assertTrue(GSON.fromJson("{\"uid\":\"1\",\"restricted\":true}", Events.class).isLockedEvent());
    }

    @Test
    public void attendingListsSplitByEndTimeProgrammeAndLineupFlags() {
        ServerUser user = GSON.fromJson("{\"uid\":\"u\",\"attending\":["
                + "{\"uid\":\"1\",\"officialEnd\":\"2000-01-01T00:00:00Z\",\"programmes\":[5]},"
                + "{\"uid\":\"2\",\"officialEnd\":\"2100-01-01T00:00:00Z\",\"programmes\":[5]},"
                + "{\"uid\":\"3\",\"officialEnd\":\"2100-01-01T00:00:00Z\"}],"
                + "\"flaggedAsAttending\":[" + lineup(20, "2015-06-02T13:00:00Z", "Kit") + ","
                + lineup(11, "2015-06-01T14:00:00Z", "Zed") + "]}", ServerUser.class);

        // Event 1 has ended, so it alone is attended; 2 and 3 end far ahead and count as
        // attending.
        assertEquals(Arrays.asList("1"), uids(user.getAttending(ServerUser.EventCategory.ATTENDED)));
        assertEquals(Arrays.asList("2", "3"), uids(user.getAttending(ServerUser.EventCategory.ATTENDING)));
        // Programme 5 leaves only event 2: event 1 has ended and event 3 has no programme.
        assertEquals(Arrays.asList("2"), uids(user.getAttending(ServerUser.EventCategory.ATTENDING, 5L)));
        assertTrue(user.getAttending(ServerUser.EventCategory.VIEWED).isEmpty());

        Events again = new Events();
        again.setUid("3");
        // Events match by uid: a new object with the listed uid 3 adds nothing, so the count stays
        // 3.
        user.attending(again);
        assertEquals(3, user.getAttending().size());
        Events fresh = new Events();
        fresh.setUid("9");
        assertFalse(user.isAttending(fresh));
        user.attending(fresh);
        assertTrue(user.isAttending(fresh));

        SingleEvent event = event();
        // true gives the flagged acts, false the rest, both by start time: Zed (day one) before
        // Kit (day two) though flagged as Kit, Zed; and Early, Abba, Mo, Late, including acts
        // outside the event window.
        assertEquals(Arrays.asList("Zed", "Kit"), names(user.getAttendingLineups(event, true)));
        assertEquals(Arrays.asList("Early", "Abba", "Mo", "Late"), names(user.getAttendingLineups(event, false)));
    }

    private static List<String> uids(List<Events> events) {
        List<String> uids = new ArrayList<>();
        for (Events e : events) {
            uids.add(e.getUid());
        }
        return uids;
    }
}
