package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend (see {@link Server}), gifts and pay: the gift list, sending gifts, balances, charge gears and
 * contribution lists. Balances start from seed.json "balances" (a user not named there starts at 0); an order is
 * made for a gear and stays unpaid, because the pay stand-ins never pay.
 */
public final class GiftsPay {
    /** uid → the account as the app reads it: gold, point, black_diamond, gift_point; "recharged" once paid. */
    public static final Map<Long, JsonObject> accounts = new ConcurrentHashMap<>();
    /** order → {uid, charge_id, manner, status}. */
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);
    /** uid → gift id → count in the backpack; uid → vehicle id → count. */
    static final Map<Long, Map<Integer, Integer>> backpacks = new ConcurrentHashMap<>(), vehicleBags = new ConcurrentHashMap<>();
    /** Sent gifts: {live_id, from, to, gold, time (ms)}; the contribution lists are summed from them. */
    public static final List<JsonObject> contributions = new CopyOnWriteArrayList<>();
    /** live id → the uids hidden on its lists. */
    static final Map<String, Set<Long>> stealth = new ConcurrentHashMap<>();
    /** sender/combo code/gift id → the count of that combo so far. */
    private static final Map<String, Integer> combos = new ConcurrentHashMap<>();
    /** The effect zips (one animation each) by gift id, made once: their md5 goes into the resource list. */
    private static final Map<Integer, byte[]> effectZips = new ConcurrentHashMap<>();

    private GiftsPay() {
    }

    static void register(Server s) {
        State state = s.state;
        accounts.clear();
        orders.clear();
        backpacks.clear();
        vehicleBags.clear();
        contributions.clear();
        stealth.clear();
        combos.clear();
        if (state.seed.has("balances")) {
            for (Map.Entry<String, JsonElement> e : state.seed.getAsJsonObject("balances").entrySet()) {
                accounts.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonObject().deepCopy());
            }
        }

        if (state.seed.has("backpacks")) {
            for (Map.Entry<String, JsonElement> e : state.seed.getAsJsonObject("backpacks").entrySet()) {
                JsonObject bag = e.getValue().getAsJsonObject();
                bag(backpacks, Long.parseLong(e.getKey())).putAll(counts(bag.getAsJsonObject("gifts")));
                bag(vehicleBags, Long.parseLong(e.getKey())).putAll(counts(bag.getAsJsonObject("vehicles")));
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : state.seedArray("contributions")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("time", now - c.remove("days_ago").getAsLong() * 24 * 3600 * 1000);
            contributions.add(c);
        }

        // Wallet: the caller's balances, and whether the first-recharge offer is open to it.
        s.route("/api/statistic/info", req -> {
            JsonObject account = account(req.uid()).deepCopy();
            account.remove("recharged");
            return Server.obj("account", account);
        });
        s.route("/api/first_recharge/switch", req -> Server.obj("is_first_charge", !account(req.uid()).get("recharged").getAsBoolean(),
                "gifts", onServer(state.seedArray("first_recharge_gifts"), req)));
        // Charge gears (seed "payments"), and the H5 channels (seed "h5_channels"; off when there are none).
        s.route("/api/payment/info", req -> Server.obj("payments", state.seedArray("payments")));
        s.route("/api/online/shop/recharge", req -> {
            JsonArray channels = onServer(state.seedArray("h5_channels"), req);
            return Server.obj("data", Server.obj("switch", channels.size() > 0 ? 1 : 0, "channels", channels));
        });
        // An order for a gear, left unpaid: the pay SDKs are stand-ins that never pay.
        s.route("/api/payment/create", req -> {
            JsonObject gear = gear(state, req.intParam("charge_id"));
            if (gear == null) return Server.error(1301, "充值档位不存在");
            String order = "PAY" + System.currentTimeMillis() + nextOrder.getAndIncrement();
            String manner = req.param("manner");
            orders.put(order, Server.obj("uid", req.uid(), "charge_id", gear.get("id").getAsInt(), "manner", manner, "status", "unpaid"));
            boolean first = !account(req.uid()).get("recharged").getAsBoolean();
            if ("alipay".equals(manner)) {
                String orderString = "out_trade_no=" + order + "&total_amount=" + gear.get("pay_money").getAsInt() / 100.0 + "&subject=" + gear.get("num").getAsInt();
                return Server.obj("order", order, "data", "", "sign_date", encryptForApp(orderString), "is_first_charge", first);
            }
            return Server.obj("order", order, "partnerid", "stand-in", "prepayid", "wx" + order, "noncestr", Long.toHexString(System.nanoTime()),
                    "timestamp", (int) (System.currentTimeMillis() / 1000), "sign", Integer.toHexString(order.hashCode()), "is_first_charge", first);
        });
        // The income page (H5, opened from the purse; a page of one hash route, whose query carries uid and sid): the
        // caller's black diamonds, exchanged for diamonds in the page, which then tells the app through its bridge.
        s.route("/cashV2/index.html", req -> {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>My income</title></head><body>"
                    + "<h3>My income</h3><p id=\"income\"></p><button onclick=\"exchange()\">Exchange all for diamonds</button><script>"
                    + "const query = location.hash.split('?')[1] || ''; let income = 0;"
                    + "fetch('/api/gain/income?' + query).then(r => r.json()).then(r => {income = r.black_diamond;"
                    + " document.getElementById('income').textContent = income + ' black diamonds';});"
                    + "function exchange() {fetch('/api/gain/exchange?' + query + '&count=' + income, {method: 'POST'}).then(r => r.json())"
                    + ".then(r => bliveJs.sendInkeNativeInfo(JSON.stringify({action: 'redeemDiamonds', data: {code: r.dm_error, message: r.error_msg || ''}})));}"
                    + "</script></body></html>";
            return req.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        s.route("/api/gain/income", req -> {
            State.User me = req.me();
            return me == null ? Server.error(401, "请先登录") : Server.obj("black_diamond", account(me.id).get("black_diamond"));
        });
        // The income page's exchange: black diamonds to diamonds, one for one.
        s.route("/api/gain/exchange", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(401, "请先登录");
            JsonObject account = account(me.id);
            int count = req.intParam("count");
            synchronized (account) {
                if (count <= 0 || count > account.get("black_diamond").getAsInt()) return Server.error(1302, "黑钻不足");
                account.addProperty("black_diamond", account.get("black_diamond").getAsInt() - count);
                account.addProperty("gold", account.get("gold").getAsInt() + count);
            }
            return Server.obj("gold", account.get("gold"), "black_diamond", account.get("black_diamond"));
        });
        // Gift resources (preloaded at start): a picture for every gift (aid 201: shown in the combo lane), and for a
        // gift with an effect its full-screen animation in a zip that the app downloads, checks (md5) and unpacks: an
        // SVGA movie (type 6, aid 106), a spine bundle (type 1, aid 101) or a video (type 7, aid 107). The resource id
        // is the gift id.
        s.route("/api/resource/gift", req -> {
            JsonArray resources = new JsonArray(), svga = new JsonArray(), spine = new JsonArray(), video = new JsonArray();
            for (JsonElement e : onServer(state.seedArray("gifts"), req)) {
                JsonObject gift = e.getAsJsonObject();
                int id = gift.get("id").getAsInt();
                resources.add(Server.obj("id", id, "pic", gift.get("image"), "aid", 201, "necessary", 0));
                if (gift.has("effect")) {
                    String effect = gift.get("effect").getAsString();
                    int type = "spine".equals(effect) ? 1 : "mp4".equals(effect) ? 7 : 6;
                    (type == 1 ? spine : type == 7 ? video : svga).add(Server.obj("id", id, "pic", gift.get("image"),
                            "aid", type == 1 ? 101 : type == 7 ? 107 : 106, "necessary", 1, "extra",
                            Server.obj("type", type, "zip_url", req.base() + "/res/gift/" + id + ".zip", "md5", md5(effectZip(id, gift)))));
                }
            }
            return Server.obj("version", 1, "resources", resources, "svga_resource", svga, "spine_resource", spine,
                    "threed_resource", video);
        });
        s.route("/api/resource/gift_icon", req -> Server.obj("version", "1", "icon_info", onServer(state.seedArray("gift_labels"), req)));
        for (JsonElement e : state.seedArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.has("effect")) {
                int id = gift.get("id").getAsInt();
                s.route("/res/gift/" + id + ".zip", req -> req.bytes(effectZip(id, gift), "application/zip"));
            }
        }
        // The gift wall's lists: type 2 = the points gifts, bz_type 3 = the VIP gifts (with the caller's VIP level),
        // else the gifts of the room or the chat.
        s.route("/api/resource/user_gifts", req -> {
            int vipLevel = vipLevel(state, req.uid());
            if (req.intParam("type") == 2) return Server.obj("gifts", onServer(state.seedArray("score_gifts"), req));
            if (req.intParam("bz_type") == 3) {
                JsonArray gifts = onServer(state.seedArray("vip_gifts"), req);
                for (JsonElement g : gifts) g.getAsJsonObject().addProperty("user_vip_level", vipLevel);
                return Server.obj("gifts", gifts, "user_vip_level", vipLevel);
            }
            JsonArray gifts = onServer(state.seedArray("gifts"), req);
            for (JsonElement g : gifts) {
                g.getAsJsonObject().remove("effect");
                JsonObject banner = g.getAsJsonObject().getAsJsonObject("gift_banner");
                if (banner != null) banner.addProperty("url", "blive://?pname=web&url=" + URLEncoder.encode(banner.get("url").getAsString(), StandardCharsets.UTF_8));
            }
            return Server.obj("gifts", gifts, "dft_select", 1, "user_vip_level", vipLevel);
        });
        // A luck gift's page (its banner opens it in the room's web panel): the gift, its price and the caller's diamonds.
        s.route("/h5/luck", req -> {
            JsonObject gift = find(state.seedArray("gifts"), req.intParam("gift"));
            if (gift == null || !gift.has("gift_banner")) return Server.error(404, "no such luck gift");
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + gift.get("name").getAsString() + "</title></head><body>"
                    + "<h3>" + gift.get("name").getAsString() + "</h3><p>" + gift.getAsJsonObject("gift_banner").get("content").getAsString() + "</p>"
                    + "<p>" + gift.get("gold").getAsInt() + " diamonds each; you have " + account(req.uid()).get("gold").getAsInt() + ".</p></body></html>";
            return req.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        // The points gifts' tab is on while there are points gifts.
        s.route("/api/point/switch", req -> Server.obj("data", Server.obj("states", state.seedArray("score_gifts").size() > 0)));
        // The backpack: the caller's gifts with their counts.
        s.route("/api/bubble/bag", req -> {
            JsonArray items = new JsonArray();
            for (Map.Entry<Integer, Integer> item : bag(backpacks, req.uid()).entrySet()) {
                JsonObject gift = find(state.seedArray("gifts"), item.getKey());
                if (gift != null && item.getValue() > 0) items.add(Server.obj("gift", onServer(gift, req), "count", item.getValue()));
            }
            return Server.obj("item_list", items);
        });
        // The vehicles the caller owns, and the vehicles' pictures and animations.
        s.route("/api/bubble/vehicle_bag", req -> {
            JsonArray items = new JsonArray();
            for (Map.Entry<Integer, Integer> item : bag(vehicleBags, req.uid()).entrySet()) {
                JsonObject vehicle = find(state.seedArray("vehicles"), item.getKey());
                if (vehicle != null && item.getValue() > 0) items.add(Server.obj("vehicle", onServer(vehicle, req), "count", item.getValue()));
            }
            return Server.obj("data", Server.obj("item_list", items));
        });
        s.route("/api/resource/get_vehicle_res", req -> {
            JsonArray info = new JsonArray();
            for (JsonElement e : onServer(state.seedArray("vehicles"), req)) {
                JsonObject v = e.getAsJsonObject();
                info.add(Server.obj("vehicle_price", v.get("gold"), "vehicle_name", v.get("name"), "vehicle_store_icon", v.get("image"),
                        "vehicle_tab_icon", v.get("icon"), "vehicle_res_id", v.get("vehicle_res_id"), "vehicle_animation", ""));
            }
            return Server.obj("data", Server.obj("info", info, "version", "1"));
        });

        // A room's contribution lists: "day", "week", "month" rank the senders (love), "charm_…" the receivers, over
        // today, the last 7 or the last 30 days; the caller's own row in my_board_info (rank from 0; -1 when not on it).
        s.route("/api/room/rank_list", req -> {
            String type = req.param("type"), liveId = req.param("liveid");
            if (type.equals("love")) return Rooms.loveRank(state, req);
            boolean charm = type.startsWith("charm_");
            String period = charm ? type.substring(6) : type;
            long since = startOf(period);
            Map<Long, Integer> sums = new HashMap<>();
            for (JsonObject c : contributions) {
                if (!c.get("live_id").getAsString().equals(liveId) || c.get("time").getAsLong() < since) continue;
                sums.merge(c.get(charm ? "to" : "from").getAsLong(), c.get("gold").getAsInt(), Integer::sum);
            }
            List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(sums.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            Set<Long> hidden = stealth.getOrDefault(liveId, Set.of());
            JsonArray rows = new JsonArray();
            int start = Math.max(0, req.intParam("start")), count = req.param("count").isEmpty() ? 20 : req.intParam("count");
            for (int i = start; i < ranked.size() && i < start + count; i++) rows.add(rankRow(state, req, ranked.get(i), hidden));
            JsonObject mine = Server.obj("rank", -1, "uid", req.uid(), "contribution", 0, "user", state.view(userOrBare(state, req.uid()), req));
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).getKey() == req.uid()) mine = Server.obj("rank", i, "uid", req.uid(), "contribution", ranked.get(i).getValue(),
                        "user", state.view(userOrBare(state, req.uid()), req));
            }
            // the caller's own row: the VIP level that offers the stealth switch, and whether it is on
            mine.getAsJsonObject("user").addProperty("vip_level", vipLevel(state, req.uid()));
            mine.getAsJsonObject("user").addProperty("is_stealth", hidden.contains(req.uid()) ? 1 : 0);
            return Server.obj("rank_list", rows, "my_board_info", mine, "start", start, "count", rows.size(), "board_type", type);
        });
        // Hide (1) or show (0) the caller on a room's lists.
        s.route("/api/room_vip/set_stealth", req -> {
            String liveId = req.param("live_id");
            if (req.me() == null) return Server.error(401, "请先登录");
            Set<Long> hidden = stealth.computeIfAbsent(liveId, k -> ConcurrentHashMap.newKeySet());
            if (req.intParam("stealth_state") == 1) hidden.add(req.uid()); else hidden.remove(req.uid());
            return Server.obj("stealth_state", hidden.contains(req.uid()) ? 1 : 0);
        });

        // A gift sent in a room (long connection 2004): its price leaves the sender's diamonds (gt 5: points; gt 4: the
        // backpack; gt 6: the vehicles owned), goes to each receiver's income and to the room's contribution lists; the
        // sender hears c.g (err -8 when the diamonds do not cover it: the app's recharge path; gt 4 when the gift came
        // from what the sender owns, backpack or vehicles, whose list the wall then reloads), and the room gets the gift
        // as a public message (s.m), which draws it.
        s.conn.on(2004, (client, body) -> {
            String liveId = body.has("liveid") ? body.get("liveid").getAsString() : "";
            JsonObject room = state.rooms.get(liveId);
            List<Long> receivers = new ArrayList<>();
            if (body.has("rcv_info")) for (JsonElement r : body.getAsJsonArray("rcv_info")) receivers.add(r.getAsJsonObject().get("uid").getAsLong());
            if (receivers.isEmpty() && body.has("rcv") && body.get("rcv").getAsLong() != 0) receivers.add(body.get("rcv").getAsLong());
            if (receivers.isEmpty() && room != null) receivers.add(room.get("creator_id").getAsLong());
            int gt = body.has("gt") ? body.get("gt").getAsInt() : 0;
            int giftId = gt == 6 && body.has("vehicle_child_id") ? body.get("vehicle_child_id").getAsInt() : body.get("id").getAsInt();
            JsonObject gift = find(state.seedArray(gt == 5 ? "score_gifts" : gt == 7 ? "vip_gifts" : gt == 6 ? "vehicles" : "gifts"), giftId);
            int bundle = Math.max(1, body.has("bundle") ? body.get("bundle").getAsInt() : 1);
            JsonObject error = gift == null ? Server.obj("err", -17, "c", "礼物不存在")
                    : take(client.uid, gt, giftId, gift.get("gold").getAsInt() * bundle * receivers.size(), bundle * receivers.size());
            if (error != null) {
                client.send(2004, 0, Server.obj("liveid", liveId, "b", Server.obj("ev", "c.g", "err", error.get("err"), "c", error.get("c"))));
                return error;
            }
            String comboCode = body.has("combo_code") ? body.get("combo_code").getAsString() : "";
            int seq = combos.merge(client.uid + "/" + comboCode + "/" + giftId, 1, Integer::sum);
            JsonArray messages = new JsonArray();
            for (long to : receivers) {
                int value = gift.get("gold").getAsInt() * bundle;
                if (gt != 5) {
                    credit(to, value);
                    contributions.add(Server.obj("live_id", liveId, "from", client.uid, "to", to, "gold", value, "time", System.currentTimeMillis()));
                }
                String toNick = state.profile(to).get("nick").getAsString();
                messages.add(Server.obj("tp", "pub", "from", roomUser(s, client.uid), "g_to", roomUser(s, to), "to", to,
                        "c", "送给 " + toNick, "ec", "送给 " + toNick, "show_chat", 1,
                        "gift", Server.obj("id", giftId, "res_id", gt == 6 ? gift.get("vehicle_res_id") : giftId, "name", gift.get("name"),
                                "gold", gift.get("gold"), "count", 1, "seq", seq, "bundle", bundle, "type", gift.get("type"), "gt", gt,
                                "vehicle_res_id", gt == 6 ? gift.get("vehicle_res_id") : 0, "vehicle_point", gt == 6 ? gift.get("gold") : 0)));
            }
            // the sender hears c.g once the gift stands in the receivers' income and the room's lists
            JsonObject account = account(client.uid);
            client.send(2004, 0, Server.obj("liveid", liveId, "b", Server.obj("ev", "c.g", "err", 0), "gt", gt == 6 ? 4 : gt,
                    "gd", account.get(gt == 5 ? "gift_point" : "gold"), "sc", 0));
            s.conn.pushRoom(liveId, 2004, Server.obj("liveid", liveId, "b", Server.obj("ev", "s.m"), "ms", messages));
            return Server.obj("gd", account.get("gold"));
        });
        // The end of a combo (2005): the combo's count starts again.
        s.conn.on(2005, (client, body) -> {
            String prefix = client.uid + "/" + (body.has("combo_code") ? body.get("combo_code").getAsString() : "") + "/";
            combos.keySet().removeIf(key -> key.startsWith(prefix));
            return new JsonObject();
        });

        // A gift in private chat (id = the peer): its price is taken (701 when the diamonds do not cover it), and it
        // becomes a gift message of the conversation (type 6, with the gift's resource id, by which the chat draws it).
        s.route("/api/message/send_gift", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(401, "未登录");
            long peer = req.longParam("id");
            int giftId = req.intParam("gift_id"), count = Math.max(1, req.intParam("bundle"));
            JsonObject error = giftInChat(s, me.id, peer, giftId, count);
            if (error != null) return error;
            JsonObject gift = find(state.seedArray("gifts"), giftId);
            JsonObject giftContent = Server.obj("gift_id", giftId, "gift_name", gift.get("name"), "res_id", giftId, "num", count,
                    "repeat", req.intParam("repeat"), "exp", gift.get("exp"), "point", gift.get("gold"), "sub_res", Server.obj("bundle", count));
            Chat.send(state, me.id, peer, 6, Server.obj("gift_content", giftContent), System.currentTimeMillis(), System.currentTimeMillis() / 1000);
            return new JsonObject();
        });

        // The app's own report of a paid order; the pay vendor's notice, which never comes here, is what would credit it.
        s.route("/api/payment/statusNotify", req -> {
            Server.log("payment status reported: status=" + req.param("status") + " order=" + req.param("order"));
            return new JsonObject();
        });
    }

    /**
     * Takes the price of a gift from the sender: diamonds (gt 0, 7), points (gt 5: gift_point, which the wall shows
     * as points), backpack gifts (gt 4) or owned vehicles (gt 6, by count). Answers the c.g error when they do not cover it, else null.
     */
    static JsonObject take(long uid, int gt, int giftId, int price, int count) {
        JsonObject account = account(uid);
        synchronized (account) {
            if (gt == 4 || gt == 6) {
                Map<Integer, Integer> bag = bag(gt == 4 ? backpacks : vehicleBags, uid);
                if (bag.getOrDefault(giftId, 0) < count) return Server.obj("err", 20001, "c", gt == 4 ? "背包礼物数量不足" : "座驾数量不足");
                bag.merge(giftId, -count, Integer::sum);
                return null;
            }
            String balance = gt == 5 ? "gift_point" : "gold";
            if (account.get(balance).getAsInt() < price) return Server.obj("err", gt == 5 ? 20008 : -8, "c", gt == 5 ? "积分不足" : "钻石余额不足，请充值");
            account.addProperty(balance, account.get(balance).getAsInt() - price);
            return null;
        }
    }

    /** A received gift's value goes to the receiver's income (black diamonds). */
    static void credit(long uid, int value) {
        JsonObject account = account(uid);
        synchronized (account) {
            account.addProperty("black_diamond", account.get("black_diamond").getAsInt() + value);
        }
    }

    /**
     * A gift in private chat: its price leaves the sender's diamonds and goes to the receiver's income. Answers null,
     * or the error for the chat's send answer (701: the diamonds do not cover it).
     */
    public static JsonObject giftInChat(Server s, long from, long to, int giftId, int count) {
        JsonObject gift = find(s.state.seedArray("gifts"), giftId);
        if (gift == null) return Server.error(404, "礼物不存在");
        JsonObject error = take(from, 0, giftId, gift.get("gold").getAsInt() * Math.max(1, count), 0);
        if (error != null) return Server.error(701, "钻石余额不足");
        credit(to, gift.get("gold").getAsInt() * Math.max(1, count));
        return null;
    }

    /** A user as the room's messages carry it (short keys). */
    static JsonObject roomUser(Server s, long uid) {
        JsonObject p = s.state.profile(uid);
        String portrait = p.has("portrait") ? p.get("portrait").getAsString() : "";
        if (portrait.startsWith("/")) portrait = "http://127.0.0.1:" + s.httpPort + portrait;
        return Server.obj("id", uid, "nic", p.has("nick") ? p.get("nick") : "", "ptr", portrait, "lvl", p.has("level") ? p.get("level") : 0,
                "gd", p.has("gender") ? p.get("gender") : 0);
    }

    private static Map<Integer, Integer> bag(Map<Long, Map<Integer, Integer>> bags, long uid) {
        return bags.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
    }

    private static Map<Integer, Integer> counts(JsonObject counts) {
        Map<Integer, Integer> map = new HashMap<>();
        if (counts != null) for (Map.Entry<String, JsonElement> e : counts.entrySet()) map.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
        return map;
    }

    /** The entry of that id in a seed list, or null. */
    static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static int vipLevel(State state, long uid) {
        JsonObject levels = state.seed.has("vip_levels") ? state.seed.getAsJsonObject("vip_levels") : new JsonObject();
        return levels.has(String.valueOf(uid)) ? levels.get(String.valueOf(uid)).getAsInt() : 0;
    }

    /** The first moment counted by a list of that period: today, the last 7 days, the last 30 days. */
    private static long startOf(String period) {
        LocalDate today = LocalDate.now();
        LocalDate first = "week".equals(period) ? today.minusDays(6) : "month".equals(period) ? today.minusDays(29) : today;
        return first.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject rankRow(State state, Server.Req req, Map.Entry<Long, Integer> entry, Set<Long> hidden) {
        JsonObject user = state.view(userOrBare(state, entry.getKey()), req);
        int hide = hidden.contains(entry.getKey()) ? 1 : 0;
        user.addProperty("is_stealth", hide);
        user.addProperty("vip_level", vipLevel(state, entry.getKey()));
        return Server.obj("uid", entry.getKey(), "contribution", entry.getValue(), "user", user, "hide", hide, "rank_diff", 0, "is_new", 0);
    }

    private static State.User userOrBare(State state, long uid) {
        State.User user = state.user(uid);
        return user != null ? user : new State.User(uid, "", state.profile(uid));
    }

    /**
     * A gift's effect as a zip: "<id>.svga", an SVGA movie (itself a zip with movie.spec: size, fps, frames); a spine
     * bundle "<id>.bundle/" with its head config (no avatars on its bones); or "<id>.mp4", a video file's header.
     */
    private static byte[] effectZip(int id, JsonObject gift) {
        return effectZips.computeIfAbsent(id, k -> {
            String effect = gift.get("effect").getAsString();
            if ("spine".equals(effect)) return zip(id + ".bundle/config.json", "{}".getBytes(StandardCharsets.UTF_8));
            if ("mp4".equals(effect)) return zip(id + ".mp4", new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            String spec = Server.obj("ver", "1.1.0", "movie", Server.obj("viewBox", Server.obj("width", 750, "height", 1334), "fps", 20, "frames", 60),
                    "images", new JsonObject(), "sprites", new JsonArray(), "name", gift.get("name")).toString();
            return zip(id + ".svga", zip("movie.spec", spec.getBytes(StandardCharsets.UTF_8)));
        });
    }

    private static byte[] zip(String name, byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The seed's pictures and pages ("/img?…", "/h5/…") as urls on this server, in place. */
    static <T extends JsonElement> T onServer(T seed, Server.Req req) {
        if (seed.isJsonArray()) {
            for (JsonElement e : seed.getAsJsonArray()) onServer(e, req);
        } else if (seed.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                    e.setValue(new JsonPrimitive(req.base() + v.getAsString()));
                } else {
                    onServer(v, req);
                }
            }
        }
        return seed;
    }

    /** The account of a user, made with zero balances when the seed names none. */
    static JsonObject account(long uid) {
        return accounts.computeIfAbsent(uid, k -> Server.obj("gold", 0, "point", 0, "black_diamond", 0, "gift_point", 0, "recharged", false));
    }

    private static JsonObject gear(State state, int id) {
        for (JsonElement e : state.seedArray("payments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The Alipay order string as the backend hands it to the app: AES/CBC with the app's key and vector, Base64. */
    private static String encryptForApp(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("YOUR_AES_IV_16BY".getBytes(StandardCharsets.US_ASCII)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
