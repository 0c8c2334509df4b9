/*
 * Runs the SOAP endpoint on its own HttpServer, a daemon UDP thread and a download route added to
 * the caller's web server, all sharing the maps and counters below. Each SOAP call is parsed the
 * same way: take the first element inside the envelope's last child, flatten that call's first
 * child into dotted keys, store the map, then build the response from the method name. ReportBurst
 * links the two halves. It stores the device's Port, which later type-3 UDP requests send to. It
 * also copies in the count that the UDP thread has gathered for that BurstId. stop() closes the
 * SOAP server and the socket and removes the download route.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The speed-test service on this machine.
 * SOAP 1.1 on HTTP port 8081 (POST /Api/v1/Service.svc): RegisterDeviceRev2 hands out device
 * ids, GetTestConfig points the tests here, ReportBurst, ReceivedBurst, ReportDownload and
 * ReportDeadzones are kept in memory ({@link #calls}, one map of the request's fields per call;
 * a ReportBurst's also holds Arrived, the packets of that burst that came in).
 * UDP on port 8082, packets starting with a type byte (big-endian numbers after it): 1 ping
 * [int nonce], echoed; 2 burst [long deviceId][int burstId][int index], counted; 3 request
 * [long deviceId][int count][int size]: count packets of size, 4 [long deviceId][int index]
 * [int ms since the first], go back to the sender's address and the Port of the device's last
 * ReportBurst. HTTP download on the given port-80 server: GET /rand/NAME answers random bytes.
 */
public class SpeedTestServer {

    public static final int SOAP_PORT = 8081;
    public static final int UDP_PORT = 8082;
    static final String NS = "https://soap.example/service1";
    static final String DATA_NS = "https://control.example/service1/data";
    public static final int DOWNLOAD_SIZE = 256 * 1024;

    /** Method name to the fields of each call, in arrival order. */
    public final Map<String, List<Map<String, String>>> calls = new ConcurrentHashMap<>();
    /** Burst packets received and sent back, pings answered, downloads served. */
    public final AtomicInteger received = new AtomicInteger();
    public final AtomicInteger sent = new AtomicInteger();
    public final AtomicInteger pings = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();
    /** The UDP socket: close it to take the UDP service down alone. */
    public final DatagramSocket udp;
    private final int udpPort;
    private final HttpServer soap;
    private final HttpServer web;
    private final AtomicLong nextDeviceId = new AtomicLong(1000);
    private final Map<Long, Integer> burstPorts = new ConcurrentHashMap<>();
    private final Map<Integer, AtomicInteger> bursts = new ConcurrentHashMap<>();

    /** Starts the service on its ports, the download on web (the caller starts web). */
    public static SpeedTestServer start(HttpServer web) throws IOException {
        return new SpeedTestServer(web, SOAP_PORT, UDP_PORT);
    }

    SpeedTestServer(HttpServer web, int soapPort, int udpPort) throws IOException {
        this.web = web;
        this.udpPort = udpPort;
        udp = new DatagramSocket(udpPort);
        soap = HttpServer.create(new InetSocketAddress(soapPort), 0);
        soap.createContext("/Api/v1/Service.svc", this::soap);
        web.createContext("/rand/", this::download);
        soap.start();
        Thread thread = new Thread(this::udpLoop, "speedtest-udp");
        thread.setDaemon(true);
        thread.start();
        System.out.println("speedtest: SOAP on " + soapPort + ", UDP on " + udpPort + ", download on /rand/");
    }

    public void stop() {
        soap.stop(0);
        udp.close();
        web.removeContext("/rand/");
    }

    public int count(String method) {
        return calls.getOrDefault(method, List.of()).size();
    }

    public String summary() {
        StringBuilder sb = new StringBuilder("speedtest:");
        calls.forEach((method, list) -> sb.append(' ').append(method).append('=').append(list.size()));
        return sb.append(" udp received=").append(received).append(" sent=").append(sent)
                .append(" pings=").append(pings).append(" downloads=").append(downloads).toString();
    }

    private void soap(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getDocumentElement();
            Element call = children(last(children(envelope))).get(0);
            String method = call.getLocalName();
            Map<String, String> fields = new LinkedHashMap<>();
            flatten("", children(call).get(0), fields);
            calls.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(fields);
            answer = answer(method, fields);
            System.out.println("speedtest: " + method + " " + fields);
        } catch (Exception e) {
            status = 500;
            answer = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + e + "</faultstring></s:Fault>";
        }
        byte[] body = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + answer + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String method, Map<String, String> fields) {
        String result;
        switch (method) {
            case "RegisterDeviceRev2":
                long id = nextDeviceId.incrementAndGet();
                fields.put("DeviceId", Long.toString(id));
                result = field("DeviceId", id)
                        + field("Expiration", System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
                break;
            case "GetTestConfig":
                result = field("ConfigId", UUID.randomUUID()) + field("DownloadHost", "localhost")
                        + field("PacketCount", 20) + field("PacketSize", 500) + field("PostSendDelay", 300)
                        + field("ReceiveTimeout", 2000) + field("SendInterval", 5)
                        + field("ServerAddress", "127.0.0.1") + field("ServerPort", udpPort);
                break;
            case "ReportBurst":
                burstPorts.put(Long.parseLong(fields.get("DeviceId")), Integer.parseInt(fields.get("Port")));
                fields.put("Arrived", String.valueOf(bursts.get(Integer.parseInt(fields.get("BurstId")))));
                result = null;
                break;
            case "ReceivedBurst":
            case "ReportDownload":
            case "ReportDeadzones":
                result = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
        return "<" + method + "Response xmlns=\"" + NS + "\">" + (result == null ? ""
                : "<" + method + "Result xmlns:a=\"" + DATA_NS + "\">"
                + result + "</" + method + "Result>")
                + "</" + method + "Response>";
    }

    private static String field(String name, Object value) {
        return "<a:" + name + ">" + value + "</a:" + name + ">";
    }

    /** Leaves by path ("LocationStatus.Lat"); a nested element also gives its count of children. */
    private static void flatten(String prefix, Element e, Map<String, String> fields) {
        for (Element child : children(e)) {
            String key = prefix + child.getLocalName();
            List<Element> grand = children(child);
            if (grand.isEmpty()) {
                fields.put(key, child.getTextContent());
            } else {
                fields.put(key, Integer.toString(grand.size()));
                flatten(key + ".", child, fields);
            }
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element last(List<Element> list) {
        return list.get(list.size() - 1);
    }

    private void udpLoop() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(buffer, 0, packet.getLength());
                byte type = in.get();
                if (type == 1) {
                    pings.incrementAndGet();
                    udp.send(new DatagramPacket(buffer, packet.getLength(), packet.getSocketAddress()));
                } else if (type == 2) {
                    in.getLong();
                    bursts.computeIfAbsent(in.getInt(), b -> new AtomicInteger()).incrementAndGet();
                    received.incrementAndGet();
                } else if (type == 3) {
                    long deviceId = in.getLong();
                    int count = in.getInt();
                    int size = Math.max(in.getInt(), 17);
                    int port = burstPorts.getOrDefault(deviceId, packet.getPort());
                    long start = System.currentTimeMillis();
                    for (int i = 0; i < count; i++) {
                        byte[] data = ByteBuffer.allocate(size).put((byte) 4).putLong(deviceId).putInt(i)
                                .putInt((int) (System.currentTimeMillis() - start)).array();
                        udp.send(new DatagramPacket(data, size, packet.getAddress(), port));
                        sent.incrementAndGet();
                    }
                    System.out.println("speedtest: burst of " + count + " sent to device " + deviceId);
                }
            } catch (IOException | RuntimeException e) {
                if (!udp.isClosed()) {
                    System.out.println("speedtest: UDP " + e);
                }
            }
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] body = new byte[DOWNLOAD_SIZE];
        new Random().nextBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
        downloads.incrementAndGet();
        System.out.println("speedtest: download " + exchange.getRequestURI() + ", " + body.length + " bytes");
    }

}
