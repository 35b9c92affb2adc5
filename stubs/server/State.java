package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in backend's shared state in memory (see {@link Server}): accounts, sessions, profiles, follows.
 * The areas keep the rest of their state in their own files; all of it starts from stubs/server/seed.json
 * ({@link #seed}), and everything else is made by the calls.
 */
public final class State {
    /** An account: its profile is the "user" object that the apps read. */
    public static final class User {
        public final long id;
        public volatile String phone;
        public volatile String session;
        public final JsonObject profile;

        User(long id, String phone, JsonObject profile) {
            this.id = id;
            this.phone = phone;
            this.profile = profile;
        }
    }

    /** The seed file's sections, by name. */
    public final JsonObject seed;
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    public final Map<String, Long> phones = new ConcurrentHashMap<>();
    /** The rooms ("live" objects as the app reads them, without "creator", which {@link #room} adds), by id. */
    public final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    /** uid → the uids it follows. */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(100100);

    State() throws IOException {
        seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String phone = u.remove("phone").getAsString();
            User user = new User(u.get("id").getAsLong(), phone, u);
            users.put(user.id, user);
            phones.put(phone, user.id);
            nextUid.set(Math.max(nextUid.get(), user.id + 1));
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            rooms.put(room.get("id").getAsString(), room);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            follows(pair.get(0).getAsLong()).add(pair.get(1).getAsLong());
        }
    }

    private static JsonObject loadSeed() throws IOException {
        Path file = Path.of(System.getProperty("server.seed", "stubs/server/seed.json"));
        if (Files.exists(file)) return new JsonParser().parse(Files.readString(file)).getAsJsonObject();
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("no seed: " + file.toAbsolutePath());
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The seed section of that name, an empty array when absent. */
    public JsonArray seedArray(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    public User user(long uid) {
        return users.get(uid);
    }

    /** The account of a phone, made (with an empty profile) when the phone is new. */
    public User userOfPhone(String phone) {
        Long id = phones.get(phone);
        if (id != null) return users.get(id);
        long uid = nextUid.getAndIncrement();
        User user = new User(uid, phone, Server.obj("id", uid, "nick", "", "portrait", "", "gender", 0, "level", 1));
        users.put(uid, user);
        phones.put(phone, uid);
        return user;
    }

    /** A new session for the account (a new login ends the last one). */
    public String login(User user) {
        user.session = UUID.randomUUID().toString().replace("-", "");
        return user.session;
    }

    public User userBySession(long uid, String session) {
        User user = users.get(uid);
        return user != null && user.session != null && user.session.equals(session) ? user : null;
    }

    public Set<Long> follows(long uid) {
        return follows.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** A user's profile as the caller sees it: portrait urls on this server, and the caller's relation to it. */
    public JsonObject view(User user, Server.Req req) {
        JsonObject v = user.profile.deepCopy();
        String portrait = v.has("portrait") ? v.get("portrait").getAsString() : "";
        if (portrait.startsWith("/")) v.addProperty("portrait", req.base() + portrait);
        boolean following = follows(req.uid()).contains(user.id), followed = follows(user.id).contains(req.uid());
        v.addProperty("isFollowing", following);
        v.addProperty("relation", following && followed ? "mutual" : following ? "following" : followed ? "follower" : "null");
        v.addProperty("friendship_url", Chat.friendshipUrl(this, req.uid(), user.id, req));
        return v;
    }

    /** A room as the caller sees it: its "live" object with the creator's profile and its background, pictures on this server. */
    public JsonObject room(JsonObject room, Server.Req req) {
        JsonObject v = room.deepCopy();
        String image = v.has("image") ? v.get("image").getAsString() : "";
        if (image.startsWith("/")) v.addProperty("image", req.base() + image);
        User creator = users.get(v.get("creator_id").getAsLong());
        v.add("creator", creator != null ? view(creator, req) : profile(v.get("creator_id").getAsLong()));
        if (v.has("bg")) v.add("bg", Rooms.background(seed.getAsJsonObject("room_catalogue"), v.get("bg").getAsInt(), req));
        return v;
    }

    /** The profile object as the apps read it, or a bare one with the id for an unknown uid. */
    public JsonObject profile(long uid) {
        User user = users.get(uid);
        return user != null ? user.profile : Server.obj("id", uid, "nick", "", "portrait", "");
    }
}
