/*
 * Robolectric tests for the burst report's SOAP call, run against an HttpServer on a free local
 * port whose URL goes into the speedtest.soap.url property. The handler records each request body
 * and SOAPAction header, then answers with an empty 503 for the first `failures` requests and with
 * a success envelope after that. One test parses the recorded body with a namespace-aware DOM to
 * check names, namespaces and values; the other counts attempts under failures.
 */
package app.speedtest.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceClientTest {

    /**
     * Canned success envelope, sent once the configured number of failures has passed.
     */
    private static final String OK = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<s:Body><ReportBurstResponse xmlns=\"https://soap.example/service1\"/></s:Body></s:Envelope>";

    private HttpServer http;
    /**
     * Filled by the server's handler thread and read by the test thread, hence the concurrent
     * lists.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final List<String> actions = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test sets it and the handler thread reads it.
     */
    private volatile int failures;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            actions.add(exchange.getRequestHeaders().getFirst("SOAPAction"));
            // The size is taken after adding, so it is this request's 1-based number: with
            // failures = 3, requests 1 to 3 get an empty answer and request 4 gets OK.
            byte[] answer = bodies.size() > failures ? OK.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(answer.length > 0 ? 200 : 503, answer.length > 0 ? answer.length : -1);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        // Built from the port actually chosen; cleared again in stopService.
        System.setProperty("speedtest.soap.url",
                "http://127.0.0.1:" + http.getAddress().getPort() + "/Api/v1/Service.svc");
    }

    @After
    public void stopService() {
        System.clearProperty("speedtest.soap.url");
        http.stop(0);
    }

    @Test
    public void burstReportTravelsAsSoapWithNamespacesAndExtraDataPairs() throws Exception {
        BurstReport report = burst();
        assertTrue(ServiceClient.reportBurst(report));
        // The header value is quoted and joins the service namespace, interface and method name.
        assertEquals("\"https://soap.example/service1/IService/ReportBurst\"", actions.get(0));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(bodies.get(0).getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Element method = (Element) body.getFirstChild();
        assertEquals("https://soap.example/service1 ReportBurst", method.getNamespaceURI() + " " + method.getLocalName());
        Element request = (Element) method.getFirstChild();
        assertEquals("request", request.getLocalName());
        // The request wrapper is unqualified, while its fields sit in the data namespace.
        assertEquals(null, request.getNamespaceURI());
        String data = "https://soap.example/service1/data";
        // Property pairs are flattened to name=value joined by &, in array order.
        assertEquals("txRate=1.5&screenOn=true",
                request.getElementsByTagNameNS(data, "ExtraData").item(0).getTextContent());
        assertEquals(report.testId.toString(), request.getElementsByTagNameNS(data, "TestId").item(0).getTextContent());
        assertEquals("4242", request.getElementsByTagNameNS(data, "Port").item(0).getTextContent());
        // Location fields use a different data namespace from the report's own fields.
        assertEquals("51.5", request.getElementsByTagNameNS("https://control.example/service1/data", "Lat")
                .item(0).getTextContent());
        // Nine child nodes under request, so no extra element slips into the body.
        assertEquals(9, request.getChildNodes().getLength());
    }

    @Test
    public void sendWithRetryGivesUpAfterFourFailedAttempts() {
        // Three empty 503 answers, then success on the fourth request: four bodies and true.
        failures = 3;
        assertTrue(ServiceClient.reportBurst(burst()));
        assertEquals(4, bodies.size());

        // Clearing the list restarts the request numbering the handler compares with failures.
        bodies.clear();
        failures = 4;
        // All four attempts fail, and no fifth request is sent.
        assertFalse(ServiceClient.reportBurst(burst()));
        assertEquals(4, bodies.size());
    }

    private static BurstReport burst() {
        BurstReport report = new BurstReport();
        report.testId = UUID.randomUUID();
        report.deviceId = 7;
        report.port = 4242;
        report.ownerKey = "YOUR_ACCESS_KEY";
        report.extraData = new Property[]{new Property("txRate", "1.5"), new Property("screenOn", "true")};
        report.locationStatus = new GeoLocation();
        report.locationStatus.Lat = 51.5;
        report.networkStatus = new NetworkRecord();
        return report;
    }
}
