package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in backend (see {@link Server}), login and users: phone codes (printed in the server log, or fixed by
 * -Dserver.sms.code), phone login (a new phone makes an account), the user's info and its edits. The phone comes
 * RSA-encrypted with the app's assets/rsa_public_key.pem; stubs/server/rsa_private_key.pem is the stand-in's own
 * private half of that pair.
 */
final class Accounts {
    /** request_id → {phone, code}. */
    static final Map<String, String[]> codes = new ConcurrentHashMap<>();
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
            byte[] block = sent.matches("[0-9a-fA-F]{256}") ? java.util.HexFormat.of().parseHex(sent) : Base64.getMimeDecoder().decode(sent);
            return new String(cipher.doFinal(block), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Server.log("phone not readable: " + e);
            return "";
        }
    }
}
