/*
 * Checks Utils helpers: the payment block driven by a sticky UserHasPaidLineupTimes on the default
 * EventBus, the per-day split of lineups around the day start hour, kilometre distance and the
 * nearest date. The sticky event is the only state shared between tests.
 */
package com.evlemex.festyvent.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final long HOUR = 3600000L;

    @After
    public void clearPaidState() {
        // The default bus is process-wide and keeps sticky events after a test; removing it lets
        // later tests start unpaid.
        EventBus.getDefault().removeStickyEvent(UserHasPaidLineupTimes.class);
    }

    private static Areas area(String hideTimes) {
        Areas area = new Areas();
        area.setDescription("{\"hideTimesForPerformances\":\"" + hideTimes + "\"}");
        return area;
    }

    @Test
    public void paymentAreasStayBlockedUntilThePurchaseIsPosted() {
        // Only a payments area is blocked, and only while no paid event is sticky.
        assertTrue(Utils.isPaymentBlocked(area("payments")));
        assertFalse(Utils.isPaymentBlocked(area("yes")));

        EventBus.getDefault().postSticky(new UserHasPaidLineupTimes());
        assertFalse(Utils.isPaymentBlocked(area("payments")));
    }

    @Test
    public void actsBeforeTheDayStartHourBelongToThePreviousDay() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        long saturday = 1404432000000L; // 2014-07-05 00:00 UTC; R.integer.hours is 6
        Lineup lateNight = new Lineup();
        // 02:00 is before the day start hour, so this act belongs to Friday; the 07:00 act stays
        // on Saturday.
        lateNight.setStartTime(new Date(saturday + 2 * HOUR));
        Lineup morning = new Lineup();
        morning.setStartTime(new Date(saturday + 7 * HOUR));
        Areas area = area("no");
        area.setLineup(new ArrayList<>(Arrays.asList(lateNight, morning)));

        // Any time inside a day selects it: noon Friday gives the 02:00 act, noon Saturday the
        // 07:00 one.
        List<Lineup> friday = area.getLineupsPerDay(new Date(saturday - 12 * HOUR), utc, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(lateNight), friday);
        List<Lineup> sat = area.getLineupsPerDay(new Date(saturday + 12 * HOUR), utc, RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(morning), sat);
    }

    @Test
    public void distanceBetweenTwoPlacesInKilometres() {
        LatLng london = new LatLng(51.5074, -0.1278);
        LatLng paris = new LatLng(48.8566, 2.3522);
        // Compared within one kilometre; a point to itself gives zero.
        assertEquals(343.5, Utils.calculateDistanceInKM(london, paris), 1.0);
        assertEquals(0.0, Utils.calculateDistanceInKM(london, london), 1e-9);
    }

    @Test
    public void nearestDateOnEitherSide() {
        Date now = new Date(1404432000000L);
        Date before = new Date(now.getTime() - 10 * HOUR);
        Date soon = new Date(now.getTime() + 3 * HOUR);
        Date later = new Date(now.getTime() + 20 * HOUR);
        List<Date> dates = new ArrayList<>(Arrays.asList(later, before, soon));

        // The nearest date is by absolute gap on either side: 3 hours ahead beats 10 behind and 20
        // ahead; without it, 10 behind beats 20 ahead; an empty list gives null.
        assertEquals(soon, Utils.getNearestDate(dates, now));
        dates.remove(soon);
        assertEquals(before, Utils.getNearestDate(dates, now));
        assertNull(Utils.getNearestDate(new ArrayList<Date>(), now));
    }
}
