package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The long connection of the stand-in backend (see {@link Server}): the frame protocol of the app's
 * com.wellara.conn.core.Frame (int32 length = 14 + body, uint16 cmd, uint32 seq, uint64 uid, UTF-8 JSON body).
 * 1 login, 2 heartbeat, 3 sync, 4 subscribe / 5 unsubscribe a room group; other commands go to the handlers that
 * the areas register with {@link #on}. A reply echoes the request's seq with "err" 0 (else "err" and "msg"); a
 * push has seq 0 and goes to every client in a room ({@link #pushRoom}) or of a user ({@link #pushUser}).
 */
public final class Conn {
    /** Answers one command; the returned object is the reply's body ("err" 0 is added when it has none). */
    public interface Command {
        JsonObject handle(Client client, JsonObject body) throws Exception;
    }

    private final int port;
    private ServerSocket socket;
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    /** "cmd ev" → the handler of that command number for bodies whose "b"."ev" is ev. */
    private final Map<String, Command> events = new ConcurrentHashMap<>();
    public final List<Client> clients = new CopyOnWriteArrayList<>();

    Conn(int port) {
        this.port = port;
    }

    public void on(int cmd, Command command) {
        commands.put(cmd, command);
    }

    /** A handler for the commands of this number whose body's "b"."ev" is ev (group chat and rooms share numbers). */
    public void on(int cmd, String ev, Command command) {
        events.put(cmd + " " + ev, command);
    }

    /**
     * The handler that answers a command of this number and "b"."ev" (an event handler, else the command's), or null:
     * an area that adds to an event another area answers wraps it.
     */
    public Command command(int cmd, String ev) {
        Command command = events.get(cmd + " " + ev);
        return command != null ? command : commands.get(cmd);
    }

    /** Listens; answers the port bound. */
    int start() throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Client c = new Client(socket.accept());
                    clients.add(c);
                    Thread t = new Thread(c::run, "conn-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "conn-accept");
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    /** Pushes a body to every client subscribed to the room (the sender's connection included). */
    public void pushRoom(String liveId, int cmd, JsonObject body) {
        for (Client c : clients) if (c.groups.contains(liveId)) c.send(cmd, 0, body);
    }

    /** Pushes a body to every client of a user. */
    public void pushUser(long uid, int cmd, JsonObject body) {
        for (Client c : clients) if (c.uid == uid) c.send(cmd, 0, body);
    }

    /** One connected app. */
    public final class Client {
        private final Socket s;
        private final DataOutputStream out;
        private final DataInputStream in;
        public volatile long uid;
        public volatile String kind = "";
        public final Set<String> groups = ConcurrentHashMap.newKeySet();

        Client(Socket s) throws IOException {
            this.s = s;
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        }

        void run() {
            try {
                while (true) {
                    int length = in.readInt();
                    if (length < 14 || length > 4 << 20) throw new IOException("bad frame length " + length);
                    int cmd = in.readUnsignedShort();
                    long seq = in.readInt() & 0xFFFFFFFFL;
                    long frameUid = in.readLong();
                    byte[] bytes = new byte[length - 14];
                    in.readFully(bytes);
                    JsonObject body = bytes.length == 0 ? new JsonObject()
                            : new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (frameUid != 0 && uid == 0) uid = frameUid;
                    JsonObject reply = answer(cmd, body);
                    if (cmd != 2) Server.log("conn cmd " + cmd + " uid=" + uid + " " + body + " -> " + reply);
                    if (seq != 0) send(cmd, seq, reply);
                }
            } catch (Exception e) {
                close();
            }
        }

        private JsonObject answer(int cmd, JsonObject body) {
            try {
                switch (cmd) {
                    case 1:
                        uid = body.has("uid") ? body.get("uid").getAsLong() : uid;
                        kind = body.has("conn") ? body.get("conn").getAsString() : "";
                        return ok(new JsonObject());
                    case 2:
                    case 3:
                        return ok(new JsonObject());
                    case 4:
                        groups.add(body.get("group").getAsString());
                        return ok(new JsonObject());
                    case 5:
                        groups.remove(body.get("group").getAsString());
                        return ok(new JsonObject());
                    default:
                        JsonObject b = body.has("b") && body.get("b").isJsonObject() ? body.getAsJsonObject("b") : new JsonObject();
                        Command command = b.has("ev") ? events.get(cmd + " " + b.get("ev").getAsString()) : null;
                        if (command == null) command = commands.get(cmd);
                        if (command == null) return ok(new JsonObject());
                        JsonObject reply = command.handle(this, body);
                        return ok(reply != null ? reply : new JsonObject());
                }
            } catch (Exception e) {
                return Server.obj("err", 500, "msg", String.valueOf(e));
            }
        }

        private JsonObject ok(JsonObject reply) {
            if (!reply.has("err")) reply.addProperty("err", 0);
            return reply;
        }

        public synchronized void send(int cmd, long seq, JsonObject body) {
            byte[] bytes = body.size() == 0 ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            try {
                out.writeInt(14 + bytes.length);
                out.writeShort(cmd);
                out.writeInt((int) seq);
                out.writeLong(uid);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
