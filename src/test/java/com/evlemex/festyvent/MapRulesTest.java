/*
 * Robolectric checks of three rules the map jobs use: which ranged beacons are reported on the
 * event bus, how a geographic point becomes a pixel on a bounded custom map image, and how a
 * who-can-find-me row becomes a visibility string. The beacon test fakes a Bluetooth LE device,
 * creates the app's beacon service, then feeds a ranged list straight to every registered ranging
 * notifier while this test object listens on the bus.
 */
package com.evlemex.festyvent;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.evlemex.festyvent.model.event.MapBounds;
import com.evlemex.festyvent.tools.CustomMapLocation;
import com.evlemex.festyvent.tools.bus.BeaconSeen;
import com.evlemex.festyvent.tools.bus.WhoCanFindMeChoice;
import com.evlemex.festyvent.tools.serv.BeaconService;
import com.google.gson.Gson;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules the map, find-me and beacon jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * BeaconSeen events collected while this object is registered on the bus.
     */
    private final List<BeaconSeen> seen = new ArrayList<>();

    /**
     * Called by the bus for each posted BeaconSeen, found by its onEvent name.
     */
    public void onEvent(BeaconSeen b) {
        seen.add(b);
    }

    /** Only beacons nearer than R.dimen.beaconMaxDistance (5 m) are reported; an unknown distance (-1) is not. */
    @Test
    public void beaconDistanceFilter() {
        Application app = RuntimeEnvironment.getApplication();
        // the device: a phone with Bluetooth LE, whose scanning service accepts the library's requests
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Binding to the library's scanning service returns a dummy Messenger binder, so the bind
        // succeeds without a real scanner.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        Robolectric.buildService(BeaconService.class).create();
        // Runs the main-thread work queued so far before the ranging is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        // Distance in metres is -rssi/10 in integers: -20 gives 2, -90 gives 9, and 0 gives -1
        // (unknown); against the 5 m limit only minor 1 passes.
        Beacon.setDistanceCalculator((txPower, rssi) -> rssi < 0 ? -rssi / 10 : -1);
        EventBus.getDefault().register(this);
        String uuid = app.getString(R.string.beacon_uuid);
        List<Beacon> ranged = Arrays.asList(beacon(uuid, 1, -20), beacon(uuid, 2, -90), beacon(uuid, 3, 0));
        // Calls each notifier directly with the fake list and no region, as the library does after
        // a scan.
        for (RangeNotifier n : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) n.didRangeBeaconsInRegion(ranged, null);
        // Unregistered right away, so later posts are not collected.
        EventBus.getDefault().unregister(this);
        assertEquals(1, seen.size());
        assertEquals(1, seen.get(0).getMinor());
    }

    private static Beacon beacon(String uuid, int minor, int rssi) {
        return new Beacon.Builder().setId1(uuid).setId2("1").setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }

    /** The seeded bounds (corners clockwise from top left) put their middle in the middle of the image; outside is no point. */
    @Test
    public void customMapPlacesLocationsInsideTheBounds() {
        MapBounds[] c = new Gson().fromJson("[{lat:51.475,lon:-0.178},{lat:51.475,lon:-0.162},{lat:51.465,lon:-0.162},{lat:51.465,lon:-0.178}]", MapBounds[].class);
        CustomMapLocation map = new CustomMapLocation(c[0], c[1], c[2], c[3]);
        map.setWidth(800);
        map.setHeight(600);
        // The point lies halfway along both spans, so it lands at about 400,300 on an 800x600
        // image.
        PointF middle = map.translateToPixels(at(51.470, -0.170));
        assertEquals(400, middle.x, 4);
        assertEquals(300, middle.y, 4);
        // Longitude -0.177 is 0.001 of the 0.016 span from the left edge, 800 × 0.0625 = 50;
        // latitude 51.474 is 0.001 of the 0.010 span below the top, 600 × 0.1 = 60.
        PointF nearTopLeft = map.translateToPixels(at(51.474, -0.177));
        assertEquals(50, nearTopLeft.x, 4);
        assertEquals(60, nearTopLeft.y, 4);
        // North of the top edge at 51.475, so there is no pixel.
        assertNull(map.translateToPixels(at(51.480, -0.170)));
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** The who-can-find-me rows 0, 1, 2 are VISIBLE, PERMISSION, HIDDEN; nothing chosen (-1) is VISIBLE. */
    @Test
    public void whoCanFindMeChoices() {
        // Shifted by one, so row -1 reads index 0.
        String[] expected = {"VISIBLE", "VISIBLE", "PERMISSION", "HIDDEN"};
        for (int row = -1; row <= 2; row++) {
            WhoCanFindMeChoice choice = new WhoCanFindMeChoice("1");
            choice.setVisibility(row);
            assertEquals(expected[row + 1], choice.getVisibility());
        }
    }
}
