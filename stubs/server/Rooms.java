package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend (see {@link Server}), rooms: a room's info, lock and PIN, roles (owner, admins), the mic seats,
 * who is in it, its chat, mutes, kicks, blacklist and favourites, the songs for its background music (the seed's
 * "room_catalogue" "songs"), changed by the HTTP calls and the long connection's
 * room commands and pushed to the room as the events the app reads ({"liveid", "b":{"ev"}, "ms":[...]}).
 * The rooms start from the seed's "rooms" (fields the app reads, plus "pin", "admins", "announcement", "bg": the room_catalogue background).
 */
public final class Rooms {
    /** Number of mic seats (display slots 1..8). */
    static final int SEATS = 8;
    /** Minutes a kicked user stays out. */
    static final int KICK_MINUTES = 5;
    public static final Map<String, Room> rooms = new ConcurrentHashMap<>();

    private Rooms() {
    }

    /** A user on a seat. */
    public static final class Link {
        public final long uid;
        public final int disSlot;
        final String linkId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        /** Seated since the last push of the seats. */
        boolean fresh;
        final long startTime = System.currentTimeMillis() / 1000;
        int mute;

        Link(long uid, int disSlot) {
            this.uid = uid;
            this.disSlot = disSlot;
        }
    }

    /** One room's state besides its "live" object (State.rooms). */
    public static final class Room {
        final String id;
        final JsonObject live;
        public final Map<Integer, Link> links = new TreeMap<>();
        /** Seats set to take users without asking (dis_slt → self 1). */
        public final Map<Integer, Integer> seatSelf = new TreeMap<>();
        public final Set<Long> applicants = new LinkedHashSet<>();
        public final Set<Long> admins = new LinkedHashSet<>();
        public final Set<Long> muted = ConcurrentHashMap.newKeySet();
        public final Map<Long, Long> kickedUntil = new ConcurrentHashMap<>();
        public final Set<Long> blacklist = new LinkedHashSet<>();
        public final Set<Long> favourites = new LinkedHashSet<>();
        public final Set<Long> online = new LinkedHashSet<>();
        /** Make-friend mode: each guest's love value, by giver (guest → giver → points); from the seed's "contributions". */
        public final Map<Long, Map<Long, Integer>> love = new ConcurrentHashMap<>();
        /** The seats' version, rising with each change; it starts from the clock, so a restarted server's seats are newer than any the app holds. */
        long version = System.currentTimeMillis();

        Room(String id, JsonObject live) {
            this.id = id;
            this.live = live;
            if (live.has("admins")) for (JsonElement e : live.getAsJsonArray("admins")) admins.add(e.getAsLong());
            if (live.has("favourites")) for (JsonElement e : live.getAsJsonArray("favourites")) favourites.add(e.getAsLong());
        }

        long owner() {
            return live.get("creator_id").getAsLong();
        }

        /** 0 owner, 1 admin, -1 anyone else (ClubPermissionModel.role). */
        int role(long uid) {
            return uid == owner() ? 0 : admins.contains(uid) ? 1 : -1;
        }

        boolean manager(long uid) {
            return role(uid) >= 0;
        }

        public String pin() {
            return live.has("pin") ? live.get("pin").getAsString() : "";
        }

        public synchronized Link linkOf(long uid) {
            for (Link link : links.values()) if (link.uid == uid) return link;
            return null;
        }

        int freeSeat() {
            for (int slot = 1; slot <= SEATS; slot++) if (!links.containsKey(slot)) return slot;
            return -1;
        }
    }

    public static Room room(State state, String id) {
        JsonObject live = state.rooms.get(id);
        return live == null ? null : rooms.computeIfAbsent(id, k -> new Room(k, live));
    }

    static void register(Server s) {
        State state = s.state;
        rooms.clear(); // a new server starts from the seed
        // A manager clears the love value of some guests (to [uid...]) or of all (to [0]).
        s.conn.on(2011, "c.cls", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null || !room.manager(client.uid)) return new JsonObject();
            for (JsonElement to : body.getAsJsonArray("to")) {
                if (to.getAsLong() == 0) for (Link link : room.links.values()) love(state, room, link.uid).clear();
                else love(state, room, to.getAsLong()).clear();
            }
            s.conn.pushRoom(room.id, 2011, event(room.id, "s.m", msg("audios_score", "score_info", scores(state, room))));
            return new JsonObject();
        });
        // The seated users' love values, which the guild seats ask for whenever the seats change.
        s.route("/api/room/score_list", req -> {
            Room room = room(state, req.param("liveid"));
            return room == null ? Server.error(404, "房间不存在") : Server.obj("score_info", scores(state, room));
        });
        // Whether the caller's account has a phone (the room's chat asks before it opens).
        s.route("/user/account/phone_is_bind", req -> {
            State.User me = req.me();
            return Server.obj("bind", me != null && me.phone != null && !me.phone.isEmpty());
        });
        // Open my room: the caller's own room, made on first use.
        s.route("/api/live/create", req -> Server.obj("id", ownRoom(state, req.uid()).id));
        s.route("/api/live/info", req -> {
            Room room = room(state, req.param("id"));
            if (room == null) return Server.error(404, "房间不存在");
            return Server.obj("live", live(state, room, req));
        });
        s.route("/room_oper_buz/RoomOperBuzService/GetRoomPsw", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            boolean lock = !room.pin().isEmpty();
            String data = Server.obj("lock", lock ? "lock" : "unlock", "need_pwd", String.valueOf(lock && !room.manager(req.uid()))).toString();
            return Server.obj("data", data);
        });
        s.route("/room_oper_buz/RoomOperBuzService/JudgeRoomPsw", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            boolean right = room.pin().equals(req.param("inputPassword"));
            return right ? Server.obj("data", "true", "room_token", UUID.randomUUID().toString())
                    : Server.obj("data", "false", "error_msg", "密码错误，请重新输入");
        });
        // The seats: who is on which, and the seats' settings.
        s.route("/api/social/link/users", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            synchronized (room) {
                JsonArray mker = new JsonArray();
                for (Link link : room.links.values()) {
                    mker.add(Server.obj("user", state.view(state.user(link.uid), req), "slot", link.disSlot, "dis_slt", link.disSlot,
                            "mute", link.mute, "link_id", link.linkId, "start_time", link.startTime, "location", "", "addr", ""));
                }
                return Server.obj("liveid", room.id, "host_slt", 0, "version", room.version, "mker", mker, "seats", seats(room));
            }
        });
        // The caller's role in the room.
        s.route("/api/resdient/get/perlist", req -> {
            Room room = room(state, req.param("liveId"));
            if (room == null) return Server.error(404, "房间不存在");
            int role = room.role(req.uid());
            return Server.obj("to_uid", req.uid(), "role", role, "permit", new JsonArray());
        });
        // Who is in the room, newest first.
        s.route("/api/live/users", req -> {
            Room room = room(state, req.param("id"));
            if (room == null) return Server.error(404, "房间不存在");
            List<Long> ids;
            synchronized (room) {
                ids = new ArrayList<>(room.online);
            }
            java.util.Collections.reverse(ids);
            int start = Math.max(0, req.intParam("start")), count = req.intParam("count") > 0 ? req.intParam("count") : 20;
            JsonArray users = new JsonArray();
            for (int i = start; i < Math.min(ids.size(), start + count); i++) users.add(state.view(state.user(ids.get(i)), req));
            return Server.obj("users", users, "total", ids.size());
        });
        // Whom a manager may invite to a seat: the room's audience (the seat manager's member list).
        s.route("/api/social/invite/users", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            JsonArray users = new JsonArray();
            synchronized (room) {
                for (long uid : room.online) if (room.linkOf(uid) == null) users.add(state.view(state.user(uid), req));
            }
            return Server.obj("users", users);
        });
        s.route("/api/live/room/information", req -> {
            Room room = room(state, req.param("live_id"));
            if (room == null) return Server.error(404, "房间不存在");
            State.User owner = state.user(room.owner());
            JsonObject info = Server.obj("live_name", room.live.get("name").getAsString(), "show_id", room.live.get("room_id").getAsString(),
                    "portrait", owner != null ? state.view(owner, req).get("portrait").getAsString() : "", "exist", 0,
                    "member_count", room.online.size());
            // The hall's level and rank, and the guild, as the seed gives them (the hall's host is the owner).
            if (room.live.has("hall")) {
                JsonObject hall = room.live.getAsJsonObject("hall").deepCopy();
                hall.addProperty("name", owner != null ? owner.profile.get("nick").getAsString() : "");
                hall.addProperty("host_uid", room.owner());
                info.add("revenue_hall", hall);
            }
            if (room.live.has("guild")) info.add("guild", room.live.get("guild"));
            // The room's group chat (the chat area's groups): join, or enter when the caller is in it.
            for (Chat.Group g : Chat.groups.values()) {
                if (!room.id.equals(g.liveId)) continue;
                info.add("group_profile", Server.obj("id", g.id, "name", g.name, "live_id", g.liveId, "background", g.cover.startsWith("/") ? req.base() + g.cover : g.cover,
                        "description", g.desc, "scale", 500, "owner", room.owner(), "slot", 1, "forbid_time", 0, "status", g.status));
                info.addProperty("member_count", g.members.size());
                info.addProperty("exist", g.position(req.uid()) > 0 ? 1 : 0);
            }
            return Server.obj("data", info);
        });
        // Post the room to the home hall: those on the seats and the managers may, with a line of 5 to 20 characters.
        s.route("/api/link/share_v2", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            if (room.linkOf(req.uid()) == null && !room.manager(req.uid())) return Server.error(1, "只有麦上用户可以发布到首页");
            room.live.addProperty("share_desc", req.param("share_desc"));
            room.live.addProperty("shared_at", System.currentTimeMillis() / 1000);
            s.conn.pushRoom(room.id, 2007, event(room.id, "s.m", msg("sys", "c", nick(state, req.uid()) + " 把房间发布到了首页：" + req.param("share_desc"))));
            return new JsonObject();
        });
        registerEdits(s);
        registerAdmins(s);
        registerFavourites(s);
        registerConn(s);
    }

    /**
     * The room's announcement and the owner's edits: title, announcement, background, tag (the codes of update_arr: 102,
     * 103, 104, 101), mode and label, from the seed's "room_catalogue"; the room is told of a new mode, background or tag.
     */
    private static void registerEdits(Server s) {
        State state = s.state;
        JsonObject catalogue = state.seed.has("room_catalogue") ? state.seed.getAsJsonObject("room_catalogue") : new JsonObject();
        s.route("/api/live/room/announcement", req -> {
            Room room = room(state, req.param("id"));
            if (room == null) return Server.error(404, "房间不存在");
            JsonObject answer = Server.obj("announcement", text(room.live, "announcement"), "title", text(room.live, "name"));
            if (room.live.has("bg")) answer.add("bg", background(catalogue, room.live.get("bg").getAsInt(), req));
            if (room.live.has("room_tag")) answer.add("room_tag", room.live.get("room_tag"));
            return answer;
        });
        s.route("/api/live/update", req -> {
            Room room = room(state, req.param("id"));
            if (room == null) return Server.error(404, "房间不存在");
            if (room.role(req.uid()) != 0) return Server.error(1, "只有房主可以修改房间信息");
            // The room's mode (info_type 8): 0 entertainment, 1 game with its properties; the room is told.
            if (req.intParam("info_type") == 8) {
                room.live.addProperty("live_new_type", req.intParam("live_new_type"));
                String properties = req.param("live_game_info");
                room.live.add("live_game_info", properties.isEmpty() ? new JsonArray() : new com.google.gson.JsonParser().parse(properties));
                s.conn.pushRoom(room.id, 2010, event(room.id, "s.m", msg("change_room_new_type", "info", live(state, room, req))));
                return new JsonObject();
            }
            List<Integer> changed = new ArrayList<>();
            if (req.body.has("update_arr")) for (JsonElement e : req.body.getAsJsonArray("update_arr")) changed.add(e.getAsInt());
            if (changed.contains(102)) {
                String name = req.param("name").trim();
                if (name.isEmpty() || name.length() > 15) return Server.error(1, "标题需要1到15个字");
                room.live.addProperty("name", name);
            }
            if (changed.contains(103)) {
                if (req.param("announcement").length() > 300) return Server.error(1, "公告最多300个字");
                room.live.addProperty("announcement", req.param("announcement"));
            }
            if (changed.contains(104)) {
                JsonObject bg = background(catalogue, req.intParam("bg_id"), req);
                if (bg == null) return Server.error(1, "背景不存在");
                room.live.addProperty("bg", req.intParam("bg_id"));
                s.conn.pushRoom(room.id, 2010, event(room.id, "s.m", msg("background", "bg", bg.toString())));
            }
            if (changed.contains(101) && !req.param("room_tag").isEmpty()) {
                JsonObject tag = new com.google.gson.JsonParser().parse(req.param("room_tag")).getAsJsonObject();
                room.live.add("room_tag", Server.obj("id", tag.get("id").getAsInt(), "name", tag.get("name").getAsString()));
                s.conn.pushRoom(room.id, 2010, event(room.id, "s.m", msg("room_tag", "room_tag", room.live.get("room_tag").toString())));
            }
            return new JsonObject();
        });
        // The game room's properties the owner picks from (a game, then its level).
        s.route("/api/live/game_room_setting", req -> Server.obj("data", catalogue.get("game_properties")));
        s.route("/api/live/bg_list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray("backgrounds")) list.add(background(catalogue, e.getAsJsonObject().get("id").getAsInt(), req));
            return Server.obj("bg", list, "count", list.size(), "last", true);
        });
        // The songs a seated user adds to the room's background music: the recommended ones (a page from pg_key) and those
        // whose name or singer holds the keyword (from start, count of them); a song's audio is a short tone.
        s.route("/api/live/get_music", req -> {
            JsonArray songs = catalogue.has("songs") ? catalogue.getAsJsonArray("songs") : new JsonArray();
            String key = req.param("pg_key");
            int from = key == null || key.isEmpty() ? 0 : Integer.parseInt(key);
            int limit = req.param("limit") == null ? 50 : Integer.parseInt(req.param("limit"));
            JsonArray tracks = new JsonArray();
            for (int i = from; i < Math.min(songs.size(), from + limit); i++) tracks.add(track(songs.get(i).getAsJsonObject(), req));
            return Server.obj("tracks", tracks, "pg_key", String.valueOf(from + tracks.size()));
        });
        s.route("/api/accompany/search", req -> {
            JsonArray songs = catalogue.has("songs") ? catalogue.getAsJsonArray("songs") : new JsonArray();
            String keyword = req.param("keyword") == null ? "" : req.param("keyword").toLowerCase(java.util.Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : songs) {
                JsonObject song = e.getAsJsonObject();
                String words = (text(song, "name") + " " + text(song, "singer")).toLowerCase(java.util.Locale.ROOT);
                if (!keyword.isEmpty() && words.contains(keyword)) found.add(Server.obj("match", 1, "track", track(song, req)));
            }
            int start = Math.min(found.size(), req.param("start") == null ? 0 : Integer.parseInt(req.param("start")));
            int count = req.param("count") == null ? 15 : Integer.parseInt(req.param("count"));
            return Server.obj("results", Server.arr(found.subList(start, Math.min(found.size(), start + count))), "total", found.size());
        });
        for (JsonElement e : catalogue.has("songs") ? catalogue.getAsJsonArray("songs") : new JsonArray()) {
            JsonObject song = e.getAsJsonObject();
            s.route("/room_music/" + song.get("id").getAsInt() + ".wav", req -> req.bytes(Chorus.tone(song), "audio/wav"));
        }
        s.route("/api/live/get_all_location", req -> Server.obj("data", Server.obj("list", catalogue.get("tags"), "tips_title", catalogue.get("tag_tips_title"), "tips_subtitle", catalogue.get("tag_tips_subtitle"))));
        s.route("/api/live/angle_sign/list", req -> Server.obj("data", catalogue.get("labels")));
        s.route("/api/live/angle_sign/now", req -> {
            Room room = room(state, req.param("live_id"));
            if (room == null) return Server.error(404, "房间不存在");
            int id = room.live.has("label") ? room.live.get("label").getAsInt() : 0;
            for (JsonElement e : catalogue.getAsJsonArray("labels")) if (e.getAsJsonObject().get("id").getAsInt() == id) return Server.obj("data", e);
            return Server.obj("data", Server.obj("id", 0));
        });
        s.route("/api/live/angle_sign/update", req -> {
            Room room = room(state, req.param("live_id"));
            if (room == null) return Server.error(404, "房间不存在");
            if (room.role(req.uid()) != 0) return Server.error(1, "只有房主可以修改房间信息");
            room.live.addProperty("label", req.intParam("sign_id"));
            return new JsonObject();
        });
    }

    /** A background of the catalogue as the app reads it (RoomBgInfo), or null. */
    static JsonObject background(JsonObject catalogue, int id, Server.Req req) {
        for (JsonElement e : catalogue.getAsJsonArray("backgrounds")) {
            JsonObject bg = e.getAsJsonObject();
            if (bg.get("id").getAsInt() != id) continue;
            String picture = req.base() + "/img?c=" + bg.get("color").getAsString();
            return Server.obj("id", id, "name", bg.get("name").getAsString(), "bg_pic", picture, "pre_pic", picture, "type", 0, "status", 1);
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The room's admins: list (the old list of the caller's current room, and the new one with duties), add, remove. */
    private static void registerAdmins(Server s) {
        State state = s.state;
        s.route("/api/user/manager/list", req -> {
            Room room = currentRoom(state, req.uid());
            JsonArray managers = new JsonArray();
            if (room != null) for (long uid : room.admins) managers.add(state.view(state.user(uid), req));
            return Server.obj("manager", managers, "limit_count", 10);
        });
        s.route("/api/user/manager/list_v2", req -> {
            Room room = room(state, req.param("live_id"));
            if (room == null) return Server.error(404, "房间不存在");
            JsonArray managers = new JsonArray();
            for (long uid : room.admins) {
                managers.add(Server.obj("user", state.view(state.user(uid), req), "duty_id", room.live.has("duty_" + uid) ? room.live.get("duty_" + uid).getAsInt() : 1,
                        "online", room.online.contains(uid)));
            }
            JsonArray duties = new JsonArray();
            duties.add(Server.obj("id", 1, "desc", "Host"));
            duties.add(Server.obj("id", 2, "desc", "Receptionist"));
            return Server.obj("data", Server.obj("manager", managers, "duties", duties));
        });
        s.route("/api/user/manager/add", req -> setAdmin(s, req, true));
        s.route("/api/user/manager/del", req -> setAdmin(s, req, false));
        s.route("/api/user/manager/change_duty", req -> {
            Room room = room(state, req.param("live_id"));
            if (room == null || room.role(req.uid()) != 0) return Server.error(1, "没有权限");
            room.live.addProperty("duty_" + req.param("uid"), req.intParam("duty_id"));
            return new JsonObject();
        });
    }

    private static JsonObject setAdmin(Server s, Server.Req req, boolean add) {
        Room room = room(s.state, req.param("live_id"));
        if (room == null) room = ownRoom(s.state, req.uid());
        if (room.role(req.uid()) != 0) return Server.error(1, "没有权限");
        long uid = req.longParam("id") != 0 ? req.longParam("id") : req.longParam("uid");
        synchronized (room) {
            if (add && !room.admins.contains(uid) && room.admins.size() >= 10) return Server.error(1201, "管理员已满");
            if (add) room.admins.add(uid);
            else room.admins.remove(uid);
        }
        s.conn.pushRoom(room.id, 2010, event(room.id, "s.m", msg("hl_role", "to_uid", uid, "role", room.role(uid), "permit", new JsonArray())));
        return new JsonObject();
    }

    /** Favourite rooms: a user's state for a room, setting it, the list, the notice to the room's fans. */
    private static void registerFavourites(Server s) {
        State state = s.state;
        // The experiments the caller is in (the catalogue's "ab_tests"; 1002 lets rooms entered from friends, shares
        // and the web slide to the next room).
        s.route("/api/config/get_config", req -> Server.obj("logid_list",
                req.me() == null ? new JsonArray() : state.seed.getAsJsonObject("room_catalogue").get("ab_tests")));
        // The rooms to slide to or to pick in a room's flow drawer: the other open rooms, by id.
        s.route("/api/link/room_flow_distribute_v2", req -> {
            JsonArray list = new JsonArray();
            for (String id : new TreeMap<>(state.rooms).keySet()) {
                Room room = room(state, id);
                if (!id.equals(req.param("live_id")) && room.live.get("status").getAsInt() == 1) list.add(live(state, room, req));
            }
            return Server.obj("data", Server.obj("roomlist", list, "has_next", false));
        });
        // Whether a room sends its viewers on to others (its flow drawer): rooms the seed marks "attract".
        s.route("/api/hall/check_is_attractive_room", req -> {
            Room room = room(state, req.param("liveid"));
            return Server.obj("is_attract", room != null && room.live.has("attract") && room.live.get("attract").getAsBoolean(), "countdown", 0);
        });
        s.route("/api/room/collect/get_user_collect_state", req -> {
            Room room = room(state, req.param("liveid"));
            return Server.obj("state", room != null && room.favourites.contains(req.uid()) ? 1 : 0);
        });
        s.route("/api/room/collect/update_collect_state", req -> {
            Room room = room(state, req.param("liveid"));
            if (room == null) return Server.error(404, "房间不存在");
            synchronized (room) {
                if (req.intParam("state") == 1) room.favourites.add(req.uid());
                else room.favourites.remove(req.uid());
            }
            return Server.obj("state", req.intParam("state"));
        });
        s.route("/api/room/collect/get_my_collects", req -> {
            JsonArray lives = new JsonArray();
            for (String id : new java.util.TreeSet<>(state.rooms.keySet())) {
                Room room = room(state, id);
                if (room.favourites.contains(req.uid())) lives.add(live(state, room, req));
            }
            return Server.obj("uid", req.uid(), "page", req.intParam("page"), "pagesize", req.intParam("pagesize"), "live", lives);
        });
    }

    /** The room commands of the long connection. */
    private static void registerConn(Server s) {
        State state = s.state;
        // Enter: refused while kicked out or on the blacklist; else the joiner gets "c.jr", the room the greeting and the count.
        s.conn.on(2001, "c.jr", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return Server.obj("err", 404);
            Long until = room.kickedUntil.get(client.uid);
            if (room.blacklist.contains(client.uid) || until != null && until > System.currentTimeMillis()) {
                client.send(2001, 0, event(room.id, "c.jr", -6, "你已被移出该房间"));
                return new JsonObject();
            }
            synchronized (room) {
                room.online.remove(client.uid);
                room.online.add(client.uid);
            }
            JsonObject joined = event(room.id, "c.jr", 0, "");
            joined.addProperty("cf", room.muted.contains(client.uid) ? 1 : 0);
            client.send(2001, 0, joined);
            JsonObject greeting = msg("sys", "jr", Server.obj("u", shortUser(s, client.uid), "c", "进入了房间")); // the room's chat draws the nick before it
            pushRoom(s, room, client, 2001, event(room.id, "s.m", greeting, usersNumber(s, room)));
            return new JsonObject();
        });
        // Leave: off the seat and out of the room.
        s.conn.on(2002, "c.lr", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room != null) leave(s, room, client.uid);
            return new JsonObject();
        });
        // Public chat: to the room, but not back to the sender, who shows it at once; a muted user's line goes nowhere.
        s.conn.on(2003, "c.ch", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null || room.muted.contains(client.uid)) return new JsonObject();
            long to = body.has("to") ? body.get("to").getAsLong() : 0;
            JsonObject line = msg("pub", "from", shortUser(s, client.uid), "c", body.get("c").getAsString(), "to", to, "show_chat", 1,
                    "rcv", client.uid);
            if (to != 0) line.add("g_to", shortUser(s, to));
            s.conn.pushRoom(room.id, 2003, event(room.id, "s.m", line));
            return new JsonObject();
        });
        // Follow someone from the room: kept as a follow, and the room told.
        s.conn.on(2006, "c.cf", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            long to = body.get("to").getAsLong();
            state.follows(client.uid).add(to);
            if (room != null) s.conn.pushRoom(room.id, 2006, event(room.id, "s.m", msg("sys", "c", nick(state, client.uid) + " 关注了 " + nick(state, to))));
            return new JsonObject();
        });
        // Mute / unmute users (managers: "ids"), or unfollow ("to").
        s.conn.on(2010, "c.cf", (client, body) -> forbidChat(s, client, body, true));
        s.conn.on(2010, "c.dcf", (client, body) -> {
            if (body.has("ids")) return forbidChat(s, client, body, false);
            state.follows(client.uid).remove(body.get("to").getAsLong());
            return new JsonObject();
        });
        // Lock the room with a PIN, or unlock it with an empty one (owner and admins).
        s.conn.on(2010, "c.setRoomPwd", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            if (!room.manager(client.uid)) {
                client.send(2010, 0, event(room.id, "c.setRoomPwd", -7, "没有权限"));
                return new JsonObject();
            }
            String pin = body.has("password") ? body.get("password").getAsString() : "";
            room.live.addProperty("pin", pin);
            JsonObject done = event(room.id, "c.setRoomPwd", 0, "");
            done.addProperty("lock_type", pin.isEmpty() ? "clear" : "lock");
            done.addProperty("toast", pin.isEmpty() ? "房间已解锁" : "房间已上锁");
            client.send(2010, 0, done);
            return new JsonObject();
        });
        // Kick users out (managers; not the owner): out for KICK_MINUTES, told with a countdown.
        s.conn.on(2009, "c.lku", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            int err = 0;
            for (JsonElement e : body.getAsJsonArray("ids")) {
                long uid = e.getAsLong();
                if (!room.manager(client.uid) || uid == room.owner() || room.role(uid) >= room.role(client.uid) && room.role(client.uid) != 0) {
                    err = -7;
                    continue;
                }
                if (!room.online.contains(uid)) {
                    err = -11;
                    continue;
                }
                kick(s, room, uid, "你已被 " + nick(state, client.uid) + " 请出房间");
            }
            client.send(2009, 0, event(room.id, "c.lku", err, ""));
            return new JsonObject();
        });
        registerSeats(s);
    }

    /** Puts a user out of the room for KICK_MINUTES: told with the countdown ("s.d" from "lku"), off the seat, the room told. */
    static void kick(Server s, Room room, long uid, String text) {
        room.kickedUntil.put(uid, System.currentTimeMillis() + KICK_MINUTES * 60_000L);
        JsonObject out = Server.obj("liveid", room.id, "b", Server.obj("ev", "s.d"), "c", text, "from", "lku", "remaining_time", KICK_MINUTES * 60);
        pushUser(s, room, uid, 2009, out);
        leave(s, room, uid);
        s.conn.pushRoom(room.id, 2009, event(room.id, "s.m", msg("sys", "c", nick(s.state, uid) + " 被请出了房间")));
    }

    private static JsonObject forbidChat(Server s, Conn.Client client, JsonObject body, boolean forbid) {
        Room room = room(s.state, body.get("liveid").getAsString());
        if (room == null) return new JsonObject();
        String ev = forbid ? "c.cf" : "c.dcf";
        if (!room.manager(client.uid)) {
            client.send(2010, 0, event(room.id, ev, -7, "没有权限"));
            return new JsonObject();
        }
        for (JsonElement e : body.getAsJsonArray("ids")) {
            long uid = e.getAsLong();
            if (forbid) room.muted.add(uid);
            else room.muted.remove(uid);
            pushUser(s, room, uid, 2010, Server.obj("liveid", room.id, "b", Server.obj("ev", forbid ? "s.cf" : "s.ucf")));
            s.conn.pushRoom(room.id, 2010, event(room.id, "s.m", msg("sys", "c", nick(s.state, uid) + (forbid ? " 被禁言" : " 被解除禁言"))));
        }
        client.send(2010, 0, event(room.id, ev, 0, ""));
        return new JsonObject();
    }

    /** The mic seats: apply, cancel, accept, hold a user on a seat, leave it, mute, seats that take users without asking. */
    private static void registerSeats(Server s) {
        State state = s.state;
        s.route("/api/live/link_list", req -> {
            Room room = room(state, req.param("id"));
            if (room == null) return Server.error(404, "房间不存在");
            JsonArray list = new JsonArray();
            synchronized (room) {
                for (long uid : room.applicants) {
                    JsonObject u = state.view(state.user(uid), req);
                    list.add(Server.obj("id", uid, "nick", u.get("nick").getAsString(), "portrait", u.get("portrait").getAsString(),
                            "level", u.has("level") ? u.get("level").getAsInt() : 1, "gender", u.has("gender") ? u.get("gender").getAsInt() : 0,
                            "description", u.has("description") ? u.get("description").getAsString() : ""));
                }
            }
            return Server.obj("total", list.size(), "list", list);
        });
        // Apply for a seat ("ask"), or take the application back ("cancel"); a seat set to take users takes them at once.
        s.conn.on(2012, "c.hla", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            String tp = body.has("tp") ? body.get("tp").getAsString() : "ask";
            int wanted = body.has("to_dis_slt") ? body.get("to_dis_slt").getAsInt() : -1;
            boolean seated = false;
            synchronized (room) {
                if ("cancel".equals(tp)) {
                    room.applicants.remove(client.uid);
                } else if (room.linkOf(client.uid) == null) {
                    int slot = wanted > 0 && !room.links.containsKey(wanted) && room.seatSelf.getOrDefault(wanted, 0) == 1 ? wanted : -1;
                    if (slot > 0 || room.manager(client.uid) && (slot = room.freeSeat()) > 0) {
                        seat(room, client.uid, slot);
                        seated = true;
                    } else {
                        room.applicants.add(client.uid);
                    }
                }
            }
            client.send(2012, 0, event(room.id, "c.hla", 0, ""));
            if (seated) pushSeats(s, room);
            s.conn.pushRoom(room.id, 2012, event(room.id, "s.m", msg("hln", "n", room.applicants.size())));
            return new JsonObject();
        });
        // A manager takes an applicant onto the first free seat.
        s.conn.on(2012, "c.hlc", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            long uid = body.get("to").getAsLong();
            synchronized (room) {
                int slot = room.freeSeat();
                if (!room.manager(client.uid) || slot < 0 || !room.applicants.remove(uid)) {
                    client.send(2012, 0, event(room.id, "c.hlc", -1, slot < 0 ? "麦位已满" : "操作失败"));
                    return new JsonObject();
                }
                seat(room, uid, slot);
            }
            client.send(2012, 0, event(room.id, "c.hlc", 0, ""));
            pushSeats(s, room);
            s.conn.pushRoom(room.id, 2012, event(room.id, "s.m", msg("hln", "n", room.applicants.size())));
            return new JsonObject();
        });
        // Hold a user on a seat: oneself (a free seat, or the owner's own), or anyone by a manager.
        s.conn.on(2012, "c.hhu", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            long uid = body.get("hold_uid").getAsLong();
            int wanted = body.has("to_slt") ? body.get("to_slt").getAsInt() : -1;
            String fail = null;
            synchronized (room) {
                int slot = wanted > 0 && !room.links.containsKey(wanted) ? wanted : room.freeSeat();
                if (uid != client.uid && !room.manager(client.uid)) fail = "没有权限";
                else if (uid != client.uid && !room.online.contains(uid)) fail = "用户不在房间";
                else if (slot < 0) fail = "麦位已满";
                else {
                    Link old = room.linkOf(uid);
                    if (old != null) room.links.remove(old.disSlot);
                    room.applicants.remove(uid);
                    seat(room, uid, slot);
                }
            }
            client.send(2012, 0, event(room.id, "c.hhu", fail == null ? 0 : -1, fail == null ? "" : fail));
            if (fail == null) pushSeats(s, room);
            return new JsonObject();
        });
        // Leave a seat, or (a manager) take someone off one.
        s.conn.on(2012, "c.hem", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            int slot = body.has("slt") ? body.get("slt").getAsInt() : -1;
            boolean done;
            synchronized (room) {
                Link link = room.links.get(slot);
                if (link == null || link.uid != client.uid && !room.manager(client.uid)) link = room.linkOf(client.uid);
                done = link != null && room.links.remove(link.disSlot) != null;
                if (done) room.version++;
            }
            client.send(2012, 0, event(room.id, "c.hem", done ? 0 : -1, done ? "" : "不在麦上"));
            if (done) pushSeats(s, room);
            return new JsonObject();
        });
        // Mute or open one's own mic.
        s.conn.on(2012, "c.mtfb", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            int mute = body.has("mute") ? body.get("mute").getAsInt() : 0;
            synchronized (room) {
                Link link = room.linkOf(client.uid);
                if (link != null) link.mute = mute;
            }
            JsonObject done = event(room.id, "c.mtfb", 0, "");
            done.addProperty("userid", client.uid);
            done.addProperty("mute", mute);
            client.send(2012, 0, done);
            s.conn.pushRoom(room.id, 2012, event(room.id, "s.m", msg("audio_mute_user", "op_uid", client.uid, "mute", mute)));
            return new JsonObject();
        });
        // A manager mutes or opens a user's mic: the user is told ("audio_mute") and mutes itself.
        s.conn.on(2012, "c.mt", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            long target = body.get("userid").getAsLong();
            int mute = body.has("mute") ? body.get("mute").getAsInt() : 0;
            synchronized (room) {
                Link link = room.links.containsKey((int) target) ? room.links.get((int) target) : room.linkOf(target);
                if (link == null || link.uid != client.uid && !room.manager(client.uid)) {
                    client.send(2012, 0, event(room.id, "c.mt", -1, "操作失败"));
                    return new JsonObject();
                }
                link.mute = mute;
                target = link.uid;
            }
            client.send(2012, 0, event(room.id, "c.mt", 0, ""));
            if (target != client.uid) {
                pushUser(s, room, target, 2012, event(room.id, "s.m", msg("audio_mute", "op_uid", client.uid, "mute", mute, "c", mute == 1 ? "你已被禁麦" : "你已被开麦")));
            }
            s.conn.pushRoom(room.id, 2012, event(room.id, "s.m", msg("audio_mute_user", "op_uid", target, "mute", mute)));
            return new JsonObject();
        });
        // Seats set to take users without asking (free seats).
        s.conn.on(2012, "c.st", (client, body) -> {
            Room room = room(state, body.get("liveid").getAsString());
            if (room == null) return new JsonObject();
            if (!room.manager(client.uid)) {
                client.send(2012, 0, event(room.id, "c.st", -7, "没有权限"));
                return new JsonObject();
            }
            synchronized (room) {
                for (JsonElement e : body.getAsJsonArray("seats")) {
                    JsonObject seat = e.getAsJsonObject();
                    room.seatSelf.put(seat.get("dis_slt").getAsInt(), seat.get("self").getAsInt());
                }
                room.version++;
            }
            client.send(2012, 0, event(room.id, "c.st", 0, ""));
            pushSeats(s, room);
            return new JsonObject();
        });
    }

    /** Seats a user (the caller holds the room's lock). */
    public static void seat(Room room, long uid, int slot) {
        Link link = new Link(uid, slot);
        link.fresh = true;
        room.links.put(slot, link);
        room.version++;
    }

    static String nick(State state, long uid) {
        JsonObject p = state.profile(uid);
        return p.has("nick") ? p.get("nick").getAsString() : String.valueOf(uid);
    }

    /** A user leaves the room (or is put out): off the seat, out of the list, the room told. */
    static void leave(Server s, Room room, long uid) {
        boolean seated;
        synchronized (room) {
            room.online.remove(uid);
            room.applicants.remove(uid);
            seated = room.links.values().removeIf(link -> link.uid == uid);
            if (seated) room.version++;
        }
        if (seated) pushSeats(s, room);
        s.conn.pushRoom(room.id, 2002, event(room.id, "s.m", usersNumber(s, room)));
    }

    /** Pushes to everyone in the room, and to the sender when its connection has not yet joined the room's group. */
    static void pushRoom(Server s, Room room, Conn.Client sender, int cmd, JsonObject body) {
        s.conn.pushRoom(room.id, cmd, body);
        boolean subscribed = false;
        for (Conn.Client c : s.conn.clients) subscribed |= c.uid == sender.uid && c.groups.contains(room.id);
        if (!subscribed) sender.send(cmd, 0, body);
    }

    /** Pushes to one connection of a user (its room connection when it has one): every connection hands its pushes to the same room. */
    static void pushUser(Server s, Room room, long uid, int cmd, JsonObject body) {
        Conn.Client to = null;
        for (Conn.Client c : s.conn.clients) if (c.uid == uid && (to == null || c.groups.contains(room.id))) to = c;
        if (to != null) to.send(cmd, 0, body);
    }

    /** Pushes the seats as they are now ("hl_users"). */
    static void pushSeats(Server s, Room room) {
        JsonArray users = new JsonArray();
        JsonObject message;
        synchronized (room) {
            for (Link link : room.links.values()) {
                JsonObject user = Server.obj("slt", link.disSlot, "dis_slt", link.disSlot, "u", shortUser(s, link.uid), "mute", link.mute,
                        "link_id", link.linkId, "start_time", link.startTime, "location", "");
                // The user just seated gets its publish address: its app starts sending its voice.
                if (link.fresh) user.addProperty("pladr", "zego://" + room.id + "/" + link.uid);
                link.fresh = false;
                users.add(user);
            }
            message = msg("hl_users", "version", room.version, "link_users", users, "seats", seats(room));
        }
        s.conn.pushRoom(room.id, 2012, event(room.id, "s.m", message));
    }

    private static JsonArray seats(Room room) {
        JsonArray seats = new JsonArray();
        for (int slot = 1; slot <= SEATS; slot++) seats.add(Server.obj("dis_slt", slot, "self", room.seatSelf.getOrDefault(slot, 0)));
        return seats;
    }

    /** The "usernu" message: how many are in the room, the first few of them. */
    static JsonObject usersNumber(Server s, Room room) {
        JsonArray users = new JsonArray();
        List<Long> ids;
        synchronized (room) {
            ids = new ArrayList<>(room.online);
        }
        for (int i = ids.size() - 1; i >= 0 && users.size() < 3; i--) users.add(shortUser(s, ids.get(i)));
        return msg("usernu", "n", ids.size(), "userinfo", users);
    }

    /** Make-friend mode's list (/api/room/rank_list type "love", answered here for GiftsPay): the givers of a guest's love value, highest first. */
    static JsonObject loveRank(State state, Server.Req req) {
        Room room = room(state, req.param("liveid"));
        if (room == null) return Server.error(404, "房间不存在");
        List<Map.Entry<Long, Integer>> givers = new ArrayList<>(love(state, room, Long.parseLong(req.param("liver_uid"))).entrySet());
        givers.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Integer> giver : givers) {
            State.User user = state.users.get(giver.getKey());
            JsonObject entry = user != null ? state.view(user, req) : state.profile(giver.getKey());
            entry.addProperty("point", giver.getValue());
            list.add(entry);
        }
        return Server.obj("rank_title", "真爱榜", "rank_tips", "", "rank_list", list);
    }

    /** Each seated user's love value in a room (the "score_info" of the love-value event and of /api/room/score_list). */
    static JsonArray scores(State state, Room room) {
        JsonArray scores = new JsonArray();
        for (Link link : room.links.values()) {
            int score = love(state, room, link.uid).values().stream().mapToInt(Integer::intValue).sum();
            scores.add(Server.obj("uid", link.uid, "score", score, "vip_level", 0));
        }
        return scores;
    }

    /** A guest's love value in a room by giver, first from the gifts the seed's "contributions" give to them there. */
    static Map<Long, Integer> love(State state, Room room, long guest) {
        return room.love.computeIfAbsent(guest, k -> {
            Map<Long, Integer> givers = new ConcurrentHashMap<>();
            for (JsonElement e : state.seedArray("contributions")) {
                JsonObject gift = e.getAsJsonObject();
                if (room.id.equals(gift.get("live_id").getAsString()) && gift.get("to").getAsLong() == guest)
                    givers.merge(gift.get("from").getAsLong(), gift.get("gold").getAsInt(), Integer::sum);
            }
            return givers;
        });
    }

    /** A push to a room: {"liveid", "b":{"ev"}, "ms":[messages]}. */
    static JsonObject event(String liveId, String ev, JsonObject... messages) {
        JsonArray ms = new JsonArray();
        for (JsonObject m : messages) ms.add(m);
        return Server.obj("liveid", liveId, "b", Server.obj("ev", ev), "ms", ms);
    }

    /** A result event: {"liveid", "b":{"ev", "err", "c"}}. */
    static JsonObject event(String liveId, String ev, int err, String text) {
        return Server.obj("liveid", liveId, "b", Server.obj("ev", ev, "err", err, "c", text));
    }

    /** One item of "ms": {"tp", key, value, ...}. */
    static JsonObject msg(String tp, Object... kv) {
        JsonObject m = Server.obj(kv);
        m.addProperty("tp", tp);
        return m;
    }

    /** A user as the room's messages carry it (short keys). */
    /** A song of the catalogue as the app reads a track: its name, singer, length and audio. */
    static JsonObject track(JsonObject song, Server.Req req) {
        return Server.obj("id", song.get("id").getAsInt(), "name", text(song, "name"),
                "singer", Server.obj("name", text(song, "singer"), "photo", req.base() + "/img?c=7986CB"),
                "audio", Server.obj("has_full_url", true, "length", song.get("duration").getAsInt(), "quality", "standard",
                        "url", req.base() + "/room_music/" + song.get("id").getAsInt() + ".wav", "new_url", ""));
    }

    static JsonObject shortUser(Server s, long uid) {
        JsonObject p = s.state.profile(uid);
        String portrait = p.has("portrait") ? p.get("portrait").getAsString() : "";
        if (portrait.startsWith("/")) portrait = "http://127.0.0.1:" + s.httpPort + portrait;
        return Server.obj("id", uid, "nic", p.has("nick") ? p.get("nick").getAsString() : "", "ptr", portrait,
                "gd", p.has("gender") ? p.get("gender").getAsInt() : 0, "lvl", p.has("level") ? p.get("level").getAsInt() : 1);
    }

    /** The room as the app reads it ("live"), with its lock, number of users and the caller's favourite. */
    static JsonObject live(State state, Room room, Server.Req req) {
        JsonObject v = state.room(room.live, req);
        v.remove("pin");
        v.remove("admins");
        v.remove("favourites");
        v.remove("shared_at");
        v.remove("hall");
        v.remove("label");
        v.remove("guild");
        v.addProperty("show_id", room.live.get("room_id").getAsInt());
        v.addProperty("isLock", !room.pin().isEmpty());
        v.addProperty("online_users", room.online.size());
        v.addProperty("isFavorite", room.favourites.contains(req.uid()));
        return v;
    }

    /** The room the user is in now, else the user's own room, else null. */
    static Room currentRoom(State state, long uid) {
        for (Room room : rooms.values()) if (room.online.contains(uid)) return room;
        for (String id : state.rooms.keySet()) if (state.rooms.get(id).get("creator_id").getAsLong() == uid) return room(state, id);
        return null;
    }

    /** The user's own room: the first room it created, else a new one. */
    static Room ownRoom(State state, long uid) {
        synchronized (state.rooms) {
            for (String id : new java.util.TreeSet<>(state.rooms.keySet())) {
                if (state.rooms.get(id).get("creator_id").getAsLong() == uid) return room(state, id);
            }
            State.User user = state.user(uid);
            String id = String.valueOf(1700001 + state.rooms.size());
            JsonObject live = Server.obj("id", id, "room_id", Long.parseLong(id), "creator_id", uid,
                    "name", (user != null ? user.profile.get("nick").getAsString() : "") + "'s room", "image", "/img?c=FFB74D",
                    "slot", 0, "status", 1, "live_new_type", 0, "live_type", "residentlive", "first_create", true);
            state.rooms.put(id, live);
            return room(state, id);
        }
    }
}
