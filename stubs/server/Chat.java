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
    /** uid → who may greet them (receive_range for contact_type 1: 1 everyone, 2 fans, 3 nobody) and the remind switches. */
    static final Map<Long, JsonObject> configs = new ConcurrentHashMap<>();
    /** Uploaded voice messages, by their index. */
    static final List<byte[]> voices = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A group chat: its profile, members by uid with their position (3 owner, 2 admin, 1 member), messages. */
    static final class Group {
        final int id;
        volatile String name, desc, cover, liveId;
        volatile int condition = 1, status = 1;
        final Map<Long, Integer> members = new java.util.concurrent.ConcurrentSkipListMap<>();
        final Map<Long, Long> readUpTo = new ConcurrentHashMap<>(), forbidden = new ConcurrentHashMap<>();
        final java.util.Set<Long> top = ConcurrentHashMap.newKeySet(), quiet = ConcurrentHashMap.newKeySet();
        final List<JsonObject> msgs = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Join requests: {group_id, join_uid, launch_time, join_status (0 waiting, 1 approved, 2 refused), operator_id}. */
        final List<JsonObject> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

        Group(int id) {
            this.id = id;
        }

        int position(long uid) {
            return members.getOrDefault(uid, 0);
        }
    }

    /** Friendship levels: {between friends (mutual follows), name, days of chatting, badge colour}. */
    static final Object[][] LEVELS = {
            {false, "Nodding acquaintance", 1, "B0BEC5"}, {false, "Chat buddy", 3, "78909C"},
            {true, "New friend", 1, "A5D6A7"}, {true, "Good friend", 7, "66BB6A"}, {true, "Close friend", 30, "2E7D32"}};

    static final Map<Integer, Group> groups = new java.util.concurrent.ConcurrentSkipListMap<>();
    static final AtomicLong groupIds = new AtomicLong(3100), groupMsgIds = new AtomicLong(9000);

    private Chat() {
    }

    static void register(Server s) {
        State state = s.state;
        msgs.clear();
        contacts.clear();
        configs.clear();
        voices.clear();
        groups.clear();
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
        // A recorded voice message (the raw body, or a multipart file): kept here and played back from /voice?id=.
        s.route("/upload/voice", req -> {
            byte[] data = req.files.isEmpty() ? req.raw : req.files.values().iterator().next();
            if (data.length == 0) return Server.error(400, "空文件");
            voices.add(data);
            return Server.obj("url", req.base() + "/voice?id=" + (voices.size() - 1));
        });
        s.route("/voice", req -> {
            int id = req.intParam("id");
            return id >= 0 && id < voices.size() ? req.bytes(voices.get(id), "audio/mp4") : Server.error(404, "没有这条语音");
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
            if (greeting && (range.get("greet").getAsInt() == 3 || range.get("greet").getAsInt() == 2 && !state.follows(me.id).contains(peer))) {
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
        for (JsonElement e : seed.has("groups") ? seed.getAsJsonArray("groups") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group(o.get("id").getAsInt());
            g.name = o.get("name").getAsString();
            g.desc = o.get("desc").getAsString();
            g.cover = o.get("cover").getAsString();
            g.liveId = o.get("live_id").getAsString();
            g.condition = o.get("join_condition").getAsInt();
            for (java.util.Map.Entry<String, JsonElement> m : o.getAsJsonObject("members").entrySet()) {
                g.members.put(Long.parseLong(m.getKey()), m.getValue().getAsInt());
            }
            for (JsonElement t : o.getAsJsonArray("messages")) {
                JsonObject m = t.getAsJsonObject();
                groupMessage(g, m.get("from").getAsLong(), 1, Server.obj("text_content", Server.obj("content", m.get("text").getAsString())),
                        now - m.get("ago").getAsLong());
            }
            groups.put(g.id, g);
        }
        registerGroups(s);
        s.route("/api/v2/message/friendship_desc", req -> {
            List<JsonObject> stranger = new ArrayList<>(), friend = new ArrayList<>();
            for (Object[] level : LEVELS) {
                ((boolean) level[0] ? friend : stranger).add(Server.obj("friendship_url", req.base() + "/img?c=" + level[3],
                        "friendship_day", level[2], "friendship_name", level[1]));
            }
            return data(Server.obj("stranger", Server.arr(stranger), "friend", Server.arr(friend)));
        });
        // The friendship between the caller and a user: its level, and the next one.
        s.route("/api/user/relation/friendship", req -> {
            long me = req.uid(), other = req.longParam("id");
            Object[] level = level(state, me, other), next = null;
            for (Object[] l : LEVELS) {
                if (l[0].equals(mutual(state, me, other)) && (int) l[2] > days(me, other)) {
                    next = l;
                    break;
                }
            }
            return data(Server.obj("prefix_txt", "You have chatted for " + days(me, other) + " days",
                    "friendship_desc", level == null ? null : Server.obj("desc", level[1], "friendship_url", req.base() + "/img?c=" + level[3]),
                    "next_friendship_desc", next == null ? null : Server.obj("desc", next[1] + " after " + next[2] + " days",
                            "friendship_url", req.base() + "/img?c=" + next[3]),
                    "my_portrait", image(state.profile(me).get("portrait").getAsString(), req),
                    "other_portrait", image(state.profile(other).get("portrait").getAsString(), req)));
        });
        // The notifications page (who may message me): its list is the caller's fans, newest first, as new-fan notices.
        s.route("/api/notify/recent", req -> {
            List<JsonObject> fans = new ArrayList<>();
            for (Map.Entry<Long, java.util.Set<Long>> f : state.follows.entrySet()) {
                State.User fan = state.user(f.getKey());
                if (fan != null && f.getValue().contains(req.uid())) {
                    fans.add(0, Server.obj("name", fan.profile.get("nick"), "user", state.view(fan, req), "total", 1, "stat", 1));
                }
            }
            int start = Math.min(req.intParam("start"), fans.size()), count = Math.max(1, req.intParam("count"));
            return Server.obj("recent", Server.arr(fans.subList(start, Math.min(fans.size(), start + count))), "total", fans.size());
        });
        s.route("/api/greet/check_account", req -> new JsonObject());
        s.route("/api/greet/check_switch", req -> Server.obj("data", Server.obj("switch", 1)));
    }

    /** Stores a message and moves both sides of the conversation on: the receiver's gets an unread mark. */
    static Msg send(State state, long from, long to, int type, JsonObject content, long seq, long time) {
        Object[] level = level(state, from, to);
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
        Push.sent(state, m, theirs.contactType == 1, level);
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
                "receive_range", Server.obj("official", 1, "sys", 1, "normal", 1, "greet", 1)));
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

    /** Group chat: the Retrofit answers are {dm_error, data}; messages go over the long connection (2001 c.cg.jr, 2003 c.cg.ch). */
    private static void registerGroups(Server s) {
        State state = s.state;
        s.route("/api/user/group_chat_popular", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (Group g : groups.values()) if (g.status == 1) list.add(groupBean(g, req.uid(), req));
            list.sort((a, b) -> b.get("group_scale").getAsInt() - a.get("group_scale").getAsInt());
            return data(Server.obj("popular_group", Server.arr(list)));
        });
        s.route("/api/user/group_chat_possess", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (Group g : groups.values()) if (g.position(req.uid()) > 0) list.add(groupBean(g, req.uid(), req));
            return data(Server.obj("join_group", Server.arr(list), "has_more", 0, "hot_num", groups.size()));
        });
        s.route("/api/user/group_chat_latest_status", req -> {
            List<JsonObject> list = new ArrayList<>();
            long me = req.uid();
            for (Group g : groups.values()) {
                if (g.position(me) == 0) continue;
                long read = g.readUpTo.getOrDefault(me, 0L);
                int unread = 0;
                boolean at = false;
                for (JsonObject m : g.msgs) {
                    if (m.get("msg_id").getAsLong() > read && m.get("owner_id").getAsLong() != me) {
                        unread++;
                        at |= m.has("to_uid") && m.get("to_uid").toString().contains(String.valueOf(me));
                    }
                }
                JsonObject last = g.msgs.isEmpty() ? null : groupMessageView(g.msgs.get(g.msgs.size() - 1), me, state, req);
                list.add(Server.obj("group_id", g.id, "group_portrait", image(g.cover, req), "group_desc", g.desc, "group_name", g.name,
                        "unread", unread, "disturb_switch", g.quiet.contains(me) ? 1 : 0, "top", g.top.contains(me) ? 1 : 0,
                        "at_status", at ? 1 : 0, "latest_message", last));
            }
            return data(Server.obj("user_groups", Server.arr(list)));
        });
        s.route("/api/user/group_chat_info", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            long me = req.uid();
            List<JsonObject> members = new ArrayList<>();
            for (long uid : g.members.keySet()) if (members.size() < 10) members.add(member(state, g, uid, req));
            JsonObject profile = Server.obj("id", g.id, "name", g.name, "live_id", g.liveId, "background", image(g.cover, req),
                    "description", g.desc, "scale", g.members.size(), "owner", owner(g), "slot", 1,
                    "forbid_time", Math.max(0, g.forbidden.getOrDefault(me, 0L) - System.currentTimeMillis() / 1000),
                    "status", g.status, "shutdown_reason", "", "whole_forbid", false);
            // joining, as the group page reads it: 3 a request waits, 4 may join (or ask to)
            int joining = g.position(me) > 0 ? 1 : 4;
            for (JsonObject r : g.requests) if (r.get("join_uid").getAsLong() == me && r.get("join_status").getAsInt() == 0) joining = 3;
            return data(Server.obj("group_profile", profile, "member_count", g.members.size(), "members_info", Server.arr(members),
                    "quick_lines", Server.arr(List.of("Hello everyone!", "Welcome!", "See you in the room")),
                    "user_group_setting", Server.obj("position", g.position(me), "join_status", joining,
                            "group_msg_status", g.quiet.contains(me), "top", g.top.contains(me), "join_condition", g.condition)));
        });
        s.route("/api/user/group_chat_permission", req -> {
            Group g = groups.get(req.intParam("group_id"));
            return g == null ? Server.error(404, "群不存在") : data(Server.obj("position", g.position(req.longParam("to_id"))));
        });
        // History: the latest page, or the page older than "sequence" (a msg_id); next_sequence is the oldest msg_id given.
        s.route("/api/user/group_chat_message", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            long before = req.longParam("sequence");
            int size = Math.max(1, req.intParam("page_size"));
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject m : g.msgs) if (before == 0 || m.get("msg_id").getAsLong() < before) older.add(m);
            List<JsonObject> page = older.subList(Math.max(0, older.size() - size), older.size());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : page) out.add(groupMessageView(m, req.uid(), state, req));
            return data(Server.obj("has_more", older.size() > page.size() ? 1 : 0,
                    "next_sequence", page.isEmpty() ? 0 : page.get(0).get("msg_id").getAsLong(), "msg_list", Server.arr(out)));
        });
        s.route("/api/user/group_chat_keepalive", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g != null && g.position(req.uid()) > 0) {
                long last = g.msgs.isEmpty() ? 0 : g.msgs.get(g.msgs.size() - 1).get("msg_id").getAsLong();
                g.readUpTo.put(req.uid(), Math.max(last, req.longParam("sequence_read")));
            }
            return new JsonObject();
        });
        s.route("/api/user/group_chat_live_status", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            List<JsonObject> online = new ArrayList<>();
            for (Conn.Client c : s.conn.clients) {
                if (c.groups.contains(String.valueOf(g.id)) && g.position(c.uid) > 0 && online.stream().noneMatch(o -> o.get("id").getAsLong() == c.uid)) {
                    online.add(member(state, g, c.uid, req));
                }
            }
            JsonObject room = state.rooms.get(g.liveId);
            return data(Server.obj("live_status", room != null && room.get("status").getAsInt() == 1, "online_count", online.size(),
                    "online_info", Server.arr(online)));
        });
        s.route("/api/user/group_chat_all_members", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            List<JsonObject> members = new ArrayList<>();
            int admins = 0;
            for (long uid : g.members.keySet()) members.add(member(state, g, uid, req));
            members.sort((a, b) -> b.get("position").getAsInt() - a.get("position").getAsInt());
            for (int p : g.members.values()) if (p == 2) admins++;
            return data(Server.obj("members", Server.arr(members), "has_more", 0, "manager_count", admins));
        });
        // The owner's and the admins' edits; an admin may not remove an admin or the owner.
        s.route("/api/user/group_chat_update_name", req -> edit(req, g -> g.name = req.param("name")));
        s.route("/api/user/group_chat_update_desc", req -> edit(req, g -> g.desc = req.param("desc")));
        s.route("/api/user/group_chat_update_cover", req -> edit(req, g -> g.cover = req.param("cover")));
        s.route("/api/user/group_chat_set_condition", req -> edit(req, g -> g.condition = req.intParam("condition")));
        s.route("/api/user/group_chat_remove", req -> {
            Group g = groups.get(req.intParam("group_id"));
            long target = req.longParam("to_id");
            if (g == null || g.position(req.uid()) < 2 || g.position(target) >= g.position(req.uid())) return Server.error(403, "没有权限");
            g.members.remove(target);
            return data(Server.obj("to_id", target));
        });
        s.route("/api/user/group_chat_get_forbid", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            List<JsonObject> list = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            for (Map.Entry<Long, Long> f : g.forbidden.entrySet()) {
                if (f.getValue() <= now) continue;
                JsonObject u = state.profile(f.getKey());
                list.add(Server.obj("id", f.getKey(), "gender", u.has("gender") ? u.get("gender") : 0, "birth", u.has("birth") ? u.get("birth") : "",
                        "nick", u.get("nick"), "portrait", image(u.get("portrait").getAsString(), req), "level", u.has("level") ? u.get("level") : 1,
                        "forbid_time", f.getValue() - now));
            }
            return data(Server.obj("count", list.size(), "members", Server.arr(list)));
        });
        s.route("/api/user/group_chat_cancel_mute", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null || g.position(req.uid()) < 2) return Server.error(403, "没有权限");
            g.forbidden.remove(req.longParam("to_id"));
            pushToGroup(s, g, Server.obj("tp", "chatgroup.cancelforbid"), req.longParam("to_id"));
            return new JsonObject();
        });
        s.route("/api/user/group_chat_set_top", req -> member(req, (g, me) -> {
            if (req.intParam("switch") == 1) g.top.add(me); else g.top.remove(me);
        }));
        s.route("/api/user/group_chat_disturb", req -> member(req, (g, me) -> {
            if (req.intParam("switch") == 1) g.quiet.add(me); else g.quiet.remove(me);
        }));
        s.route("/api/user/group_chat_quit", req -> member(req, (g, me) -> {
            g.members.remove(me);
            g.top.remove(me);
        }));
        // Joining: an open group (condition 1) takes the caller at once, else a request waits for the owner or an admin.
        s.route("/api/user/group_chat_apply", req -> {
            Group g = groups.get(req.intParam("group_id"));
            long me = req.uid();
            if (g == null) return Server.error(404, "群不存在");
            if (g.position(me) == 0 && g.condition == 1) {
                g.members.put(me, 1);
            } else if (g.position(me) == 0) {
                g.requests.removeIf(r -> r.get("join_uid").getAsLong() == me && r.get("join_status").getAsInt() == 0);
                g.requests.add(Server.obj("group_id", g.id, "join_uid", me, "launch_time", System.currentTimeMillis() / 1000,
                        "join_status", 0, "operator_id", 0));
            }
            return data(Server.obj("join_condition", g.condition));
        });
        s.route("/api/user/group_chat_aide", req -> {
            int untreated = 0;
            long last = 0;
            boolean authority = false;
            for (Group g : groups.values()) {
                if (g.position(req.uid()) < 2) continue;
                authority = true;
                for (JsonObject r : g.requests) {
                    if (r.get("join_status").getAsInt() == 0) untreated++;
                    last = Math.max(last, r.get("launch_time").getAsLong());
                }
            }
            return data(Server.obj("untreated", untreated, "authority", authority, "last_apply_time", last));
        });
        s.route("/api/user/group_chat_assistant", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.position(req.uid()) < 2) continue;
                for (JsonObject r : g.requests) {
                    JsonObject u = state.profile(r.get("join_uid").getAsLong());
                    long operator = r.get("operator_id").getAsLong();
                    list.add(Server.obj("group_id", g.id, "group_name", g.name, "join_status", r.get("join_status"),
                            "join_portrait", image(u.get("portrait").getAsString(), req), "join_nick", u.get("nick"),
                            "operator_nick", operator == 0 ? null : state.profile(operator).get("nick"), "launch_time", r.get("launch_time"),
                            "join_uid", r.get("join_uid"), "operator_id", operator));
                }
            }
            list.sort((a, b) -> Long.compare(b.get("launch_time").getAsLong(), a.get("launch_time").getAsLong()));
            return data(Server.obj("apply_info", Server.arr(list)));
        });
        s.route("/api/user/group_chat_approve", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null || g.position(req.uid()) < 2) return Server.error(403, "没有权限");
            for (JsonObject r : g.requests) {
                if (r.get("join_uid").getAsLong() != req.longParam("to_id") || r.get("join_status").getAsInt() != 0) continue;
                boolean yes = req.intParam("approve") == 1;
                r.addProperty("join_status", yes ? 1 : 2);
                r.addProperty("operator_id", req.uid());
                if (yes) g.members.putIfAbsent(req.longParam("to_id"), 1);
            }
            return new JsonObject();
        });
        // Inviting: friends (mutual follows) who are not members yet; the invited become members.
        s.route("/api/user/group_chat_buddy", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null) return Server.error(404, "群不存在");
            List<JsonObject> list = new ArrayList<>();
            long me = req.uid();
            for (long uid : state.follows(me)) {
                if (state.follows(uid).contains(me) && g.position(uid) == 0) list.add(member(state, g, uid, req));
            }
            return data(Server.obj("members", Server.arr(list), "has_more", 0, "friend", !list.isEmpty()));
        });
        s.route("/api/user/group_chat_invite", req -> {
            Group g = groups.get(req.intParam("group_id"));
            if (g == null || g.position(req.uid()) == 0) return Server.error(403, "没有权限");
            for (JsonElement id : req.body.has("ids") ? req.body.getAsJsonArray("ids") : new JsonArray()) g.members.putIfAbsent(id.getAsLong(), 1);
            return new JsonObject();
        });
        // A room's group: one per room, made by the room's owner.
        s.route("/api/user/group_chat_check", req -> {
            Group g = groupOfRoom(req.param("live_id"));
            return data(Server.obj("group_id", g == null ? 0 : g.id, "exist", g == null ? 0 : 1));
        });
        s.route("/api/user/group_chat_create", req -> {
            JsonObject room = state.rooms.get(req.param("live_id"));
            if (room == null || room.get("creator_id").getAsLong() != req.uid()) return Server.error(403, "只有房主可以创建群");
            Group g = groupOfRoom(req.param("live_id"));
            if (g == null) {
                g = new Group((int) groupIds.incrementAndGet());
                g.name = room.get("name").getAsString();
                g.desc = "";
                g.cover = room.has("image") ? room.get("image").getAsString() : "";
                g.liveId = req.param("live_id");
                g.members.put(req.uid(), 3);
                groups.put(g.id, g);
            }
            return data(Server.obj("group_id", g.id, "exist", 1));
        });
        s.conn.on(2001, "c.cg.jr", (client, body) -> {
            Group g = groups.get(body.get("liveid").getAsInt());
            return g == null || g.position(client.uid) == 0 ? Server.obj("err", 1, "msg", "不是群成员") : new JsonObject();
        });
        s.conn.on(2002, "c.cg.lr", (client, body) -> new JsonObject());
        // A message: the sender hears "c.cg.ch" with its version_id, the other members in the group "s.m" chatgroup.pub.
        s.conn.on(2003, "c.cg.ch", (client, body) -> {
            Group g = groups.get(body.get("liveid").getAsInt());
            long me = client.uid;
            long versionId = body.has("version_id") ? body.get("version_id").getAsLong() : 0;
            String refusal = g == null || g.position(me) == 0 ? "你不是群成员"
                    : g.forbidden.getOrDefault(me, 0L) > System.currentTimeMillis() / 1000 ? "你已被禁言" : null;
            if (refusal != null) {
                client.send(2003, 0, Server.obj("liveid", body.get("liveid"), "version_id", versionId,
                        "b", Server.obj("ev", "c.cg.ch", "err", 1, "c", refusal)));
                return new JsonObject();
            }
            JsonObject content = new JsonParser().parse(body.get("content").getAsString()).getAsJsonObject();
            JsonObject m = groupMessage(g, me, body.get("msg_type").getAsInt(), content, System.currentTimeMillis() / 1000);
            if (body.has("to_uid")) m.add("to_uid", new JsonParser().parse(body.get("to_uid").getAsString()));
            for (Conn.Client c : s.conn.clients) {
                if (!c.groups.contains(String.valueOf(g.id))) continue;
                String view = groupMessageView(m, c.uid, state, null).toString();
                c.send(2003, 0, c.uid == me
                        ? Server.obj("liveid", g.id, "version_id", versionId, "b", Server.obj("ev", "c.cg.ch", "err", 0, "c", ""), "msg", view)
                        : Server.obj("liveid", g.id, "b", Server.obj("ev", "s.m"), "ms", Server.arr(List.of(Server.obj("tp", "chatgroup.pub", "msg", view)))));
            }
            return new JsonObject();
        });
    }

    private static JsonObject data(JsonObject data) {
        return Server.obj("dm_error", 0, "error_msg", "", "data", data);
    }

    private interface GroupEdit {
        void apply(Group g);
    }

    private interface MemberEdit {
        void apply(Group g, long me);
    }

    /** An edit of the owner or an admin; the members hear "chatgroup.update". */
    private static JsonObject edit(Server.Req req, GroupEdit edit) {
        Group g = groups.get(req.intParam("group_id"));
        if (g == null || g.position(req.uid()) < 2) return Server.error(403, "没有权限");
        edit.apply(g);
        pushToGroup(req.server, g, Server.obj("tp", "chatgroup.update"), 0);
        return new JsonObject();
    }

    private static JsonObject member(Server.Req req, MemberEdit edit) {
        Group g = groups.get(req.intParam("group_id"));
        if (g == null || g.position(req.uid()) == 0) return Server.error(403, "不是群成员");
        edit.apply(g, req.uid());
        return new JsonObject();
    }

    /** An "s.m" event of the group to its subscribers (to one user only when uid is not 0). */
    private static void pushToGroup(Server s, Group g, JsonObject event, long uid) {
        for (Conn.Client c : s.conn.clients) {
            if (c.groups.contains(String.valueOf(g.id)) && (uid == 0 || c.uid == uid)) {
                c.send(2003, 0, Server.obj("liveid", g.id, "b", Server.obj("ev", "s.m"), "ms", Server.arr(List.of(event))));
            }
        }
    }

    private static Group groupOfRoom(String liveId) {
        for (Group g : groups.values()) if (g.liveId.equals(liveId)) return g;
        return null;
    }

    private static long owner(Group g) {
        for (Map.Entry<Long, Integer> m : g.members.entrySet()) if (m.getValue() == 3) return m.getKey();
        return 0;
    }

    private static JsonObject groupMessage(Group g, long from, int type, JsonObject content, long time) {
        JsonObject m = Server.obj("msg_id", groupMsgIds.incrementAndGet(), "owner_id", from, "live_id", g.id, "type", type,
                "content", content, "delete_flag", 0, "create_time", time);
        g.msgs.add(m);
        return m;
    }

    /** A group message as a user sees it: is_sender, and the sender's profile. */
    private static JsonObject groupMessageView(JsonObject m, long viewer, State state, Server.Req req) {
        JsonObject v = m.deepCopy();
        v.remove("to_uid");
        long owner = m.get("owner_id").getAsLong();
        v.addProperty("is_sender", owner == viewer ? 1 : 0);
        JsonObject user = state.profile(owner).deepCopy();
        if (req != null) user.addProperty("portrait", image(user.get("portrait").getAsString(), req));
        v.add("owner_user", user);
        return v;
    }

    private static JsonObject groupBean(Group g, long me, Server.Req req) {
        return Server.obj("group_id", g.id, "group_portrait", image(g.cover, req), "group_desc", g.desc, "group_name", g.name,
                "group_scale", g.members.size(), "position", g.position(me), "hotNum", g.members.size());
    }

    private static JsonObject member(State state, Group g, long uid, Server.Req req) {
        JsonObject u = state.profile(uid);
        boolean online = false;
        for (Conn.Client c : req.server.conn.clients) online |= c.uid == uid;
        return Server.obj("id", uid, "portrait", image(u.get("portrait").getAsString(), req), "nick", u.get("nick"),
                "gender", u.has("gender") ? u.get("gender") : 0, "level", u.has("level") ? u.get("level") : 1,
                "position", g.position(uid), "on_line", online);
    }

    private static String image(String url, Server.Req req) {
        return url.startsWith("/") ? req.base() + url : url;
    }

    private static boolean mutual(State state, long a, long b) {
        return state.follows(a).contains(b) && state.follows(b).contains(a);
    }

    /** Days since the two first wrote to each other, counting today; 0 when they never did. */
    private static int days(long a, long b) {
        for (Msg m : msgs) if (between(m, a, b)) return (int) ((System.currentTimeMillis() / 1000 - m.time) / 86400) + 1;
        return 0;
    }

    static Object[] level(State state, long a, long b) {
        Object[] reached = null;
        for (Object[] l : LEVELS) if (l[0].equals(mutual(state, a, b)) && (int) l[2] <= days(a, b)) reached = l;
        return reached;
    }

    /** The friendship badge of a user as the viewer sees it (State.view), "" when they have none. */
    static String friendshipUrl(State state, long viewer, long user, Server.Req req) {
        Object[] level = viewer == user ? null : level(state, viewer, user);
        return level == null ? "" : req.base() + "/img?c=" + level[3];
    }
}
