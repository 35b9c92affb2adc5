package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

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
    static final Map<Long, JsonObject> accounts = new ConcurrentHashMap<>();
    /** order → {uid, charge_id, manner, status}. */
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);

    private GiftsPay() {
    }

    static void register(Server s) {
        State state = s.state;
        accounts.clear();
        orders.clear();
        if (state.seed.has("balances")) {
            for (Map.Entry<String, JsonElement> e : state.seed.getAsJsonObject("balances").entrySet()) {
                accounts.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonObject().deepCopy());
            }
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
        // The app's own report of a paid order; the pay vendor's notice, which never comes here, is what would credit it.
        s.route("/api/payment/statusNotify", req -> {
            Server.log("payment status reported: status=" + req.param("status") + " order=" + req.param("order"));
            return new JsonObject();
        });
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
