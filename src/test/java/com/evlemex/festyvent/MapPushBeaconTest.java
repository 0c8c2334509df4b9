package com.evlemex.festyvent;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlemex.festyvent.view.event.EventViewActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import com.evlemex.festyvent.tools.bus.FindMeFriendLocation;
import de.greenrobot.event.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12, 21, 22, 23 in the silver app: the custom image map with find me (and the phone-number
 * prompt), push messages, check-ins and beacons, and a tap on an area's box that opens the Lineup.
 * The seeded Riverside Festival runs from today, so location and beacon windows are open.
 */
@Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class MapPushBeaconTest extends AppStartTest {

    @Before
    @Override
    public void startServer() throws Exception {
        // Ann has not given her phone number yet
        editSeed("users.json", "\"phone\": \"+447700900001\", ", "");
        super.startServer();
    }

    /** The phone with the event redeemed, Ann signed in from the map, and a GPS fix in the park. */
    private void signedInOnMap() throws Exception {
        phone.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        // the device: Bluetooth LE (switched off), a scanning service that takes the beacon library's requests, contacts
        shadowOf(phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(phone.app()).setComponentNameAndServiceForBindService(new ComponentName(phone.app(), org.altbeacon.beacon.service.BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        fix(51.4712, -0.1731);
        // past the welcome screen that a start with no user opens
        phone.launch().back().tap("button_redeem").type("redeem_edittext", "FEST1").tap("button_redeem");
        waitForText("Map");
        phone.tapText("Map");
        phone.tap("instructions_view_button_x").waitMs(500);
        phone.tap("map_locationlist"); // on the custom map this is the find-me button
        phone.tap("button_member_signin").tap("button1").type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        waitFor("POST /user/device ", "");
    }

    /** The phone's address book: the picked contact has the number last set here. */
    public static class Contacts extends ContentProvider {
        static String number;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {number});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Find a friend (on the custom map the add-pin button): the user picks a contact with this number. */
    private void locate(String number) {
        Contacts.number = number;
        phone.tap("map_addpin");
        Intent pick = shadowOf(phone.current()).getNextStartedActivityForResult().intent.setPackage(null); // as the app asked for it
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(phone.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        phone.settle();
    }

    private boolean toasted(int text) {
        return ShadowToast.showedToast(phone.app().getString(text));
    }

    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }



    /** Waits (at most ten seconds) for a request that starts with the given text and holds the other. */
    private void waitFor(String start, String holding) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String r : servers.requests()) if (r.startsWith(start) && r.contains(holding)) return;
            phone.waitMs(100);
        }
        throw new AssertionError("no request " + start + "..." + holding + " in " + servers.requests());
    }

    @Test
    public void findMeCheckinsPushAndBeacons() throws Exception {
        signedInOnMap();

        // job 12: find me asks for her number first (Bob's is taken), then -> who can find me -> visibility
        phone.tap("map_locationlist").type("dialog_single_input_et", "+447700900002").tap("dialog_single_input_btn_done");
        waitForText(phone.app().getString(R.string.map_phone_number_in_use));
        phone.back().type("dialog_single_input_et", "+447700900001").tap("dialog_single_input_btn_done");
        waitFor("POST /user/update-number ", "447700900001");
        waitUntil(() -> phone.current().findViewById(R.id.map_hidden_findme_panel).getVisibility() == View.VISIBLE);
        phone.tap("distances_panel_btn_done");
        waitFor("POST /user/event/1/visibility ", "VISIBLE");

        // job 22: a new fix reaches the server as a check-in
        fix(51.4690, -0.1700);
        waitFor("POST /user/checkins ", "51.469");

        // job 21: a push message opens the dialog; "send" says hi
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(phone.app().getPackageName())
                .putExtra("e", "1").putExtra("alert", "Bob is looking for you, can they find you?").putExtra("t", "1").putExtra("device", "2");
        // the system hands it to the receivers the manifest declares for it
        List<android.content.BroadcastReceiver> receivers = shadowOf(phone.app()).getReceiversForIntent(push);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(phone.app(), push);
        phone.settle();
        waitForText("Bob " + phone.app().getString(R.string.is_looking_for_you));
        phone.tap("notification_dialog_btn_ok");
        waitFor("POST /user/event/1/sayhi ", "");

        // job 12: find a friend: Bob has to allow it first (PENDING), then his last place shows (SUCCESS); an unknown number FAILED
        locate("+447700900002");
        waitFor("POST /user/event/1/locate ", "447700900002");
        for (int i = 0; i < 50 && !toasted(R.string.you_will_be_notified); i++) phone.waitMs(100);
        assertTrue(toasted(R.string.you_will_be_notified));
        bobSaysHi();
        locate("+447700900002");
        for (int i = 0; i < 50 && EventBus.getDefault().getStickyEvent(FindMeFriendLocation.class) == null; i++) phone.waitMs(100);
        assertEquals(51.4689, EventBus.getDefault().getStickyEvent(FindMeFriendLocation.class).getLat(), 1e-6);
        locate("+15550000000");
        waitForText(phone.app().getString(R.string.map_no_friend_cannot_be_found));

        // job 23: Bluetooth is off: the user is asked to switch it on; a beacon in range is reported
        assertTrue(toasted(R.string.enable_bluetooth));
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10);
        Beacon near = new Beacon.Builder().setId1(phone.app().getString(R.string.beacon_uuid)).setId2("1").setId3("1").setRssi(-20).setTxPower(-59).build();
        for (RangeNotifier n : BeaconManager.getInstanceForApplication(phone.app()).getRangingNotifiers()) n.didRangeBeaconsInRegion(Arrays.asList(near), null);
        waitFor("POST /user/beacon ", "\"minor\":1");

        // job 8 from the map: a tap inside the Dance Tent's box (image pixels 150,120 70x50) opens the Lineup on that area
        phone.back(); // the "cannot be found" dialog
        SubsamplingScaleImageView map = (SubsamplingScaleImageView) phone.find("customImageView");
        waitUntil(() -> map.getSWidth() > 0);
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888))); // as the screen draws it
        waitUntil(map::isReady);
        PointF at = map.sourceToViewCoord(185, 145);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        phone.waitMs(500);
        assertEquals(Arrays.asList(phone.app().getResources().getStringArray(R.array.tabconfig)).indexOf("TIMES"),
                ((EventViewActivity) phone.current()).getPager().getCurrentItem());
        assertTrue(phone.texts().toString(), Collections.indexOfSubList(phone.texts(), Arrays.asList("Dance Tent", "DJ Marlow")) >= 0);
    }

    /** Bob answers Ann's request from his own phone. */
    private void bobSaysHi() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8080/user/event/1/sayhi").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("C-Is-Authorized", "token-bob");
        c.getOutputStream().write("{}".getBytes());
        assertEquals(200, c.getResponseCode());
    }
}
