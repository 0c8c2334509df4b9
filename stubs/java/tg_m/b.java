// Stands in for the renamed SOAP HTTP transport of the SOAP library the speed test uses.
//
// The endpoint is a setting: the system property speedtest.soap.url, by default
// http://localhost:8081/Api/v1/Service.svc (the local speed-test service,
// stubs/server/java/server/SpeedTestServer.java), replaces the URL the code gives
// (https://soap.example/Api/v1/Service.svc), so calls reach this machine over plain HTTP.
package tg_m;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts an envelope and reads the answer into it. With d set, e and f keep the request and the
 * response text.
 */
public class b {

    public boolean d;
    public String e;
    public String f;
    private final String url;

    public b(String url) {
        this.url = System.getProperty("speedtest.soap.url", "http://localhost:8081/Api/v1/Service.svc");
    }

    /**
     * Throws on a transport error, an HTTP status other than 200 or 500 (a fault), or an answer
     * that is not a SOAP envelope.
     */
    public void a(String soapAction, tg_l.k envelope, List<tg_k.a> headers) throws Exception {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        if (d) {
            e = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        for (tg_k.a header : headers) {
            connection.setRequestProperty(header.key, header.value);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] response = in == null ? new byte[0] : in.readAllBytes();
        connection.disconnect();
        if (d) {
            f = new String(response, StandardCharsets.UTF_8);
        }
        if ((code != 200 && code != 500) || response.length == 0) {
            throw new IOException("HTTP " + code);
        }
        envelope.parse(new ByteArrayInputStream(response));
    }

}
