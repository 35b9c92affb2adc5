package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend (see {@link Server}), push: the push service's side that the JPush SDK's stand-in
 * (stubs/cn/jpush/android/api/JPushInterface, -Djpush.address) connects to, on the long connection's port ({@link Conn}).
 * <ul>
 * <li>7001 {registration_id, package}: the SDK's registration; the reply's registration_id is the one it sent, or a new
 * one the first time. The SDK hands it to the app's receiver (InkeJMsgReceiver onRegister, onConnected), and the app
 * binds it to the signed-in user with /api/push/register (push_type "JPUSH", token) after login, as it does;
 * /api/push/unregister (uid) drops the user's. A registration ID belongs to the user who bound it last.</li>
 * <li>7002 {message} (seq 0): one pass-through message, JSON as PushModel reads it, which the SDK hands to the
 * receiver's onMessage (PushDispatcher, PushMessageDispatcher by "type"). Each registration ID has a queue: a
 * message waits there while its SDK is not connected and goes out when it connects.</li>
 * <li>"msg" {taskid, sender, abs, link blive://?pname=message (tab=2: a greeting, contact_type 1 for the receiver),
 * alert}: to the receiver of every private message (message/send, a gift in chat, a greeting, a newcomer invitation);
 * IMChatModule syncs the conversations, so an open chat shows it.</li>
 * <li>"friendship_change" {taskid, image_url: the badge of the new level}: to both users when their friendship level
 * ({@link Chat#LEVELS}) changes: their first message, a follow or unfollow (the profile's, the room's) that makes or
 * ends mutual follows; an open chat shows the badge.</li>
 * <li>"group" {taskid, sender, abs, link blive://?pname=groupchat&amp;groupid=, alert (title: the group's name)}: to the other
 * members of a group for each message (2003 c.cg.ch); in a room the app pops it up.</li>
 * <li>"group_helpers" {taskid, badge, abs}: to a group's owner and admins when their count of open join requests
 * changes (group_chat_apply, group_chat_approve); badge is that count (the Messages list's group helper row), abs names
 * the applicant when one comes, else it is empty.</li>
 * </ul>
 * Vendor tokens (Xiaomi, Huawei, …) are kept by {@link Home} only: nothing reaches them.
 */
public final class Push {
    static final int REGISTER = 7001, MESSAGE = 7002;
    /** uid → the registration IDs bound to the user. */
    static final Map<Long, Set<String>> registrations = new ConcurrentHashMap<>();
    /** registration ID → its SDK's connection, and the messages waiting for it. */
    static final Map<String, Conn.Client> connected = new ConcurrentHashMap<>();
    static final Map<String, List<JsonObject>> queues = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(), tasks = new AtomicLong();
    private static Server server;
    private static long started;

    private Push() {
    }

    static void register(Server s) {
        server = s;
        started = System.currentTimeMillis();
        registrations.clear();
        connected.clear();
        queues.clear();
        s.conn.on(REGISTER, (client, body) -> {
            String id = body.has("registration_id") ? body.get("registration_id").getAsString() : "";
            if (id.isEmpty()) id = "jp" + Long.toHexString(started) + ids.incrementAndGet(); // not one an earlier server gave
            connected.put(id, client);
            flush(id);
            return Server.obj("registration_id", id);
        });
        Server.Handler bind = s.handler("/api/push/register"), unbind = s.handler("/api/push/unregister");
        s.route("/api/push/register", req -> {
            Object answer = bind.handle(req);
            State.User me = req.me();
            if (me != null && "JPUSH".equals(req.param("push_type"))) {
                String id = req.param("token");
                registrations.values().forEach(ids -> ids.remove(id));
                registrations.computeIfAbsent(me.id, k -> ConcurrentHashMap.newKeySet()).add(id);
                Server.log("push: registration " + id + " is " + me.id + "'s");
            }
            return answer;
        });
        s.route("/api/push/unregister", req -> {
            registrations.remove(req.longParam("uid"));
            return unbind.handle(req);
        });
        // A follow or unfollow may change the friendship level between the two.
        for (String path : new String[] {"/api/user/relation/follow", "/api/user/relation/unfollow"}) {
            Server.Handler follow = s.handler(path);
            s.route(path, req -> friendship(s.state, req.uid(), req.longParam("id"), () -> follow.handle(req)));
        }
        for (String ev : new String[] {"c.cf", "c.dcf"}) {
            int cmd = ev.equals("c.cf") ? 2006 : 2010;
            Conn.Command follow = s.conn.command(cmd, ev);
            s.conn.on(cmd, ev, (client, body) -> body.has("to")
                    ? friendship(s.state, client.uid, body.get("to").getAsLong(), () -> follow.handle(client, body)) : follow.handle(client, body));
        }
        // A group message: to the other members.
        Conn.Command groupLine = s.conn.command(2003, "c.cg.ch");
        s.conn.on(2003, "c.cg.ch", (client, body) -> {
            Chat.Group g = Chat.groups.get(body.get("liveid").getAsInt());
            int before = g == null ? 0 : g.msgs.size();
            JsonObject reply = groupLine.handle(client, body);
            if (g != null && g.msgs.size() > before) {
                JsonObject m = g.msgs.get(g.msgs.size() - 1), content = m.getAsJsonObject("content");
                String abs = s.state.profile(client.uid).get("nick").getAsString() + ": " + (content.has("text_content")
                        ? content.getAsJsonObject("text_content").get("content").getAsString() : "[message]");
                for (long uid : g.members.keySet()) {
                    if (uid != client.uid) toUser(uid, Server.obj("type", "group", "sender", client.uid, "abs", abs,
                            "link", "blive://?pname=groupchat&groupid=" + g.id, "alert", Server.obj("title", g.name, "body", abs)));
                }
            }
            return reply;
        });
        // A join request, or its answer: the owner's and admins' count of open requests.
        for (String path : new String[] {"/api/user/group_chat_apply", "/api/user/group_chat_approve"}) {
            Server.Handler requests = s.handler(path);
            s.route(path, req -> {
                Chat.Group g = Chat.groups.get(req.intParam("group_id"));
                Map<Long, Integer> before = new java.util.HashMap<>();
                if (g != null) g.members.keySet().forEach(uid -> before.put(uid, untreated(uid)));
                Object answer = requests.handle(req);
                for (Map.Entry<Long, Integer> admin : before.entrySet()) {
                    int now = untreated(admin.getKey());
                    if (g.position(admin.getKey()) < 2 || now == admin.getValue()) continue;
                    String abs = now > admin.getValue() ? s.state.profile(req.uid()).get("nick").getAsString() + " asks to join " + g.name : "";
                    toUser(admin.getKey(), Server.obj("type", "group_helpers", "badge", now, "abs", abs));
                }
                return answer;
            });
        }
    }

    /** The open join requests of the groups that the user owns or manages (as /api/user/group_chat_aide counts them). */
    private static int untreated(long uid) {
        int n = 0;
        for (Chat.Group g : Chat.groups.values()) {
            if (g.position(uid) < 2) continue;
            for (JsonObject r : g.requests) if (r.get("join_status").getAsInt() == 0) n++;
        }
        return n;
    }

    /** Runs a change and, when it changed the friendship level between a and b, tells both. */
    static <T> T friendship(State state, long a, long b, java.util.concurrent.Callable<T> change) throws Exception {
        Object[] before = Chat.level(state, a, b);
        T result = change.call();
        friendship(state, a, b, before);
        return result;
    }

    private static void friendship(State state, long a, long b, Object[] before) {
        Object[] after = Chat.level(state, a, b);
        if (after == before) return;
        String badge = after == null ? "" : "http://127.0.0.1:" + server.httpPort + "/img?c=" + after[3];
        for (long uid : new long[] {a, b}) toUser(uid, Server.obj("type", "friendship_change", "image_url", badge));
    }

    /** A private message (Chat.send) to its receiver, and the friendship level it may have changed (level: the one before). */
    static void sent(State state, Chat.Msg m, boolean greeting, Object[] level) {
        if (server == null || server.state != state) return; // the seed's messages, before this server's push side
        String nick = state.profile(m.from).get("nick").getAsString();
        String abs = nick + ": " + (m.content.has("text_content") ? m.content.getAsJsonObject("text_content").get("content").getAsString()
                : m.content.has("gift_content") ? "[gift] " + m.content.getAsJsonObject("gift_content").get("gift_name").getAsString()
                : "[message]");
        toUser(m.to, Server.obj("type", "msg", "sender", m.from, "abs", abs, "link", "blive://?pname=message" + (greeting ? "&tab=2" : ""),
                "alert", Server.obj("title", nick, "body", abs)));
        friendship(state, m.from, m.to, level);
    }

    /** Queues a pass-through message for each of the user's registration IDs, and sends what a connected SDK can take. */
    static void toUser(long uid, JsonObject message) {
        message.addProperty("taskid", "push-" + started + "-" + tasks.incrementAndGet());
        for (String id : registrations.getOrDefault(uid, Set.of())) {
            queues.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(message);
            Server.log("push: " + message.get("type").getAsString() + " for " + uid + " (" + id + ")");
            flush(id);
        }
    }

    private static synchronized void flush(String id) {
        Conn.Client client = connected.get(id);
        List<JsonObject> queue = queues.getOrDefault(id, List.of());
        if (client == null || !server.conn.clients.contains(client)) return;
        for (JsonObject message : queue) {
            client.send(MESSAGE, 0, Server.obj("message", message.toString()));
            queue.remove(message);
        }
    }

    /** The registration IDs bound to a user. */
    public static Set<String> registrations(long uid) {
        return registrations.getOrDefault(uid, Set.of());
    }
}
