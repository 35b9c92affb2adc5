package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend (see {@link Server}), play in a room: room PK, red packets and the bubble game, with their
 * long-connection events. Its rules and texts start from seed.json "play"; the PKs, packets and draws are made by the
 * calls. Sending a packet, buying PK time and the game's sticks are paid from the wallet of {@link GiftsPay}. The
 * room events this area adds to (join, chat, gift, share, room message) are answered by the rooms and gifts areas
 * first; this area then adds its own part.
 */
final class RoomPlay {
    /** A room event: pushed as a long-connection frame of this command. */
    private static final int ROOM_EVENT = 2011;

    private final Server s;
    private final State state;
    private final JsonObject seed;
    private final Random random = new Random();
    private final AtomicLong nextId = new AtomicLong(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "room-play-timer");
        t.setDaemon(true);
        return t;
    });

    /** Red packets by id, in the order they were sent. */
    private final Map<String, Packet> packets = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Users who passed the voice-code check this run. */
    private final Set<Long> verified = ConcurrentHashMap.newKeySet();
    /** Rooms whose owner turned PK off (default: allowed unless the seed names the room). */
    private final Map<String, Boolean> pkAllowed = new ConcurrentHashMap<>();
    /** Users who have seen the PK entry once. */
    private final Set<Long> pkEntrySeen = ConcurrentHashMap.newKeySet();
    /** Open invitations by the invited room. */
    private final Map<String, JsonObject> invites = new ConcurrentHashMap<>();
    /** PKs by id; the running one of a room by live id. */
    private final Map<String, Pk> pks = new ConcurrentHashMap<>();
    private final Map<String, Pk> running = new ConcurrentHashMap<>();
    /** Bubble game: magic sticks by user, the switch of the game's entry by user, and every gift won. */
    private final Map<Long, Integer> sticks = new ConcurrentHashMap<>();
    private final Map<Long, Integer> bubbleShown = new ConcurrentHashMap<>();
    private final List<JsonObject> wins = Collections.synchronizedList(new ArrayList<>());

    private RoomPlay(Server s) {
        this.s = s;
        this.state = s.state;
        this.seed = state.seed.has("play") ? state.seed.getAsJsonObject("play") : new JsonObject();
        for (JsonElement e : array("pk_off")) pkAllowed.put(e.getAsString(), false);
        // Packets already waiting in rooms when the server starts: {live_id, sender, gold (each), count, kind, opens_in}.
        for (JsonElement e : array("packets")) {
            JsonObject seeded = e.getAsJsonObject();
            Packet p = new Packet();
            p.id = "rp-seed-" + nextId.getAndIncrement();
            p.liveId = seeded.get("live_id").getAsString();
            p.sender = seeded.get("sender").getAsLong();
            p.kind = seeded.get("kind").getAsInt();
            p.type = 1;
            p.count = seeded.get("count").getAsInt();
            p.gold = seeded.get("gold").getAsInt() * p.count;
            p.openTime = System.currentTimeMillis() / 1000 + seeded.get("opens_in").getAsLong();
            p.left.addAll(Collections.nCopies(p.count, seeded.get("gold").getAsInt()));
            packets.put(p.id, p);
        }
    }

    static void register(Server s) {
        new RoomPlay(s).routes();
    }

    private void routes() {
        redPackets();
        pk();
        bubble();
        // The room events this area adds to, after the area that answers them: joining, sharing, a gift, chat.
        after(2001, "c.jr", (client, body) -> {
            String liveId = body.has("liveid") ? body.get("liveid").getAsString() : "";
            noticeTo(client, liveId);
            pkTo(client, liveId);
        });
        after(2007, "c.sl", (client, body) -> {
            Packet p = packets.get(body.has("packet_id") ? body.get("packet_id").getAsString() : "");
            if (p != null) p.shared.add(client.uid);
        });
        // A gift counts in a PK for what it cost its sender (the wallet before and after the gifts area took it).
        Conn.Command gift = s.conn.command(2004, "c.g");
        s.conn.on(2004, "c.g", (client, body) -> {
            long before = GiftsPay.account(client.uid).get("gold").getAsLong();
            JsonObject reply = gift != null ? gift.handle(client, body) : null;
            onGift(client, body, before - GiftsPay.account(client.uid).get("gold").getAsLong());
            return reply;
        });
        after(2003, "c.ch", this::onChat);
    }

    // ---------------------------------------------------------------- red packets

    /** A red packet: what is left of it, who took what. */
    private static final class Packet {
        String id, liveId;
        long sender, openTime;
        int kind, type, count, gold;
        final List<Integer> left = new ArrayList<>();
        final List<JsonObject> received = new ArrayList<>();
        final Set<Long> shared = ConcurrentHashMap.newKeySet();
    }

    private void redPackets() {
        // The room's gift wall carries the red packet (a gift of type 4, which opens the send dialog) after the gifts.
        Server.Handler giftWall = s.handler("/api/resource/user_gifts");
        s.route("/api/resource/user_gifts", req -> {
            JsonObject answer = giftWall != null ? (JsonObject) giftWall.handle(req) : Server.obj("gifts", new JsonArray());
            if (state.rooms.containsKey(req.param("live_id")) && req.intParam("type") != 2 && req.intParam("bz_type") != 3 && answer.has("gifts")) {
                answer.getAsJsonArray("gifts").add(onServer(seed.getAsJsonObject("red_packet_gift"), req));
            }
            return answer;
        });
        s.route("/api/red_packet/send_check", req -> Server.obj("data", seed.getAsJsonObject("red_packet").deepCopy()));
        s.route("/api/red_packet/send", req -> {
            String liveId = req.param("live_id");
            if (!state.rooms.containsKey(liveId)) return Server.error(404, "房间不存在");
            int type = req.intParam("red_packet_type"), kind = req.intParam("red_packet_kind"), count = req.intParam("count");
            long money = req.longParam("money");
            JsonObject limits = seed.getAsJsonObject("red_packet").getAsJsonObject(type == 0 ? "random_red_packet" : "average_red_packet");
            if (money < limits.get("min_money").getAsLong()) return Server.error(1, limits.get("min_money_txt").getAsString());
            if (money > limits.get("max_money").getAsLong()) return Server.error(1, limits.get("max_money_txt").getAsString());
            if (count < limits.get("min_packet_count").getAsInt()) return Server.error(1, limits.get("min_packet_count_txt").getAsString());
            if (count > limits.get("max_packet_count").getAsInt()) return Server.error(1, limits.get("max_packet_count_txt").getAsString());
            long total = type == 0 ? money : money * count;
            if (type == 0 && money < count) return Server.error(1, "单个红包不能低于1钻哦~");
            if (kind != 1 && kind != 2) return Server.error(1, "请选择抢红包条件");
            int fee = (int) fee(money, type == 0 ? 1 : count);
            if (type == 0 && money < count + fee) fee = 0;
            if (!pay(req.uid(), total)) return Server.error(701, "当前余额不足，请先充值");
            Packet p = new Packet();
            p.id = "rp" + System.currentTimeMillis() + nextId.getAndIncrement();
            p.liveId = liveId;
            p.sender = req.uid();
            p.kind = kind;
            p.type = type;
            p.count = count;
            p.gold = (int) (total - fee);
            int duration = req.intParam("duration");
            p.openTime = System.currentTimeMillis() / 1000 + Math.max(duration, 0);
            p.left.addAll(type == 0 ? split(p.gold, count) : Collections.nCopies(count, p.gold / count));
            packets.put(p.id, p);
            Server.log("red packet " + p.id + " in " + liveId + ": " + p.gold + " in " + count + ", opens in " + Math.max(duration, 0) + " s");
            pushNotice(liveId);
            return new JsonObject();
        });
        s.route("/api/red_packet/query_red_packet", req -> {
            Packet p = packets.get(req.param("packet_id"));
            return Server.obj("data", p == null ? Server.obj("code", 1010, "message", "红包不存在") : look(p, req));
        });
        s.route("/api/red_packet/open", req -> {
            Packet p = packets.get(req.param("packet_id"));
            if (p == null) return Server.obj("data", Server.obj("code", 1010, "message", "红包不存在"));
            JsonObject look = look(p, req);
            if (look.get("code").getAsInt() != 0) return Server.obj("data", look);
            if (p.openTime > System.currentTimeMillis() / 1000) return Server.error(1, "红包还没开始，等倒计时结束再抢");
            if (p.kind == 2 && p.sender != req.uid() && !p.shared.contains(req.uid())) return Server.error(1, "分享房间后才能抢");
            JsonObject got;
            synchronized (p) {
                if (p.left.isEmpty()) return Server.obj("data", result(p, req, 1006, "手慢了，红包已被抢完"));
                int gold = p.left.remove(0);
                got = Server.obj("packet_id", p.id, "uid", req.uid(), "gold", gold, "rank", p.received.size() + 1);
                p.received.add(got);
            }
            if (p.kind == 1 && p.sender != req.uid()) state.follows(req.uid()).add(p.sender);
            credit(req.uid(), got.get("gold").getAsInt());
            Server.log("red packet " + p.id + ": " + req.uid() + " got " + got.get("gold"));
            s.conn.pushUser(req.uid(), ROOM_EVENT, event(p.liveId, "s.m", Server.obj("tp", "red_packet_state", "packet_id", p.id,
                    "red_packet_state", 1, "my_packet_index", got.get("rank").getAsInt())));
            if (p.left.isEmpty()) pushNotice(p.liveId);
            JsonObject r = result(p, req, 0, "恭喜你抢到了红包");
            r.addProperty("gold", got.get("gold").getAsInt());
            return Server.obj("data", r);
        });
        s.route("/api/red_packet/receive_detail", req -> {
            Packet p = packets.get(req.param("packet_id"));
            if (p == null) return Server.error(1010, "红包不存在");
            JsonArray detail = new JsonArray();
            int best = 0;
            synchronized (p) {
                for (JsonObject r : p.received) best = Math.max(best, r.get("gold").getAsInt());
                for (JsonObject r : p.received) {
                    JsonObject u = user(r.get("uid").getAsLong(), req);
                    JsonObject d = r.deepCopy();
                    d.add("nick", u.get("nick"));
                    d.add("portrait", u.get("portrait"));
                    d.addProperty("is_biggest", p.type == 0 && p.left.isEmpty() && r.get("gold").getAsInt() == best);
                    detail.add(d);
                }
            }
            return Server.obj("data", Server.obj("receive_num", detail.size(), "total_num", p.count, "detail", detail));
        });
        s.route("/api/red_packet/red_packet_room", req -> {
            JsonArray rooms = new JsonArray();
            Set<String> seen = new java.util.HashSet<>();
            for (Packet p : packetList()) {
                if (p.liveId.equals(req.param("live_id")) || !p.received.stream().noneMatch(r -> r.get("uid").getAsLong() == req.uid())
                        || p.left.isEmpty() || !seen.add(p.liveId)) continue;
                JsonObject room = state.room(state.rooms.get(p.liveId), req);
                rooms.add(Server.obj("live_id", p.liveId, "image", room.get("image"), "name", room.get("name")));
            }
            return Server.obj("data", rooms);
        });
        s.route("/api/red_packet/notice", req -> {
            Packet next = packets.get(req.param("packet_id"));
            if (next == null) return Server.error(1010, "红包不存在");
            long uid = req.uid();
            long wait = Math.max(0, next.openTime - System.currentTimeMillis() / 1000);
            timer.schedule(() -> s.conn.pushUser(uid, ROOM_EVENT, event(next.liveId, "s.m", notice(next.liveId))), wait, TimeUnit.SECONDS);
            return Server.obj("error_msg", "开抢时会提醒你");
        });
        s.route("/user/account/verify", req -> {
            String[] sent = Accounts.codes.get(req.param("request_id"));
            State.User me = state.user(req.uid());
            if (sent == null || me == null || !sent[1].equals(req.param("code")) || !sent[0].equals(me.phone)) return Server.error(1002, "验证码错误");
            Accounts.codes.remove(req.param("request_id"));
            verified.add(req.uid());
            return Server.obj("error_msg", "验证成功，请继续抢红包");
        });
    }

    /** The packet as the caller sees it before grabbing: code 0 with its info, or why the caller can't grab it. */
    private JsonObject look(Packet p, Server.Req req) {
        State.User me = state.user(req.uid());
        for (JsonObject r : p.received) {
            if (r.get("uid").getAsLong() == req.uid()) {
                JsonObject done = result(p, req, 1005, "你已经抢到过这个红包了");
                done.add("gold", r.get("gold"));
                return done;
            }
        }
        if (me == null || me.phone == null || me.phone.isEmpty()) return result(p, req, 1001, "抢红包需要先绑定手机号");
        if (contains(array("voice_check"), req.uid()) && !verified.contains(req.uid())) {
            JsonObject check = result(p, req, 1002, "为了账号安全，请先完成语音验证");
            check.addProperty("phone", me.phone);
            return check;
        }
        if (p.left.isEmpty()) return result(p, req, 1006, "手慢了，红包已被抢完");
        return result(p, req, 0, "");
    }

    private JsonObject result(Packet p, Server.Req req, int code, String message) {
        JsonObject sender = user(p.sender, req);
        boolean ready = p.sender == req.uid() || (p.kind == 1 ? state.follows(req.uid()).contains(p.sender) : p.shared.contains(req.uid()));
        JsonObject info = Server.obj("live_id", p.liveId, "packet_id", p.id, "packet_type", p.kind,
                "prefix_context", sender.get("nick").getAsString() + "的红包", "packet_data_state", ready, "open_time", p.openTime,
                "gold", p.gold, "unit", "钻");
        JsonObject r = Server.obj("code", code, "message", message, "packet_id", p.id, "packet_info", info,
                "send_info", Server.obj("packet_id", p.id, "uid", p.sender, "nick", sender.get("nick"), "portrait", sender.get("portrait")));
        Packet next = nextPacket(p.liveId, p);
        r.addProperty("is_show_remind", next != null);
        if (next != null) {
            JsonObject nextSender = user(next.sender, req);
            r.add("remind_info", Server.obj("packet_id", next.id, "uid", next.sender, "nick", nextSender.get("nick"),
                    "portrait", nextSender.get("portrait"), "gold", next.gold));
        }
        return r;
    }

    /** The packets of a room not yet taken up, oldest first. */
    private List<Packet> waiting(String liveId) {
        List<Packet> list = new ArrayList<>();
        for (Packet p : packetList()) if (p.liveId.equals(liveId) && !p.left.isEmpty()) list.add(p);
        return list;
    }

    private Packet nextPacket(String liveId, Packet after) {
        for (Packet p : waiting(liveId)) if (p != after && p.openTime > System.currentTimeMillis() / 1000) return p;
        return null;
    }

    private List<Packet> packetList() {
        synchronized (packets) {
            return new ArrayList<>(packets.values());
        }
    }

    /** The room's red-packet notice: how many wait, and the first of them. */
    private JsonObject notice(String liveId) {
        List<Packet> list = waiting(liveId);
        if (list.isEmpty()) return Server.obj("tp", "red_packet_count", "count", 0, "portrait", "", "cur_packet_id", "", "open_time", 0);
        Packet first = list.get(0);
        State.User sender = state.user(first.sender);
        String portrait = sender != null && sender.profile.has("portrait") ? sender.profile.get("portrait").getAsString() : "";
        if (portrait.startsWith("/")) portrait = "http://127.0.0.1:" + s.httpPort + portrait;
        return Server.obj("tp", "red_packet_count", "count", list.size(), "portrait", portrait, "cur_packet_id", first.id,
                "open_time", first.openTime);
    }

    private void pushNotice(String liveId) {
        s.conn.pushRoom(liveId, ROOM_EVENT, event(liveId, "s.m", notice(liveId)));
    }

    /** A user entering a room sees its waiting packets, once the room it joins listens (a moment after the join). */
    private void noticeTo(Conn.Client client, String liveId) {
        if (!waiting(liveId).isEmpty()) timer.schedule(() -> client.send(ROOM_EVENT, 0, event(liveId, "s.m", notice(liveId))), 1, TimeUnit.SECONDS);
    }

    /** A user entering a room during its PK sees the PK as it stands, once the room it joins listens. */
    private void pkTo(Conn.Client client, String liveId) {
        Pk pk = running.get(liveId);
        if (pk == null || pk.winner != null) return;
        JsonObject entry = Server.obj("tp", "gift_pk", "info", rankInfo(pk, "http://127.0.0.1:" + s.httpPort));
        timer.schedule(() -> client.send(ROOM_EVENT, 0, event(liveId, "s.room_pk", entry)), 1, TimeUnit.SECONDS);
    }

    /** A lucky split of gold into count shares of at least 1. */
    private List<Integer> split(int gold, int count) {
        List<Integer> shares = new ArrayList<>();
        int left = gold;
        for (int i = count; i > 1; i--) {
            int max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            int share = 1 + random.nextInt(max);
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    /** The service fee of a packet from the seed's commission ranges (the same rule the send dialog shows). */
    private long fee(long amount, int count) {
        JsonObject config = seed.getAsJsonObject("red_packet");
        long fee = 0;
        for (JsonElement e : config.getAsJsonArray("commission_config")) {
            JsonObject range = e.getAsJsonObject();
            long max = range.get("max_money").getAsLong() == -1 ? Long.MAX_VALUE : range.get("max_money").getAsLong();
            long total = amount * count;
            if (total > range.get("min_money").getAsLong() && total <= max) fee = amount * range.get("rate").getAsLong() / 100 * count;
        }
        return fee;
    }

    // ---------------------------------------------------------------- PK

    /** One PK between two rooms: a is the inviting room, b the invited. */
    private static final class Pk {
        String id, a, b;
        long start, end;
        int duration, surrenderAfter;
        String winner, surrendered;
        final Map<String, Integer> score = new ConcurrentHashMap<>();
        /** live id → (uid → score given to that room). */
        final Map<String, Map<Long, Integer>> given = new ConcurrentHashMap<>();
        boolean firstBlood;
        ScheduledFuture<?> ending;
        /** The winner's MVP's punishment: null before the choice, -1 when given up. */
        Integer mvpChoice;
    }

    private void pk() {
        s.route("/api/pk/room_pk_switch", req -> {
            JsonObject room = state.rooms.get(req.param("liveid"));
            boolean owner = room != null && room.get("creator_id").getAsLong() == req.uid();
            return Server.obj("pk_state", pkAllowed.getOrDefault(req.param("liveid"), true), "is_show", owner,
                    "is_first", owner && pkEntrySeen.add(req.uid()));
        });
        s.route("/api/pk/modify_pk_state", req -> {
            JsonObject room = state.rooms.get(req.param("liveid"));
            if (room == null || room.get("creator_id").getAsLong() != req.uid()) return Server.error(1, "只有房主可以设置PK");
            pkAllowed.put(req.param("liveid"), req.intParam("state") == 1);
            return Server.obj("pk_state", req.intParam("state") == 1);
        });
        s.route("/api/pk/show_room_list", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject room : state.rooms.values()) {
                if (!room.get("id").getAsString().equals(req.param("liveid"))) list.add(pkRoom(room, req));
            }
            return Server.obj("data", list);
        });
        s.route("/api/pk/room_search", req -> {
            String key = req.param("keyword").trim().toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject room : state.rooms.values()) {
                String name = room.get("name").getAsString().toLowerCase();
                if (!key.isEmpty() && (name.contains(key) || room.get("id").getAsString().equals(key))) list.add(pkRoom(room, req));
            }
            return Server.obj("data", list);
        });
        s.route("/api/pk/info", req -> {
            Pk pk = pks.get(req.param("pkid"));
            if (pk == null) return Server.error(1, "PK不存在");
            return Server.obj("data", rankInfo(pk, req.base()));
        });
        s.route("/api/pk/buy_config", req -> Server.obj("data", seed.getAsJsonObject("pk").getAsJsonObject("buy").deepCopy()));
        s.route("/api/pk/buy_time", req -> {
            Pk pk = pks.get(req.param("pk_id"));
            if (pk == null || pk.winner != null) return Server.error(1, "PK已结束");
            JsonObject buy = seed.getAsJsonObject("pk").getAsJsonObject("buy");
            int count = Math.max(1, req.intParam("count"));
            if (count > buy.get("max_count").getAsInt()) return Server.error(1, "最多可以加时" + buy.get("max_count").getAsInt() + "次");
            if (!pay(req.uid(), (long) count * buy.get("single_gold").getAsInt())) return Server.error(701, "当前余额不足，请先充值");
            synchronized (pk) {
                pk.end += (long) count * buy.get("single_time").getAsInt();
                pk.duration += count * buy.get("single_time").getAsInt();
                scheduleEnd(pk);
            }
            pushPk(pk, "add_time", null);
            pushPk(pk, "gift_pk", null);
            return Server.obj("error_msg", "加时成功，PK延长" + count * buy.get("single_time").getAsInt() + "秒");
        });
        s.route("/api/pk/get_mvp_info", req -> {
            Pk pk = pks.get(req.param("pk_id"));
            if (pk == null || pk.winner == null || pk.winner.isEmpty()) return Server.error(1, "PK还没有结束");
            if (mvp(pk, pk.winner) != req.uid()) return Server.error(1, "只有获胜方的MVP可以选择惩罚");
            long left = pk.end + seed.getAsJsonObject("pk").get("mvp_minutes").getAsLong() * 60 - System.currentTimeMillis() / 1000;
            int status = pk.mvpChoice == null ? (left > 0 ? 0 : 3) : pk.mvpChoice < 0 ? 2 : 1;
            JsonArray props = new JsonArray();
            for (JsonElement e : array("pk_punishments")) props.add(onServer(e.getAsJsonObject(), req));
            return Server.obj("data", Server.obj("mvp_config", props, "status", status, "winner", pk.winner,
                    "pked_liveid", pk.winner.equals(pk.a) ? pk.b : pk.a, "pk_id", pk.id,
                    "countdown", (int) Math.min(left, seed.getAsJsonObject("pk").get("mvp_seconds").getAsInt())));
        });
        s.route("/api/pk/mvp_submit", req -> {
            Pk pk = pks.get(req.param("pk_id"));
            if (pk == null || pk.winner == null || pk.winner.isEmpty()) return Server.error(1, "PK还没有结束");
            if (mvp(pk, pk.winner) != req.uid()) return Server.error(1, "只有获胜方的MVP可以选择惩罚");
            String loser = pk.winner.equals(pk.a) ? pk.b : pk.a;
            JsonObject chosen = null;
            for (JsonElement e : array("pk_punishments")) if (e.getAsJsonObject().get("id").getAsInt() == req.intParam("id")) chosen = e.getAsJsonObject();
            if (chosen == null && req.intParam("id") != -1) return Server.error(1, "请选择惩罚");
            synchronized (pk) {
                if (pk.mvpChoice != null) return Server.error(1, "已经选择过惩罚了");
                pk.mvpChoice = req.intParam("id");
            }
            if (chosen == null) return new JsonObject();
            Server.log("pk " + pk.id + ": MVP " + req.uid() + " punishes " + loser + " with " + chosen.get("name").getAsString());
            s.conn.pushRoom(loser, ROOM_EVENT, event(loser, "s.m", Server.obj("tp", "pk_punished", "pk_id", pk.id, "id", chosen.get("id"),
                    "name", chosen.get("name"))));
            return new JsonObject();
        });
        s.conn.on(ROOM_EVENT, "c.room_pk_match", (client, body) -> {
            invite(client, body.get("match_liveid").getAsString(), body.get("matched_liveid").getAsString());
            return null;
        });
        s.conn.on(ROOM_EVENT, "c.room_pk_match_resp", (client, body) -> {
            answer(body);
            return null;
        });
        s.conn.on(ROOM_EVENT, "c.room_pk_surrender", (client, body) -> {
            Pk pk = pks.get(body.get("pk_id").getAsString());
            if (pk != null && pk.winner == null) {
                String loser = body.get("surrender_liveid").getAsString();
                pk.surrendered = loser;
                end(pk, loser.equals(pk.a) ? pk.b : pk.a);
            }
            return null;
        });
    }

    private JsonObject pkRoom(JsonObject room, Server.Req req) {
        String id = room.get("id").getAsString();
        int pkState = room.has("status") && room.get("status").getAsInt() != 1 ? 2 : running.containsKey(id) ? 4
                : pkAllowed.getOrDefault(id, true) ? 1 : 3;
        return Server.obj("live", Rooms.live(state, Rooms.room(state, id), req), "slot_num", room.has("slot") ? room.get("slot").getAsInt() : 0,
                "is_favorite", false, "pk_state", pkState);
    }

    private void invite(Conn.Client client, String from, String to) {
        JsonObject a = state.rooms.get(from), b = state.rooms.get(to);
        String refused = a == null || b == null || from.equals(to) ? "房间不存在"
                : a.get("creator_id").getAsLong() != client.uid ? "只有房主可以发起PK"
                : running.containsKey(from) ? "你的房间正在PK中"
                : running.containsKey(to) ? "房间正在PK中，不能向他发起PK"
                : !pkAllowed.getOrDefault(to, true) ? "该房间不接受PK邀请，不能向他发起PK"
                : invites.containsKey(to) ? "对方正在被邀请中，请稍后再试" : null;
        if (refused != null) {
            JsonObject reply = event(from, "c.room_pk_match", null);
            reply.getAsJsonObject("b").addProperty("err", 1);
            reply.getAsJsonObject("b").addProperty("c", refused);
            client.send(ROOM_EVENT, 0, reply);
            return;
        }
        int countDown = seed.getAsJsonObject("pk").get("invite_seconds").getAsInt();
        JsonObject info = Server.obj("a_info", inviteSide(a, client.uid), "b_info", inviteSide(b, 0), "title_nick",
                a.get("name").getAsString() + " 邀请 " + b.get("name").getAsString(), "count_down", countDown);
        invites.put(to, info);
        timer.schedule(() -> invites.remove(to, info), countDown + 2, TimeUnit.SECONDS);
        JsonObject startMatch = Server.obj("tp", "start_match", "info", info);
        s.conn.pushUser(client.uid, ROOM_EVENT, event(from, "s.room_pk", startMatch));
        s.conn.pushUser(b.get("creator_id").getAsLong(), ROOM_EVENT, event(to, "s.room_pk", startMatch));
    }

    private JsonObject inviteSide(JsonObject room, long inviter) {
        String id = room.get("id").getAsString();
        State.User owner = state.user(room.get("creator_id").getAsLong());
        JsonArray icons = new JsonArray();
        if (owner != null) icons.add("http://127.0.0.1:" + s.httpPort + owner.profile.get("portrait").getAsString());
        return Server.obj("name", room.get("name"), "social_num", room.has("slot") ? room.get("slot").getAsInt() : 0, "liveid", id,
                "creator", room.get("creator_id").getAsLong(), "audience_num", audience(id), "first_mac", inviter,
                "show_id", room.has("show_id") ? room.get("show_id").getAsString() : id, "icon", icons, "uids", new JsonArray());
    }

    private int audience(String liveId) {
        Set<Long> uids = new java.util.HashSet<>();
        for (Conn.Client c : s.conn.clients) if (c.groups.contains(liveId)) uids.add(c.uid);
        return uids.size();
    }

    /** The invited owner's answer, or the inviter taking the invitation back (a_close). */
    private void answer(JsonObject body) {
        String a = side(body, "a_info"), b = side(body, "b_info");
        JsonObject info = invites.remove(b);
        if (info == null) return;
        if (body.has("a_close") && body.get("a_close").getAsBoolean()) {
            s.conn.pushUser(owner(b), ROOM_EVENT, event(b, "s.room_pk", Server.obj("tp", "select_close_resp",
                    "info", Server.obj("toast", "对方取消了PK邀请"))));
            return;
        }
        if (!body.has("result") || !body.get("result").getAsBoolean()) {
            s.conn.pushUser(owner(a), ROOM_EVENT, event(a, "s.room_pk", Server.obj("tp", "match_resp",
                    "info", Server.obj("result", false, "toast", "对方拒绝了你的PK邀请"))));
            return;
        }
        JsonObject config = seed.getAsJsonObject("pk");
        Pk pk = new Pk();
        pk.id = "pk" + System.currentTimeMillis() + nextId.getAndIncrement();
        pk.a = a;
        pk.b = b;
        pk.start = System.currentTimeMillis() / 1000;
        pk.duration = config.get("duration").getAsInt();
        pk.end = pk.start + pk.duration;
        pk.surrenderAfter = config.get("surrender_after").getAsInt();
        pk.score.put(a, 0);
        pk.score.put(b, 0);
        pk.given.put(a, new ConcurrentHashMap<>());
        pk.given.put(b, new ConcurrentHashMap<>());
        pks.put(pk.id, pk);
        running.put(a, pk);
        running.put(b, pk);
        scheduleEnd(pk);
        Server.log("pk " + pk.id + ": " + a + " against " + b + " for " + pk.duration + " s");
        pushPk(pk, "start_pk", null);
    }

    /** The live id of a side of the answer (the app sends each side as a JSON text). */
    private static String side(JsonObject body, String key) {
        JsonElement side = body.get(key);
        JsonObject o = side.isJsonObject() ? side.getAsJsonObject() : new com.google.gson.JsonParser().parse(side.getAsString()).getAsJsonObject();
        return o.get("liveid").getAsString();
    }

    private long owner(String liveId) {
        JsonObject room = state.rooms.get(liveId);
        return room != null ? room.get("creator_id").getAsLong() : 0;
    }

    private void scheduleEnd(Pk pk) {
        if (pk.ending != null) pk.ending.cancel(false);
        long wait = Math.max(0, pk.end - System.currentTimeMillis() / 1000);
        pk.ending = timer.schedule(() -> end(pk, null), wait, TimeUnit.SECONDS);
    }

    /** Ends a PK: the winner given (a surrender), or the room with more points ("" on a draw). */
    private void end(Pk pk, String winner) {
        synchronized (pk) {
            if (pk.winner != null) return;
            if (pk.ending != null) pk.ending.cancel(false);
            int a = pk.score.get(pk.a), b = pk.score.get(pk.b);
            pk.winner = winner != null ? winner : a > b ? pk.a : b > a ? pk.b : "";
            pk.end = Math.min(pk.end, System.currentTimeMillis() / 1000);
        }
        running.remove(pk.a, pk);
        running.remove(pk.b, pk);
        Server.log("pk " + pk.id + " ends, winner " + (pk.winner.isEmpty() ? "none (draw)" : pk.winner));
        pushPk(pk, "end_pk", null);
    }

    /** The PK as the rooms read it (RoomPkRankModel.InfoBean). */
    private JsonObject rankInfo(Pk pk, String base) {
        JsonObject info = Server.obj("status", pk.winner == null ? 1 : 2, "a_info", pkSide(pk.a, base), "b_info", pkSide(pk.b, base),
                "pk_base_info", Server.obj("pk_id", pk.id, "status", pk.surrendered != null ? "surrender" : pk.winner == null ? "start" : "end", "liveid", pk.a, "pked_liveid", pk.b,
                        "time_stamp", (int) (System.currentTimeMillis() / 1000), "start_time", (int) pk.start, "end_time", (int) pk.end,
                        "duration", (int) Math.max(0, pk.end - System.currentTimeMillis() / 1000), "surrender_duration", (int) Math.max(0, pk.start + pk.surrenderAfter - System.currentTimeMillis() / 1000),
                        "surrender_liveid", pk.surrendered == null ? "" : pk.surrendered, "first_kill_sec", pk.firstBlood ? 0
                                : (int) Math.max(0, pk.start + seed.getAsJsonObject("pk").get("first_kill_seconds").getAsInt() - System.currentTimeMillis() / 1000),
                        "end_duration", (int) Math.max(0, pk.end - System.currentTimeMillis() / 1000),
                        "appear_time", seed.getAsJsonObject("pk").get("buy_shows_at").getAsInt(), "disappear_time", 10));
        JsonObject result = Server.obj("a_result", sideResult(pk, pk.a, base), "b_result", sideResult(pk, pk.b, base));
        if (pk.winner != null) result.addProperty("win_liveid", pk.winner.isEmpty() ? "-1" : pk.winner);
        info.add("pk_result_info", result);
        return info;
    }

    private JsonObject pkSide(String liveId, String base) {
        JsonObject room = state.rooms.get(liveId);
        JsonObject owner = state.profile(room.get("creator_id").getAsLong());
        String portrait = owner.has("portrait") ? owner.get("portrait").getAsString() : "";
        if (portrait.startsWith("/")) portrait = base + portrait;
        return Server.obj("name", room.get("name"), "icon", portrait, "nick", owner.get("nick"), "portrait", portrait, "liveid", liveId);
    }

    private JsonObject sideResult(Pk pk, String liveId, String base) {
        List<Map.Entry<Long, Integer>> givers = new ArrayList<>(pk.given.get(liveId).entrySet());
        givers.sort((x, y) -> y.getValue() - x.getValue());
        JsonArray rank = new JsonArray();
        for (Map.Entry<Long, Integer> g : givers) {
            JsonObject u = state.profile(g.getKey());
            String portrait = u.has("portrait") ? u.get("portrait").getAsString() : "";
            rank.add(Server.obj("uid", g.getKey(), "name", u.get("nick"), "icon", portrait.startsWith("/") ? base + portrait : portrait,
                    "score", g.getValue(), "gender", u.has("gender") ? u.get("gender").getAsInt() : 0));
        }
        return Server.obj("all_score", pk.score.get(liveId), "rank_list", rank);
    }

    /** The winner's MVP: who gave the room the most (0 when nobody gave). */
    private long mvp(Pk pk, String liveId) {
        long best = 0;
        int most = 0;
        for (Map.Entry<Long, Integer> g : pk.given.get(liveId).entrySet()) {
            if (g.getValue() > most) {
                most = g.getValue();
                best = g.getKey();
            }
        }
        return best;
    }

    /** Pushes a PK event to both rooms; extra (when given) is the entry instead of the PK's info. */
    private void pushPk(Pk pk, String tp, JsonObject extra) {
        String base = "http://127.0.0.1:" + s.httpPort;
        JsonObject entry = extra != null ? extra : Server.obj("tp", tp, "info", rankInfo(pk, base));
        if (extra != null) entry.addProperty("tp", tp);
        for (String liveId : new String[] {pk.a, pk.b}) s.conn.pushRoom(liveId, ROOM_EVENT, event(liveId, "s.room_pk", entry));
    }

    /** A gift in a PK room counts for that room: the gold it cost. The first in the PK's first minute is its first blood. */
    private void onGift(Conn.Client client, JsonObject body, long cost) {
        String liveId = body.has("liveid") ? body.get("liveid").getAsString() : "";
        Pk pk = running.get(liveId);
        if (pk == null || pk.winner != null || cost <= 0) return;
        int points = (int) cost;
        pk.score.merge(liveId, points, Integer::sum);
        pk.given.get(liveId).merge(client.uid, points, Integer::sum);
        if (!pk.firstBlood && System.currentTimeMillis() / 1000 - pk.start <= seed.getAsJsonObject("pk").get("first_kill_seconds").getAsInt()) {
            pk.firstBlood = true;
            JsonObject u = state.profile(client.uid);
            String portrait = u.has("portrait") ? u.get("portrait").getAsString() : "";
            pushPk(pk, "first_blood", Server.obj("info", Server.obj("portrait", portrait.startsWith("/") ? "http://127.0.0.1:" + s.httpPort + portrait : portrait,
                    "liveid", liveId)));
        }
        pushPk(pk, "gift_pk", null);
    }

    /** Public chat in a PK room is shown to the other room as a barrage. */
    private void onChat(Conn.Client client, JsonObject body) {
        String liveId = body.has("liveid") ? body.get("liveid").getAsString() : "";
        Pk pk = running.get(liveId);
        if (pk == null || !body.has("c")) return;
        String other = liveId.equals(pk.a) ? pk.b : pk.a;
        JsonObject u = state.profile(client.uid);
        s.conn.pushRoom(other, ROOM_EVENT, event(other, "s.room_pk", Server.obj("tp", "pk_chat", "info", Server.obj("uid", client.uid,
                "nick", u.get("nick"), "content", body.get("c").getAsString(), "liveid", liveId, "speed", 3,
                "gender", u.has("gender") ? u.get("gender").getAsInt() : 0))));
    }

    // ---------------------------------------------------------------- bubble game

    private void bubble() {
        JsonObject config = seed.getAsJsonObject("bubble");
        // The game's config is an app config (key bubble_game_config); the other keys stay with the area that answers them.
        Server.Handler appConfig = s.handler("/api/appconfig/get_raw");
        s.route("/api/appconfig/get_raw", req -> "bubble_game_config".equals(req.param("key"))
                ? Server.obj("data", onServer(config.getAsJsonObject("config"), req))
                : appConfig != null ? appConfig.handle(req) : new JsonObject());
        // The entry's switch (business "bubble", id 10001: 2 on, 1 off).
        Server.Handler switches = s.handler("/user/base/switch");
        s.route("/user/base/switch", req -> {
            if (!"bubble".equals(req.param("business"))) return switches != null ? switches.handle(req) : new JsonObject();
            if (req.method.equals("POST")) bubbleShown.put(req.uid(), req.intParam("value"));
            JsonArray list = new JsonArray();
            list.add(Server.obj("id", 10001, "business", "bubble", "value", bubbleShown.getOrDefault(req.uid(), 2)));
            return Server.obj("data", list);
        });
        s.route("/api/bubble/enter", req -> {
            State.User me = state.user(req.uid());
            int level = me != null && me.profile.has("level") ? me.profile.get("level").getAsInt() : 0;
            int min = config.get("min_level").getAsInt();
            return level < min ? Server.error(1, "等级达到" + min + "级才能打泡泡") : new JsonObject();
        });
        s.route("/api/bubble/info", req -> Server.obj("hammers", sticks.getOrDefault(req.uid(), 0)));
        s.route("/api/bubble/buy", req -> {
            int count = req.intParam("count"), price = config.getAsJsonObject("config").get("hammer_price").getAsInt();
            if (count <= 0) return Server.error(1, "请选择魔法棒数量");
            if (!pay(req.uid(), (long) count * price)) return Server.error(701, "钻石不足，请先充值");
            return Server.obj("hammers", sticks.merge(req.uid(), count, Integer::sum));
        });
        s.route("/api/bubble/beat", req -> {
            int count = req.intParam("count");
            if (count <= 0) return Server.error(1, "请选择打泡泡次数");
            synchronized (sticks) {
                if (sticks.getOrDefault(req.uid(), 0) < count) return Server.error(1, "魔法棒不足，先去买魔法棒吧");
                sticks.merge(req.uid(), -count, Integer::sum);
            }
            JsonArray gifts = config.getAsJsonObject("config").getAsJsonArray("gift_infos");
            JsonArray won = new JsonArray();
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < count; i++) {
                JsonObject gift = draw(gifts);
                won.add(gift.get("id").getAsInt());
                wins.add(Server.obj("uid", req.uid(), "gift_id", gift.get("id").getAsInt(), "gold", gift.get("gold").getAsInt(), "optime", now));
            }
            String bill = "bb" + System.currentTimeMillis() + nextId.getAndIncrement();
            Server.log("bubble " + bill + ": " + req.uid() + " hit " + count + ", won " + won);
            return Server.obj("reward_gifts", won, "bill_id", bill, "hammers", sticks.getOrDefault(req.uid(), 0), "used", count);
        });
        s.route("/api/bubble/reward_list", req -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : winList()) if (w.get("uid").getAsLong() == req.uid()) mine.add(0, w);
            JsonArray page = new JsonArray();
            int offset = Math.max(0, req.intParam("offset")), count = req.intParam("count") > 0 ? req.intParam("count") : 20;
            for (int i = offset; i < Math.min(mine.size(), offset + count); i++) {
                page.add(Server.obj("gift_id", mine.get(i).get("gift_id"), "type", 0, "optime", mine.get(i).get("optime")));
            }
            return Server.obj("reward_list", page);
        });
        s.route("/api/bubble/rank_list", req -> {
            // day 0: today's wins; day 1: all of them.
            long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            Map<Long, Integer> total = new java.util.HashMap<>();
            for (JsonObject w : winList()) {
                if (req.intParam("day") == 0 && w.get("optime").getAsLong() < today) continue;
                total.merge(w.get("uid").getAsLong(), w.get("gold").getAsInt(), Integer::sum);
            }
            List<Map.Entry<Long, Integer>> order = new ArrayList<>(total.entrySet());
            order.sort((x, y) -> y.getValue() - x.getValue());
            JsonArray rank = new JsonArray();
            for (int i = 0; i < order.size(); i++) {
                JsonObject u = user(order.get(i).getKey(), req);
                rank.add(Server.obj("rank", i + 1, "reward", String.valueOf(order.get(i).getValue()), "user", Server.obj("id", order.get(i).getKey(),
                        "nick", u.get("nick"), "portrait", u.get("portrait"), "level", u.has("level") ? u.get("level").getAsInt() : 0,
                        "gender", u.has("gender") ? u.get("gender").getAsInt() : 0, "point", order.get(i).getValue())));
            }
            return Server.obj("rank_list", rank);
        });
    }

    /** One gift drawn by the gifts' weights. */
    private JsonObject draw(JsonArray gifts) {
        int sum = 0;
        for (JsonElement e : gifts) sum += e.getAsJsonObject().get("weight").getAsInt();
        int pick = random.nextInt(sum);
        for (JsonElement e : gifts) {
            pick -= e.getAsJsonObject().get("weight").getAsInt();
            if (pick < 0) return e.getAsJsonObject();
        }
        return gifts.get(0).getAsJsonObject();
    }

    private List<JsonObject> winList() {
        synchronized (wins) {
            return new ArrayList<>(wins);
        }
    }

    // ---------------------------------------------------------------- common

    /** A room push: {"liveid", "b":{"ev"}, "ms":[entry]} (no ms when entry is null). */
    private static JsonObject event(String liveId, String ev, JsonObject entry) {
        JsonObject o = Server.obj("liveid", liveId, "b", Server.obj("ev", ev));
        if (entry != null) {
            JsonArray ms = new JsonArray();
            ms.add(entry);
            o.add("ms", ms);
        }
        return o;
    }

    /** Takes gold from the user's wallet; false when it holds too little. */
    private static boolean pay(long uid, long gold) {
        JsonObject account = GiftsPay.account(uid);
        synchronized (account) {
            if (account.get("gold").getAsLong() < gold) return false;
            account.addProperty("gold", account.get("gold").getAsLong() - gold);
            return true;
        }
    }

    private static void credit(long uid, long gold) {
        JsonObject account = GiftsPay.account(uid);
        synchronized (account) {
            account.addProperty("gold", account.get("gold").getAsLong() + gold);
        }
    }

    private JsonObject user(long uid, Server.Req req) {
        State.User u = state.user(uid);
        return u != null ? state.view(u, req) : state.profile(uid);
    }

    private JsonArray array(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private static boolean contains(JsonArray array, long value) {
        for (JsonElement e : array) if (e.getAsLong() == value) return true;
        return false;
    }

    /** A copy of seed data with its pictures ("/img?…") as urls on this server. */
    private static JsonObject onServer(JsonObject item, Server.Req req) {
        JsonObject o = item.deepCopy();
        onServer(o, req.base());
        return o;
    }

    private static void onServer(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) onServer(item, base);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                JsonElement v = field.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                    field.setValue(new com.google.gson.JsonPrimitive(base + v.getAsString()));
                } else {
                    onServer(v, base);
                }
            }
        }
    }

    /** What this area adds to a room event after the area that answers it. */
    private interface After {
        void handle(Conn.Client client, JsonObject body) throws Exception;
    }

    private void after(int cmd, String ev, After after) {
        Conn.Command before = s.conn.command(cmd, ev);
        s.conn.on(cmd, ev, (client, body) -> {
            JsonObject reply = before != null ? before.handle(client, body) : null;
            after.handle(client, body);
            return reply;
        });
    }
}
