/*
 * Runs one measurement round against a test server and reports it. runMeasurement first spends
 * five seconds sampling device traffic and adds battery and screen state as properties. It then
 * lets NetworkSelector pick a SocketFactory. runTests uses one UDP socket to send a reported
 * burst, then to receive and report the server's burst, and optionally fetches an HTTP body over
 * TCP. Each phase sends an intent to MetricsService with its DataCount, while a missing socket or
 * a rejected report sends a "deadzone" intent instead. startAsync runs the whole round off the
 * calling thread through SpeedTestTask.
 */
package app.speedtest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.teragence.client.service.MetricsService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Random;

import app.speedtest.data.BurstReport;
import app.speedtest.data.DownloadReport;
import app.speedtest.data.Property;
import app.speedtest.data.ReceivedBurstRequest;
import app.speedtest.data.ServiceClient;
import app.speedtest.data.ThroughputSample;
import app.util.Callback2;
import app.util.DataCount;
import app.util.Log2;
import app.util.RateResult;
import app.util.SocketFactory;
import app.util.TaskRunner;

public class SpeedTest {

    private static final String TAG = SpeedTest.class.getName();

    /**
     * Sends an HTTP/1.1 GET for /rand/<random name> to downloadHost and reads until the server
     * closes the connection. It then reports the byte count and timings through ServiceClient and
     * returns the byte count, which runTests forwards to MetricsService.
     */
    private static int downloadTest(Socket socket, Measurement params) throws IOException {
        Random random = new Random();
        // 130 random bits printed in base 36 give a name of at most 26 characters, drawn fresh for
        // every call.
        String filename = new BigInteger(130, random).toString(36);
        DataOutputStream dos = new DataOutputStream(new DataOutputStream(socket.getOutputStream()));
        dos.writeBytes("GET /rand/" + filename + " HTTP/1.1\r\n");
        dos.writeBytes("Host: " + params.config.downloadHost.getHostName() + "\r\n");
        // With Connection: close the server ends the stream, and only that end (read returning -1)
        // stops the loop below.
        dos.writeBytes("Connection: close\r\n\r\n");
        // Both timings are milliseconds measured from this point.
        double start = System.currentTimeMillis();
        dos.flush();
        DataInputStream dis = new DataInputStream(socket.getInputStream());
        int bytesReceived = 0;
        int n;
        double tResponse = -1;
        byte[] buffer = new byte[2048];
        boolean foundHeader = false;
        while ((n = dis.read(buffer)) != -1) {
            // Chunks are searched only until the header end is found. timeToBody becomes the time
            // of the first chunk containing "\r\n\r\n", and stays -1 if no single chunk contains
            // it.
            if (!foundHeader && new String(buffer, 0, n).indexOf("\r\n\r\n") != -1) {
                tResponse = System.currentTimeMillis() - start;
                foundHeader = true;
            }
            // The count includes the response headers, not just the body.
            bytesReceived += n;
        }
        double tComplete = System.currentTimeMillis() - start;
        final DownloadReport report = new DownloadReport();
        report.deviceId = params.deviceId;
        report.locationStatus = params.locationStatus;
        report.networkStatus = params.networkStatus;
        report.testId = params.config.configId;
        report.ownerKey = "YOUR_ACCESS_KEY";
        report.size = bytesReceived;
        // Casting to int drops fractional milliseconds; -1 passes through unchanged when no header
        // end was seen.
        report.timeToBody = (int) tResponse;
        report.timeToComplete = (int) tComplete;
        Log2.debug(TAG, String.format("Download test completed, %d, %f, %f",
                bytesReceived, tResponse, tComplete));
        // The report's outcome is not checked here, so the byte count is returned either way.
        ServiceClient.reportDownload(report);
        return bytesReceived;
    }

    /**
     * Hands a SpeedTestTask to TaskRunner; after runMeasurement returns, the callback, if
     * non-null, receives null from onPostExecute.
     */
    public static AsyncTask<Measurement, Void, Void> startAsync(Measurement params,
                                                                Callback2<Void> callback) {
        return TaskRunner.execute(new SpeedTestTask(callback), new Measurement[]{params});
    }

    /**
     * Receives the server's burst, reports the received samples and returns the received data counts.
     */
    private static DataCount uploadTest(DatagramSocket socket, Measurement params)
            throws IOException, MeasurementException {
        int latency = PingProbe.measureLatency(params.config, socket, 1 * 1000);
        // A returnVal of 1 asks for packetCount packets within receiveTimeout, both unscaled.
        ThroughputSample[] downloadSamples = collectSamples(socket, params, 1);
        // Counts every sample as a full packet: 40 samples with a packetSize of 1200 give
        // DataCount(40, 48000).
        DataCount dataCount = new DataCount(
                downloadSamples.length,
                downloadSamples.length * params.config.packetSize);
        final ReceivedBurstRequest receiptRequest = new ReceivedBurstRequest();
        receiptRequest.deviceId = params.deviceId;
        receiptRequest.datagrams = downloadSamples;
        receiptRequest.locationStatus = params.locationStatus;
        receiptRequest.networkStatus = params.networkStatus;
        receiptRequest.testId = params.config.configId;
        receiptRequest.ownerKey = "YOUR_ACCESS_KEY";
        boolean success = ServiceClient.reportReceivedBurst(receiptRequest);
        // A rejected report becomes a MeasurementException, which runTests turns into a deadzone
        // intent.
        if (!success) {
            throw new MeasurementException("Measurement report failed");
        }
        return dataCount;
    }

    /**
     * Sends a burst of packets and returns the transmitted data counts.
     */
    private static DataCount sendPackets(DatagramSocket socket, Measurement params,
                                         int packetNum, int returnVal) {
        // Sends packetCount × returnVal packets, each built with the device id and the burst id
        // packetNum, spaced by sendInterval.
        PingProbe.send(
                PingProbe.buildPackets(params.config.packetCount * returnVal, params.config.packetSize,
                        params.config.serverAddress, params.config.serverPort, params.deviceId, packetNum),
                params.config.sendInterval, socket);
        // Uses packetCount unscaled, which equals the packets sent for the returnVal of 1 that
        // udpTest passes; e.g. 50 packets of 1000 bytes give DataCount(50, 50000).
        DataCount dataCount = new DataCount(params.config.packetCount,
                params.config.packetCount * params.config.packetSize);
        // Waits postSendDelay before returning, so the report that follows is sent only after that
        // pause.
        try {
            Thread.sleep(params.config.postSendDelay);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so later blocking
            // calls still see it.
            Thread.currentThread().interrupt();
        }
        return dataCount;
    }

    /**
     * Sends a burst of packets, reports it together with the given properties and
     * returns the transmitted data counts.
     */
    private static DataCount udpTest(DatagramSocket socket, Measurement params,
                                     Property[] props) throws SocketException, MeasurementException {
        // Runs a latency probe with a 1000 ms argument on the socket before the burst is sent.
        final int latencyValue = PingProbe.measureLatency(params.config, socket, 1 * 1000);
        Random random = new Random();
        // Any int, negative included, may be drawn; the same value tags the sent packets and
        // becomes the report's burstId.
        int packetNum = random.nextInt();
        DataCount dataCount = sendPackets(socket, params, packetNum, 1);
        // The socket's local port is reported alongside the burst id.
        final int currentPort = socket.getLocalPort();
        final BurstReport burstReport = new BurstReport();
        burstReport.deviceId = params.deviceId;
        burstReport.burstId = packetNum;
        burstReport.locationStatus = params.locationStatus;
        burstReport.networkStatus = params.networkStatus;
        burstReport.port = currentPort;
        burstReport.testId = params.config.configId;
        burstReport.extraData = props;
        burstReport.ownerKey = "YOUR_ACCESS_KEY";
        // props carry the traffic rates, battery level and screen state gathered by
        // runMeasurement.
        boolean success = ServiceClient.reportBurst(burstReport);
        // A false result aborts the phase, so no transmitted count reaches MetricsService.
        if (!success) {
            throw new MeasurementException("Measurement report failed");
        }
        return dataCount;
    }

    /**
     * Samples the receive and transmit rates over five seconds.
     */
    private static RateResult sampleTraffic(boolean useTotal) {
        long rx1;
        long tx1;
        double rxRate;
        double txRate;
        // useTotal reads TrafficStats counters for all interfaces; otherwise only the mobile
        // counters are used.
        if (useTotal) {
            rx1 = TrafficStats.getTotalRxBytes();
            tx1 = TrafficStats.getTotalTxBytes();
        } else {
            rx1 = TrafficStats.getMobileRxBytes();
            tx1 = TrafficStats.getMobileTxBytes();
        }
        final long t1 = System.currentTimeMillis();
        try {
            // An interruption is swallowed and ends the wait early; the rates below still divide
            // by the actual elapsed interval.
            Thread.sleep(5000);
        } catch (Exception e) {
            // ignore
        }
        double dt = System.currentTimeMillis() - t1;
        double rx2;
        double tx2;
        if (useTotal) {
            rx2 = TrafficStats.getTotalRxBytes() - rx1;
            tx2 = TrafficStats.getTotalTxBytes() - tx1;
        } else {
            rx2 = TrafficStats.getMobileRxBytes() - rx1;
            tx2 = TrafficStats.getMobileTxBytes() - tx1;
        }
        // Converts to bytes per second: 2,500,000 received bytes over 5000 ms give 500,000.
        rxRate = rx2 / (dt / 1000);
        txRate = tx2 / (dt / 1000);
        return new RateResult(rxRate, txRate);
    }

    /**
     * Runs the UDP phase, then the download phase if enabled. The UDP socket is closed in finally
     * before the download starts, and the download runs whatever the UDP phase's outcome.
     */
    private static void runTests(SocketFactory socketFactory, Measurement params, Property[] props) {
        DatagramSocket socket1 = null;
        Socket socket2 = null;
        try {
            socket1 = socketFactory.createDatagramSocket(params.config.serverPort);
            // A null socket means the network can't be used for the test, so a deadzone intent
            // carrying the current network and location status is sent instead.
            if (socket1 != null) {
                socket1.setReuseAddress(true);
                Intent intent = new Intent(params.context, MetricsService.class);
                intent.setData(Uri.parse("transmitted"));
                // The transmit phase runs first, and its intent is sent before the receive phase
                // starts on the same socket.
                final DataCount transmittedData = udpTest(socket1, params, props);
                // The count travels as its toString text under "datacount"; the intent's data URI
                // ("transmitted" or "received") tells which count it is.
                intent.putExtra("datacount", transmittedData.toString());
                Log2.debug(TAG, String.format("Sending updated transmitted counts"));
                params.context.startService(intent);
                // A fresh intent is built for the received count, since the first one was already
                // handed to startService.
                intent = new Intent(params.context, MetricsService.class);
                intent.setData(Uri.parse("received"));
                final DataCount receivedData = uploadTest(socket1, params);
                intent.putExtra("datacount", receivedData.toString());
                Log2.debug(TAG, String.format("Sending updated received counts"));
                params.context.startService(intent);
            } else {
                Log2.debug(TAG, String.format("Unable to use network for testing"));
                Intent intent = new Intent(params.context, MetricsService.class);
                intent.setData(Uri.parse("deadzone"));
                intent.putExtra("deadzone_networkstatus", params.networkStatus);
                intent.putExtra("deadzone_locationstatus", params.locationStatus);
                params.context.startService(intent);
            }
        } catch (MeasurementException e) {
            // Only a rejected report leads here; other failures fall to the generic handler below,
            // which logs without sending any intent.
            Log2.debug(TAG, "Reporting measurement failed, queueing deadzone");
            Intent intent = new Intent(params.context, MetricsService.class);
            intent.setData(Uri.parse("deadzone"));
            intent.putExtra("deadzone_networkstatus", params.networkStatus);
            intent.putExtra("deadzone_locationstatus", params.locationStatus);
            params.context.startService(intent);
        } catch (Exception e) {
            Log2.error(TAG, e);
        } finally {
            // Closing here frees the UDP socket on every path, including after exceptions.
            if (socket1 != null) {
                socket1.close();
            }
        }
        // The download is attempted even when the UDP phase failed.
        if (params.downloadEnabled) {
            try {
                // Plain HTTP on port 80 to downloadHost, through the factory chosen for the
                // selected network.
                socket2 = socketFactory.createSocket(params.config.downloadHost, 80);
                if (socket2 != null) {
                    int bytesReceived = downloadTest(socket2, params);
                    Intent intent = new Intent(params.context, MetricsService.class);
                    intent.setData(Uri.parse("received"));
                    // Zero packets, since over TCP only bytes are counted; e.g. 1,048,576 bytes
                    // give DataCount(0, 1048576).
                    final DataCount receivedData =
                            new DataCount(0, bytesReceived);
                    intent.putExtra("datacount", receivedData.toString());
                    Log2.debug(TAG, String.format("Sending updated received counts"));
                    params.context.startService(intent);
                } else {
                    Log2.debug(TAG, String.format("Unable to use network for testing"));
                }
            } catch (Exception e) {
                Log2.error(TAG, e);
            } finally {
                if (socket2 != null) {
                    // A failure while closing is ignored; the result has already been reported and
                    // forwarded.
                    try {
                        socket2.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Blocks for at least the five-second traffic sample before any test traffic, so the rates
     * reflect activity before the test. A missing network or any exception is only logged, and
     * nothing is thrown to the caller.
     */
    public static void runMeasurement(Measurement params) {
        final RateResult rates = sampleTraffic(params.useAllNetworks);
        // Four properties in fixed order: txRate, rxRate, batteryLevel (a fraction, or -1) and
        // screenOn.
        Property[] props =
                {new Property("txRate", Double.toString(rates.txRate)),
                        new Property("rxRate", Double.toString(rates.rxRate)),
                        new Property("batteryLevel", Double.toString(getBatteryLevel(params.context))),
                        new Property("screenOn", Boolean.toString(isScreenOn(params.context)))};
        try {
            // useAllNetworks both widens the traffic counters above and is passed to
            // NetworkSelector.
            final SocketFactory socketFactory = NetworkSelector.select(params.context,
                    params.config.serverAddress, params.useAllNetworks);
            if (socketFactory == null) {
                Log2.error(TAG, "No network available");
            } else {
                runTests(socketFactory, params, props);
            }
        } catch (Exception e) {
            Log2.error(TAG, "Measurement failed", e);
        }
    }

    private static boolean isScreenOn(Context context) {
        boolean screenOn = false;
        try {
            PowerManager pm = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20; earlier releases fall back to isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                // KITKAT_WATCH and above
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }
        } catch (Exception ex) {
            Log2.error(TAG, "Cannot capture screen state", ex);
        } catch (Throwable th) {
            Log2.error(TAG, "Cannot capture screen state, error: " + th.getMessage());
        }
        // Any caught failure, including a Throwable such as a missing-method error, leaves false.
        return screenOn;
    }

    private static ThroughputSample[] collectSamples(DatagramSocket socket, Measurement params,
                                                     int returnVal) throws IOException {
        // Collects packetCount × returnVal packets with a timeout of receiveTimeout × returnVal,
        // then copies each sample's start and end into a ThroughputSample in collection order.
        ArrayList<Sample> samples = SampleCollector.collect(params.config.serverAddress,
                params.config.serverPort, params.deviceId, params.config.packetCount * returnVal,
                params.config.packetSize, params.config.receiveTimeout * returnVal, socket);
        // The array length equals the number of samples received, which the caller uses as the
        // packet count.
        ThroughputSample[] tSamples = new ThroughputSample[samples.size()];
        for (int i = 0; i < samples.size(); i++) {
            Sample sample = samples.get(i);
            tSamples[i] = new ThroughputSample(sample.start, sample.end);
        }
        return tSamples;
    }

    private static double getBatteryLevel(Context context) {
        double batteryLevel = -1;
        try {
            // Passing a null receiver returns the current sticky battery broadcast without
            // registering anything.
            Intent intent = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // scale is read as a double so the division below is fractional: level 57 of scale 100
            // gives 0.57.
            double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras (-1) or a zero scale leave -1, and so does any exception.
            if ((level >= 0) && (scale > 0)) {
                batteryLevel = level / scale;
            }
        } catch (Exception ex) {
            Log2.error(TAG, "Cannot capture battery level", ex);
        }
        return batteryLevel;
    }

}
