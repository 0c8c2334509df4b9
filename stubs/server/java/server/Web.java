/*
 * Replaces the weather service api.apixu.com (GET /v1/current.json?key=&q=lat,lon, port 80: a
 * temperature and condition worked out from the position and the hour), the JSON addresses the tab
 * config names (http://localhost:8080/feeds/...: livecasts.json, spotify/{list}.json, vip.txt;
 * seeded from data/feeds.json) and image hosting (http://localhost:8080/img/...: a solid-colour
 * PNG whose colour comes from the name, 256 px, or 32 px for a "_t" thumbnail; the pages' /favicon.ico too).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Http.Res;
import static server.Http.Req;
import static server.Http.obj;
import static server.Http.s;

/**
 * Reads feeds.json once and registers each route on Http. The weather is computed from the query
 * on each call, livecasts are sorted newest published first, and playlist lists are filled in
 * through Spotify.describe. Generated PNGs are cached by name in a map.
 */
class Web {

    private static final int[] CODES = {1000, 1003, 1006, 1183, 1066}, ICONS = {113, 116, 119, 296, 179};
    private static final String[] TEXTS = {"Sunny", "Partly cloudy", "Cloudy", "Light rain", "Patchy snow possible"};
    private static final DateTimeFormatter LOCALTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");

    private final JsonObject feeds;
    private final Spotify spotify;
    private final Map<String, byte[]> images = new HashMap<>();

    Web(Http http, Spotify spotify) throws IOException {
        this.spotify = spotify;
        feeds = Http.seed("feeds.json");
        http.on("GET", "v1/current.json", this::weather);
        http.on("GET", "feeds/livecasts.json", r -> {
            List<JsonElement> l = new ArrayList<>();
            feeds.getAsJsonArray("livecasts").forEach(l::add);
            l.sort(Comparator.comparing((JsonElement e) -> Instant.parse(s(e.getAsJsonObject(), "published"))).reversed());
            return Res.ok(l);
        });
        http.on("GET", "feeds/spotify/*", this::playlists);
        http.on("GET", "feeds/vip.txt", r -> {
            StringBuilder lines = new StringBuilder();
            feeds.getAsJsonObject("vip").entrySet().forEach(e -> lines.append(e.getKey()).append(',').append(e.getValue().getAsString()).append('\n'));
            return new Res(200, "text/plain", Base64.getEncoder().encode(lines.toString().getBytes(StandardCharsets.UTF_8)));
        });
        http.on("GET", "pages/*", r -> feeds.getAsJsonObject("pages").has(r.p(0))
                ? new Res(200, "text/html", s(feeds.getAsJsonObject("pages"), r.p(0)).getBytes(StandardCharsets.UTF_8)) : Res.json(404, obj()));
        http.on("GET", "img/**", r -> new Res(200, "image/png", images.computeIfAbsent(r.p(0), Web::png)));
        for (String icon : new String[] {"favicon.ico", "favicon.ico_t"}) http.on("GET", icon, r -> new Res(200, "image/png", images.computeIfAbsent(icon, Web::png)));
    }

    private Res weather(Req r) {
        // Any non-empty key passes here, while apixu answers with an error for keys it did not
        // issue.
        if (r.query.getOrDefault("key", "").isEmpty()) return Res.json(401, obj("error", obj("code", 1002, "message", "API key not provided.")));
        double lat, lon;
        try {
            String[] q = r.query.getOrDefault("q", "").split(",");
            lat = Double.parseDouble(q[0]);
            lon = Double.parseDouble(q[1]);
        } catch (RuntimeException e) {
            return Res.json(400, obj("error", obj("code", 1006, "message", "No matching location found.")));
        }
        double c = Math.round((28 - 0.45 * Math.abs(lat) + 4 * Math.sin(Math.toRadians(lon))) * 10) / 10.0;
        int i = c < 2 ? 4 : (int) Math.abs(lat * 3 + lon * 7) % 4;
        ZonedDateTime local = ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(Math.round(lon * 4)); // solar time
        boolean day = local.getHour() >= 6 && local.getHour() < 18;
        JsonObject condition = obj("text", i == 0 && !day ? "Clear" : TEXTS[i], "code", CODES[i],
                "icon", "//localhost:8080/img/weather/64x64/" + (day ? "day/" : "night/") + ICONS[i] + ".png");
        // The real service gives the name, region and country of the place found; here the name is
        // just the two coordinates to two decimals.
        return Res.ok(obj("location", obj("name", String.format("%.2f,%.2f", lat, lon), "lat", lat, "lon", lon, "localtime", LOCALTIME.format(local)),
                "current", obj("temp_c", c, "temp_f", Math.round((c * 9 / 5 + 32) * 10) / 10.0, "is_day", day ? 1 : 0,
                        "last_updated", LOCALTIME.format(local), "condition", condition)));
    }

    /** A playlist list: each entry's title and image come from the Spotify catalogue. */
    private Res playlists(Req r) {
        JsonArray list = feeds.getAsJsonObject("spotify").getAsJsonArray(r.p(0).replaceFirst("\\.json$", ""));
        if (list == null) return Res.err(404, "no such list");
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy(), d = spotify.describe(s(o, "contentURI"));
            if (d == null) return Res.err(500, "unknown " + s(o, "contentURI"));
            d.entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
            a.add(o);
        }
        return Res.ok(a);
    }

    private static byte[] png(String name) {
        int size = name.endsWith("_t") ? 32 : 256;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.replaceFirst("_t$", "").hashCode() & 0xffff) / 65535f, 0.55f, 0.85f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
