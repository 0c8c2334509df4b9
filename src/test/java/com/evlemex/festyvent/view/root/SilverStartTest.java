package com.evlemex.festyvent.view.root;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.user.WelcomeScreen;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The silver app's start: no event yet leads to Redeem (under the welcome screen); a kept event opens at the next start. */
@Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class SilverStartTest extends AppStartTest {

    @Test
    public void silverStartsAtRedeemUntilAnEventIsKept() throws Exception {
        phone.launch();
        assertTrue(String.valueOf(screen()), screen() instanceof WelcomeScreen);
        phone.back();
        assertTrue(String.valueOf(screen()), screen() instanceof RedeemActivity);

        // as a redeemed code keeps it
        StaticDataBuildInfo.getInstance(phone.app()).setEventId("1");
        phone.launch();
        assertTrue(String.valueOf(screen()), screen() instanceof WelcomeScreen);
        phone.back();
        assertTrue(String.valueOf(screen()), screen() instanceof EventViewActivity);
        assertEquals("1", screen().getIntent().getStringExtra("event_id"));
    }
}
