package com.evlemex.festyvent;

import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 12 on the map stand-in (the event here has no map image): points of interest with distances
 * in miles, then in km; an own pin added, named and stored, then removed through its info window.
 */
@Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class MapPinsTest extends AppStartTest {

    @Before
    @Override
    public void startServer() throws Exception {
        editSeed("events.json", "\"mapImage\": \"http://localhost:8080/img/riverside-map.png\",", "");
        super.startServer();
    }



    @Test
    public void distancesAndOwnPins() throws Exception {
        phone.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        phone.locate(51.4712, -0.1731);
        // past the welcome screen that a start with no user opens
        phone.launch().back().tap("button_redeem").type("redeem_edittext", "FEST1").tap("button_redeem");
        waitForText("Map");
        phone.tapText("Map");
        phone.tap("instructions_view_button_x");

        // the seeded places, nearest first, in miles (Main Stage about 110 m away)
        phone.tap("map_locationlist");
        waitForText("0.1mi");

        // a touch beside the panel closes it
        phone.find("map_empty_view").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        phone.waitMs(1000);

        // a pin needs a signed-in user; then it is dropped where the user is and named
        phone.tap("map_addpin");
        phone.tap("button_member_signin").tap("button1").type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        for (int i = 0; i < 50 && !(phone.current() instanceof com.evlemex.festyvent.view.event.EventViewActivity); i++) phone.waitMs(100);
        phone.tap("map_addpin").tap("distances_panel_btn_done").type("name_pin_dialog_et", "Our tent");
        phone.done("name_pin_dialog_et");
        // kept by the app's store (the key-value files), so it is there after a restart
        waitUntil(this::pinStored);

        // km chosen in the drawer; the reopened list (refreshed by the next fix) shows the pin first
        DrawerLayout drawer = (DrawerLayout) phone.current().findViewById(R.id.drawer_layout);
        drawer.openDrawer(drawer.findViewById(R.id.left_drawer), false);
        phone.tap("drawer_distance_switch");
        drawer.closeDrawer(drawer.findViewById(R.id.left_drawer), false);
        phone.tap("map_locationlist");
        phone.locate(51.4712, -0.1731);
        waitForText("0.1km");
        // its info window removes it from the store
        phone.tap("distances_row_location_label").tapText("Our tent");
        waitUntil(() -> !pinStored());
    }

    private boolean pinStored() {
        try {
            for (File f : new File(phone.app().getFilesDir(), "snappydb").listFiles())
                if (new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("Our ten")) return true; // Kryo marks a string's last letter
            return false;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
