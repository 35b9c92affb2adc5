package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend (see {@link Server}), users: profiles and their edits, albums, relations (follows are in
 * {@link State#follows}), blacklists, gift walls, honor cards, privileges in use (medals, head frames, vehicles),
 * skill cards, lucky points and exchanges, notification switches. State starts from seed.json's "users_extra"
 * (by uid) and changes with the calls: an edit is what the next fetch shows.
 */
final class Users {
    private final State state;
    /** uid → album pictures {pic, state} in order. */
    private final Map<Long, List<JsonObject>> albums = new ConcurrentHashMap<>();
    /** uid → the uids it has blocked. */
    private final Map<Long, Set<Long>> blacks = new ConcurrentHashMap<>();
    /** uid → the seeded extras of that user (gift wall, honor cards, privileges, skills, points…). */
    private final Map<Long, JsonObject> extras = new ConcurrentHashMap<>();
    /** uid → honor card slot (index) → the card id shown there. */
    private final Map<Long, Map<Integer, Integer>> honorSlots = new ConcurrentHashMap<>();
    /** The user's lists that calls change (head frames, vehicles…), by "uid/name". */
    private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();
    /** Lucky points that make one hammer. */
    private static final int POINTS_A_HAMMER = 100;
    /** The decorations that received gifts can be exchanged for. */
    private final JsonArray decorations;
    /** The skills that a card can be made for, with their properties and options. */
    private final JsonArray skillSettings;
    /** uid → its notification switches (1 on, 0 off) by name. */
    private final Map<Long, Map<String, Integer>> switches = new ConcurrentHashMap<>();
    /** The reports made, in order. */
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    private Users(State state) {
        this.state = state;
        JsonObject seed = state.seed.has("users_extra") ? state.seed.getAsJsonObject("users_extra") : new JsonObject();
        decorations = seed.has("decorations") ? seed.getAsJsonArray("decorations") : new JsonArray();
        skillSettings = seed.has("skill_settings") ? seed.getAsJsonArray("skill_settings") : new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getKey().matches("\\d+")) continue;
            long uid = Long.parseLong(e.getKey());
            JsonObject extra = e.getValue().getAsJsonObject().deepCopy();
            extras.put(uid, extra);
            List<JsonObject> album = new CopyOnWriteArrayList<>();
            if (extra.has("album")) extra.getAsJsonArray("album").forEach(p -> album.add(p.getAsJsonObject()));
            albums.put(uid, album);
            Set<Long> black = blacks(uid);
            if (extra.has("blacklist")) extra.getAsJsonArray("blacklist").forEach(id -> black.add(id.getAsLong()));
        }
    }

    static void register(Server s) {
        Users users = new Users(s.state);
        users.profileExtras("http://127.0.0.1:" + s.httpPort);
        users.routes(s);
        users.skillRoutes(s);
        users.privilegeRoutes(s);
        users.exchangeRoutes(s);
        users.settingRoutes(s);
    }

    /** The seeded skill cards and medals go into the profiles (which the user's info shows), pictures on this server. */
    private void profileExtras(String base) {
        for (Map.Entry<Long, JsonObject> e : extras.entrySet()) {
            State.User user = state.user(e.getKey());
            if (user == null) continue;
            for (String field : new String[] {"skill_card", "verify_list"}) {
                if (e.getValue().has(field)) user.profile.add(field, onServer(e.getValue().get(field).deepCopy(), base));
            }
        }
    }

    /** The element with each picture path of this server ("/img?…") made a full url. */
    private static JsonElement onServer(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img")) return new com.google.gson.JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, onServer(e.getAsJsonArray().get(i), base));
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(onServer(m.getValue(), base));
        return e;
    }

    private void routes(Server s) {
        // Relations: counts, the caller's relation to one user, follow and unfollow, the lists.
        s.route("/api/user/relation/numrelations", req -> {
            long id = req.longParam("id") != 0 ? req.longParam("id") : req.uid();
            return Server.obj("num_followings", state.follows(id).size(), "num_followers", fans(id).size(),
                    "num_groups", Chat.groups.values().stream().filter(g -> g.members.containsKey(id)).count());
        });
        s.route("/api/user/relation/relation", req -> Server.obj("relation", relation(req.uid(), req.longParam("id"))));
        s.route("/api/user/relation/follow", req -> {
            State.User me = req.me();
            long id = req.longParam("id");
            if (me == null) return Server.error(1104, "请先登录");
            if (state.user(id) == null || id == me.id) return Server.error(1501, "无法关注该用户");
            if (blacks(id).contains(me.id)) return Server.error(1502, "对方已将你拉黑");
            if (!state.follows(me.id).add(id)) return Server.error(1503, "已经关注");
            return Server.obj("relation", relation(me.id, id));
        });
        s.route("/api/user/relation/unfollow", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            state.follows(me.id).remove(req.longParam("id"));
            return Server.obj("relation", relation(me.id, req.longParam("id")));
        });
        s.route("/api/user/relation/followings", req -> userList(req, new ArrayList<>(state.follows(listOwner(req)))));
        s.route("/api/user/relation/fans", req -> userList(req, fans(listOwner(req))));
        s.route("/api/user/relation/mutual", req -> {
            long owner = listOwner(req);
            List<Long> mutual = new ArrayList<>();
            for (long id : state.follows(owner)) if (state.follows(id).contains(owner)) mutual.add(id);
            return userList(req, mutual);
        });

        // Album: the pictures of a user (state 1 shown to all, 0 waiting for review); adding, replacing (both wait for
        // review) and removing the caller's own.
        s.route("/api/user/profile/get_pics", req -> {
            long id = req.longParam("userid") != 0 ? req.longParam("userid") : req.uid();
            JsonArray pics = new JsonArray();
            for (JsonObject p : album(id)) pics.add(picture(p, req));
            return Server.obj("pics", pics, "userid", id);
        });
        s.route("/api/user/profile/add_pic", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            List<JsonObject> album = album(me.id);
            JsonObject pic = Server.obj("pic", req.param("pic"), "state", 0);
            int pos = req.intParam("pos");
            album.add(pos >= 0 && pos <= album.size() ? pos : album.size(), pic);
            return Server.obj("state", 0);
        });
        s.route("/api/user/profile/update_pic", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            List<JsonObject> album = album(me.id);
            int pos = req.intParam("pos");
            if (pos < 0 || pos >= album.size()) return Server.error(1001, "图片不存在");
            album.set(pos, Server.obj("pic", req.param("pic"), "state", 0));
            return Server.obj("state", 0);
        });
        s.route("/api/user/profile/del_pic", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            List<JsonObject> album = album(me.id);
            int pos = req.intParam("pos");
            if (pos < 0 || pos >= album.size()) return Server.error(1001, "图片不存在");
            album.remove(pos);
            return new JsonObject();
        });

        // Blacklist: the state of users as the caller sees them, blocking (which also ends both follows) and unblocking.
        s.route("/api/user/blackstat", req -> {
            JsonArray users = new JsonArray();
            for (String id : req.param("ids").split(",")) {
                if (id.trim().isEmpty()) continue;
                long other = Long.parseLong(id.trim());
                boolean mine = blacks(req.uid()).contains(other), theirs = blacks(other).contains(req.uid());
                users.add(Server.obj("id", other, "stat", mine && theirs ? "mutual" : mine ? "blacklist" : theirs ? "beblack" : "null"));
            }
            return Server.obj("user", users);
        });
        s.route("/api/user/black", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            for (long id : ids(req)) {
                blacks(me.id).add(id);
                state.follows(me.id).remove(id);
                state.follows(id).remove(me.id);
            }
            return new JsonObject();
        });
        s.route("/api/user/delblack", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            blacks(me.id).removeAll(ids(req));
            return new JsonObject();
        });
        s.route("/api/user/blacklist", req -> {
            List<Long> ids = new ArrayList<>(blacks(req.uid()));
            JsonArray users = new JsonArray();
            int start = Math.max(0, req.intParam("start")), count = req.intParam("count") > 0 ? req.intParam("count") : 20;
            for (int i = start; i < ids.size() && i < start + count; i++) users.add(view(ids.get(i), req));
            return Server.obj("user", users, "start", start + users.size(), "total", ids.size());
        });

        // Profile page parts: the room the user is in (the one the long connection joined her to), the gifts received.
        s.route("/api/current/live", req -> {
            long id = req.longParam("other_uid");
            for (Rooms.Room room : Rooms.rooms.values()) {
                JsonObject live = state.rooms.get(room.id);
                if (room.online.contains(id) && live != null && live.has("status") && live.get("status").getAsInt() == 1) {
                    return Server.obj("data", Server.obj("status", 1, "live_info", state.room(live, req)));
                }
            }
            return Server.obj("data", Server.obj("status", 0));
        });
        s.route("/api/gift/user_statistic", req -> {
            JsonArray gifts = new JsonArray();
            for (JsonObject received : list(req.longParam("other_uid"), "gift_wall")) {
                JsonObject gift = received.deepCopy();
                gift.addProperty("image", url(gift.get("image").getAsString(), req));
                gifts.add(gift);
            }
            return Server.obj("gift", gifts);
        });
        s.route("/api/user/living", req -> {
            JsonArray lives = new JsonArray();
            for (String id : req.param("uids").split(",")) {
                String live = id.trim().isEmpty() ? "" : livingRoom(Long.parseLong(id.trim()));
                if (!live.isEmpty()) lives.add(Server.obj("liveid", live, "uid", Long.parseLong(id.trim()), "live_type", "audio"));
            }
            return Server.obj("lives", lives);
        });
        // The user's VIP rooms: her own rooms first (as their owner, no VIP level), then those where she is a VIP.
        s.route("/api/room_vip/room_list", req -> {
            JsonArray lives = new JsonArray(), vips = new JsonArray();
            for (JsonObject room : state.rooms.values()) {
                if (room.get("creator_id").getAsLong() == req.longParam("id")) {
                    vips.add(Server.obj("live_id", room.get("id").getAsString(), "vip_level", 0, "active_value", 0, "contribution_value", 0));
                }
            }
            vips.addAll(extra(req.longParam("id"), "vip_rooms"));
            for (JsonElement e : vips) {
                JsonObject vip = e.getAsJsonObject(), room = state.rooms.get(vip.get("live_id").getAsString());
                if (room == null) continue;
                JsonObject creator = view(room.get("creator_id").getAsLong(), req);
                lives.add(Server.obj("live_id", room.get("id").getAsString(), "show_id", room.get("room_id").getAsInt(),
                        "live_name", room.get("name").getAsString(), "vip_level", vip.get("vip_level").getAsInt(),
                        "active_value", vip.get("active_value").getAsInt(), "contribution_value", vip.get("contribution_value").getAsInt(),
                        "creator", Server.obj("id", creator.get("id"), "nick_name", creator.get("nick"), "portrait", creator.get("portrait"))));
            }
            return Server.obj("data", Server.obj("lives", lives));
        });
        // Reporting a user (or a room): kept with the reporter, the reported user (the body's uid; the query's uid is
        // the caller), the room (id, "0" from a profile), the reason and where it was made.
        s.route("/api/live/report", req -> {
            if (req.me() == null) return Server.error(1104, "请先登录");
            reports.add(Server.obj("from", req.uid(), "user", req.param("uid"), "id", req.param("id"), "reason", req.param("reason"), "source", req.param("source"), "type", req.intParam("type")));
            Server.log("report from " + req.uid() + " of user " + req.param("uid") + " (room " + req.param("id") + "): " + req.param("reason"));
            return new JsonObject();
        });

        // Honor cards: the user's cards (query_type 1 owned, 0 not yet), the cards shown in the profile's slots, a slot changed.
        s.route("/api/generalization_card/card", req -> {
            long id = req.longParam("request_uid");
            boolean owned = req.intParam("query_type") == 1;
            JsonArray cards = new JsonArray();
            for (JsonElement e : extra(id, "honor_cards")) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("owned").getAsBoolean() == owned) cards.add(card(card, -1, req));
            }
            return Server.obj("data", Server.obj("card_data", cards));
        });
        s.route("/api/generalization_card/display_space/show", req -> {
            long id = req.longParam("request_uid");
            Map<Integer, Integer> slots = display(id);
            JsonArray shown = new JsonArray();
            int owned = 0, notOwned = 0;
            for (JsonElement e : extra(id, "honor_cards")) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("owned").getAsBoolean()) owned++;
                else notOwned++;
            }
            for (Map.Entry<Integer, Integer> slot : slots.entrySet()) {
                JsonObject card = honorCard(id, slot.getValue());
                if (card != null) shown.add(card(card, slot.getKey(), req));
            }
            return Server.obj("data", Server.obj("has_card", owned > 0 ? 1 : 0, "owned_size", owned, "not_owned_size", notOwned, "card_data", shown));
        });
        // A card's info page (the card dialog's web view): its name, rank and owner.
        s.route("/honor/card", req -> {
            for (Map.Entry<Long, JsonObject> e : extras.entrySet()) {
                JsonObject card = honorCard(e.getKey(), req.intParam("id"));
                if (card == null) continue;
                String html = "<html><body><h3>" + card.get("card_name").getAsString() + "</h3><p>"
                        + state.profile(e.getKey()).get("nick").getAsString() + (card.has("rank") ? " · No. " + card.get("rank").getAsInt() : "")
                        + "</p></body></html>";
                return req.bytes(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
            return Server.error(404, "没有这张卡");
        });
        s.route("/api/generalization_card/display_space/update", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            int index = req.intParam("index"), cardId = req.intParam("card_id");
            Map<Integer, Integer> slots = display(me.id);
            if (cardId == 0) {
                slots.remove(index);
            } else {
                JsonObject card = honorCard(me.id, cardId);
                if (card == null || !card.get("owned").getAsBoolean()) return Server.error(1001, "还未获得这张卡");
                slots.values().remove(cardId);
                slots.put(index, cardId);
            }
            return Server.obj("error_msg", ""); // the app keeps the message of a success too (UpdateCardLiveData)
        });
    }

    /** Skill cards (in the profile's "skill_card": cards and the voice intro) and their configuration. */
    private void skillRoutes(Server s) {
        s.route("/api/guild/skill_card_setting", req -> Server.obj("data", onServer(skillSettings.deepCopy(), req.base())));
        // A card sent for certification: it replaces the user's card of that skill and waits for review (status 1).
        s.route("/api/guild/skill_card/apply", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonObject card = new com.google.gson.JsonParser().parse(req.param("skill_card")).getAsJsonObject();
            if (!card.has("id") || card.get("id").isJsonNull()) return Server.error(1001, "技能不存在");
            card.addProperty("status", 1);
            JsonArray cards = skillCards(me);
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getAsJsonObject().get("id").getAsInt() == card.get("id").getAsInt()) {
                    cards.set(i, card);
                    return new JsonObject();
                }
            }
            card.addProperty("sort", cards.size() + 1);
            cards.add(card);
            return new JsonObject();
        });
        s.route("/api/guild/skill_card/delete", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonArray cards = skillCards(me);
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getAsJsonObject().get("id").getAsInt() == req.intParam("top_id")) {
                    cards.remove(i);
                    return new JsonObject();
                }
            }
            return Server.error(1001, "技能卡不存在");
        });
        // The order chosen on the card list: the user's cards in that order, each with its new sort value.
        s.route("/api/guild/skill_card/sort", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonArray cards = skillCards(me), sorted = new JsonArray();
            for (JsonElement e : new com.google.gson.JsonParser().parse(req.param("skill_cards")).getAsJsonArray()) {
                JsonObject given = e.getAsJsonObject();
                for (JsonElement mine : cards) {
                    JsonObject card = mine.getAsJsonObject();
                    if (card.get("id").getAsInt() == given.get("id").getAsInt()) {
                        card.add("sort", given.get("sort"));
                        sorted.add(card);
                    }
                }
            }
            for (JsonElement mine : cards) if (!sorted.contains(mine)) sorted.add(mine);
            me.profile.getAsJsonObject("skill_card").add("cards", sorted);
            return new JsonObject();
        });
        s.route("/api/guild/audio/apply", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            skillCards(me);
            me.profile.getAsJsonObject("skill_card").add("audio", Server.obj("status", 1, "link", req.param("content"), "duration", req.intParam("duration")));
            return new JsonObject();
        });
        s.route("/api/guild/audio/delete", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            skillCards(me);
            me.profile.getAsJsonObject("skill_card").remove("audio");
            return new JsonObject();
        });
    }

    /** The user's skill cards as stored in the profile (made empty when none). */
    private static JsonArray skillCards(State.User user) {
        if (!user.profile.has("skill_card")) user.profile.add("skill_card", new JsonObject());
        JsonObject skill = user.profile.getAsJsonObject("skill_card");
        if (!skill.has("cards")) skill.add("cards", new JsonArray());
        return skill.getAsJsonArray("cards");
    }

    /**
     * Privileges: medals (the profile's verify_list, one worn), head frames (one worn, its pictures in the profile),
     * vehicles (in the bag until used, then in the garage until they expire; one ridden).
     */
    private void privilegeRoutes(Server s) {
        s.route("/api/user/verify/select", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonArray medals = me.profile.has("verify_list") ? me.profile.getAsJsonArray("verify_list") : new JsonArray();
            boolean found = false;
            for (JsonElement e : medals) {
                boolean chosen = e.getAsJsonObject().get("id").getAsInt() == req.intParam("id");
                e.getAsJsonObject().addProperty("is_selected", chosen);
                found |= chosen;
            }
            // -1 ("默认") wears none of them
            return found || req.intParam("id") == -1 ? new JsonObject() : Server.error(1001, "没有这枚勋章");
        });
        s.route("/api/user/verify/get_user_headframe", req -> {
            JsonArray frames = new JsonArray();
            for (JsonObject frame : frames(req.uid())) frames.add(frame(frame, req));
            return Server.obj("head_frame", frames);
        });
        s.route("/api/user/info/head_frame_select", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonObject worn = null;
            for (JsonObject frame : frames(me.id)) {
                boolean chosen = frame.get("id").getAsInt() == req.intParam("headframe_id");
                frame.addProperty("is_selected", chosen);
                if (chosen) worn = frame(frame, req);
            }
            if (worn == null && req.intParam("headframe_id") != 0) return Server.error(1001, "没有这个头像框");
            me.profile.addProperty("head_frame_url", worn != null ? worn.get("url").getAsString() : "");
            return new JsonObject();
        });
        s.route("/api/vehicle/vehicle_bag", req -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : vehicles(req.uid(), "bag")) {
                if (item.get("count").getAsInt() > 0) items.add(vehicleItem(item, req));
            }
            return Server.obj("data", Server.obj("info", items));
        });
        s.route("/api/vehicle/user_has", req -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : vehicles(req.uid(), "garage")) items.add(vehicleItem(item, req));
            return Server.obj("data", Server.obj("info", items));
        });
        s.route("/api/vehicle/use_vehicle_judge_txt", req -> {
            JsonObject item = vehicle(req.uid(), "bag", req.intParam("vehicle_child_id"));
            if (item == null) return Server.error(1001, "背包里没有这个座驾");
            JsonObject vehicle = item.getAsJsonObject("vehicle");
            return Server.obj("data", Server.obj("info", "使用后" + vehicle.get("name").getAsString() + "将在" + vehicle.get("duration").getAsInt() / 86400 + "天后过期，确定使用吗？"));
        });
        // Using a vehicle of the bag: one fewer there; in the garage it lasts its duration (seconds) more, from now or
        // from its expiry.
        s.route("/api/vehicle/use_vehicle", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonObject item = vehicle(me.id, "bag", req.intParam("vehicle_child_id"));
            if (item == null || item.get("count").getAsInt() <= 0) return Server.error(1001, "背包里没有这个座驾");
            item.addProperty("count", item.get("count").getAsInt() - 1);
            JsonObject vehicle = item.getAsJsonObject("vehicle");
            JsonObject owned = vehicle(me.id, "garage", vehicle.get("id").getAsInt());
            java.time.LocalDate from = java.time.LocalDate.now();
            if (owned == null) {
                owned = Server.obj("vehicle", vehicle.deepCopy(), "count", 1);
                owned.getAsJsonObject("vehicle").addProperty("is_select", vehicles(me.id, "garage").isEmpty());
                vehicles(me.id, "garage").add(owned);
            } else {
                from = java.time.LocalDate.parse(owned.getAsJsonObject("vehicle").get("expire_time").getAsString());
            }
            owned.getAsJsonObject("vehicle").addProperty("expire_time", from.plusDays(vehicle.get("duration").getAsInt() / 86400).toString());
            vehicles(me.id, "record").add(0, Server.obj("icon", vehicle.get("image3").getAsString(), "vehicle_res_id", vehicle.getAsJsonObject("resource").get("id").getAsInt(),
                    "vehicle_child_id", vehicle.get("id").getAsInt(), "vehicle_name", vehicle.get("name").getAsString(), "from", "背包",
                    "time", java.time.LocalDate.now().toString(), "ttl", vehicle.get("duration").getAsInt()));
            return new JsonObject();
        });
        s.route("/api/vehicle/select_use_vehicle", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            if (vehicle(me.id, "garage", req.intParam("vehicle_child_id")) == null) return Server.error(1001, "还没有这个座驾");
            for (JsonObject item : vehicles(me.id, "garage")) {
                JsonObject vehicle = item.getAsJsonObject("vehicle");
                vehicle.addProperty("is_select", vehicle.get("id").getAsInt() == req.intParam("vehicle_child_id"));
            }
            return new JsonObject();
        });
        s.route("/api/vehicle/user_record", req -> {
            List<JsonObject> records = vehicles(req.uid(), "record");
            int from = req.param("offset").matches("\\d+") ? req.intParam("offset") : 0, size = req.intParam("size") > 0 ? req.intParam("size") : 20;
            JsonArray page = new JsonArray();
            for (int i = from; i < records.size() && i < from + size; i++) {
                JsonObject record = records.get(i).deepCopy();
                record.addProperty("icon", url(record.get("icon").getAsString(), req));
                page.add(record);
            }
            return Server.obj("data", Server.obj("info", page, "offset", String.valueOf(from + page.size()), "has_more", from + page.size() < records.size()));
        });
    }

    /**
     * Exchanges on the Mine tab: lucky points into hammers (100 a hammer), received gifts into decorations (a head
     * frame for some days).
     */
    private void exchangeRoutes(Server s) {
        s.route("/api/gift_exchange/switch", req -> Server.obj("data", Server.obj("states", decorations.size() > 0)));
        s.route("/api/bubble/luck_point", req -> luckyPoints(req.uid()));
        s.route("/api/bubble/exchange", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonObject points = points(me.id);
            int point = points.get("luck_point").getAsInt();
            if (point < POINTS_A_HAMMER) return Server.error(1001, "幸运值不足");
            points.addProperty("luck_point", point % POINTS_A_HAMMER);
            points.addProperty("hammers", points.get("hammers").getAsInt() + point / POINTS_A_HAMMER);
            return luckyPoints(me.id);
        });
        s.route("/api/gift_exchange/decorate_config", req -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : decorations) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("url", url(item.get("url").getAsString(), req));
                item.addProperty("is_can_exchange", canExchange(req.uid(), item));
                items.add(item);
            }
            return Server.obj("data", Server.obj("decorate_info", items, "desc", "收到的礼物可以兑换装扮"));
        });
        s.route("/api/gift_exchange/exchange", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(1104, "请先登录");
            JsonObject item = null;
            for (JsonElement e : decorations) if (e.getAsJsonObject().get("id").getAsInt() == req.intParam("decorate_id")) item = e.getAsJsonObject();
            if (item == null) return Server.error(1001, "没有这个装扮");
            if (!canExchange(me.id, item)) return Server.error(1002, "礼物数量不足");
            JsonObject gift = receivedGift(me.id, item.get("exc_gift_name").getAsString());
            gift.addProperty("num", gift.get("num").getAsInt() - item.get("exc_num").getAsInt());
            String until = java.time.LocalDate.now().plusDays(item.get("duration").getAsInt()).toString();
            int frameId = item.get("id").getAsInt();
            frames(me.id).removeIf(frame -> frame.get("id").getAsInt() == frameId);
            frames(me.id).add(Server.obj("id", item.get("id").getAsInt(), "name", item.get("decorate_name").getAsString(),
                    "title", item.get("decorate_name").getAsString(), "url", item.get("url").getAsString(), "is_selected", false, "expire_at_str", until));
            return Server.obj("data", Server.obj("is_can_exchange", canExchange(me.id, item)));
        });
    }

    /** Notification switches: pushes when a followed user goes live, private messages from strangers. */
    private void settingRoutes(Server s) {
        s.route("/notify/stat", req -> Server.obj("stat", switches(req.uid()).getOrDefault("notify", 1)));
        s.route("/notify/switch", req -> {
            if (req.me() == null) return Server.error(1104, "请先登录");
            switches(req.uid()).put("notify", "on".equals(req.param("action")) ? 1 : 0);
            return new JsonObject();
        });
        s.route("/api/notify/recent", this::recentNotifications);
        // A followed user's pushes turned off, or on again.
        s.route("/notify/block", req -> {
            if (req.me() == null) return Server.error(1104, "请先登录");
            switches(req.uid()).merge("block/" + req.param("id"), 0, (was, off) -> 1 - was);
            return new JsonObject();
        });
        s.route("/api/recive/stat", req -> Server.obj("stat", switches(req.uid()).getOrDefault("chat", 1)));
        s.route("/api/recive/statSwitch", req -> {
            if (req.me() == null) return Server.error(1104, "请先登录");
            switches(req.uid()).put("chat", "on".equals(req.param("action")) ? 1 : 0);
            return new JsonObject();
        });
    }

    private Map<String, Integer> switches(long uid) {
        return switches.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    /** The users whose going live the caller hears of: its followings, each with the push on (1) or blocked (0). */
    private JsonObject recentNotifications(Server.Req req) {
        List<Long> ids = new ArrayList<>(state.follows(req.uid()));
        int start = Math.max(0, req.intParam("start")), count = req.intParam("count") > 0 ? req.intParam("count") : 10;
        JsonArray recent = new JsonArray();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            JsonObject user = view(ids.get(i), req);
            recent.add(Server.obj("name", user.get("nick"), "user", user, "total", 0, "stat", switches(req.uid()).getOrDefault("block/" + ids.get(i), 1)));
        }
        return Server.obj("recent", recent, "total", ids.size());
    }


    private JsonObject luckyPoints(long uid) {
        JsonObject points = points(uid);
        int point = points.get("luck_point").getAsInt();
        return Server.obj("data", Server.obj("luck_point", point, "exchange_hammer", point / POINTS_A_HAMMER,
                "description", POINTS_A_HAMMER + "幸运值可兑换1把锤子，已有锤子" + points.get("hammers").getAsInt() + "把"));
    }

    /** The user's lucky points and hammers. */
    private JsonObject points(long uid) {
        List<JsonObject> points = list(uid, "lucky_points");
        if (points.isEmpty()) points.add(Server.obj("luck_point", 0, "hammers", 0));
        return points.get(0);
    }

    private boolean canExchange(long uid, JsonObject decoration) {
        JsonObject gift = receivedGift(uid, decoration.get("exc_gift_name").getAsString());
        return gift != null && gift.get("num").getAsInt() >= decoration.get("exc_num").getAsInt();
    }

    /** The entry of the user's gift wall for a gift (its count received), null when none. */
    private JsonObject receivedGift(long uid, String name) {
        for (JsonObject gift : list(uid, "gift_wall")) if (gift.get("name").getAsString().equals(name)) return gift;
        return null;
    }

    private List<JsonObject> frames(long uid) {
        return list(uid, "head_frames");
    }

    private static JsonObject frame(JsonObject frame, Server.Req req) {
        JsonObject v = frame.deepCopy();
        v.addProperty("url", url(v.get("url").getAsString(), req));
        return v;
    }

    /** The user's vehicles of one kind: "bag", "garage" or "record". */
    private List<JsonObject> vehicles(long uid, String kind) {
        return list(uid, "vehicle_" + kind);
    }

    private JsonObject vehicle(long uid, String kind, int id) {
        for (JsonObject item : vehicles(uid, kind)) if (item.getAsJsonObject("vehicle").get("id").getAsInt() == id) return item;
        return null;
    }

    private static JsonObject vehicleItem(JsonObject item, Server.Req req) {
        JsonObject v = item.deepCopy();
        JsonObject vehicle = v.getAsJsonObject("vehicle");
        vehicle.addProperty("image3", url(vehicle.get("image3").getAsString(), req));
        return v;
    }

    /** A list of the user's state that starts from the seeded extras of that name. */
    private List<JsonObject> list(long uid, String name) {
        return lists.computeIfAbsent(uid + "/" + name, k -> {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            for (JsonElement e : extra(uid, name)) list.add(e.getAsJsonObject().deepCopy());
            return list;
        });
    }

    /** The uid whose list is asked (id), else the caller's. */
    private static long listOwner(Server.Req req) {
        return req.longParam("id") != 0 ? req.longParam("id") : req.uid();
    }

    /** A page (start, count) of users with the caller's relation to each. */
    private JsonObject userList(Server.Req req, List<Long> ids) {
        int start = Math.max(0, req.intParam("start")), count = req.intParam("count") > 0 ? req.intParam("count") : 20;
        JsonArray users = new JsonArray();
        for (int i = start; i < ids.size() && i < start + count; i++) {
            long id = ids.get(i);
            users.add(Server.obj("user", view(id, req), "relation", relation(req.uid(), id), "living_id", livingRoom(id)));
        }
        return Server.obj("users", users, "start", start + users.size(), "total", ids.size());
    }

    /** The uids that follow this one. */
    private List<Long> fans(long uid) {
        List<Long> fans = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : state.follows.entrySet()) if (e.getValue().contains(uid)) fans.add(e.getKey());
        return fans;
    }

    /** The relation of "from" to "to" as the app names it. */
    private String relation(long from, long to) {
        if (from == to) return "self";
        boolean following = state.follows(from).contains(to), followed = state.follows(to).contains(from);
        return following && followed ? "mutual" : following ? "following" : followed ? "befollow" : "null";
    }

    /** The id of the room the user is live in, "" when none. */
    private String livingRoom(long uid) {
        for (JsonObject room : state.rooms.values()) {
            if (room.get("creator_id").getAsLong() == uid && room.has("status") && room.get("status").getAsInt() == 1) return room.get("id").getAsString();
        }
        return "";
    }

    private Map<Integer, Integer> display(long uid) {
        return honorSlots.computeIfAbsent(uid, k -> {
            Map<Integer, Integer> slots = new java.util.TreeMap<>();
            for (JsonElement e : extra(uid, "honor_display")) {
                JsonObject slot = e.getAsJsonObject();
                slots.put(slot.get("index").getAsInt(), slot.get("card_id").getAsInt());
            }
            return java.util.Collections.synchronizedMap(slots);
        });
    }

    private JsonObject honorCard(long uid, int cardId) {
        for (JsonElement e : extra(uid, "honor_cards")) {
            if (e.getAsJsonObject().get("card_id").getAsInt() == cardId) return e.getAsJsonObject();
        }
        return null;
    }

    /** A card as the app reads it, in a slot (index) or not (-1); its picture and info page on this server. */
    private static JsonObject card(JsonObject card, int index, Server.Req req) {
        JsonObject v = card.deepCopy();
        v.remove("owned");
        v.addProperty("index", index);
        v.addProperty("url", url(v.get("url").getAsString(), req));
        v.addProperty("link", url(v.get("link").getAsString(), req));
        return v;
    }

    private JsonObject view(long uid, Server.Req req) {
        State.User user = state.user(uid);
        return user != null ? state.view(user, req) : state.profile(uid);
    }

    private Set<Long> blacks(long uid) {
        return blacks.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private List<JsonObject> album(long uid) {
        return albums.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    /** A seeded list of the user's extras, empty when none. */
    private JsonArray extra(long uid, String name) {
        JsonObject extra = extras.get(uid);
        return extra != null && extra.has(name) ? extra.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject picture(JsonObject pic, Server.Req req) {
        JsonObject v = pic.deepCopy();
        v.addProperty("pic", url(v.get("pic").getAsString(), req));
        return v;
    }

    /** A picture path of this server ("/img?…") as a full url. */
    private static String url(String path, Server.Req req) {
        return path.startsWith("/") ? req.base() + path : path;
    }

    /** The "id" list of a request: a JSON array, or one number. */
    private static List<Long> ids(Server.Req req) {
        List<Long> ids = new ArrayList<>();
        JsonElement id = req.body.get("id");
        if (id != null && id.isJsonArray()) id.getAsJsonArray().forEach(e -> ids.add(e.getAsLong()));
        else if (req.longParam("id") != 0) ids.add(req.longParam("id"));
        return ids;
    }
}
