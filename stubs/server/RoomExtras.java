package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in backend (see {@link Server}), the rooms' extras beside {@link Rooms}: the newcomer square and invitations,
 * guilds (their rooms and players), super admins and their pages, the rooms' banners, report reasons. Answers are computed from the state; the seed's
 * "room_extras" says who sees the square ("newcomer_square"), which seeded accounts are newcomers ("newcomers";
 * accounts made on this server are newcomers too), the guilds ("guilds": id, name, rooms, members) and the super
 * admins ("super_admins"), the rooms' campaign banners ("room_banners": pictures and links, "{base}" for this server)
 * and the reasons offered for a report ("report_reasons", by type), the offer to favourite a room made to a guest who
 * stays ("favourite_prompt": after how many seconds, and its line).
 */
final class RoomExtras {
    private RoomExtras() {
    }

    static void register(Server s) {
        State state = s.state;
        JsonObject seed = state.seed.has("room_extras") ? state.seed.getAsJsonObject("room_extras") : new JsonObject();
        registerNewcomers(s, seed);
        registerGuilds(s, seed);
        registerSuperAdmins(s, seed);
        registerBanners(s, seed);
        registerFavouritePrompt(s, seed);
        // The reasons offered when reporting a user (type 1) or a room's host (type 2).
        JsonObject reasons = seed.has("report_reasons") ? seed.getAsJsonObject("report_reasons") : new JsonObject();
        s.route("/api/report/reason", req -> Server.obj("reasons", reasons.has(req.param("type")) ? reasons.get(req.param("type")) : new JsonArray()));
    }

    /**
     * A guest who has stayed in a room the seed's "favourite_prompt"."after" seconds, still in it and without
     * having favourited it, is offered to in the chat ("pub_collect", to the guest alone, its line "text").
     */
    private static void registerFavouritePrompt(Server s, JsonObject seed) {
        State state = s.state;
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "favourite-prompt");
            t.setDaemon(true);
            return t;
        });
        Conn.Command enter = s.conn.command(2001, "c.jr");
        s.conn.on(2001, "c.jr", (client, body) -> {
            JsonObject reply = enter.handle(client, body);
            Rooms.Room room = Rooms.room(state, body.get("liveid").getAsString());
            JsonObject prompt = seed.getAsJsonObject("favourite_prompt");
            long uid = client.uid;
            if (room != null && prompt != null && room.owner() != uid) {
                timer.schedule(() -> {
                    synchronized (room) {
                        if (!room.online.contains(uid) || room.favourites.contains(uid)) return;
                    }
                    Server.log("favourite offer to " + uid + " in " + room.id);
                    s.conn.pushUser(uid, 2010, Rooms.event(room.id, "s.m", Rooms.msg("pub_collect", "userid", uid, "c", prompt.get("text").getAsString())));
                }, prompt.get("after").getAsLong(), TimeUnit.SECONDS);
            }
            return reply;
        });
    }

    /** The newcomer square of a room, an invitation as a private link message, the link's answer. */
    private static void registerNewcomers(Server s, JsonObject seed) {
        State state = s.state;
        Set<Long> squareUsers = uids(seed, "newcomer_square"), seeded = uids(seed, "newcomers");
        s.route("/api/newuser/v2/switch", req -> {
            List<String> icons = new ArrayList<>();
            for (long uid : newcomers(state, seeded, req.uid())) if (icons.size() < 3) icons.add(state.view(state.user(uid), req).get("portrait").getAsString());
            return Server.obj("data", Server.obj("switch", squareUsers.contains(req.uid()), "status", 1, "icons", Server.arr(icons)));
        });
        s.route("/api/newuser/v2/list", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (long uid : newcomers(state, seeded, req.uid())) {
                boolean replied = false; // the newcomer has written to the caller
                for (Chat.Msg m : Chat.msgs) replied |= m.from == uid && m.to == req.uid();
                list.add(Server.obj("user", state.view(state.user(uid), req), "has_reply", replied));
            }
            return Server.obj("data", Server.obj("list", Server.arr(list), "offset", "", "standard", 0));
        });
        // The invitation: a link message from the caller to the newcomer that opens the newcomer route with the caller.
        s.route("/api/newuser/v2/invite", req -> {
            State.User me = req.me(), peer = state.user(req.longParam("peer_id"));
            if (me == null) return Server.error(401, "未登录");
            if (peer == null) return Server.error(404, "用户不存在");
            String nick = me.profile.get("nick").getAsString(), text = nick + " 邀请你一起来玩";
            JsonObject content = Server.obj("text_content", Server.obj("content", text, "url", "blive://?pname=mengxin&uid=" + me.id,
                    "highlight", Server.arr(List.of(nick))));
            long now = System.currentTimeMillis();
            Chat.send(state, me.id, peer.id, 10, content, req.longParam("seq_id") != 0 ? req.longParam("seq_id") : now, now / 1000);
            return new JsonObject();
        });
        // The link, opened by the invited user: the room the inviter is in now, else the inviter alone (suggested rooms).
        s.route("/api/newuser/join", req -> {
            long inviter = req.longParam("from_uid");
            if (state.user(inviter) == null) return Server.error(404, "用户不存在");
            Rooms.Room room = null;
            for (Rooms.Room r : Rooms.rooms.values()) if (r.online.contains(inviter)) room = r;
            JsonObject data = Server.obj("is_enter", room != null, "inviter_info", state.view(state.user(inviter), req));
            if (room != null) data.add("live", Rooms.live(state, room, req));
            return Server.obj("data", data);
        });
    }

    /** A room's guild, the guild's rooms (who is in them) and its players (their skill cards). */
    private static void registerGuilds(Server s, JsonObject seed) {
        State state = s.state;
        JsonArray guilds = seed.has("guilds") ? seed.getAsJsonArray("guilds") : new JsonArray();
        s.route("/api/guild/has_guild", req -> {
            JsonObject guild = guildOf(guilds, "rooms", req.param("liveid"));
            return Server.obj("data", Server.obj("guild_id", guild == null ? 0 : guild.get("id").getAsInt()));
        });
        s.route("/api/guild/guild_count_meta", req -> {
            JsonObject guild = guildOf(guilds, "id", req.param("guild_id"));
            if (guild == null) return Server.error(404, "公会不存在");
            return Server.obj("data", Server.obj("user_count", guild.getAsJsonArray("members").size(), "room_count", guild.getAsJsonArray("rooms").size()));
        });
        s.route("/api/guild/guild_room_list", req -> {
            JsonObject guild = guildOf(guilds, "id", req.param("guild_id"));
            if (guild == null) return Server.error(404, "公会不存在");
            List<JsonObject> info = new ArrayList<>();
            for (JsonElement id : guild.getAsJsonArray("rooms")) {
                Rooms.Room room = Rooms.room(state, id.getAsString());
                if (room == null) continue;
                boolean ownerIn = room.online.contains(room.owner());
                info.add(Server.obj("live", Rooms.live(state, room, req), "status", Server.obj("is_in_room", ownerIn ? 1 : 0, "is_online", ownerIn ? 1 : 0)));
            }
            return Server.obj("data", Server.obj("info", Server.arr(info)));
        });
        s.route("/api/guild/guild_user_list", req -> {
            JsonObject guild = guildOf(guilds, "id", req.param("guild_id"));
            if (guild == null) return Server.error(404, "公会不存在");
            List<JsonObject> info = new ArrayList<>();
            for (JsonElement member : guild.getAsJsonArray("members")) {
                State.User user = state.user(member.getAsLong());
                if (user == null) continue;
                Rooms.Room in = null;
                for (Rooms.Room r : Rooms.rooms.values()) if (r.online.contains(user.id)) in = r;
                JsonObject profile = state.view(user, req);
                int fans = 0;
                for (long uid : state.follows.keySet()) if (state.follows(uid).contains(user.id)) fans++;
                info.add(Server.obj("user", profile, "card", profile.has("skill_card") ? profile.get("skill_card") : Server.obj("cards", new JsonArray()),
                        "status", Server.obj("is_in_room", in != null ? 1 : 0, "is_online", in != null ? 1 : 0),
                        "relation", profile.get("relation").getAsString(), "current_liveid", in != null ? in.live.get("id").getAsString() : "",
                        "live_name", in != null ? in.live.get("name").getAsString() : "", "fans_num", fans, "has_reply", false));
            }
            return Server.obj("data", Server.obj("info", Server.arr(info), "all_size", info.size(), "offset", "", "has_more", 0));
        });
    }

    /** The guild whose field (its id, or one of its rooms) holds the value. */
    private static JsonObject guildOf(JsonArray guilds, String field, String value) {
        for (JsonElement e : guilds) {
            JsonObject guild = e.getAsJsonObject();
            JsonElement held = guild.get(field);
            if (held.isJsonArray() ? held.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(value)) : held.getAsString().equals(value)) return guild;
        }
        return null;
    }

    /**
     * Whether the caller is a super admin, its warnings, and the super admin's pages (one page; its part, the room or
     * the user to manage, is in the link's fragment, which the page reads).
     */
    private static void registerSuperAdmins(Server s, JsonObject seed) {
        Set<Long> superAdmins = uids(seed, "super_admins");
        s.route("/api/super/check", req -> Server.obj("super", superAdmins.contains(req.uid()) ? 1 : 0, "log_flag", 0));
        // A super admin's warning to a user, an alert with a countdown on the user's screen ("s.warn").
        s.route("/api/super/warn", req -> {
            State.User me = req.me();
            if (me == null || !superAdmins.contains(me.id)) return Server.error(403, "没有权限");
            long uid = req.longParam("target_uid");
            if (s.state.user(uid) == null) return Server.error(404, "用户不存在");
            JsonObject warning = Server.obj("c", req.param("content"), "remaining_time", Math.max(req.intParam("remaining_time"), 5));
            s.conn.pushUser(uid, 2010, Server.obj("liveid", "0", "b", Server.obj("ev", "s.warn"), "ms", Server.arr(List.of(warning))));
            return new JsonObject();
        });
        s.route("/superAdmin/index.html", req -> req.bytes(("<html><head><title>超管</title></head><body><h3>超管</h3><p id=\"part\"></p>"
                + "<script>document.getElementById('part').textContent = decodeURIComponent(location.hash.substring(2));</script>"
                + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    /** The banners of a room (type 3 of the banner list); the other types stay with the area that serves them. */
    private static void registerBanners(Server s, JsonObject seed) {
        Server.Handler others = s.handler("/api/activity/banner_list");
        JsonArray banners = seed.has("room_banners") ? seed.getAsJsonArray("room_banners") : new JsonArray();
        s.route("/api/activity/banner_list", req -> {
            if (req.intParam("type") != 3) return others != null ? others.handle(req) : Server.obj("banner_list", new JsonArray());
            JsonArray list = new JsonArray();
            for (JsonElement e : banners) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                banner.addProperty("type", 3);
                banner.addProperty("pic", req.base() + banner.get("pic").getAsString());
                banner.addProperty("jmp_url", banner.get("jmp_url").getAsString().replace("{base}", req.base()));
                list.add(banner);
            }
            return Server.obj("banner_list", list);
        });
    }

    /** The newcomers the caller sees: the seed's and the accounts made on this server, the caller left out. */
    private static List<Long> newcomers(State state, Set<Long> seeded, long caller) {
        Set<Long> seedUsers = new LinkedHashSet<>();
        for (JsonElement e : state.seed.getAsJsonArray("users")) seedUsers.add(e.getAsJsonObject().get("id").getAsLong());
        List<Long> list = new ArrayList<>();
        for (long uid : state.users.keySet()) {
            if (uid != caller && (seeded.contains(uid) || !seedUsers.contains(uid)) && !state.user(uid).profile.get("nick").getAsString().isEmpty()) list.add(uid);
        }
        list.sort(null);
        return list;
    }

    private static Set<Long> uids(JsonObject seed, String name) {
        Set<Long> uids = new LinkedHashSet<>();
        for (JsonElement e : seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray()) uids.add(e.getAsLong());
        return uids;
    }
}
