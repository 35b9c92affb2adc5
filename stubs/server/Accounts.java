package server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stand-in backend (see {@link Server}), login and users: phone codes (printed in the server log, or fixed by
 * -Dserver.sms.code), phone login (a new phone makes an account), the session check, the user's info and its edits
 * (the new account's profile step, portrait uploads), and the room recommended after sign-up. The phone comes
 * RSA-encrypted with the app's assets/rsa_public_key.pem; stubs/server/rsa_private_key.pem is the stand-in's own
 * private half of that pair.
 */
public final class Accounts {
    /** request_id → {phone, code}. */
    public static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static PrivateKey key;

    private Accounts() {
    }

    static void register(Server s) {
        State state = s.state;
        s.route("/user/account/phone_code", req -> {
            String phone = phone(req.param("phone"));
            Server.log("phone_code phone=" + phone + " region=" + req.param("region") + " source=" + req.param("source"));
            if (phone.isEmpty()) return Server.error(1001, "手机号格式错误");
            String code = System.getProperty("server.sms.code", String.format("%06d", random.nextInt(1000000)));
            String id = Long.toHexString(random.nextLong());
            codes.put(id, new String[] {phone, code});
            Server.log("sms code for " + phone + ": " + code);
            return Server.obj("request_id", id);
        });
        s.route("/user/account/phone_login", req -> {
            String phone = phone(req.param("phone"));
            String[] sent = codes.get(req.param("request_id"));
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(req.param("code"))) return Server.error(1002, "验证码错误");
            codes.remove(req.param("request_id"));
            boolean first = !state.phones.containsKey(phone);
            State.User user = state.userOfPhone(phone);
            String session = state.login(user);
            return Server.obj("uid", user.id, "session", session, "phone", phone, "first_login", first, "new_add", first,
                    "secret", req.param("secret"));
        });
        // A user's info: the caller's own when no id is given.
        s.route("/api/user/info", req -> {
            long id = req.longParam("id") != 0 ? req.longParam("id") : req.uid();
            State.User user = state.user(id);
            if (user == null) return Server.error(404, "用户不存在");
            return Server.obj("user", state.view(user, req));
        });
        // The session check of the main screen: 604 once another login has replaced the caller's session.
        s.route("/user/account/check_session", req -> {
            State.User user = state.userBySession(req.uid(), req.param("session"));
            if (user == null) return Server.error(604, "登录已过期，请重新登录");
            return Server.obj("is_expire", false, "expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
        });
        // The profile step of a new account: nick, gender, birth (an adult's), portrait when sent.
        s.route("/api/user/update_info", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(604, "登录已过期，请重新登录");
            String nick = req.param("nick").trim();
            if (nick.length() > 20) return Server.error(982, "昵称过长");
            for (State.User other : state.users.values()) {
                if (other != me && nick.equals(other.profile.get("nick").getAsString())) return Server.error(1401, "昵称已存在");
            }
            if (!req.param("birth").isEmpty() && age(req.param("birth")) < 18) return Server.error(2005, "未满18周岁");
            edit(me, req, "nick", "birth", "portrait");
            if (!req.param("gender").isEmpty()) me.profile.addProperty("gender", req.intParam("gender"));
            return Server.obj("user", state.view(me, req));
        });
        // Profile edits: the fields sent are set ("del" clears the description).
        s.route("/api/user/update_profile", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(604, "登录已过期，请重新登录");
            edit(me, req, "nick", "portrait", "description", "birth", "location", "hometown", "emotion", "profession", "high", "weight",
                    "annual_income", "appointment", "live_status", "cohabitation_beformarry", "haveselfhouse", "haveselfcar");
            if (!req.param("gender").isEmpty()) me.profile.addProperty("gender", req.intParam("gender"));
            if ("del".equals(req.param("optype"))) me.profile.addProperty("description", "");
            return Server.obj("user", state.view(me, req));
        });
        // An uploaded picture (the raw body, or a multipart file): kept as a placeholder in its average colour.
        s.route("/upload/image", req -> {
            byte[] data = req.files.isEmpty() ? req.raw : req.files.values().iterator().next();
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) return Server.error(400, "不是图片");
            long r = 0, g = 0, b = 0, n = 0;
            for (int y = 0; y < image.getHeight(); y += 4) {
                for (int x = 0; x < image.getWidth(); x += 4, n++) {
                    int rgb = image.getRGB(x, y);
                    r += rgb >> 16 & 0xFF;
                    g += rgb >> 8 & 0xFF;
                    b += rgb & 0xFF;
                }
            }
            return Server.obj("url", req.base() + String.format("/img?c=%02X%02X%02X", r / n, g / n, b / n));
        });
        // The rooms recommended to a new account: the open ones, the fullest first.
        s.route("/api/link/get_recommend", req -> {
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject room : state.rooms.values()) {
                if (room.get("status").getAsInt() == 1) lives.add(state.room(room, req));
            }
            lives.sort(Comparator.comparingInt((JsonObject live) -> live.get("online_users").getAsInt()).reversed());
            return Server.obj("lives", Server.arr(lives));
        });
    }

    /** Sets the profile fields of these names that the request carries. */
    private static void edit(State.User user, Server.Req req, String... names) {
        for (String name : names) {
            if (!req.param(name).isEmpty()) user.profile.addProperty(name, req.param(name).trim());
        }
    }

    /** Full years since a birth date (yyyy-MM-dd); an unreadable date counts as an adult's. */
    static int age(String birth) {
        try {
            return Period.between(LocalDate.parse(birth.trim()), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return 18;
        }
    }

    /** The phone number that the app sent RSA-encrypted (Base64 or hex), or the text itself if it is a plain number. */
    static String phone(String sent) {
        if (sent.matches("\\+?\\d{5,15}")) return sent;
        try {
            if (key == null) {
                String pem = Files.readString(Path.of(System.getProperty("server.key", "stubs/server/rsa_private_key.pem")));
                byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Login sends the RSA block in Base64; the red packet's phone check sends it in hex.
            byte[] block = sent.matches("[0-9a-fA-F]{" + ((java.security.interfaces.RSAKey) key).getModulus().bitLength() / 4 + "}") ? java.util.HexFormat.of().parseHex(sent) : Base64.getMimeDecoder().decode(sent);
            return new String(cipher.doFinal(block), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Server.log("phone not readable: " + e);
            return "";
        }
    }
}
