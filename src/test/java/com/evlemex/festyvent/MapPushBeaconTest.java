package com.evlemex.festyvent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.tools.bus.FindMeFriendLocation;
import de.greenrobot.event.EventBus;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the silver app: the custom image map with find me (and the phone-number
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
        phone.locate(51.4712, -0.1731);
        // past the welcome screen that a start with no user opens
        phone.launch().back().tap("button_redeem").type("redeem_edittext", "FEST1").tap("button_redeem");
        waitForText("Map");
        phone.tapText("Map");
        phone.tap("instructions_view_button_x").waitMs(500);
        phone.tap("map_locationlist"); // on the custom map this is the find-me button
        phone.tap("button_member_signin").tap("button1").type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        waitFor("POST /user/device ", "");
    }

    private boolean toasted(int text) {
        return ShadowToast.showedToast(phone.app().getString(text));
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

        // find me asks for her number first (Bob's is taken), then -> who can find me -> visibility
        phone.tap("map_locationlist").type("dialog_single_input_et", "+447700900002").tap("dialog_single_input_btn_done");
        waitForText(phone.app().getString(R.string.map_phone_number_in_use));
        phone.back().type("dialog_single_input_et", "+447700900001").tap("dialog_single_input_btn_done");
        waitFor("POST /user/update-number ", "447700900001");
        waitUntil(() -> phone.current().findViewById(R.id.map_hidden_findme_panel).getVisibility() == View.VISIBLE);
        phone.tap("distances_panel_btn_done");
        waitFor("POST /user/event/1/visibility ", "VISIBLE");

        // a new fix reaches the server as a check-in
        phone.locate(51.4690, -0.1700);
        waitFor("POST /user/checkins ", "51.469");
        // find a friend sends where she is now, and asks Bob (PENDING)
        phone.tap("map_addpin").pick("+447700900002");
        waitFor("POST /user/event/1/locate ", "\"lat\":51.469,\"lon\":-0.17},\"phone\":\"+447700900002\"");
        for (int i = 0; i < 50 && !toasted(R.string.you_will_be_notified); i++) phone.waitMs(100);
        assertTrue(toasted(R.string.you_will_be_notified));

        // a push message opens the dialog; "send" says hi
        phone.push("e=1", "alert=Bob is looking for you, can they find you?", "t=1", "device=2");
        waitForText("Bob " + phone.app().getString(R.string.is_looking_for_you));
        phone.tap("notification_dialog_btn_ok");
        waitFor("POST /user/event/1/sayhi ", "");

        // find a friend: Bob has to allow it first (PENDING), then his last place shows (SUCCESS); an unknown number FAILED
        bobSaysHi();
        phone.tap("map_addpin").pick("+447700900002");
        for (int i = 0; i < 50 && EventBus.getDefault().getStickyEvent(FindMeFriendLocation.class) == null; i++) phone.waitMs(100);
        assertEquals(51.4689, EventBus.getDefault().getStickyEvent(FindMeFriendLocation.class).getLat(), 1e-6);
        phone.tap("map_addpin").pick("+15550000000");
        waitForText(phone.app().getString(R.string.map_no_friend_cannot_be_found));

        // Bluetooth is off: the user is asked to switch it on, does, and a beacon in range is reported
        assertTrue(toasted(R.string.enable_bluetooth));
        phone.command("bluetooth on");
        phone.command("beacon " + phone.app().getString(R.string.beacon_uuid) + " 1 1 2");
        waitFor("POST /user/beacon ", "\"minor\":1");

        // the Lineup from the map: a tap inside the Dance Tent's box (image pixels 150,120 70x50) opens the Lineup on that area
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
