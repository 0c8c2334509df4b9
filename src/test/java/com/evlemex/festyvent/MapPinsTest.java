package com.evlemex.festyvent;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Find me and find a friend on the map stand-in (Winter Warmup, event 3, has no map image; the plain app opens it by its
 * link): points of interest with distances in miles, then in km; an own pin added, named and stored,
 * then removed through its info window.
 */
public class MapPinsTest extends AppStartTest {

    @Test
    public void distancesAndOwnPins() throws Exception {
        phone.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        phone.locate(53.4790, -2.2440);
        phone.launch();
        waitForText("Riverside Festival");
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festyvent://event/3")));
        waitForText("Map");
        phone.tapText("Map");
        phone.tap("instructions_view_button_x");

        // the seeded places, nearest first, in miles (Main Hall about 140 m away)
        phone.tap("map_locationlist");
        waitForText("0.1mi");

        // a tap on a place (its marker was set when the screen first showed) closes the panel
        phone.tapText("Hot Drinks");
        phone.waitMs(1000);
        assertFalse(phone.texts().contains("0.1mi"));

        // a pin needs a signed-in user; then it is dropped where the user is and named
        phone.tap("map_addpin");
        phone.tap("button_member_signin").tap("button1").type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        for (int i = 0; i < 50 && !(phone.current() instanceof com.evlemex.festyvent.view.event.EventViewActivity); i++) phone.waitMs(100);
        phone.tap("map_addpin").tap("distances_panel_btn_done").type("name_pin_dialog_et", "Our tent");
        phone.done("name_pin_dialog_et");
        // kept by the app's store (the key-value files), so it is there after a restart
        waitUntil(this::pinStored);

        // km chosen (the silver app's drawer stores it: EventScreenTest); the reopened list shows the
        // pin first, at the bottom of the map
        phone.app().getSharedPreferences("sharedPrefs", 0).edit().putBoolean("distance_switch", true).commit();
        phone.tap("map_locationlist");
        waitForText("0.1km");
        View panel = phone.find("map_hidden_distances_panel");
        assertEquals(((View) panel.getParent()).getHeight(), panel.getBottom());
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
