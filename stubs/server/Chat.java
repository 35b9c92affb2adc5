package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in backend (see {@link Server}), chat: private conversations and messages, greetings and group chats.
 * Every change to a conversation gives it a new version id, so /api/v2/message/list hands each user the
 * conversations changed since the version it last saw; a message sent by one user is in the other's list and chat.
 * A conversation that a stranger starts (the receiver does not follow the sender and has not written to them) is a
 * greeting (contact_type 1) for the receiver, as the greetings inbox reads it. Seeded from seed.json "chat".
 */
final class Chat {
    /** One private message. */
    static final class Msg {
        final long msgid, from, to, seq, time;
        final int type;
        final JsonObject content;
        volatile long version;
        volatile boolean read;
        final java.util.Set<Long> deletedFor = ConcurrentHashMap.newKeySet();

        Msg(long msgid, long from, long to, int type, JsonObject content, long seq, long time) {
            this.msgid = msgid;
            this.from = from;
            this.to = to;
            this.type = type;
            this.content = content;
            this.seq = seq;
            this.time = time;
        }
    }

    /** A conversation as one of its two users sees it. */
    static final class Contact {
        final long owner, peer;
        volatile long version;
        volatile int unread, contactType, deleted;

        Contact(long owner, long peer) {
            this.owner = owner;
            this.peer = peer;
        }
    }

    static final AtomicLong versions = new AtomicLong(1000), msgids = new AtomicLong(5000);
    static final List<Msg> msgs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** "owner:peer" → the conversation. */
    static final Map<String, Contact> contacts = new ConcurrentHashMap<>();
    /** uid → who may greet them (receive_range for contact_type 1: 0 all, 1 fans, 2 nobody) and the remind switches. */
    static final Map<Long, JsonObject> configs = new ConcurrentHashMap<>();

    private Chat() {
    }

    static void register(Server s) {
        State state = s.state;
        msgs.clear();
        contacts.clear();
        configs.clear();
        JsonObject seed = state.seed.has("chat") ? state.seed.getAsJsonObject("chat") : new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.has("messages") ? seed.getAsJsonArray("messages") : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            long time = now - m.get("ago").getAsLong(); // a sender's seq_id is the time it was written, in ms
            send(state, m.get("from").getAsLong(), m.get("to").getAsLong(), 1, text(m.get("text").getAsString()), time * 1000, time);
        }
        s.route("/api/v2/message/list", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(401, "未登录");
            long since = req.longParam("version_id"), next = since;
            List<JsonObject> chats = new ArrayList<>();
            for (Contact c : contacts.values()) {
                if (c.owner != me.id || c.version <= since) continue;
                next = Math.max(next, c.version);
                chats.add(contactJson(state, c, req));
            }
            return Server.obj("next_version_id", next, "has_more", 0, "chats", Server.arr(chats));
        });
        // A page of one conversation: "backword" = older than msgid (the latest when 0), "forword" = newer than version_id.
        s.route("/api/v2/message/fetch", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(401, "未登录");
            long peer = req.longParam("peer_id"), msgid = req.longParam("msgid"), version = req.longParam("version_id");
            boolean forward = "forword".equals(req.param("type"));
            List<Msg> page = new ArrayList<>();
            for (Msg m : msgs) {
                if (!between(m, me.id, peer) || m.deletedFor.contains(me.id)) continue;
                if (forward ? m.version > version : msgid == 0 || m.msgid < msgid) page.add(m);
            }
            if (!forward && page.size() > 20) page = page.subList(page.size() - 20, page.size());
            List<JsonObject> out = new ArrayList<>();
            for (Msg m : page) out.add(msgJson(m, me.id));
            return Server.obj("next_msgid", page.isEmpty() ? 0 : page.get(0).msgid, "msgs", Server.arr(out));
        });
        s.route("/api/v2/message/send", req -> {
            State.User me = req.me();
            if (me == null) return Server.error(401, "未登录");
            long peer = req.longParam("peer_id");
            if (state.user(peer) == null) return Server.error(404, "用户不存在");
            JsonElement content = req.body.has("content") ? req.body.get("content") : new JsonParser().parse(req.param("content"));
            JsonObject range = config(peer).getAsJsonObject("receive_range");
            Contact theirs = contacts.get(peer + ":" + me.id);
            boolean greeting = (theirs == null || theirs.contactType == 1) && !state.follows(peer).contains(me.id);
            if (greeting && (range.get("greet").getAsInt() == 2 || range.get("greet").getAsInt() == 1 && !state.follows(me.id).contains(peer))) {
                return Server.error(1501, "对方设置了不接收招呼");
            }
            Msg m = send(state, me.id, peer, req.intParam("type"), content.getAsJsonObject(), req.longParam("seq_id"), System.currentTimeMillis() / 1000);
            return Server.obj("refresh", 0, "msg", Server.obj("msgid", m.msgid, "version_id", m.version, "update_time", m.time * 1000,
                    "seq_id", m.seq, "content", m.content));
        });
        s.route("/api/v2/message/unread/clean", req -> {
            State.User me = req.me();
            Contact c = me == null ? null : contacts.get(me.id + ":" + req.longParam("peer_id"));
            if (c != null) {
                c.unread = 0;
                for (Msg m : msgs) if (m.to == me.id && m.from == c.peer) m.read = true;
                c.version = versions.incrementAndGet();
            }
            return new JsonObject();
        });
        s.route("/api/v2/message/unread/clean_list", req -> {
            State.User me = req.me();
            for (Contact c : contacts.values()) {
                if (me != null && c.owner == me.id && c.contactType == req.intParam("contact_type") && c.unread > 0) {
                    c.unread = 0;
                    c.version = versions.incrementAndGet();
                }
            }
            return new JsonObject();
        });
        s.route("/api/v2/message/read", req -> {
            for (Msg m : msgs) if (m.msgid == req.longParam("msg_id") && m.to == req.uid()) m.read = true;
            return new JsonObject();
        });
        // Deleting a conversation hides it and its messages from the one who deletes it.
        s.route("/api/v2/message/session/del", req -> {
            State.User me = req.me();
            if (me != null) delete(contacts.get(me.id + ":" + req.longParam("peer_id")));
            return new JsonObject();
        });
        s.route("/api/v2/message/session/del_list", req -> {
            State.User me = req.me();
            for (Contact c : contacts.values()) {
                if (me != null && c.owner == me.id && c.contactType == req.intParam("contact_type")) delete(c);
            }
            return new JsonObject();
        });
        s.route("/api/v2/message/del", req -> {
            State.User me = req.me();
            for (Msg m : msgs) {
                if (me != null && m.msgid == req.longParam("msg_id") && (m.from == me.id || m.to == me.id)) {
                    m.deletedFor.add(me.id);
                    Contact c = contacts.get(me.id + ":" + (m.from == me.id ? m.to : m.from));
                    if (c != null) c.version = versions.incrementAndGet();
                }
            }
            return new JsonObject();
        });
        s.route("/api/v2/message/user_config", req -> config(req.uid()).deepCopy());
        s.route("/api/v2/message/receive_range", req -> {
            setSwitch(config(req.uid()).getAsJsonObject("receive_range"), req.intParam("contact_type"), req.intParam("range_type"));
            return new JsonObject();
        });
        s.route("/api/v2/message/receive_remind", req -> {
            setSwitch(config(req.uid()).getAsJsonObject("remind"), req.intParam("contact_type"), req.intParam("remind_type"));
            return new JsonObject();
        });
        s.route("/api/greet/check_account", req -> new JsonObject());
        s.route("/api/greet/check_switch", req -> Server.obj("data", Server.obj("switch", 1)));
    }

    /** Stores a message and moves both sides of the conversation on: the receiver's gets an unread mark. */
    static Msg send(State state, long from, long to, int type, JsonObject content, long seq, long time) {
        Msg m = new Msg(msgids.incrementAndGet(), from, to, type, content, seq, time);
        m.version = versions.incrementAndGet();
        msgs.add(m);
        Contact mine = contact(from, to), theirs = contact(to, from);
        boolean stranger = theirs.version == 0 && !state.follows(to).contains(from);
        mine.contactType = mine.version == 0 || mine.contactType == 1 ? 0 : mine.contactType;
        if (theirs.version == 0) theirs.contactType = stranger ? 1 : 0;
        mine.deleted = theirs.deleted = 0;
        theirs.unread++;
        mine.version = versions.incrementAndGet();
        theirs.version = versions.incrementAndGet();
        return m;
    }

    static Contact contact(long owner, long peer) {
        return contacts.computeIfAbsent(owner + ":" + peer, k -> new Contact(owner, peer));
    }

    private static void delete(Contact c) {
        if (c == null) return;
        c.deleted = 1;
        c.unread = 0;
        for (Msg m : msgs) if (between(m, c.owner, c.peer)) m.deletedFor.add(c.owner);
        c.version = versions.incrementAndGet();
    }

    private static boolean between(Msg m, long a, long b) {
        return m.from == a && m.to == b || m.from == b && m.to == a;
    }

    static JsonObject text(String text) {
        return Server.obj("text_content", Server.obj("content", text));
    }

    private static JsonObject config(long uid) {
        return configs.computeIfAbsent(uid, k -> Server.obj(
                "remind", Server.obj("official", 0, "sys", 0, "normal", 0, "greet", 0),
                "receive_range", Server.obj("official", 0, "sys", 0, "normal", 0, "greet", 0)));
    }

    /** contact_type 0 normal, 1 greet, 2 official, 3 system. */
    private static void setSwitch(JsonObject switches, int contactType, int value) {
        switches.addProperty(contactType == 1 ? "greet" : contactType == 2 ? "official" : contactType == 3 ? "sys" : "normal", value);
    }

    private static JsonObject contactJson(State state, Contact c, Server.Req req) {
        Msg last = null;
        for (Msg m : msgs) if (between(m, c.owner, c.peer) && !m.deletedFor.contains(c.owner)) last = m;
        State.User peer = state.user(c.peer);
        JsonObject user = peer != null ? state.view(peer, req) : state.profile(c.peer).deepCopy();
        user.addProperty("uid", c.peer);
        JsonObject o = Server.obj("peer_id", c.peer, "last_msg_id", last == null ? 0 : last.msgid, "unread_count", c.unread,
                "version_id", c.version, "update_time", (last == null ? System.currentTimeMillis() / 1000 : last.time) * 1000,
                "contact_type", c.contactType, "del_status", c.deleted, "sort_key", c.version, "contact_user", user,
                "unread_gift_count", 0, "top_weight", 0);
        if (last != null) {
            o.add("last_msg", Server.obj("msgid", last.msgid, "type", last.type, "seq_id", last.seq, "version_id", last.version,
                    "status", 0, "send_id", last.from, "receive_id", last.to, "is_sender", last.from == c.owner ? 1 : 0,
                    "update_time", last.time * 1000, "create_time", last.time, "delete_flag", 0, "content", last.content));
        }
        return o;
    }

    private static JsonObject msgJson(Msg m, long me) {
        return Server.obj("peer_id", m.from == me ? m.to : m.from, "msgid", m.msgid, "type", m.type, "status", 0,
                "has_read", m.read ? 1 : 0, "is_sender", m.from == me ? 1 : 0, "create_time", m.time, "update_time", m.time,
                "content", m.content, "seq_id", m.seq, "version_id", m.version, "delete_flag", 0, "owner_id", me,
                "sort_key", m.msgid, "all_unread_count", 0, "receive_id", m.to);
    }
}
