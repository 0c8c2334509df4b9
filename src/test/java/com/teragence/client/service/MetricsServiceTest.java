package com.teragence.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evlemex.festyvent.AppStartTest;

import org.junit.Test;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SpeedTestServer;

/** The app, started with the location allowed, starts its speed test. */
public class MetricsServiceTest extends AppStartTest {

    @Test
    public void appStartRegistersOnceRunsTheTestsAndReportsADeadZoneWithoutUdp() throws Exception {
        phone.grant("ACCESS_FINE_LOCATION");
        phone.launch();
        SpeedTestServer server = servers.speedTest;
        SharedPreferences prefs = phone.app().getSharedPreferences(MetricsService.PREFS, 0);
        // the download's "received" intent is the last one
        runUntil(() -> prefs.getLong("received_bytes", 0) > 20 * 500);
        assertEquals(1, server.count("RegisterDeviceRev2"));
        assertEquals(server.calls.get("RegisterDeviceRev2").get(0).get("DeviceId"),
                Long.toString(prefs.getLong(MetricsService.DEVICE_ID, 0)));
        Map<String, String> burst = server.calls.get("ReportBurst").get(0);
        assertEquals("20", burst.get("Arrived"));
        assertEquals(20, server.sent.get());
        assertEquals(20, server.calls.get("ReceivedBurst").get(0).get("Datagrams").split(",").length);
        // all bytes, the headers too
        assertTrue(Integer.parseInt(server.calls.get("ReportDownload").get(0).get("Size"))
                > SpeedTestServer.DOWNLOAD_SIZE);
        assertEquals(20 * 500, prefs.getLong("transmitted_bytes", 0));
        assertEquals(20, prefs.getLong("received_count", 0));

        // started again (as at the app's next start) with UDP blocked: a dead zone, no new registration
        server.udp.close();
        phone.app().startService(new Intent(phone.app(), MetricsService.class));
        runUntil(() -> server.count("ReportDeadzones") == 1);
        assertEquals(1, server.count("RegisterDeviceRev2"));
        assertEquals(1, server.count("ReportBurst"));
        assertEquals(burst.get("DeviceId"), server.calls.get("ReportDeadzones").get(0).get("DeviceId"));
    }

    /** Lets the app and its services run until done, or fails after thirty seconds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.waitMs(20);
        }
    }
}
