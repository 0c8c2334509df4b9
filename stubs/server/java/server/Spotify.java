/*
 * Replaces the Spotify web API (https://api.spotify.com/v1; here http://localhost:8080/spotify/v1/):
 * albums/{id}, users/{user}/playlists/{id}, tracks/{id}, me, me/tracks/contains?ids= and
 * PUT / DELETE me/tracks?ids=, behind "Authorization: Bearer <token>" (any token; 401 without).
 * Answers are built from the catalogue in data/spotify.json; saved tracks are kept per token.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static server.Http.Res;
import static server.Http.Req;
import static server.Http.obj;
import static server.Http.s;

/**
 * Loads the catalogue once and registers each route on Http wrapped by bearer. Album, track and
 * playlist objects are rebuilt from the seed on every request, and the saved-track sets live in a
 * map keyed by token.
 */
class Spotify {

    private final JsonObject artists, tracks, albums, playlists;
    private final Map<String, Set<String>> saved = new HashMap<>();

    Spotify(Http http) throws IOException {
        JsonObject seed = Http.seed("spotify.json");
        artists = seed.getAsJsonObject("artists");
        tracks = seed.getAsJsonObject("tracks");
        albums = seed.getAsJsonObject("albums");
        playlists = seed.getAsJsonObject("playlists");
        String v1 = "spotify/v1/";
        http.on("GET", v1 + "albums/*", bearer(r -> albums.has(r.p(0)) ? Res.ok(album(r.p(0))) : missing()));
        http.on("GET", v1 + "tracks/*", bearer(r -> tracks.has(r.p(0)) ? Res.ok(track(r.p(0))) : missing()));
        http.on("GET", v1 + "users/*/playlists/*", bearer(this::playlist));
        // Real Spotify returns the account's own id; here the id is made from the token's hash, so
        // each distinct token looks like a different user.
        http.on("GET", v1 + "me", bearer(r -> Res.ok(obj("id", "user" + Integer.toHexString(token(r).hashCode()),
                "display_name", "Listener", "product", "premium", "type", "user"))));
        http.on("GET", v1 + "me/tracks/contains", bearer(r -> {
            JsonArray a = new JsonArray();
            for (String id : r.query.getOrDefault("ids", "").split(",")) a.add(mine(r).contains(id));
            return Res.ok(a);
        }));
        http.on("PUT", v1 + "me/tracks", bearer(r -> save(r, true)));
        http.on("DELETE", v1 + "me/tracks", bearer(r -> save(r, false)));
    }

    private static String token(Req r) { return String.valueOf(r.header("Authorization")).replaceFirst("^Bearer ", ""); }

    private static Http.H bearer(Http.H h) {
        return r -> String.valueOf(r.header("Authorization")).matches("Bearer \\S+") ? h.run(r) : Res.err(401, "No token provided");
    }

    private static Res missing() { return Res.err(404, "non existing id"); }

    private Set<String> mine(Req r) { return saved.computeIfAbsent(token(r), t -> new HashSet<>()); }

    private Res save(Req r, boolean add) {
        String[] ids = r.query.getOrDefault("ids", "").split(",");
        for (String id : ids) if (!tracks.has(id)) return Res.err(400, "invalid id " + id);
        for (String id : ids) if (add) mine(r).add(id); else mine(r).remove(id);
        return new Res(200, null, new byte[0]);
    }

    private JsonArray artistsOf(JsonObject o) {
        JsonArray a = new JsonArray();
        o.getAsJsonArray("artists").forEach(id -> a.add(obj("id", id, "name", artists.get(id.getAsString()),
                "type", "artist", "uri", "spotify:artist:" + id.getAsString())));
        return a;
    }

    private static JsonArray images(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(obj("url", s(o, "image"), "width", 300, "height", 300));
        return a;
    }

    private static JsonObject paging(JsonArray items) {
        // Real Spotify pages by the request's limit and offset and adds next and previous links;
        // this stub always returns every item with limit 100 and offset 0.
        return obj("items", items, "total", items.size(), "limit", 100, "offset", 0);
    }

    private JsonObject albumSimple(String id) {
        JsonObject a = albums.getAsJsonObject(id);
        return obj("id", id, "name", s(a, "name"), "uri", "spotify:album:" + id, "type", "album", "album_type", "album",
                "images", images(a), "artists", artistsOf(a));
    }

    private JsonObject track(String id) {
        JsonObject t = tracks.getAsJsonObject(id);
        // Real Spotify reports the track's listed position on its album; here the number is one
        // plus the same-album tracks that come earlier in the catalogue's key order, so the seed's
        // order decides it.
        int number = 1;
        for (String other : tracks.keySet()) {
            if (other.equals(id)) break;
            if (s(t, "album").equals(s(tracks.getAsJsonObject(other), "album"))) number++;
        }
        return obj("id", id, "name", s(t, "name"), "uri", "spotify:track:" + id, "type", "track", "duration_ms", t.get("duration_ms"),
                "track_number", number, "artists", artistsOf(t), "album", albumSimple(s(t, "album")));
    }

    private JsonObject album(String id) {
        JsonArray items = new JsonArray();
        for (String t : tracks.keySet()) if (id.equals(s(tracks.getAsJsonObject(t), "album"))) {
            JsonObject track = track(t);
            track.remove("album");
            items.add(track);
        }
        JsonObject a = albumSimple(id);
        a.add("tracks", paging(items));
        return a;
    }

    private Res playlist(Req r) {
        JsonObject p = playlists.getAsJsonObject(r.p(1));
        if (p == null || !r.p(0).equals(s(p, "owner"))) return missing();
        JsonArray items = new JsonArray();
        for (JsonElement t : p.getAsJsonArray("tracks")) items.add(obj("track", track(t.getAsString())));
        return Res.ok(obj("id", r.p(1), "name", s(p, "name"), "uri", "spotify:user:" + r.p(0) + ":playlist:" + r.p(1),
                "type", "playlist", "owner", obj("id", r.p(0), "type", "user"), "images", images(p), "tracks", paging(items)));
    }

    /** Title and image of an album, playlist or track URI, for the playlist lists (Web). */
    JsonObject describe(String uri) {
        String[] seg = uri.split(":");
        String id = seg[seg.length - 1];
        JsonObject o = uri.contains("album") ? albums.getAsJsonObject(id) : uri.contains("playlist") ? playlists.getAsJsonObject(id)
                : tracks.has(id) ? albums.getAsJsonObject(s(tracks.getAsJsonObject(id), "album")) : null;
        return o == null ? null : obj("title", uri.contains("track") ? s(tracks.getAsJsonObject(id), "name") : s(o, "name"), "image", s(o, "image"));
    }
}
