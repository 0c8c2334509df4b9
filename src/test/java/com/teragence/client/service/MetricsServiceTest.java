package com.teragence.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersOnceRunsTheTestsAndReportsADeadZoneWithoutUdp() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress(80), 0);
        SpeedTestServer server = SpeedTestServer.start(web);
        web.start();
        try {
            SharedPreferences prefs = app.getSharedPreferences(MetricsService.PREFS, 0);
            ServiceController<MetricsService> service = Robolectric.buildService(MetricsService.class,
                    new Intent(app, MetricsService.class)).create().startCommand(0, 1);
            // the download's "received" intent is the last one
            runUntil(service, () -> prefs.getLong("received_bytes", 0) > 20 * 500);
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

            server.udp.close();
            service.withIntent(new Intent(app, MetricsService.class)).startCommand(0, 2);
            runUntil(service, () -> server.count("ReportDeadzones") == 1);
            assertEquals(1, server.count("RegisterDeviceRev2"));
            assertEquals(1, server.count("ReportBurst"));
            assertEquals(burst.get("DeviceId"), server.calls.get("ReportDeadzones").get(0).get("DeviceId"));
        } finally {
            server.stop();
            web.stop(0);
        }
    }

    /** Runs the main looper and hands SpeedTest's intents to the service until done. */
    private void runUntil(ServiceController<MetricsService> service, BooleanSupplier done)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(next).startCommand(0, 0);
            }
            Thread.sleep(20);
        }
    }
}
