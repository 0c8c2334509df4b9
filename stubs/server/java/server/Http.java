/*
 * Replaces no host itself: the plumbing shared by the replacement servers. A router over method
 * and path (a "*" segment matches one segment, a last "**" the rest), requests and answers, an
 * ETag on every GET answer (If-None-Match answered 304), and the seed loader, which reads the
 * JSON files in stubs/server/data and turns relative times "@+D HH:MM" (D days from today,
 * UTC) into dates: "@..." as 2015-06-01T10:00:00.000Z, "@tw..." as Twitter's
 * "Mon Jun 01 10:00:00 +0000 2015", "@unix..." as epoch seconds.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is read whole into a Req, logged in seen, matched against the routes registered
 * with on() in registration order, and its handler's Res is sent back. Routing runs under this
 * object's lock, so no two handlers run at once, even when one instance serves several ports.
 * Parse and argument exceptions become 400 JSON errors, and any other exception becomes 500. A
 * successful GET answer gets a tag hashed from its body. The static helpers build and read Gson
 * trees, and seed() loads data files through dates(), which rewrites relative times in place.
 */
class Http implements HttpHandler {

    /**
     * A route's handler. An exception it throws is turned into a status by handle().
     */
    interface H { Res run(Req r) throws Exception; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter TWITTER = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final Pattern WHEN = Pattern.compile("@(tw|unix)?([+-]\\d+) (\\d\\d):(\\d\\d)");

    static class Req {
        String method;
        Headers headers;
        byte[] body;
        Map<String, String> query;
        /**
         * Filled by route() with the "*" segments in order, then the joined remainder for "**". It
         * is cleared before each candidate route is tried.
         */
        final List<String> args = new ArrayList<>();

        /**
         * An index past the matched wildcards throws, and handle() answers that with 500.
         */
        String p(int i) { return args.get(i); }
        /**
         * Gives null for an absent parameter, and "" for one written without "=".
         */
        String q(String name) { return query.get(name); }
        String header(String name) { return headers.getFirst(name); }

        /** The JSON body as an object; a body of "null" or none gives an empty object. */
        JsonObject obj() {
            // Arrays, numbers and strings also give an empty object.
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            // Malformed JSON throws JsonParseException, which handle() answers with 400.
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
        }
    }

    static class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Res json(int status, Object o) {
            // A Gson tree is written as it is; any other object goes through Gson's reflection.
            String s = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
            return new Res(status, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Res ok(Object o) { return json(200, o); }
        static Res err(int status, String message) { return json(status, obj("error", message)); }
        Res with(String header, String value) { headers.put(header, value); return this; }
    }

    /**
     * Each entry is {method, pattern segments, handler}. The first route that matches wins.
     */
    private final List<Object[]> routes = new ArrayList<>();
    /** What each request asked for, "METHOD path body", for tests. */
    final List<String> seen = java.util.Collections.synchronizedList(new ArrayList<>());
    private final boolean log;

    Http(boolean log) { this.log = log; }

    /**
     * Request paths lose their leading slashes before matching, so patterns are written without
     * one.
     */
    void on(String method, String pattern, H h) { routes.add(new Object[]{method, pattern.split("/"), h}); }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        r.body = ex.getRequestBody().readAllBytes();
        r.query = form(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        // Recorded before routing, so requests that fail or find no route are listed too.
        seen.add(r.method + " " + path + " " + new String(r.body, StandardCharsets.UTF_8));
        Res res;
        try {
            // The -1 limit keeps trailing empty segments, so "a/b/" has three segments and does
            // not match the two-segment pattern "a/b".
            synchronized (this) { res = route(r, path.replaceFirst("^/+", "").split("/", -1)); }
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | ClassCastException e) {
            res = Res.err(400, String.valueOf(e));
        } catch (Exception e) {
            res = Res.err(500, String.valueOf(e));
        }
        if (r.method.equals("GET") && res.status == 200) {
            // The tag is the hex of Arrays.hashCode of the body, quoted, so an identical body
            // always gives the same tag.
            String tag = "\"" + Integer.toHexString(Arrays.hashCode(res.body)) + "\"";
            res.with("ETag", tag);
            // Compared as an exact string, so a weak tag or a list of tags never gives 304.
            if (tag.equals(r.header("If-None-Match"))) res = new Res(304, null, new byte[0]).with("ETag", tag);
        }
        res.headers.forEach(ex.getResponseHeaders()::set);
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
        if (log) {
            // what the app sent, on one line and cut short
            String body = new String(r.body, StandardCharsets.UTF_8).replaceAll("[\\s\\p{Cntrl}]+", " ").trim();
            System.out.println(r.method + " " + ex.getRequestURI() + " -> " + res.status + (body.isEmpty() ? "" : "  " + (body.length() > 200 ? body.substring(0, 200) + "..." : body)));
        }
    }

    private Res route(Req r, String[] segs) throws Exception {
        for (Object[] route : routes) {
            String[] pat = (String[]) route[1];
            boolean rest = pat[pat.length - 1].equals("**");
            if (!route[0].equals(r.method) || (rest ? segs.length < pat.length : segs.length != pat.length)) continue;
            r.args.clear();
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                if (rest && i == pat.length - 1) r.args.add(String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
                else if (pat[i].equals("*")) r.args.add(segs[i]);
                else match = pat[i].equals(segs[i]);
            }
            if (match) return ((H) route[2]).run(r);
        }
        return Res.err(404, "no such address");
    }

    /** Parses a query string or a url-encoded form. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        // A later duplicate key overwrites an earlier one, and URLDecoder also turns "+" into a
        // space. For example, "a=1&b&a=%20x" gives {a=" x", b=""}.
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) m.put(dec(kv[0]), kv.length > 1 ? dec(kv[1]) : "");
        }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate name and value. A null value becomes JsonNull through toJsonTree.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** The first of the named members that is a string (or number), else null. */
    static String s(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o == null ? null : o.get(n);
            // A JSON null member is skipped because it is not a primitive. Booleans do count,
            // giving "true" or "false".
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    /** The member at a dotted path ("user.screen_name") as a string, else null. */
    static String at(JsonElement e, String path) {
        // Each step descends only into an object, so a missing step or a non-object yields null.
        // For example, "user.screen_name" gives "x" on {"user":{"screen_name":"x"}} but null on
        // {"user":"x"}.
        for (String n : path.split("\\.")) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(n) : null;
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /**
     * A missing member or text that Instant.parse rejects throws, and handle() answers that with
     * 500.
     */
    static Instant time(JsonObject o, String name) { return Instant.parse(o.get(name).getAsString()); }

    static JsonObject seed(String file) throws IOException {
        // The directory defaults to a path relative to the working directory, unless server.data
        // names another.
        Path p = Path.of(System.getProperty("server.data", "stubs/server/data"), file);
        return dates(JsonParser.parseString(Files.readString(p))).getAsJsonObject();
    }

    private static JsonElement dates(JsonElement e) {
        // Objects and arrays are rewritten in place; any element other than a matching string is
        // returned unchanged.
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> en.setValue(dates(en.getValue())));
        else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = WHEN.matcher(e.getAsString());
            if (m.matches()) {
                // If today is 2015-06-01 UTC, "@+2 10:00" becomes 2015-06-03T10:00:00.000Z. An
                // hour over 23 or a minute over 59 throws while seeding.
                Instant t = LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(m.group(2)))
                        .atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))).toInstant(ZoneOffset.UTC);
                // Epoch seconds are stored as a JSON string, not a number; for example, "@unix-1
                // 00:00" on that day gives "1433030400".
                return new JsonPrimitive("unix".equals(m.group(1)) ? String.valueOf(t.getEpochSecond())
                        : ("tw".equals(m.group(1)) ? TWITTER : ISO).format(t));
            }
        }
        return e;
    }
}
