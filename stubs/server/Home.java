package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend (see {@link Server}), home: the feeds of the Home and Discover tabs, banners, labels, search, web pages, updates and push.
 * The labels, banners, broadcasts and switches start from the seed's "home" section; the rooms are the shared
 * state's ({@link State#rooms}), each in the labels that "room_tags" gives it; label 0 ("Hot") holds every live room.
 */
public final class Home {
    /** The broadcasts (gift and headline radio) in the order they came, each with its time_key. */
    static final List<JsonObject> radio = new CopyOnWriteArrayList<>();
    private static final AtomicLong timeKeys = new AtomicLong(1000);

    private Home() {
    }

    static void register(Server s) {
        State state = s.state;
        JsonObject seed = state.seed.has("home") ? state.seed.getAsJsonObject("home") : new JsonObject();
        radio.clear();
        greeted.clear();
        pushTokens.clear();
        uploads.clear();
        logReports.clear();
        for (JsonElement e : seed.has("radio") ? seed.getAsJsonArray("radio") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("time_key", timeKeys.incrementAndGet());
            radio.add(item);
        }
        JsonObject switches = seed.has("switches") ? seed.getAsJsonObject("switches") : new JsonObject();

        // Home: the labels above the room lists, and the rooms of one label (fetch_v2) or of all (room_all).
        s.route("/api/link/fetch_label", req -> Server.obj("tags", seed.getAsJsonArray("labels")));
        // fetch_v2 pages by sync_key: each room's key is its place from the end of the label's list (the last room 1), so
        // direction 1 asks for the rooms after the key sent (the next page; key 0 the first), direction 0 for those before it.
        s.route("/api/link/fetch_v2", req -> {
            JsonArray all = lives(s, req, req.intParam("tagid"), 0), page = new JsonArray();
            long key = req.longParam("sync_key");
            int count = req.intParam("count") > 0 ? req.intParam("count") : all.size(), more = 0;
            for (int i = 0; i < all.size(); i++) {
                JsonObject live = all.get(i).getAsJsonObject();
                live.addProperty("sync_key", all.size() - i);
                if (key != 0 && (req.intParam("direction") == 1 ? all.size() - i >= key : all.size() - i <= key)) continue;
                if (page.size() < count) page.add(live);
                else more = 1;
            }
            return Server.obj("lives", page, "has_more", more, "expire_in", 60);
        });
        s.route("/api/link/room_all", req -> Server.obj("lives", lives(s, req, req.intParam("tagid"), req.intParam("count")),
                "tags", seed.getAsJsonArray("labels"), "has_more", hasMore(s, req, req.intParam("tagid"), req.intParam("count"))));
        s.route("/api/link/room_all_v2", req -> Server.obj("data", Server.obj("lives", lives(s, req, req.intParam("tagid"), req.intParam("count")),
                "tags", seed.getAsJsonArray("labels"), "has_more", hasMore(s, req, req.intParam("tagid"), req.intParam("count")), "strategy", 0)));
        // The rooms the caller was in lately (seed "visits", newest first), those still open.
        s.route("/api/link/past_view", req -> {
            JsonObject visits = seed.getAsJsonObject("visits");
            JsonArray past = new JsonArray();
            for (JsonElement id : visits.has(String.valueOf(req.uid())) ? visits.getAsJsonArray(String.valueOf(req.uid())) : new JsonArray()) {
                JsonObject room = state.rooms.get(id.getAsString());
                if (room != null && room.get("status").getAsInt() == 1) past.add(state.room(room, req));
            }
            return Server.obj("past_view", past);
        });
        s.route("/api/activity/banner_list", req -> {
            JsonArray banners = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (b.get("type").getAsInt() != req.intParam("type")) continue;
                // A banner for some users only (the home ad of the main screen) goes to them alone.
                if (b.has("users") && !b.remove("users").getAsJsonArray().contains(new com.google.gson.JsonPrimitive(req.uid()))) continue;
                b.addProperty("pic", req.base() + b.get("pic").getAsString());
                b.addProperty("jmp_url", b.get("jmp_url").getAsString().replace("{base}", req.base()));
                banners.add(b);
            }
            return Server.obj("banner_list", banners);
        });
        // Broadcasts: action 3 (all) and 5 (top) the whole list; 0, 1 and 2 those newer than time_key (0: all).
        s.route("/api/hall/radio", req -> {
            int action = req.intParam("action");
            long timeKey = req.longParam("time_key");
            JsonArray love = new JsonArray(), headline = new JsonArray(), airborne = new JsonArray(), list = new JsonArray();
            for (JsonObject item : radio) {
                long key = item.get("time_key").getAsLong();
                if (action != 3 && action != 5 && key <= timeKey) continue;
                JsonObject v = radioView(item, req);
                String kind = item.get("kind").getAsString();
                (kind.equals("headline") ? headline : kind.equals("love") ? love : kind.equals("airborne") ? airborne : list).add(v);
            }
            return Server.obj("data", Server.obj("action_delay_time", 5, "love_radio", love, "head_line_radio", headline,
                    "airborne_radio", airborne, "list_radio", list));
        });
        // Paid headlines: the options and the caller's gold (the wallet's); a headline costs its gold (the count sent) and goes on the
        // headline wall and the marquee; the answer's point is the option's luck value, its message the toast the app shows.
        s.route("/api/headlines/enter", req -> Server.obj("data", Server.obj("default_content", seed.getAsJsonArray("headline_texts"),
                "config", seed.getAsJsonArray("headline_options"), "gold", GiftsPay.account(req.uid()).get("gold").getAsLong())));
        s.route("/api/headlines/publish", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(604, "登录已过期");
            JsonObject option = null;
            for (JsonElement e : seed.getAsJsonArray("headline_options")) if (e.getAsJsonObject().get("type").getAsInt() == req.intParam("type")) option = e.getAsJsonObject();
            String content = req.param("content").trim();
            if (option == null || content.isEmpty()) return Server.error(1001, "参数错误");
            int cost = option.get("price").getAsInt();
            JsonObject account = GiftsPay.account(me.id);
            synchronized (account) {
                if (account.get("gold").getAsLong() < cost) return Server.error(1201, "余额不足");
                account.addProperty("gold", account.get("gold").getAsLong() - cost);
            }
            JsonObject headline = Server.obj("kind", "headline", "title", "", "type", 1, "level", 1, "category", 4, "liveid", liveOf(state, me.id),
                    "sender_id", me.id, "love_level", option.get("type"), "love_num", cost, "love_content", content);
            headline.addProperty("time_key", timeKeys.incrementAndGet());
            radio.add(headline);
            return Server.obj("error_msg", "发布成功", "data", Server.obj("point", option.get("luck_value")));
        });
        s.route("/api/hall/radio_rule", req -> Server.obj("data", seed.get("radio_rule")));
        // The switches of the main screen (discover tab, real-name, hall centre…).
        s.route("/appconfig/switch", req -> Server.obj("data", switches));
        // The web page template: the safe web domains (their pages get the app's session) are this server's own hosts, which
        // DeepLinkRouter matches by host, and the seed's "web_domains" of its pages, which WebHandler matches by registrable
        // domain (e.g. "example.com" for pages.example.com).
        s.route("/api/live/tips", req -> {
            JsonArray domains = Server.arr(List.of(java.net.URI.create(req.base()).getHost(), "localhost"));
            if (seed.has("web_domains")) domains.addAll(seed.getAsJsonArray("web_domains"));
            return Server.obj("safe_web_domain", domains, "ignore_web_domain", new JsonArray());
        });

        // Real-name state and the parental lock of the caller (seed "safety", by uid; else verified, unlocked).
        s.route("/api/user/kid_lock/verify", req -> {
            JsonObject safety = safety(seed, req.uid());
            return Server.obj("verify", safety.get("verify"), "lock", safety.get("lock"));
        });
        s.route("/api/user/kid_lock/check", req -> {
            JsonObject safety = safety(seed, req.uid());
            boolean equal = safety.has("passwd") && safety.get("passwd").getAsString().equals(req.param("passwd"));
            return Server.obj("equal", equal ? 1 : 0);
        });
        // Update check: the latest version (-Dserver.app.version, else the seed's "latest"); none newer than the app's.
        s.route("/api/public/check_version", req -> {
            JsonObject latest = seed.getAsJsonObject("latest").deepCopy();
            latest.addProperty("version", System.getProperty("server.app.version", latest.get("version").getAsString()));
            boolean newer = compareVersions(latest.get("version").getAsString(), req.query.getOrDefault("cv", "")) > 0;
            latest.addProperty("isLastest", !newer);
            byte[] apk = apk(latest.get("version").getAsString());
            latest.addProperty("url", req.base() + "/apk?version=" + latest.get("version").getAsString());
            latest.addProperty("md5", md5(apk));
            latest.addProperty("packageSize", apk.length);
            return Server.obj("data", latest);
        });
        s.route("/apk", req -> req.bytes(apk(req.param("version")), "application/vnd.android.package-archive"));
        // A voice intro: half a second of silence (8 kHz, 8-bit mono WAV).
        s.route("/audio/intro.wav", req -> req.bytes(silence(4000), "audio/wav"));

        // Sign-in with WeChat or QQ: the platform's code (or openid) stands for an account of that platform, made
        // (without a phone) the first time; seed "openids" gives accounts that already have one.
        s.route("/api/user/account/code_login", req -> platformLogin(state, seed, req.param("platform"), req.param("code")));
        s.route("/user/account/logins", req -> platformLogin(state, seed, req.param("platform").isEmpty() ? "qq" : req.param("platform"), req.param("openid")));
        // One-key login: the carrier's token can't be checked here (the operator's server can't be had).
        s.route("/user/account/shanyan_login", req -> Server.error(1005, "一键登录不可用，请用手机号登录"));
        // Binding a phone to the caller's account, with a code sent for source "bind".
        s.route("/user/account/phone_bind", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(604, "登录已过期");
            String phone = Accounts.phone(req.param("phone"));
            String[] sent = Accounts.codes.get(req.param("request_id"));
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(req.param("code"))) return Server.error(1002, "验证码错误");
            if (state.phones.containsKey(phone) && state.phones.get(phone) != me.id) return Server.error(1102, "该手机号已绑定其他账号");
            Accounts.codes.remove(req.param("request_id"));
            me.phone = phone;
            state.phones.put(phone, me.id);
            return Server.obj("phone", phone);
        });

        // Push: the vendor token that reaches a user (register on login, unregister on logout).
        s.route("/api/push/register", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(604, "登录已过期");
            pushTokens.put(me.id, req.param("push_type") + ":" + req.param("token"));
            return Server.obj();
        });
        s.route("/api/push/unregister", req -> {
            pushTokens.remove(req.longParam("uid"));
            return Server.obj();
        });
        // Diagnosis: the app uploads its logs (a place to put them, then the bytes) and reports where they are.
        s.route("/api/upload/token", req -> {
            JsonArray resources = req.body.has("resource") && req.body.get("resource").isJsonArray() ? req.body.getAsJsonArray("resource") : new JsonArray();
            JsonArray places = new JsonArray();
            for (int i = 0; i < Math.max(1, resources.size()); i++) {
                String name = req.uid() + "-" + uploads.size() + "-" + i + ".zip";
                places.add(Server.obj("method", "PUT", "url", req.base() + "/upload/log?name=" + name, "effect_url", req.base() + "/upload/log?name=" + name,
                        "headers", new JsonObject()));
            }
            return Server.obj("response", places);
        });
        // The upload's address also gives the package back (the app reports that address).
        s.route("/upload/log", req -> {
            if (req.method.equals("GET")) return req.bytes(uploads.getOrDefault(req.param("name"), new byte[0]), "application/zip");
            uploads.put(req.param("name"), req.raw);
            return Server.obj("size", req.raw.length);
        });
        s.route("/api/log/report", req -> {
            logReports.add(req.uid() + " " + req.param("url"));
            return Server.obj();
        });

        // The Mine tab's hall centre opens for a user who hosts a room (a hall).
        s.route("/api/guild/hall_revenue", req -> Server.obj("data", Server.obj("hall_revenue", liveOf(state, req.uid()).isEmpty() ? 0 : 1)));

        // Search: users by nick or id, rooms by name or id; start/count page the matches.
        s.route("/api/user/search", req -> {
            String keyword = req.param("keyword").trim().toLowerCase();
            List<JsonObject> users = new ArrayList<>();
            for (State.User user : state.users.values()) {
                String nick = user.profile.get("nick").getAsString();
                if (keyword.isEmpty() || nick.isEmpty() || !(nick.toLowerCase().contains(keyword) || String.valueOf(user.id).equals(keyword))) continue;
                JsonObject view = state.view(user, req);
                users.add(Server.obj("user", view, "relation", view.get("relation"), "live_id", liveOf(state, user.id), "live_type", "audio"));
            }
            users.sort(Comparator.comparing(u -> u.getAsJsonObject("user").get("id").getAsLong()));
            return Server.obj("users", page(users, req), "total", users.size());
        });
        s.route("/api/room/search", req -> {
            String keyword = req.param("keyword").trim().toLowerCase();
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject room : state.rooms.values()) {
                if (keyword.isEmpty() || !(room.get("name").getAsString().toLowerCase().contains(keyword) || room.get("id").getAsString().equals(keyword))) continue;
                JsonObject found = state.room(room, req);
                found.addProperty("show_id", room.get("room_id").getAsInt()); // the number the row shows
                rooms.add(found);
            }
            rooms.sort(Comparator.comparing(r -> r.get("id").getAsString()));
            return Server.obj("data", page(rooms, req), "total", rooms.size());
        });

        // Discover, square: the other users, newest first, without those the page already shows (exclude "1,2");
        // a greeting (square_invite) marks the user as greeted.
        s.route("/api/hall/square", req -> {
            List<String> exclude = List.of(req.param("exclude").split(","));
            JsonArray list = new JsonArray();
            List<State.User> users = new ArrayList<>(state.users.values());
            users.sort(Comparator.comparingLong((State.User u) -> -u.id));
            for (State.User user : users) {
                if (user.id == req.uid() || exclude.contains(String.valueOf(user.id)) || user.profile.get("nick").getAsString().isEmpty()) continue;
                if (list.size() >= 10) break;
                list.add(Server.obj("user", card(state.view(user, req)), "has_reply", greeted.contains(req.uid() + ">" + user.id)));
            }
            return Server.obj("data", Server.obj("list_info", list, "has_more", 0));
        });
        s.route("/api/hall/square_invite", req -> {
            if (state.user(req.longParam("peer_id")) == null) return Server.error(404, "用户不存在");
            greeted.add(req.uid() + ">" + req.longParam("peer_id"));
            return Server.obj();
        });
        // Discover, companions: the skill tags, and the users whose skill card is in a tag (top_id).
        s.route("/api/guild/skill_card/get_tag", req -> Server.obj("data", seed.getAsJsonArray("companion_tags")));
        s.route("/api/guild/all_accompany_list", req -> {
            int topId = req.intParam("top_id");
            int offset = req.intParam("offset"), size = req.intParam("pagesize") > 0 ? req.intParam("pagesize") : 10;
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("companions")) {
                JsonObject c = e.getAsJsonObject();
                if (topId != 0 && c.get("top_id").getAsInt() != topId) continue;
                State.User user = state.user(c.get("uid").getAsLong());
                if (user == null) continue;
                JsonObject card = c.getAsJsonObject("card").deepCopy();
                JsonObject audio = card.getAsJsonObject("audio");
                audio.addProperty("link", req.base() + audio.get("link").getAsString());
                JsonObject view = state.view(user, req);
                String live = liveOf(state, user.id);
                all.add(Server.obj("user", card(view), "card", card, "relation", view.get("relation"), "current_liveid", live,
                        "status", Server.obj("is_in_room", live.isEmpty() ? 0 : 1, "is_online", user.session != null ? 1 : 0),
                        "has_reply", greeted.contains(req.uid() + ">" + user.id), "fans_num", followers(state, user.id),
                        "live_name", live.isEmpty() ? "" : state.rooms.get(live).get("name").getAsString()));
            }
            List<JsonObject> page = all.subList(Math.min(offset, all.size()), Math.min(offset + size, all.size()));
            return Server.obj("data", Server.obj("info", Server.arr(page), "all_size", all.size(),
                    "offset", String.valueOf(offset + page.size()), "has_more", offset + page.size() < all.size() ? 1 : 0));
        });
    }

    /** A login of the account that a platform's code stands for (a new one, without a phone, when none has it). */
    static JsonObject platformLogin(State state, JsonObject seed, String platform, String code) {
        if (code.isEmpty()) return Server.error(1001, "授权失败");
        String key = platform + ":" + code;
        JsonObject openids = seed.getAsJsonObject("openids");
        boolean first = !state.phones.containsKey(key) && !openids.has(key);
        if (openids.has(key)) state.phones.putIfAbsent(key, openids.get(key).getAsLong());
        State.User user = state.userOfPhone(key);
        if (first) user.phone = "";
        String session = state.login(user);
        return Server.obj("uid", user.id, "session", session, "phone", user.phone, "first_login", first, "new_add", first,
                "secret", secret(session, user.id));
    }

    /** The login's signature that the app checks (MD5 hex of its salted session and uid, the salts as the app has them). */
    static String secret(String session, long uid) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(
                    ("IKLOGIN#YOUR_SALT_PREFIX#" + session + "#" + uid + "#YOUR_SALT_SUFFIX").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package of a version: a stand-in's bytes (an empty zip's header and the version), not an installable app. */
    static byte[] apk(String version) {
        return ("PK\u0005\u0006" + version).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
    }

    static byte[] silence(int samples) {
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (wav.hasRemaining()) wav.put((byte) 128);
        return wav.array();
    }

    /** uid → "push_type:token" of the device that gets the user's pushes. */
    static final java.util.Map<Long, String> pushTokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** Uploaded log packages by name, and the "uid url" reports of them. */
    static final java.util.Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    static final List<String> logReports = new CopyOnWriteArrayList<>();

    /** The push token bound to a user ("push_type:token"), null when none. */
    public static String pushToken(long uid) {
        return pushTokens.get(uid);
    }

    /** The reports of uploaded logs ("uid url"), oldest first. */
    public static List<String> logReports() {
        return new ArrayList<>(logReports);
    }

    static JsonObject safety(JsonObject seed, long uid) {
        JsonObject all = seed.getAsJsonObject("safety");
        return all.has(String.valueOf(uid)) ? all.getAsJsonObject(String.valueOf(uid)) : Server.obj("verify", 1, "lock", 0);
    }

    /** Compares dotted version numbers ("5.2.10" > "5.2.9"); the app's cv may carry a suffix ("5.2.0_Android"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.replaceAll("^[^0-9]*", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** "caller>peer" of each greeting sent from the square or the companions' list. */
    static final java.util.Set<String> greeted = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The id of the live room that the user hosts, "" when none. */
    static String liveOf(State state, long uid) {
        for (JsonObject room : state.rooms.values()) {
            if (room.get("creator_id").getAsLong() == uid && room.get("status").getAsInt() == 1) return room.get("id").getAsString();
        }
        return "";
    }

    /** A profile for a user card: the card's text fields ("" when the user left them empty), as the server sends them. */
    static JsonObject card(JsonObject profile) {
        for (String key : new String[] {"profession", "annual_income", "high", "description"}) if (!profile.has(key)) profile.addProperty(key, "");
        return profile;
    }

    static int followers(State state, long uid) {
        int n = 0;
        for (java.util.Set<Long> f : state.follows.values()) if (f.contains(uid)) n++;
        return n;
    }

    /** The page of a list that start (offset) and count ask for. */
    static JsonArray page(List<JsonObject> items, Server.Req req) {
        int start = Math.max(0, req.intParam("start")), count = req.intParam("count") > 0 ? req.intParam("count") : 20;
        return Server.arr(items.subList(Math.min(start, items.size()), Math.min(start + count, items.size())));
    }

    /** The rooms that are live in a label (0: all), most listeners first, as the caller sees them. */
    static JsonArray lives(Server s, Server.Req req, int tagId, int count) {
        JsonObject tags = s.state.seed.getAsJsonObject("home").getAsJsonObject("room_tags");
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject room : s.state.rooms.values()) {
            if (room.get("status").getAsInt() != 1) continue;
            JsonArray roomTags = tags.has(room.get("id").getAsString()) ? tags.getAsJsonArray(room.get("id").getAsString()) : new JsonArray();
            boolean inTag = tagId == 0 || roomTags.contains(new com.google.gson.JsonPrimitive(tagId));
            if (inTag) rooms.add(room);
        }
        rooms.sort(Comparator.comparingInt((JsonObject r) -> -r.get("online_users").getAsInt()).thenComparing(r -> r.get("id").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject room : rooms) {
            if (count > 0 && out.size() >= count) break;
            JsonObject live = s.state.room(room, req);
            // The feed's card: the host (share_user), the room's title (share_desc) and who is on the mic.
            live.add("share_user", live.get("creator"));
            live.addProperty("share_desc", live.get("name").getAsString());
            if (!live.has("mac_uids")) live.add("mac_uids", Server.arr(List.of(Server.obj("uid", live.get("creator_id"), "icon", live.getAsJsonObject("creator").get("portrait")))));
            out.add(live);
        }
        return out;
    }

    /** 1 when the label has more live rooms than the page holds (count; 0 asks for all of them), else 0. */
    static int hasMore(Server s, Server.Req req, int tagId, int count) {
        return count > 0 && lives(s, req, tagId, 0).size() > count ? 1 : 0;
    }

    /** A broadcast as the app reads it: the sender's and receiver's names and pictures from their profiles. */
    private static JsonObject radioView(JsonObject item, Server.Req req) {
        JsonObject v = item.deepCopy();
        State state = req.server.state;
        for (String side : new String[] {"sender", "recver"}) {
            if (!v.has(side + "_id")) continue;
            State.User user = state.user(v.get(side + "_id").getAsLong());
            if (user == null) continue;
            JsonObject profile = state.view(user, req);
            v.addProperty(side + "_name", profile.get("nick").getAsString());
            v.addProperty(side + "_head", profile.get("portrait").getAsString());
        }
        if (v.has("gift_image")) v.addProperty("gift_image", req.base() + v.get("gift_image").getAsString());
        return v;
    }
}
