/*
 * Answers the chorus app's MF_* HTTP calls and its long-connection commands 1001 to 1004 entirely
 * from memory. Rooms, songs, queues, share codes, uploads and feedback sit in maps seeded once
 * from seed.json "chorus" and are lost when the process ends. A single daemon timer thread moves
 * each room's first song through get ready, singing and over with scheduled steps, and the room's
 * turn counter lets a step left over from an earlier stage do nothing. The handlers that change a
 * room and the timer steps all lock this object, so they run one at a time.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in backend (see {@link Server}), the chorus (KTV) app: its MF_* calls (the paths of the app's
 * assets/public_host.json) and its long-connection commands 1001 enter, 1002 leave, 1003 chat, 1004 gift effect, with
 * the room's s.ktv.* pushes. Accounts are the shared {@link State} users (phone login makes or finds them); the KTV
 * rooms, songs, song queues, chorus requests, share codes and feedback live here, seeded from seed.json "chorus". A
 * song's accompaniment is a short tone and its lyric a few timed lines, both made here.
 */
final class Chorus {
    /** The command of the pushes; the app's connection hands every frame that answers no request to the room. */
    static final int PUSH = 9;
    /** A room that its owner closed (RoomData.isDissolve). */
    static final int DISSOLVED = 9;
    /** Seconds from a song's "get ready" to its start, when nobody confirms sooner. */
    static final int PREPARE_SECONDS = 3;

    /** One song of a room's queue. */
    static final class Queued {
        final JsonObject song;
        final long main;
        final int singType;
        final String mainSeg;
        long vice;
        final Set<Long> asks = new LinkedHashSet<>();
        final Set<Long> ready = new LinkedHashSet<>();

        Queued(JsonObject song, long main, int singType, String mainSeg) {
            this.song = song;
            this.main = main;
            this.singType = singType;
            this.mainSeg = mainSeg;
        }

        String id() {
            return song.get("id").getAsString();
        }

        boolean chorus() {
            return singType == 2;
        }
    }

    /** A KTV room: owner, name, who is in it, its song queue (the first one is on stage once it started). */
    static final class Room {
        final String id;
        final long owner;
        String name;
        int status = 1;
        final Set<Long> audience = new LinkedHashSet<>();
        final Set<Long> muted = new LinkedHashSet<>();
        final List<Queued> queue = new ArrayList<>();
        /** The stage of the first song: 0 none, 1 get ready, 2 singing. */
        int stage;
        /** Counts the stage changes, so that a timer of an older stage does nothing. */
        long turn;

        Room(String id, long owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    private final Server server;
    private final State state;
    private final Map<String, Room> rooms = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final JsonArray topics;
    private final JsonArray gifts;
    /** request_id → {phone, code}. */
    private final Map<String, String[]> codes = new LinkedHashMap<>();
    /** share code → room id. */
    private final Map<String, String> shareCodes = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final AtomicLong version = new AtomicLong(System.currentTimeMillis());
    private final AtomicLong nextRoom = new AtomicLong(2800100);
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chorus-timer");
        t.setDaemon(true);
        return t;
    });

    private Chorus(Server server) {
        this.server = server;
        this.state = server.state;
        JsonObject seed = state.seed.has("chorus") ? state.seed.getAsJsonObject("chorus") : new JsonObject();
        topics = seed.has("topics") ? seed.getAsJsonArray("topics") : new JsonArray();
        gifts = seed.has("gifts") ? seed.getAsJsonArray("gifts") : new JsonArray();
        for (JsonElement e : seed.has("songs") ? seed.getAsJsonArray("songs") : new JsonArray()) {
            songs.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.has("rooms") ? seed.getAsJsonArray("rooms") : new JsonArray()) {
            JsonObject r = e.getAsJsonObject();
            rooms.put(r.get("room_id").getAsString(), new Room(r.get("room_id").getAsString(), r.get("owner").getAsLong(), r.get("name").getAsString()));
        }
    }

    static void register(Server s) {
        new Chorus(s).routes(s);
    }

    private void routes(Server s) {
        // start: the long connection's addresses, the session check
        s.route("/link/time/getconfig", req -> {
            JsonArray address = Server.arr(List.of("127.0.0.1:" + s.connPort));
            return Server.obj("uaip", address, "slot_saip", Server.arr(List.of(Server.obj("slot", 0, "ip", address, "backup_uri", new JsonArray()))),
                    "uaconnect_timeout", 10, "saconnect_timeout", 10, "heartbeat_interval", 30, "handshake_timeout", 10,
                    "ua_login_timeout", 10, "subscribe_timeout", 10);
        });
        s.route("/mf/account/check/session", req -> {
            boolean valid = state.userBySession(req.uid(), req.param("session")) != null;
            return Server.obj("is_expire", !valid, "is_pre_expire", !valid);
        });
        // login by phone code; the phone comes RSA-encrypted as in the main app (Accounts.phone reads it)
        s.route("/mf/user/account/phonecode", this::phoneCode);
        s.route("/mf/user/account/phonelogin", this::phoneLogin);
        s.route("/mf/user/info", req -> {
            State.User user = state.user(req.longParam("id") != 0 ? req.longParam("id") : req.uid());
            return user == null ? Server.error(404, "用户不存在") : Server.obj("user", state.view(user, req));
        });
        s.route("/mf/user/update/info", this::updateUser);
        s.route("/mf/user/update/profile", this::updateUser);
        s.route("/mf/upload/image", this::upload);
        s.route("/mf/upload/file", req -> {
            byte[] data;
            synchronized (this) {
                data = uploads.get(req.param("id"));
            }
            return data == null ? Server.error(404, "no such file") : req.bytes(data, "image/jpeg");
        });
        // the hall
        s.route("/mf/hall/list", this::hallList);
        s.route("/mf/hall/roominfos", this::roomInfos);
        s.route("/mf/room/create", this::createRoom);
        s.route("/mf/passwd/gen", this::shareCode);
        s.route("/mf/passwd/analysis", this::readShareCode);
        // songs
        s.route("/mf/hall/song/topic", req -> songTopics(req));
        s.route("/mf/hall/song/search", this::searchSongs);
        s.route("/mf/hall/song/infos", req -> {
            List<JsonObject> found = new ArrayList<>();
            for (String id : req.param("ids").split(",")) if (songs.containsKey(id.trim())) found.add(songView(songs.get(id.trim()), req));
            return Server.obj("data", Server.arr(found));
        });
        for (String id : songs.keySet()) {
            s.route("/mf/song/" + id + ".wav", req -> req.bytes(tone(songs.get(id)), "audio/wav"));
            s.route("/mf/song/" + id + ".drc", req -> req.bytes(lyric(songs.get(id)).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"));
        }
        // the room's song queue and chorus
        s.route("/mf/ktv/select/song", this::selectSong);
        s.route("/mf/ktv/song/list", this::songQueue);
        s.route("/mf/ktv/link/info", req -> {
            Room room = rooms.get(req.param("roomId"));
            synchronized (this) {
                return room == null ? Server.error(404, "房间不存在") : link(room, room.stage == 0 ? 3 : room.stage, req);
            }
        });
        s.route("/mf/ktv/chorus/ask", this::askChorus);
        s.route("/mf/ktv/chorus/ask/list", this::chorusAsks);
        s.route("/mf/ktv/chorus/agree", this::agreeChorus);
        s.route("/mf/ktv/confirm/link", this::confirm);
        s.route("/mf/ktv/cut/song", this::cutSong);
        s.route("/mf/ktv/give/up/song", this::giveUpSong);
        // the room's people, gifts, name
        s.route("/mf/room/audience/list", req -> {
            Room room = rooms.get(req.param("room_id"));
            synchronized (this) {
                List<JsonObject> users = new ArrayList<>();
                if (room != null) for (long uid : room.audience) users.add(profile(uid, req));
                return Server.obj("users", Server.arr(users));
            }
        });
        s.route("/mf/room/mic/mute", this::mute);
        s.route("/mf/room/kick/user", this::kick);
        s.route("/mf/room/edit", this::editRoom);
        s.route("/mf/room/effect/list", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : gifts) list.add(giftView(e.getAsJsonObject(), req));
            return Server.obj("gifts", Server.arr(list), "dft_select", list.isEmpty() ? 0 : list.get(0).get("id").getAsInt());
        });
        for (JsonElement e : gifts) {
            JsonObject gift = e.getAsJsonObject();
            s.route("/mf/effect/" + gift.get("id").getAsInt() + ".svga", req -> req.bytes(effect(), "application/octet-stream"));
        }
        // the personal centre
        s.route("/mf/app/update", req -> Server.obj("update_status", false, "update_url", ""));
        s.route("/mf/app/feedback", req -> {
            if (req.param("content").trim().isEmpty()) return Server.error(1, "请输入反馈内容");
            synchronized (this) {
                feedback.add(Server.obj("uid", req.uid(), "phone", req.param("phone"), "content", req.param("content")));
            }
            Server.log("chorus feedback from " + req.uid() + ": " + req.param("content"));
            return new JsonObject();
        });
        // the long connection
        s.conn.on(1001, this::enter);
        s.conn.on(1002, this::leave);
        s.conn.on(1003, this::chat);
        s.conn.on(1004, this::giftEffect);
    }

    // ---- accounts

    private JsonObject phoneCode(Server.Req req) {
        String phone = Accounts.phone(req.param("phone"));
        if (phone.isEmpty()) return Server.error(1001, "手机号格式错误");
        // The code is never sent by SMS here, unlike a real phone-code login: it is the system
        // property server.sms.code when that is set, else six random digits such as 004217, and it
        // is only written to the server log.
        String code = System.getProperty("server.sms.code", String.format("%06d", random.nextInt(1000000)));
        String id = Long.toHexString(random.nextLong());
        synchronized (this) {
            codes.put(id, new String[] {phone, code});
        }
        Server.log("chorus sms code for " + phone + ": " + code);
        return Server.obj("request_id", id);
    }

    private JsonObject phoneLogin(Server.Req req) {
        String phone = Accounts.phone(req.param("phone"));
        String[] sent;
        synchronized (this) {
            sent = codes.get(req.param("request_id"));
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(req.param("code"))) return Server.error(1002, "验证码错误");
            codes.remove(req.param("request_id"));
        }
        boolean first = !state.phones.containsKey(phone);
        State.User user = state.userOfPhone(phone);
        String session = state.login(user);
        JsonObject view = state.view(user, req);
        boolean registered = !view.get("nick").getAsString().isEmpty() && !view.get("portrait").getAsString().isEmpty();
        return Server.obj("uid", user.id, "session", session, "status", registered ? 1 : 0, "nick", view.get("nick"),
                "portrait", view.get("portrait"), "gender", view.has("gender") ? view.get("gender").getAsInt() : 3,
                "phone", phone, "first_login", first, "new_add", first, "secret", req.param("secret"));
    }

    /** The caller's profile edits (registration's nick, gender, birth, portrait; the centre's edits). */
    private JsonObject updateUser(Server.Req req) {
        State.User me = req.me();
        if (me == null) return Server.error(401, "请先登录");
        synchronized (me.profile) {
            for (String key : new String[] {"nick", "portrait", "birth", "hometown", "location"}) {
                if (!req.param(key).isEmpty()) me.profile.addProperty(key, req.param(key));
            }
            if (!req.param("gender").isEmpty() && req.intParam("gender") >= 0) me.profile.addProperty("gender", req.intParam("gender"));
            if ("del".equals(req.param("optype"))) me.profile.addProperty("description", "");
            else if (!req.param("description").isEmpty()) me.profile.addProperty("description", req.param("description"));
        }
        return Server.obj("user", state.view(me, req));
    }

    private JsonObject upload(Server.Req req) {
        byte[] file = req.files.get("file");
        if (req.me() == null) return Server.error(401, "请先登录");
        if (file == null || file.length == 0) return Server.error(1, "没有文件");
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        synchronized (this) {
            uploads.put(id, file);
        }
        return Server.obj("url", req.base() + "/mf/upload/file?id=" + id);
    }

    private JsonObject profile(long uid, Server.Req req) {
        State.User user = state.user(uid);
        return user != null ? state.view(user, req) : state.profile(uid);
    }

    // ---- the hall

    private synchronized JsonObject hallList(Server.Req req) {
        List<JsonObject> open = new ArrayList<>();
        for (Room room : rooms.values()) if (room.status != DISSOLVED) open.add(0, roomView(room, req)); // the newest first
        int offset = Math.max(0, req.intParam("offset")), end = Math.min(open.size(), offset + 10);
        return Server.obj("data", Server.arr(offset < end ? open.subList(offset, end) : List.of()), "offset", end, "has_more", end < open.size() ? 1 : 0);
    }

    private synchronized JsonObject roomInfos(Server.Req req) {
        List<JsonObject> found = new ArrayList<>();
        JsonElement ids = req.param("data").isEmpty() ? new JsonArray() : new JsonParser().parse(req.param("data"));
        for (JsonElement e : ids.getAsJsonArray()) {
            Room room = rooms.get(e.getAsJsonObject().get("roomId").getAsString());
            if (room != null) found.add(roomView(room, req));
        }
        return Server.obj("data", Server.arr(found));
    }

    /** A room as the hall and the room's entry read it (HomeHallEntity.Data, HomeHallCreateEntity.Room, LiveModel). */
    private JsonObject roomView(Room room, Server.Req req) {
        List<JsonObject> users = new ArrayList<>();
        for (long uid : room.audience) if (users.size() < 3) users.add(profile(uid, req));
        JsonObject v = Server.obj("room_id", room.id, "name", room.name, "owner", room.owner, "slot", 0, "status", room.status,
                "stream_addr", "", "live_type", "ktv", "creator", profile(room.owner, req),
                "audience", Server.obj("users", Server.arr(users), "num", room.audience.size()), "token", "");
        if (!room.queue.isEmpty() && room.stage == 2) v.add("song", songData(room, room.queue.get(0), req));
        return v;
    }

    private synchronized JsonObject createRoom(Server.Req req) {
        State.User me = req.me();
        if (me == null) return Server.error(401, "请先登录");
        for (Room room : rooms.values()) {
            if (room.owner == me.id) {
                room.status = 1;
                return Server.obj("data", Server.obj("type", 2, "room", roomView(room, req)));
            }
        }
        String nick = me.profile.get("nick").getAsString();
        Room room = new Room(String.valueOf(nextRoom.getAndIncrement()), me.id, (nick.isEmpty() ? "KTV" : nick) + "的KTV");
        rooms.put(room.id, room);
        return Server.obj("data", Server.obj("type", 1, "room", roomView(room, req)));
    }

    /** A share code of a room (the app puts it in a text that the receiver copies). */
    private synchronized JsonObject shareCode(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        if (room == null) return Server.error(404, "房间不存在");
        String code = null;
        for (Map.Entry<String, String> e : shareCodes.entrySet()) if (e.getValue().equals(room.id)) code = e.getKey();
        if (code == null) {
            code = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase(Locale.ROOT);
            shareCodes.put(code, room.id);
        }
        String nick = req.param("nick").isEmpty() ? "我" : req.param("nick");
        return Server.obj("text", nick + "邀请你来「" + room.name + "」一起唱歌，复制这段话打开合唱 ￥" + code + "￥");
    }

    /** The room of a share code found in a copied text; data is absent when the text holds none. */
    private synchronized JsonObject readShareCode(Server.Req req) {
        String text = req.param("text");
        for (Map.Entry<String, String> e : shareCodes.entrySet()) {
            Room room = rooms.get(e.getValue());
            if (text.contains("￥" + e.getKey() + "￥") && room != null && room.status != DISSOLVED) {
                return Server.obj("data", Server.obj("type", req.intParam("type"), "info", roomView(room, req)));
            }
        }
        return new JsonObject();
    }

    // ---- songs

    private JsonObject songView(JsonObject song, Server.Req req) {
        String id = song.get("id").getAsString();
        JsonObject v = Server.obj("id", song.get("id").getAsInt(), "name", song.get("name"), "author", song.get("author"),
                "type", song.get("type"), "status", 1, "duration", song.get("duration").getAsInt(), "first_letter", song.get("first_letter"),
                "topic_id", song.get("topic").getAsInt(), "zip_path", req.base() + "/mf/song/" + id + ".wav",
                "lyric", req.base() + "/mf/song/" + id + ".drc", "drc_path", req.base() + "/mf/song/" + id + ".drc");
        return v;
    }

    private JsonObject songTopics(Server.Req req) {
        List<JsonObject> tabs = new ArrayList<>();
        for (JsonElement e : topics) {
            JsonObject topic = e.getAsJsonObject();
            List<JsonObject> list = topicSongs(topic.get("id").getAsString(), req);
            tabs.add(Server.obj("id", topic.get("id").getAsString(), "name", topic.get("name"), "songs", Server.arr(list.subList(0, Math.min(10, list.size()))),
                    "offset", Math.min(10, list.size()), "has_more", list.size() > 10 ? 1 : 0));
        }
        return Server.obj("data", Server.arr(tabs));
    }

    private List<JsonObject> topicSongs(String topicId, Server.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject song : songs.values()) if (song.get("topic").getAsString().equals(topicId)) list.add(songView(song, req));
        return list;
    }

    /** search_type 1: the songs of the topic in keyword from offset (the list's "more"); else songs whose name or singer has the keyword. */
    private JsonObject searchSongs(Server.Req req) {
        String keyword = req.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (req.intParam("search_type") == 1) {
            found = topicSongs(req.param("keyword"), req);
        } else if (!keyword.isEmpty()) {
            for (JsonObject song : songs.values()) {
                if ((song.get("name").getAsString() + " " + song.get("author").getAsString()).toLowerCase(Locale.ROOT).contains(keyword)) found.add(songView(song, req));
            }
        }
        int offset = Math.max(0, Math.min(found.size(), req.intParam("offset"))), end = Math.min(found.size(), offset + 10);
        return Server.obj("data", Server.arr(found.subList(offset, end)), "offset", end, "has_more", end < found.size() ? 1 : 0);
    }

    /** The accompaniment: a short tone (8 kHz, 8-bit mono WAV) as long as the song. */
    static byte[] tone(JsonObject song) {
        int rate = 8000, samples = rate * song.get("duration").getAsInt();
        double hz = 220 + 20 * (song.get("id").getAsInt() % 12);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeText(out, "RIFF");
        writeInt(out, 36 + samples);
        writeText(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeText(out, "data");
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) out.write((int) (128 + 40 * Math.sin(2 * Math.PI * hz * i / rate)));
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) out.write(v >>> (8 * i));
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
    }

    /** The lyric: the seeded lines, one every few seconds (a duet's lines by part A, B, or C together). */
    static String lyric(JsonObject song) {
        StringBuilder text = new StringBuilder("[ti:" + song.get("name").getAsString() + "]\n[ar:" + song.get("author").getAsString() + "]\n");
        JsonArray lines = song.getAsJsonArray("lines");
        int step = Math.max(1, song.get("duration").getAsInt() / (lines.size() + 1));
        for (int i = 0; i < lines.size(); i++) {
            int at = 1 + i * step;
            text.append(String.format(Locale.ROOT, "[%02d:%02d.00]", at / 60, at % 60)).append(lines.get(i).getAsString()).append('\n');
        }
        return text.toString();
    }

    // ---- the song queue

    private synchronized JsonObject selectSong(Server.Req req) {
        State.User me = req.me();
        Room room = rooms.get(req.param("room_id"));
        JsonObject song = songs.get(req.param("song_id"));
        if (me == null) return Server.error(401, "请先登录");
        if (room == null || room.status == DISSOLVED) return Server.error(404, "房间不存在");
        if (song == null) return Server.error(404, "歌曲不存在");
        for (Queued q : room.queue) if (q.main == me.id && q.id().equals(req.param("song_id"))) return Server.error(1, "这首歌已在排麦列表中");
        int singType = req.intParam("sing_type") == 2 ? 2 : 1;
        room.queue.add(new Queued(song, me.id, singType, req.param("seg").isEmpty() ? "A" : req.param("seg")));
        pushSongCount(room);
        if (room.stage == 0) prepare(room);
        return new JsonObject();
    }

    private synchronized JsonObject songQueue(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        List<JsonObject> list = new ArrayList<>();
        if (room != null) {
            for (int i = 0; i < room.queue.size(); i++) {
                Queued q = room.queue.get(i);
                JsonObject v = songView(q.song, req);
                v.addProperty("id", q.id());
                v.add("main", profile(q.main, req));
                if (q.vice != 0) v.add("vice", profile(q.vice, req));
                v.addProperty("main_seg", q.mainSeg);
                v.addProperty("sing_type", q.singType);
                v.addProperty("current", i == 0 && room.stage != 0 ? 1 : 0);
                // 1 may ask to sing along, 2 asked, 3 nothing to ask, 4 the singer (who sees the asks)
                v.addProperty("ask", !q.chorus() ? 3 : q.main == req.uid() ? 4 : q.vice != 0 ? 3 : q.asks.contains(req.uid()) ? 2 : 1);
                v.addProperty("new_ask_num", q.main == req.uid() ? q.asks.size() : 0);
                list.add(v);
            }
        }
        return Server.obj("data", Server.arr(list));
    }

    private Queued queued(Room room, String songId, long main) {
        for (Queued q : room.queue) if (q.id().equals(songId) && (main == 0 || q.main == main)) return q;
        return null;
    }

    /** Someone asks to sing the other part of a duet in the queue; its singer hears of it. */
    private synchronized JsonObject askChorus(Server.Req req) {
        State.User me = req.me();
        Room room = rooms.get(req.param("room_id"));
        Queued q = room == null ? null : queued(room, req.param("song_id"), req.longParam("main_id"));
        if (me == null) return Server.error(401, "请先登录");
        if (q == null || !q.chorus()) return Server.error(404, "歌曲已不在排麦列表中");
        if (q.main == me.id) return Server.error(1, "不能和自己合唱");
        if (q.vice != 0) return Server.error(1, "已有人合唱");
        q.asks.add(me.id);
        pushRoom(room, "s.ktv.song", songCount(room, true));
        pushRoom(room, "s.ktv.remind", Server.obj("room_id", room.id, "content", me.profile.get("nick").getAsString() + "申请和"
                + profile(q.main, req).get("nick").getAsString() + "合唱《" + q.song.get("name").getAsString() + "》"));
        return new JsonObject();
    }

    private synchronized JsonObject chorusAsks(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        Queued q = room == null ? null : queued(room, req.param("song_id"), req.uid());
        List<JsonObject> users = new ArrayList<>();
        if (q != null) for (long uid : q.asks) users.add(profile(uid, req));
        return Server.obj("users", Server.arr(users));
    }

    /** The singer of a duet takes one who asked as the partner. */
    private synchronized JsonObject agreeChorus(Server.Req req) {
        State.User me = req.me();
        Room room = rooms.get(req.param("room_id"));
        Queued q = room == null || me == null ? null : queued(room, req.param("song_id"), me.id);
        if (q == null) return Server.error(404, "歌曲已不在排麦列表中");
        long vice = req.longParam("vice_id");
        if (!q.asks.contains(vice)) return Server.error(1, "对方没有申请合唱");
        if (q.vice != 0) return Server.error(1, "已有人合唱");
        q.vice = vice;
        q.asks.clear();
        pushSongCount(room);
        pushRoom(room, "s.ktv.remind", Server.obj("room_id", room.id, "content", profile(vice, req).get("nick").getAsString() + "将和"
                + me.profile.get("nick").getAsString() + "合唱《" + q.song.get("name").getAsString() + "》"));
        if (room.stage == 1 && room.queue.get(0) == q) prepare(room);
        return new JsonObject();
    }

    /** A singer of the song called is ready: once all are, the song starts. */
    private synchronized JsonObject confirm(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        if (room == null || room.stage != 1 || room.queue.isEmpty()) return new JsonObject();
        Queued q = room.queue.get(0);
        if (!q.id().equals(req.param("song_id"))) return new JsonObject();
        if (req.uid() == q.main || req.uid() == q.vice) q.ready.add(req.uid());
        if (q.ready.contains(q.main) && (q.vice == 0 || q.ready.contains(q.vice))) begin(room);
        return new JsonObject();
    }

    /** The singer (or the room's owner) ends the song on stage. */
    private synchronized JsonObject cutSong(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        if (room == null || room.queue.isEmpty() || !room.queue.get(0).id().equals(req.param("song_id"))) return Server.error(404, "歌曲已结束");
        Queued q = room.queue.get(0);
        if (req.uid() != q.main && req.uid() != q.vice && req.uid() != room.owner) return Server.error(1, "只能切自己的歌");
        over(room);
        return new JsonObject();
    }

    /** A singer takes a waiting song off the queue (or leaves the duet as its partner). */
    private synchronized JsonObject giveUpSong(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        Queued q = room == null ? null : queued(room, req.param("song_id"), req.longParam("main_id"));
        if (q == null) return Server.error(404, "歌曲已不在排麦列表中");
        if (room.queue.get(0) == q && room.stage != 0) {
            over(room);
        } else if (q.vice == req.uid()) {
            q.vice = 0;
            pushSongCount(room);
        } else if (q.main == req.uid()) {
            room.queue.remove(q);
            pushSongCount(room);
        } else {
            return Server.error(1, "不是你点的歌");
        }
        return new JsonObject();
    }

    /** The first song of the queue is called: its singers get a few seconds to get ready. */
    private void prepare(Room room) {
        if (room.queue.isEmpty()) {
            room.stage = 0;
            return;
        }
        room.stage = 1;
        long turn = ++room.turn;
        Queued q = room.queue.get(0);
        q.ready.clear();
        pushRoom(room, "s.ktv.link", link(room, 1, null));
        pushSongCount(room);
        later(PREPARE_SECONDS + 2, room, turn, () -> begin(room));
    }

    private void begin(Room room) {
        room.stage = 2;
        long turn = ++room.turn;
        Queued q = room.queue.get(0);
        pushRoom(room, "s.ktv.link", link(room, 2, null));
        pushAudience(room);
        if (room.queue.size() > 1) {
            pushRoom(room, "s.ktv.next_song", Server.obj("room_id", room.id, "live_type", "ktv", "song", songData(room, room.queue.get(1), null),
                    "countdown", q.song.get("duration").getAsInt()));
        }
        later(q.song.get("duration").getAsInt(), room, turn, () -> over(room));
    }

    private void over(Room room) {
        ++room.turn;
        JsonObject ended = link(room, 3, null);
        room.queue.remove(0);
        room.stage = 0;
        pushRoom(room, "s.ktv.link", ended);
        pushAudience(room);
        pushSongCount(room);
        prepare(room);
    }

    /** Runs a step of the room's song after some seconds, unless the song moved on meanwhile. */
    private void later(int seconds, Room room, long turn, Runnable step) {
        timer.schedule(() -> {
            synchronized (this) {
                if (room.turn == turn && room.status != DISSOLVED && !room.queue.isEmpty()) step.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /** The song on stage (SongData): who sings which part, and its accompaniment and lyric. */
    private JsonObject songData(Room room, Queued q, Server.Req req) {
        // Pushes answer no request, so their song and picture links fall back to this machine's
        // loopback address at httpPort instead of the caller's base address.
        String base = req != null ? req.base() : "http://127.0.0.1:" + server.httpPort;
        String id = q.id();
        JsonObject v = Server.obj("id", id, "chorus_id", room.id + "-" + id, "name", q.song.get("name"), "author", q.song.get("author"),
                "type", q.song.get("type"), "sing_type", q.singType, "stage", room.stage, "main_seg", q.mainSeg,
                "vice_seg", "A".equals(q.mainSeg) ? "B" : "A", "main", profileView(q.main, base),
                "zip_path", base + "/mf/song/" + id + ".wav", "lyric", base + "/mf/song/" + id + ".drc");
        if (q.vice != 0) v.add("vice", profileView(q.vice, base));
        return v;
    }

    /** A profile with pictures on this server, for pushes (which answer no request). */
    private JsonObject profileView(long uid, String base) {
        JsonObject v = state.profile(uid).deepCopy();
        if (v.has("portrait") && v.get("portrait").getAsString().startsWith("/")) v.addProperty("portrait", base + v.get("portrait").getAsString());
        return v;
    }

    /** The stage of the room's first song (KtvLinkInfoEntity): 1 get ready, 2 singing, 3 over (nobody sings). */
    private JsonObject link(Room room, int stage, Server.Req req) {
        String base = req != null ? req.base() : "http://127.0.0.1:" + server.httpPort;
        JsonObject v = Server.obj("room_id", room.id, "live_type", "ktv", "stage", stage, "countdown", stage == 1 ? PREPARE_SECONDS : 0);
        List<JsonObject> users = new ArrayList<>();
        if (!room.queue.isEmpty() && stage != 0 && stage != 3) {
            Queued q = room.queue.get(0);
            v.add("song", songData(room, q, req));
            if (stage == 2) {
                users.add(seat(room, q.main, "main", 0, base));
                if (q.vice != 0) users.add(seat(room, q.vice, "vice", 1, base));
            }
        } else {
            v.add("song", new JsonObject());
        }
        v.add("users", Server.arr(users));
        return v;
    }

    private JsonObject seat(Room room, long uid, String role, int slot, String base) {
        return Server.obj("uid", uid, "role", role, "uinf", profileView(uid, base), "type", 0, "slot", slot, "dis_slot", slot,
                "mute", room.muted.contains(uid) ? 1 : 0);
    }

    private JsonObject songCount(Room room, boolean remind) {
        return Server.obj("room_id", room.id, "live_type", "ktv", "num", room.queue.size(), "remind", remind);
    }

    private void pushSongCount(Room room) {
        pushRoom(room, "s.ktv.song", songCount(room, false));
    }

    /** Who is in the room (AudienceEntity): the singer on stage, else the owner, first. */
    private JsonObject audience(Room room) {
        String base = "http://127.0.0.1:" + server.httpPort;
        Queued singing = room.stage == 2 && !room.queue.isEmpty() ? room.queue.get(0) : null;
        List<JsonObject> users = new ArrayList<>();
        for (long uid : room.audience) {
            String role = singing != null && (uid == singing.main || uid == singing.vice) ? "sing" : uid == room.owner ? "owner" : "audience";
            JsonObject u = Server.obj("role", role, "mute", room.muted.contains(uid) ? 1 : 0, "uinf", profileView(uid, base));
            if (!"audience".equals(role)) users.add(0, u);
            else users.add(u);
        }
        return Server.obj("room_id", room.id, "live_type", "ktv", "number", room.audience.size(), "users", Server.arr(users));
    }

    private void pushAudience(Room room) {
        pushRoom(room, "s.ktv.audience", audience(room));
    }

    /** A room message as the app reads it: {liveid, b: {ev}, ms: [payload with ver]}. */
    private void pushRoom(Room room, String event, JsonObject payload) {
        payload.addProperty("ver", version.incrementAndGet());
        JsonArray ms = new JsonArray();
        ms.add(payload);
        server.conn.pushRoom(room.id, PUSH, Server.obj("liveid", room.id, "b", Server.obj("ev", event), "ms", ms));
    }

    // ---- the room's people

    private synchronized JsonObject mute(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        long uid = req.longParam("to_uid");
        if (room == null) return Server.error(404, "房间不存在");
        if (req.uid() != uid && req.uid() != room.owner) return Server.error(1, "没有权限");
        if (req.intParam("op") == 1) room.muted.add(uid);
        else room.muted.remove(uid);
        pushAudience(room);
        if (room.stage == 2) pushRoom(room, "s.ktv.link", link(room, 2, null));
        return new JsonObject();
    }

    private synchronized JsonObject kick(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        long uid = req.longParam("to_uid");
        if (room == null) return Server.error(404, "房间不存在");
        if (req.uid() != room.owner || uid == room.owner) return Server.error(1, "没有权限");
        if (!room.audience.remove(uid)) return Server.error(1, "对方不在房间");
        room.queue.removeIf(q -> q.main == uid && (room.stage == 0 || q != room.queue.get(0)));
        for (Queued q : room.queue) if (q.vice == uid) q.vice = 0;
        pushRoom(room, "s.ktv.remind", Server.obj("room_id", room.id, "content", profile(uid, req).get("nick").getAsString() + "被请出了房间"));
        pushAudience(room);
        pushSongCount(room);
        return new JsonObject();
    }

    private synchronized JsonObject editRoom(Server.Req req) {
        Room room = rooms.get(req.param("room_id"));
        String name = req.param("room_name").trim();
        if (room == null) return Server.error(404, "房间不存在");
        if (req.uid() != room.owner) return Server.error(1, "只有房主可以修改");
        if (name.isEmpty()) return Server.error(1, "房间名不能为空");
        room.name = name;
        pushRoomInfo(room);
        return new JsonObject();
    }

    private void pushRoomInfo(Room room) {
        pushRoom(room, "s.ktv.room", Server.obj("room", Server.obj("room_id", room.id, "live_type", "ktv", "name", room.name, "owner", room.owner,
                "status", room.status)));
    }

    private JsonObject giftView(JsonObject gift, Server.Req req) {
        JsonObject v = gift.deepCopy();
        String icon = v.get("icon").getAsString();
        if (icon.startsWith("/")) v.addProperty("icon", req.base() + icon);
        v.addProperty("image", v.get("icon").getAsString());
        v.add("preview", Server.obj("url", req.base() + "/mf/effect/" + v.get("id").getAsInt() + ".svga", "type", "svga", "duration", 3));
        return v;
    }

    /** A gift's effect movie: an SVGA zip that holds only its header (movie.spec: size, rate, frames). */
    static byte[] effect() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{\"ver\":\"1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":750},\"fps\":20,\"frames\":60}}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    // ---- the long connection

    private JsonObject enter(Conn.Client client, JsonObject body) {
        String id = body.has("liveid") ? body.get("liveid").getAsString() : "";
        synchronized (this) {
            Room room = rooms.get(id);
            if (room == null || room.status == DISSOLVED) return Server.obj("err", 404, "msg", "房间不存在");
            room.audience.add(client.uid);
            String nick = state.profile(client.uid).get("nick").getAsString();
            // the newcomer's broadcast connection subscribes to the room right after this: the state goes out a moment later
            timer.schedule(() -> {
                synchronized (this) {
                    if (room.status == DISSOLVED) return;
                    pushAudience(room);
                    pushSongCount(room);
                    pushRoomInfo(room);
                    if (room.stage != 0) pushRoom(room, "s.ktv.link", link(room, room.stage, null));
                    pushRoom(room, "s.ktv.remind", Server.obj("room_id", room.id, "content", nick + "进入了房间"));
                }
            }, 1, TimeUnit.SECONDS);
        }
        return new JsonObject();
    }

    /** Someone leaves; when the owner leaves, the room closes. */
    private synchronized JsonObject leave(Conn.Client client, JsonObject body) {
        Room room = rooms.get(body.has("liveid") ? body.get("liveid").getAsString() : "");
        if (room == null || !room.audience.remove(client.uid)) return new JsonObject();
        if (client.uid == room.owner) {
            room.status = DISSOLVED;
            room.turn++;
            room.queue.clear();
            room.stage = 0;
            room.audience.clear();
            room.muted.clear();
            pushRoomInfo(room);
        } else {
            room.queue.removeIf(q -> q.main == client.uid && (room.stage == 0 || q != room.queue.get(0)));
            for (Queued q : room.queue) if (q.vice == client.uid && (room.stage == 0 || q != room.queue.get(0))) q.vice = 0;
            pushAudience(room);
            pushSongCount(room);
        }
        return new JsonObject();
    }

    /** Public chat: the text comes under the key that the app sends it with (RoomChatLayoutView). */
    private synchronized JsonObject chat(Conn.Client client, JsonObject body) {
        Room room = rooms.get(body.has("liveid") ? body.get("liveid").getAsString() : "");
        String text = body.has("") ? body.get("").getAsString().trim() : "";
        if (room == null || !room.audience.contains(client.uid)) return Server.obj("err", 1, "msg", "不在房间中");
        if (text.isEmpty()) return Server.obj("err", 1, "msg", "内容为空");
        pushRoom(room, "s.ktv.chat", Server.obj("from", profileView(client.uid, "http://127.0.0.1:" + server.httpPort), "tp", "chat_pub", "c", text));
        return new JsonObject();
    }

    /** A gift's effect goes to everyone in the room. */
    private synchronized JsonObject giftEffect(Conn.Client client, JsonObject body) {
        Room room = rooms.get(body.has("liveid") ? body.get("liveid").getAsString() : "");
        if (room == null || !room.audience.contains(client.uid)) return Server.obj("err", 1, "msg", "不在房间中");
        int id = body.has("id") ? body.get("id").getAsInt() : 0;
        for (JsonElement e : gifts) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.get("id").getAsInt() != id) continue;
            String base = "http://127.0.0.1:" + server.httpPort;
            long to = body.has("to_uid") ? body.get("to_uid").getAsLong() : 0;
            pushRoom(room, "s.ktv.effect", Server.obj("from", profileView(client.uid, base), "type", body.has("type") ? body.get("type").getAsInt() : 0,
                    "resource", Server.obj("url", base + "/mf/effect/" + id + ".svga", "type", "svga", "duration", 3)));
            pushRoom(room, "s.ktv.chat", Server.obj("from", profileView(client.uid, base), "tp", "chat_pub",
                    "c", "送给" + state.profile(to).get("nick").getAsString() + "一个" + gift.get("name").getAsString()));
            return new JsonObject();
        }
        return Server.obj("err", 404, "msg", "礼物不存在");
    }
}
