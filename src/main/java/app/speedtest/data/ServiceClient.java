package app.speedtest.data;

import android.os.AsyncTask;
import android.util.Base64;

import java.util.ArrayList;
import app.util.Callback2;
import app.util.ConnectionSetup;
import app.util.Log2;
import app.util.TaskRunner;

/**
 * Exposes calls to the SOAP service.
 */
public class ServiceClient {
    private static final String TAG = ServiceClient.class.getName();

    /**
     * Asynchronously fetches the test configuration
     *
     * @param requestInfo A device's registration information
     * @param callback    Called with the test config or null on error
     * @return The asynchronous task
     */
    public static AsyncTask<DeviceRecord, Void, TestConfig> getTestConfigAsync(
            DeviceRecord requestInfo,
            Callback2<TestConfig> callback) {
        return TaskRunner.execute(
                new GetTestConfigTask(callback), new DeviceRecord[]{requestInfo});
    }

    /**
     * Asynchronously submits a report of deadzone records
     *
     * @param requestInfo A device's deadzone records
     * @param callback    Called with the result of the report
     * @return The asynchronous task
     */
    public static AsyncTask<DeadzoneReport, Void, Boolean> reportDeadzonesAsync(
            DeadzoneReport requestInfo,
            Callback2<Boolean> callback) {
        return TaskRunner.execute(
                new ReportDeadzonesTask(callback), new DeadzoneReport[]{requestInfo});
    }

    /**
     * Sends the envelope and returns the received body, or null on a SOAP fault or no body.
     *
     * @param envelope   The envelope of the request to send
     * @param methodName The name of the web service method to access
     * @return The response object
     */
    public static Object readResponse(tg_l.k envelope, String methodName) {
        // A SOAP fault is logged and then gives null, the same as an empty body. Unlike
        // readResponseOrThrow, this returns the raw envelope.a.
        sendWithRetry(envelope, methodName);
        // envelope.a holds the received body
        if (envelope.a != null && envelope.a instanceof tg_k.c) {
            tg_k.c fault = (tg_k.c) envelope.a;
            Log2.e(TAG, String.format("SOAP fault: %s (%s)", fault.b, fault.a));
        } else if (envelope.a != null) {
            return envelope.a;
        }
        return null;
    }

    /**
     * Blocks until it fetches the test configuration
     *
     * @param device A device's registration information
     * @return The test config, or null on error
     */
    public static TestConfig getTestConfig(DeviceRecord device) {
        tg_l.k envelope = buildRequest("GetTestConfig", device);
        envelope.a(
                "https://soap.example/service1",
                "GetTestConfigResponse",
                ConfigRecord.class);
        envelope.a(
                null,
                "GetTestConfigResult",
                TestConfig.class
        );
        // Any failure, including a failed cast, is logged and leaves result null.
        TestConfig result = null;
        try {
            result = (TestConfig) readResponseOrThrow(envelope, "GetTestConfig");
        } catch (Exception e) {
            Log2.e(TAG, "GetTestConfig error", e);
        }
        return result;
    }

    /**
     * Asynchronously registers the device with the server
     *
     * @param requestInfo A device's metadata
     * @param callback    Called with the RegistrationResult or null on error
     */
    public static void registerDeviceAsync(
            DeviceInfo requestInfo,
            Callback2<RegistrationResult> callback) {
        TaskRunner.execute(
                new RegisterDeviceTask(callback), new DeviceInfo[]{requestInfo});
    }

    /**
     * Blocks until it registers the device with the server
     *
     * @param requestInfo A device's metadata
     * @return The RegistrationResult or null on error
     */
    public static RegistrationResult registerDevice(
            DeviceInfo requestInfo) {
        RegistrationResult result = null;
        // The same method name must reach readResponse, because sendWithRetry appends it to the
        // SOAP action.
        tg_l.k envelope = buildRequest("RegisterDeviceRev2", requestInfo);
        try {
            // A null response, a missing field or a non-numeric value all throw here. Each is
            // logged and leaves result null.
            tg_l.i response = (tg_l.i) readResponse(envelope, "RegisterDeviceRev2");
            tg_l.i registrationResult = (tg_l.i) response.getProperty(0);
            result = new RegistrationResult();
            result.deviceId = Long.parseLong(registrationResult.c("DeviceId"));
            result.expiration = Long.parseLong(registrationResult.c("Expiration"));
        } catch (Exception e) {
            Log2.e(TAG, "RegisterDeviceRev2 error", e);
        }
        return result;
    }

    /**
     * Sends report of received burst to the server.
     *
     * @param request The report of received burst content
     */
    public static boolean reportReceivedBurst(ReceivedBurstRequest request) {
        // Also returns true when building or sending throws; see sendSafely.
        return sendSafely("ReceivedBurst", request);
    }

    /**
     * Sends a burst report to the server.
     *
     * @param request The burst report
     */
    public static boolean reportBurst(BurstReport request) {
        return sendSafely("ReportBurst", request);
    }

    /**
     * Sends a deadzone report to the server.
     *
     * @param request A device's deadzone records
     */
    public static boolean reportDeadzones(DeadzoneReport request) {
        return sendSafely("ReportDeadzones", request);
    }

    /**
     * Sends a download report.
     *
     * @param request The download report
     */
    public static boolean reportDownload(DownloadReport request) {
        return sendSafely("ReportDownload", request);
    }

    /**
     * Sends a request envelope and returns the response, or null on a SOAP fault or no body.
     *
     * @param envelope   The envelope of the request to send
     * @param methodName Name of method to send request to
     */
    public static Object readResponseOrThrow(tg_l.k envelope, String methodName) throws tg_k.c {
        sendWithRetry(envelope, methodName);
        if (envelope.a != null && envelope.a instanceof tg_k.c) {
            tg_k.c fault = (tg_k.c) envelope.a;
            Log2.e(TAG, String.format("SOAP fault: %s (%s)", fault.b, fault.a));
        } else if (envelope.a != null) {
            return envelope.a();
        }
        return null;
    }

    /**
     * Builds a SOAP envelope for sending service requests
     *
     * @param methodName  SOAP method name
     * @param requestBody Parameters to add to envelope as properties
     * @return The SOAP envelope
     */
    public static tg_l.k buildRequest(String methodName, Object requestBody) {
        tg_l.k envelope = new tg_l.k(110);
        envelope.q = true;
        envelope.o = true;
        // This namespace and the action prefix in sendWithRetry share the same base URI.
        tg_l.i request = new tg_l.i("https://soap.example/service1", methodName);
        tg_l.h property = new tg_l.h();
        // Every method wraps its body in one element named "request", typed by the body's runtime
        // class. A null body therefore throws at getClass.
        property.a("request");
        property.a(requestBody.getClass());
        property.b(requestBody);
        request.a(property);
        envelope.b_2 = request;
        return envelope;
    }

    /**
     * Sends the request; also returns true when building or sending it threw.
     */
    public static boolean sendSafely(String methodName, Object requestBody) {
        // Only exceptions are caught here. A false from sendEnvelope passes through unchanged.
        boolean success;
        try {
            tg_l.k envelope = buildRequest(methodName, requestBody);
            success = sendEnvelope(envelope, methodName);
        } catch (Exception e) {
            Log2.e(TAG, methodName + " error", e);
            success = true;
        }
        return success;
    }

    /**
     * A SOAP fault is only logged. The result reflects transport success alone, so a fault still
     * returns true once the call went through.
     */
    public static boolean sendEnvelope(tg_l.k envelope, String methodName) {
        boolean success = sendWithRetry(envelope, methodName);
        if (envelope.a != null && envelope.a instanceof tg_k.c) {
            tg_k.c fault = (tg_k.c) envelope.a;
            Log2.e(TAG, String.format("SOAP fault: %s (%s)", fault.b, fault.a));
        }
        return success;
    }

    /**
     * Makes up to four attempts at the call; returns false if all of them failed.
     */
    public static boolean sendWithRetry(tg_l.k envelope, String methodName) {
        // success stays true as soon as one attempt completes without an exception.
        boolean success = true;
        ArrayList<tg_k.a> headers = new ArrayList<tg_k.a>();
        headers.add(new tg_k.a("Connection", "close"));
        ConnectionSetup.configure();
        tg_m.b transport = new tg_m.b("https://soap.example/Api/v1/Service.svc");
        int retryCount = 0;
        while (true) {
            // The count is checked before it is incremented. Attempts therefore run with counts 1
            // to 4, and the loop gives up after the fourth failure.
            if (retryCount > 3) {
                success = false;
                break;
            }
            retryCount++;
            Log2.d(TAG, String.format(methodName + " call: %d", retryCount));
            try {
                transport.a("https://soap.example/service1/IService/" + methodName, envelope, headers);
                break;
            } catch (Exception e) {
                // after a failure, keep the request and response for the log below
                if (!transport.d) {
                    transport.d = true;
                }
                Log2.e(TAG, e);
            }
        }
        // Request and response are Base64-encoded with NO_WRAP, so each stays on a single log
        // line.
        if (transport.d) {
            Log2.d(TAG, methodName + " req: " + (transport.e == null ? "null"
                    : new String(Base64.encode(transport.e.getBytes(), Base64.NO_WRAP))));
            Log2.d(TAG, methodName + " resp: " + (transport.f == null ? "null"
                    : new String(Base64.encode(transport.f.getBytes(), Base64.NO_WRAP))));
        }
        return success;
    }
}
