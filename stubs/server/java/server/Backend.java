/*
 * Replaces the app's own backend (R.string.serverUrl = http://localhost:8080/): accounts and
 * tokens (header C-Is-Authorized), events, programmes and tags, attending events and lineups,
 * devices, find-me (visibility, say hi, locate), check-ins and beacons, postcards, the social feed
 * proxy (fb/, ts/, tu/, ig/) and the ads address (R.string.lambadAdsUrl = .../ads). State lives in
 * memory, seeded from data/events.json, data/users.json and data/social.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static server.Http.Res;
import static server.Http.Req;
import static server.Http.obj;
import static server.Http.s;
import static server.Http.at;

class Backend {

    static class User {
        String uid, username, email, password, phone, gender, fbToken, twToken, seen;
        List<String> roles = new ArrayList<>(), tokens = new ArrayList<>();
        Set<String> tabsUnlocked = new LinkedHashSet<>(), attending = new LinkedHashSet<>(), programmes = new LinkedHashSet<>();
        Set<Long> lineups = new LinkedHashSet<>();
        Map<String, String> visibility = new HashMap<>();
        JsonObject checkin;
    }

    interface UH { Res run(Req r, User u) throws Exception; }

    private static final String[] LISTS = {"images", "namedLinks", "areas", "performances", "mapBounds", "beacons",
            "mapLocations", "sponsors", "ticketUrls", "tags", "programmes"};
    private static final String[] SUMMARY = {"uid", "thumbnailImage", "officialStart", "officialEnd", "restricted", "image",
            "shortDescription", "name", "tags", "programmes", "ticketUrls", "key", "location", "tz"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    private final Map<String, JsonObject> events = new LinkedHashMap<>(), programmes = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), passwords = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Long, JsonObject> lineups = new HashMap<>(), devices = new LinkedHashMap<>();
    private final Map<Long, String> lineupEvent = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> asked = new HashSet<>(), allowed = new HashSet<>(); // "event:asker:friend"
    private final Map<String, JsonObject> postcards = new LinkedHashMap<>();
    private final Map<String, byte[]> postcardImages = new HashMap<>();
    private final JsonArray tags, ads = new JsonArray();
    private final JsonObject social;

    Backend(Http http) throws IOException {
        JsonObject seed = Http.seed("events.json");
        tags = seed.getAsJsonArray("tags");
        Map<String, JsonObject> themes = byKey(seed.getAsJsonArray("themes"), "id"), tagsById = byKey(tags, "id");
        for (JsonElement e : seed.getAsJsonArray("events")) load(e.getAsJsonObject(), themes, tagsById);
        for (JsonElement e : seed.getAsJsonArray("programmes")) {
            JsonObject p = e.getAsJsonObject();
            p.add("theme", themes.get(p.get("theme").getAsString()));
            programmes.put(p.get("uid").getAsString(), p);
            for (JsonElement id : p.getAsJsonArray("events"))
                events.get(id.getAsString()).getAsJsonArray("programmes").add(p.get("uid").getAsLong());
        }
        for (JsonElement e : Http.seed("users.json").getAsJsonArray("users")) {
            User u = Http.GSON.fromJson(e, User.class);
            users.put(u.uid, u);
            u.tokens.forEach(t -> tokens.put(t, u.uid));
        }
        social = Http.seed("social.json");

        http.on("POST", "user/login", this::login);
        http.on("POST", "user/register", this::register);
        http.on("POST", "user/register-fb", r -> social(r, true));
        http.on("POST", "user/is-twitter-registered", r -> social(r, false));
        http.on("POST", "user/register-twitter", r -> social(r, false));
        http.on("GET", "user", auth((r, u) -> Res.ok(render(u))));
        http.on("PUT", "user", auth(this::update));
        http.on("POST", "user/update-number", auth(this::updateNumber));

        http.on("GET", "event/upcoming", r -> page(r, listed(this::upcoming)));
        http.on("GET", "event/search", r -> page(r, listed(e -> text(e).contains(r.query.getOrDefault("q", "").toLowerCase()))));
        http.on("GET", "event/search/tags", r -> page(r, listed(e -> labels(e).contains("\n" + r.query.getOrDefault("t", "").toLowerCase() + "\n"))));
        http.on("GET", "event/recommended", r -> suggested(r, events.keySet()));
        http.on("GET", "event-tags", r -> Res.ok(tags));
        http.on("GET", "event/*", this::event);
        http.on("POST", "event/code", this::eventByCode);
        http.on("GET", "programme/*", this::programme);
        http.on("GET", "programme/*/featured", r -> programmes.containsKey(r.p(0))
                ? suggested(r, ids(programmes.get(r.p(0)).getAsJsonArray("events"))) : Res.err(404, "no such programme"));

        http.on("POST", "user/event/*", auth(this::going));
        http.on("DELETE", "user/event/*", auth(this::notGoing));
        http.on("POST", "user/event/*/lineupitem/*", auth((r, u) -> lineup(r, u, true)));
        http.on("DELETE", "user/event/*/lineupitem/*", auth((r, u) -> lineup(r, u, false)));
        http.on("POST", "user/programme/*", auth(this::openedProgramme));

        http.on("POST", "user/device", auth(this::device));
        http.on("POST", "device", r -> device(r, null));
        http.on("POST", "user/event/*/visibility", auth(this::visibility));
        http.on("POST", "user/event/*/sayhi", auth(this::sayHi));
        http.on("POST", "user/event/*/locate", auth(this::locate));
        http.on("POST", "user/checkins", auth(this::checkins));
        http.on("POST", "user/beacon", auth(this::beacon));
        http.on("POST", "user/postcard/binary", auth(this::postcard));
        http.on("GET", "postcard/*", r -> postcardImages.containsKey(r.p(0))
                ? new Res(200, "image/jpeg", postcardImages.get(r.p(0))) : Res.err(404, "no such postcard"));
        http.on("POST", "ads", r -> { ads.add(r.json()); return Res.ok(obj("received", ads.size())); });
        http.on("GET", "ads", r -> Res.ok(ads));

        // The fb, tu and ig feeds are served from the seeded social.json, filtered by the account
        // in the path, rather than fetched from the networks as a proxy would. An account with no
        // seeded posts gets 404.
        http.on("GET", "fb/*", r -> feed("facebook", "from.id", r.p(0), a -> obj("data", a, "paging", new JsonObject())));
        http.on("GET", "tu/*", r -> feed("twitter", "user.screen_name", r.p(0), a -> a));
        http.on("GET", "ig/*", r -> feed("instagram", "user.username", r.p(0), a -> obj("meta", obj("code", 200), "data", a)));
        // A search is a case-insensitive substring match on the seeded tweets' text, and
        // completed_in is always the fixed 0.01.
        http.on("GET", "ts/*", r -> {
            JsonArray a = filter("twitter", t -> at(t, "text").toLowerCase().contains(r.p(0).toLowerCase()));
            return Res.ok(obj("statuses", a, "searchMetadata", obj("query", r.p(0), "count", a.size(), "completed_in", 0.01)));
        });
    }

    /** Fills an event from the seed: references, empty lists, local time strings, lineups. */
    private void load(JsonObject ev, Map<String, JsonObject> themes, Map<String, JsonObject> tagsById) {
        String id = ev.get("uid").getAsString();
        JsonElement code = ev.remove("code"), password = ev.remove("password");
        if (code != null) codes.put(code.getAsString(), id);
        if (password != null) passwords.put(id, password.getAsString());
        for (String list : LISTS) if (!ev.has(list)) ev.add(list, new JsonArray());
        ev.add("theme", themes.get(ev.get("theme").getAsString()));
        JsonArray tagList = new JsonArray();
        ev.getAsJsonArray("tags").forEach(t -> tagList.add(tagsById.get(t.getAsString())));
        ev.add("tags", tagList);
        ZoneId tz = ZoneId.of(ev.get("tz").getAsString());
        ev.addProperty("officialStartString", local(ev, "officialStart", tz));
        ev.addProperty("officialEndString", local(ev, "officialEnd", tz));
        Map<String, JsonObject> perfs = byKey(ev.getAsJsonArray("performances"), "id");
        for (JsonElement a : ev.getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject();
            if (area.has("description") && area.get("description").isJsonObject())
                area.addProperty("description", area.get("description").toString());
            if (!area.has("lineup")) area.add("lineup", new JsonArray());
            for (JsonElement l : area.getAsJsonArray("lineup")) {
                JsonObject lineup = l.getAsJsonObject();
                long lid = lineup.get("id").getAsLong();
                lineup.addProperty("uid", lid);
                lineup.add("performance", perfs.get(lineup.get("performance").getAsString()));
                lineup.addProperty("startString", local(lineup, "startTime", tz));
                lineups.put(lid, lineup);
                lineupEvent.put(lid, id);
            }
        }
        events.put(id, ev);
    }

    private static String local(JsonObject o, String name, ZoneId tz) { return LOCAL.withZone(tz).format(Http.time(o, name)); }

    private static Map<String, JsonObject> byKey(JsonArray a, String key) {
        Map<String, JsonObject> m = new HashMap<>();
        a.forEach(e -> m.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject()));
        return m;
    }

    private static List<String> ids(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    // ---- accounts

    private Http.H auth(UH h) {
        return r -> {
            User u = user(r);
            return u == null ? Res.err(401, "missing or wrong token") : h.run(r, u);
        };
    }

    private User user(Req r) {
        String uid = r.header("C-Is-Authorized") == null ? null : tokens.get(r.header("C-Is-Authorized"));
        return uid == null ? null : users.get(uid);
    }

    private User find(Predicate<User> p) { return users.values().stream().filter(p).findFirst().orElse(null); }

    private User byEmail(String email) { return find(u -> email.equalsIgnoreCase(u.email)); }

    private User byPhone(String phone) {
        String d = digits(phone);
        return d.length() < 7 ? null : find(u -> u.phone != null && !digits(u.phone).isEmpty()
                && (digits(u.phone).endsWith(d) || d.endsWith(digits(u.phone))));
    }

    private static String digits(String phone) { return phone.replaceAll("\\D", "").replaceFirst("^0+", ""); }

    private Res signedIn(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.uid);
        return Res.ok(render(u)).with("C-Is-Authorized", token);
    }

    private User newUser(String email, String username) {
        User u = new User();
        u.uid = String.valueOf(users.size() + 1);
        u.email = email;
        u.username = username;
        u.roles.add("USER");
        users.put(u.uid, u);
        return u;
    }

    private Res login(Req r) {
        Map<String, String> f = Http.form(new String(r.body, StandardCharsets.UTF_8));
        String name = f.getOrDefault("j_username", ""), pass = f.get("j_password");
        User u = find(x -> (name.equalsIgnoreCase(x.email) || name.equals(x.username)) && x.password != null && x.password.equals(pass));
        return u == null ? Res.err(401, "wrong e-mail or password") : signedIn(u);
    }

    private Res register(Req r) {
        JsonObject b = r.obj();
        String email = s(b, "email", "emailAddress"), pass = s(b, "password", "desiredPass", "pass"), name = s(b, "username", "userName");
        if (email == null || !EMAIL.matcher(email).matches() || pass == null || pass.length() < 7 || name == null || name.length() < 5
                || (s(b, "desiredPass") != null && !s(b, "desiredPass").equals(s(b, "pass"))))
            return Res.err(403, "user details invalid");
        if (byEmail(email) != null) return Res.err(409, "user exists");
        User u = newUser(email, name);
        u.password = pass;
        return signedIn(u);
    }

    /** Facebook or Twitter: a known token signs in; else an e-mail is needed and must be free. */
    private Res social(Req r, boolean facebook) {
        JsonObject b = r.obj();
        String token = s(b, "token"), email = s(b, "email");
        if (token == null) return Res.err(403, "token missing");
        User u = find(x -> token.equals(facebook ? x.fbToken : x.twToken));
        if (u == null) {
            if (email == null) return Res.err(404, "e-mail needed");
            if (!EMAIL.matcher(email).matches()) return Res.err(403, "e-mail invalid");
            if (byEmail(email) != null) return Res.err(409, "e-mail in use");
            u = newUser(email, email.substring(0, email.indexOf('@')));
            if (facebook) u.fbToken = token; else u.twToken = token;
        }
        return signedIn(u);
    }

    private JsonObject render(User u) {
        JsonArray attending = new JsonArray(), flagged = new JsonArray(), devs = new JsonArray();
        u.attending.forEach(id -> attending.add(summary(events.get(id))));
        u.lineups.forEach(id -> flagged.add(lineups.get(id)));
        devices.values().stream().filter(d -> u.uid.equals(s(d, "owner"))).forEach(d -> devs.add(device(d)));
        return obj("uid", u.uid, "username", u.username, "emailAddress", u.email, "phoneNumber", u.phone, "gender", u.gender,
                "fbId", u.fbToken == null ? null : "fb" + Integer.toHexString(u.fbToken.hashCode()), "active", true,
                "roles", u.roles, "tabsUnlocked", u.tabsUnlocked, "devices", devs, "attending", attending, "flaggedAsAttending", flagged);
    }

    private Res update(Req r, User u) {
        JsonObject b = r.obj();
        String email = s(b, "email", "emailAddress"), name = s(b, "username", "userName"), phone = s(b, "phone", "phoneNumber");
        if (email != null && (!EMAIL.matcher(email).matches() || byEmail(email) != null && byEmail(email) != u))
            return Res.err(403, "e-mail invalid or in use");
        if (phone != null && byPhone(phone) != null && byPhone(phone) != u) return Res.err(403, "number in use");
        if (email != null) u.email = email;
        if (name != null) u.username = name;
        if (phone != null) u.phone = phone;
        if (b.has("tabsUnlocked") && b.get("tabsUnlocked").isJsonArray())
            u.tabsUnlocked = new LinkedHashSet<>(ids(b.getAsJsonArray("tabsUnlocked")));
        return Res.ok(render(u));
    }

    private Res updateNumber(Req r, User u) {
        String phone = s(r.obj(), "phoneNumber", "phone", "number");
        if (phone == null || digits(phone).length() < 7) return Res.err(400, "no valid number");
        User other = byPhone(phone);
        if (other != null && other != u) return Res.err(403, "conflict");
        u.phone = phone;
        return Res.ok(render(u));
    }

    // ---- events

    private static JsonObject summary(JsonObject ev) {
        JsonObject o = new JsonObject();
        for (String k : SUMMARY) if (ev.has(k)) o.add(k, ev.get(k));
        return o;
    }

    private boolean upcoming(JsonObject ev) { return Http.time(ev, "officialEnd").isAfter(Instant.now()); }

    private List<JsonObject> listed(Predicate<JsonObject> p) {
        return events.values().stream().filter(e -> !e.has("hidden") || !e.get("hidden").getAsBoolean()).filter(p)
                .sorted(Comparator.comparing(e -> Http.time(e, "officialStart"))).collect(Collectors.toList());
    }

    private static String labels(JsonObject ev) {
        StringBuilder sb = new StringBuilder("\n");
        ev.getAsJsonArray("tags").forEach(t -> sb.append(at(t, "label").toLowerCase()).append("\n"));
        return sb.toString();
    }

    private static String text(JsonObject ev) {
        return (s(ev, "name") + " " + s(ev, "shortDescription") + " " + s(ev, "longDescription") + labels(ev)).toLowerCase();
    }

    private Res page(Req r, List<JsonObject> list) {
        int size = 20, page = r.q("page") == null ? 0 : Integer.parseInt(r.q("page"));
        JsonArray a = new JsonArray();
        list.stream().skip((long) page * size).limit(size).forEach(e -> a.add(summary(e)));
        return Res.ok(obj("page", page, "pageSize", size, "totalResults", list.size(), "numPages", (list.size() + size - 1) / size, "events", a));
    }

    /** Upcoming events among the given ones that the caller does not attend yet. */
    private Res suggested(Req r, Collection<String> ids) {
        User u = user(r);
        return page(r, listed(e -> ids.contains(s(e, "uid")) && upcoming(e) && (u == null || !u.attending.contains(s(e, "uid")))));
    }

    private Res event(Req r) {
        JsonObject ev = events.get(r.p(0));
        User u = user(r);
        if (ev == null || ev.get("restricted").getAsBoolean() && (u == null || !u.attending.contains(r.p(0))))
            return Res.err(404, "no such event, or it needs a code");
        return Res.ok(ev);
    }

    private Res eventByCode(Req r) {
        JsonObject b = r.obj();
        String id = s(b, "token") == null ? null : codes.get(s(b, "token"));
        if (id == null) return Res.err(404, "no such code");
        if (passwords.containsKey(id)) return Res.err(403, "this event needs a password too");
        return Res.ok(events.get(id));
    }

    private Res programme(Req r) {
        JsonObject p = programmes.get(r.p(0));
        if (p == null) return Res.err(404, "no such programme");
        JsonObject o = p.deepCopy();
        JsonArray a = new JsonArray();
        listed(e -> ids(p.getAsJsonArray("events")).contains(s(e, "uid"))).forEach(e -> a.add(summary(e)));
        o.add("events", a);
        return Res.ok(o);
    }

    // ---- attending

    /** Joins by id, or by code (token) when the id is empty or unknown; a password (key) if the event has one. */
    private Res going(Req r, User u) {
        JsonObject b = r.obj();
        String id = r.p(0), token = s(b, "token"), key = s(b, "key");
        if (!events.containsKey(id)) id = token == null ? null : codes.get(token);
        if (id == null) return Res.err(404, "no such event or code");
        if (!u.attending.contains(id)) {
            String password = passwords.get(id);
            if (password != null ? !password.equals(key) : events.get(id).get("restricted").getAsBoolean() && !id.equals(codes.get(token)))
                return Res.err(403, password != null ? "password needed" : "code needed");
            u.attending.add(id);
        }
        return Res.ok(obj("id", Long.parseLong(id), "idString", id, "uid", id));
    }

    private Res notGoing(Req r, User u) {
        String id = r.p(0);
        if (!u.attending.remove(id)) return Res.err(404, "not attending");
        u.lineups.removeIf(l -> id.equals(lineupEvent.get(l)));
        return Res.ok(obj("id", Long.parseLong(id), "idString", id, "uid", id));
    }

    private Res lineup(Req r, User u, boolean add) {
        long id = Long.parseLong(r.p(1));
        if (!r.p(0).equals(lineupEvent.get(id))) return Res.err(404, "no such lineup item in this event");
        if (add) u.lineups.add(id);
        else if (!u.lineups.remove(id)) return Res.err(404, "not flagged");
        return Res.ok(lineups.get(id));
    }

    private Res openedProgramme(Req r, User u) {
        if (!programmes.containsKey(r.p(0))) return Res.err(404, "no such programme");
        u.programmes.add(r.p(0));
        return Res.ok(obj("uid", r.p(0), "programmes", u.programmes));
    }

    // ---- devices, find-me, check-ins, beacons

    private static JsonObject device(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("owner");
        return o;
    }

    private Res device(Req r, User u) {
        JsonObject b = r.obj();
        String token = s(b, "token");
        if (token == null) return Res.err(400, "token missing");
        JsonObject d = devices.values().stream().filter(x -> token.equals(s(x, "token"))).findFirst().orElse(null);
        if (d == null) {
            d = obj("id", devices.size() + 1L, "token", token);
            devices.put(devices.size() + 1L, d);
        }
        for (String k : new String[]{"type", "eventUid", "programmeUid"}) if (b.has(k)) d.add(k, b.get(k));
        if (u != null) d.addProperty("owner", u.uid);
        return Res.ok(device(d));
    }

    private Res visibility(Req r, User u) {
        String id = r.p(0), v = s(r.obj(), "visibility");
        if (!events.containsKey(id)) return Res.err(404, "no such event");
        if (v == null || !v.matches("VISIBLE|PERMISSION|HIDDEN")) return Res.err(400, "visibility is VISIBLE, PERMISSION or HIDDEN");
        if (!u.attending.contains(id)) return Res.err(403, "not attending");
        u.visibility.put(id, v);
        return Res.ok(obj("eventid", id, "visibility", v));
    }

    private void checkin(User u, JsonElement location, String when) {
        if (location != null && location.isJsonObject() && location.getAsJsonObject().has("lat")) {
            u.checkin = obj("lat", location.getAsJsonObject().get("lat"), "lon", location.getAsJsonObject().get("lon"));
            u.seen = when != null ? when : Http.ISO.format(Instant.now());
        }
    }

    /** The friend answers: their place is known and every pending locate for them here is allowed. */
    private Res sayHi(Req r, User u) {
        String id = r.p(0);
        if (!events.containsKey(id)) return Res.err(404, "no such event");
        checkin(u, r.obj().get("myLocation"), null);
        List<String> answered = asked.stream().filter(k -> k.startsWith(id + ":") && k.endsWith(":" + u.uid)).collect(Collectors.toList());
        asked.removeAll(answered);
        allowed.addAll(answered);
        return Res.ok(obj("answered", answered.size()));
    }

    private Res locate(Req r, User u) {
        String id = r.p(0);
        if (!events.containsKey(id)) return Res.err(404, "no such event");
        JsonObject b = r.obj();
        checkin(u, b.get("location"), null);
        String phone = s(b, "phoneNumber", "phone");
        User f = phone == null ? null : byPhone(phone);
        String v = f == null || f == u || !f.attending.contains(id) ? "HIDDEN" : f.visibility.getOrDefault(id, "PERMISSION");
        String key = id + ":" + u.uid + ":" + (f == null ? "" : f.uid);
        if (v.equals("HIDDEN")) return Res.ok(obj("status", "FAILED"));
        if ((v.equals("VISIBLE") || allowed.contains(key)) && f.checkin != null)
            return Res.ok(obj("status", "SUCCESS", "lastKnown", f.checkin, "lastSeen", f.seen));
        if (!v.equals("VISIBLE")) asked.add(key);
        return Res.ok(obj("status", "PENDING"));
    }

    private Res checkins(Req r, User u) {
        JsonArray a = r.json().getAsJsonArray();
        for (JsonElement e : a) checkin(u, e.getAsJsonObject().getAsJsonObject("location").get("location"), s(e.getAsJsonObject(), "timestamp"));
        return Res.ok(obj("stored", a.size(), "lastKnown", u.checkin));
    }

    /** A beacon the event knows places the user at the beacon. */
    private Res beacon(Req r, User u) {
        JsonObject b = r.obj();
        String uuid = s(b, "uuid", "beaconUuid"), major = s(b, "major"), minor = s(b, "minor");
        for (JsonObject ev : events.values())
            for (JsonElement e : ev.getAsJsonArray("beacons")) {
                JsonObject bc = e.getAsJsonObject();
                if (s(bc, "uuid").equalsIgnoreCase(String.valueOf(uuid)) && s(bc, "major").equals(major) && s(bc, "minor").equals(minor)) {
                    checkin(u, bc.get("location"), null);
                    return Res.ok(obj("matched", true, "event", s(ev, "uid"), "label", s(bc, "label")));
                }
            }
        return Res.ok(obj("matched", false));
    }

    // ---- postcards

    private Res postcard(Req r, User u) {
        Map<String, byte[]> parts = multipart(r);
        byte[] image = parts.get("imageFile");
        String event = parts.containsKey("event.uid") ? new String(parts.get("event.uid"), StandardCharsets.UTF_8) : null;
        if (image == null || image.length == 0) return Res.err(400, "imageFile missing");
        if (!events.containsKey(event)) return Res.err(404, "no such event");
        String code = Long.toString(Math.abs(Arrays.hashCode(image) * 31L + postcards.size()), 36);
        JsonObject card = obj("code", code, "event", event, "user", u.uid, "bytes", image.length);
        if (parts.containsKey("audioURL")) card.addProperty("audioURL", new String(parts.get("audioURL"), StandardCharsets.UTF_8));
        postcards.put(code, card);
        postcardImages.put(code, image);
        return Res.ok(obj("code", code));
    }

    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(r.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find() && part.endsWith("\r\n")) parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- social feeds

    private JsonArray filter(String network, Predicate<JsonElement> p) {
        JsonArray a = new JsonArray();
        social.getAsJsonArray(network).forEach(e -> { if (p.test(e)) a.add(e); });
        return a;
    }

    private Res feed(String network, String path, String id, Function<JsonArray, JsonElement> wrap) {
        JsonArray a = filter(network, e -> id.equalsIgnoreCase(at(e, path)));
        return a.size() == 0 ? Res.err(404, "no such account") : Res.ok(wrap.apply(a));
    }
}
