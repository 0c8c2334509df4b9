package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.StartRMData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The phone's Bluetooth LE radio: the system feature, an adapter that starts switched off, and the
 * beacon library's scanning service (org.altbeacon.beacon.service.BeaconService), which keeps the
 * regions the app monitors and ranges. The radio cannot scan under Robolectric: a beacon in range is
 * handed to the notifiers that the app sets on the library's BeaconManager, as that service would
 * (the first time in a monitored region: entered; in a ranged region: ranged).
 */
public class PhoneBluetooth {
    private static final Set<Region> monitored = new HashSet<>(), ranged = new HashSet<>(), entered = new HashSet<>();

    static void install(Application app) {
        monitored.clear();
        ranged.clear();
        entered.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the library's requests: start / stop ranging (2, 3) and monitoring (4, 5) of a region
        Handler service = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (!(m.obj instanceof StartRMData)) return;
                Region region = ((StartRMData) m.obj).getRegionData();
                if (m.what == 2) ranged.add(region);
                if (m.what == 3) ranged.remove(region);
                if (m.what == 4) monitored.add(region);
                if (m.what == 5) monitored.remove(region);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "org.altbeacon.beacon.service.BeaconService"),
                new Messenger(service).getBinder());
    }

    static void switchOn(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A beacon METRES away: the app's monitored region that holds it is entered, and the beacon ranged. */
    static void beacon(Application app, String uuid, String major, String minor, double metres) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            System.out.println("(Bluetooth is off: no beacon seen)");
            return;
        }
        Beacon beacon = new Ranged(new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setTxPower(-59).setRssi(-70).build(), metres);
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        for (Region region : new ArrayList<>(monitored)) {
            if (region.matchesBeacon(beacon) && entered.add(region)) {
                for (MonitorNotifier n : manager.getMonitoringNotifiers()) n.didEnterRegion(region);
            }
        }
        shadowOf(Looper.getMainLooper()).idle(); // the app's requests reach the service
        boolean seen = false;
        for (Region region : new ArrayList<>(ranged)) {
            if (!region.matchesBeacon(beacon)) continue;
            for (RangeNotifier n : manager.getRangingNotifiers()) n.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
            seen = true;
        }
        if (!seen) System.out.println("(no app ranges that beacon)");
    }

    /** A ranged beacon at a measured distance. */
    private static class Ranged extends Beacon {
        Ranged(Beacon beacon, double metres) {
            super(beacon);
            mDistance = metres;
        }
    }
}
