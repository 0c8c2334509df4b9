package com.evlemex.festyvent.view.user;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.BuildConfig;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.optionalViews.InstructionsView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Welcome screens, About dialog and the instructions screen, in the silver app's event. */
@Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class WelcomeScreensTest extends AppStartTest {

    /** The drawer opens at once (its slide runs on drawing, which the test's screen does not do). */
    private void openDrawer() {
        ((DrawerLayout) screen().findViewById(R.id.drawer_layout)).openDrawer(screen().findViewById(R.id.left_drawer), false);
        phone.settle();
    }

    @Test
    public void welcomeAboutAndInstructions() throws Exception {
        // past the welcome screen that a start with no user opens
        phone.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION").launch().back();
        phone.tap("button_redeem").type("redeem_edittext", "FEST1").tap("button_redeem");
        waitForText("Riverside Festival");
        assertTrue(screen() instanceof EventViewActivity);

        openDrawer();
        phone.tap("drawer_about");
        assertTrue(phone.texts().contains(phone.app().getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)));
        phone.back();

        openDrawer();
        phone.tap("drawer_welcome");
        assertTrue(screen() instanceof WelcomeScreen);
        assertTrue(screen().getIntent().getBooleanExtra("fromMenu", false));
        // a finger turns the pages to the last
        int pages = phone.app().getResources().getStringArray(R.array.welcomeScreens).length;
        for (int i = 1; i < pages; i++) phone.swipe("welcome_pager", "left").waitMs(300);
        assertEquals(pages - 1, ((ViewPager) screen().findViewById(R.id.welcome_pager)).getCurrentItem());
        phone.back();

        // the map tab shows its instructions until they are closed with the box ticked
        tab("Map");
        assertTrue(screen() instanceof InstructionsView);
        waitForText("Find your way");
        phone.tap("instructions_view_checkbox").tap("instructions_view_button_x");
        assertFalse(phone.app().getSharedPreferences("sharedPrefs", 0).getBoolean("instructions_MAP", true));
        assertTrue(screen() instanceof EventViewActivity);
        tab("Map");
        assertTrue(screen() instanceof EventViewActivity);
    }
}
