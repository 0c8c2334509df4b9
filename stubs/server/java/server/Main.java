/*
 * Replaces the hosts the app talks to: on port 8080 the app's
 * backend (Backend), the Spotify web API (Spotify), the feed JSON addresses and image hosting
 * (Web); on port 80 the weather service api.apixu.com (Web), which stubs/hosts points here.
 * Both ports answer the same routes. The speed-test service (SpeedTestServer) starts beside them. Start from code with Main.start() (and stop()), or from the
 * command line with main(), which logs each request, its status and the start of its body; -Dserver.port / -Dserver.webPort move them, -Dserver.data the seed.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {

    public final HttpServer backend, web;
    public final SpeedTestServer speedTest;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Http http;

    Main(boolean log) throws IOException {
        http = new Http(log);
        new Backend(http);
        new Web(http, new Spotify(http));
        backend = serve(Integer.getInteger("server.port", 8080), http);
        try {
            web = serve(Integer.getInteger("server.webPort", 80), http);
            speedTest = SpeedTestServer.start(web);
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private HttpServer serve(int port, Http http) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.createContext("/", http);
        s.setExecutor(pool);
        s.start();
        return s;
    }

    /** Starts both servers with fresh state from the seed data. */
    public static Main start() throws IOException {
        return new Main(false);
    }

    /** The requests served so far, each "METHOD path body". */
    public java.util.List<String> requests() {
        return new java.util.ArrayList<>(http.seen);
    }

    public void stop() {
        backend.stop(0);
        if (web != null) web.stop(0);
        if (speedTest != null) speedTest.stop();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Main m = new Main(true);
        System.out.println("Serving on ports " + m.backend.getAddress().getPort() + " and " + m.web.getAddress().getPort() + " (Ctrl-C stops)");
    }
}
