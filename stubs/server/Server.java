package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend, which can't be had (README, "The stand-in server"): HTTP on 127.0.0.1:8080
 * (-Dserver.http.port) and the long connection on 127.0.0.1:8081 (-Dserver.conn.port, {@link Conn}). The state
 * lives in memory ({@link State}, seeded from stubs/server/seed.json); each area's handlers are in a file of their
 * own and register their paths here. An unknown path is logged and answered {"dm_error":0}. One log line a request.
 * Run alone: java -cp target/test-classes:target/classes:$(cat target/cp.txt) server.Server
 */
public final class Server {
    /** Answers one request: a JSON object (dm_error 0 is added when the answer has none), or raw bytes. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static Server running;

    public final State state;
    public final Conn conn;
    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** The ports bound (a port asked as 0 is chosen by the system). */
    public final int httpPort, connPort;

    private Server(int httpPort, int connPort) throws IOException {
        state = new State();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        this.httpPort = http.getAddress().getPort();
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        conn = new Conn(connPort);
        route("/img", req -> req.bytes(Images.png(req.query.getOrDefault("c", "")), "image/png"));
        StartConfig.register(this);
        Accounts.register(this);
        Home.register(this);
        Rooms.register(this);
        RoomExtras.register(this);
        GiftsPay.register(this);
        RoomPlay.register(this);
        Chat.register(this);
        Users.register(this);
        Chorus.register(this);
        Push.register(this);
        http.start();
        this.connPort = conn.start();
        log("server: http on 127.0.0.1:" + this.httpPort + ", long connection on 127.0.0.1:" + this.connPort);
    }

    /** The running server, started on the ports of -Dserver.http.port / -Dserver.conn.port (8080, 8081) if none is. */
    public static Server start() throws IOException {
        return start(Integer.getInteger("server.http.port", 8080), Integer.getInteger("server.conn.port", 8081));
    }

    /** The running server, started on these ports if none is (0: any free port, for a test). */
    public static synchronized Server start(int httpPort, int connPort) throws IOException {
        if (running == null) running = new Server(httpPort, connPort);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.conn.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Registers a handler for a path (any method). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler registered for a path, or null (an area that adds to a path another area answers wraps it). */
    public Handler handler(String path) {
        return routes.get(path);
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Req req = null;
        String note;
        try {
            req = new Req(this, exchange);
            Handler handler = routes.get(path);
            if (handler == null && path.length() > 1 && path.endsWith("/")) handler = routes.get(path.substring(0, path.length() - 1));
            Object answer = handler != null ? handler.handle(req) : null;
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = req.answerType != null ? req.answerType : "application/octet-stream";
                note = out.length + " bytes";
            } else {
                JsonObject json = answer instanceof JsonObject ? (JsonObject) answer : new JsonObject();
                if (!json.has("dm_error") && !json.has("code")) {
                    JsonObject first = new JsonObject();
                    first.addProperty("dm_error", 0);
                    json.entrySet().forEach(e -> first.add(e.getKey(), e.getValue()));
                    json = first;
                }
                String text = json.toString();
                out = text.getBytes(StandardCharsets.UTF_8);
                note = handler == null ? "UNKNOWN PATH" : text.length() > 160 ? text.substring(0, 160) + "…" : text;
            }
        } catch (Exception e) {
            status = 200;
            out = ("{\"dm_error\":500,\"error_msg\":" + new Gson().toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
            note = "FAILED " + e;
            e.printStackTrace(System.out);
        }
        log(exchange.getRequestMethod() + " " + path + (req != null && req.uid() != 0 ? " uid=" + req.uid() : "") + " -> " + note);
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) { // the length that a GET would send, and no body
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** A JSON object of key/value pairs: strings, numbers, booleans, JsonElements, or anything Gson turns into JSON. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    public static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(json(item));
        return a;
    }

    public static JsonElement json(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
    }

    /** An error answer in the app's envelope. */
    public static JsonObject error(int code, String message) {
        return obj("dm_error", code, "error_msg", message, "code", code, "message", message);
    }

    /** One HTTP request: query, body (JSON, form or multipart) and the caller's common params. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] raw;
        public final String contentType;
        /** The JSON body, or the form fields (multipart text parts too) as strings; empty when none. */
        public final JsonObject body;
        /** Multipart files by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        final Server server;
        String answerType;

        Req(Server server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            InputStream in = exchange.getRequestBody();
            if (encoding != null && encoding.contains("gzip")) in = new GZIPInputStream(in);
            raw = in.readAllBytes();
            String ct = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = ct != null ? ct : "";
            body = parseBody();
        }

        private JsonObject parseBody() {
            JsonObject o = new JsonObject();
            if (raw.length == 0) return o;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (contentType.startsWith("multipart/")) {
                Multipart.parse(contentType, raw, o, files);
                return o;
            }
            if (text.startsWith("{")) {
                try {
                    return new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    return o;
                }
            }
            if (contentType.contains("x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                try {
                    parseForm(text, form);
                } catch (IllegalArgumentException notForm) { // raw bytes under the default type (an upload)
                    return o;
                }
                form.forEach(o::addProperty);
            }
            return o;
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** A parameter from the body, else the query; "" when absent. */
        public String param(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            String q = query.get(name);
            return q != null ? q : "";
        }

        public long longParam(String name) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int intParam(String name) {
            return (int) longParam(name);
        }

        /** The caller's uid from the common params (0 when not logged in). */
        public long uid() {
            try {
                return Long.parseLong(query.getOrDefault("uid", "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The caller's account when uid and session (sid) match a login, else null. */
        public State.User me() {
            return server.state.userBySession(uid(), query.getOrDefault("sid", query.getOrDefault("session", param("session"))));
        }

        /** Answers raw bytes with this content type. */
        public byte[] bytes(byte[] data, String type) {
            answerType = type;
            return data;
        }

        /** The http address that the server is reached on, for urls it hands out (uploads, songs). */
        public String base() {
            return "http://127.0.0.1:" + server.httpPort;
        }
    }

    /** The parts of a multipart/form-data body. */
    static final class Multipart {
        static void parse(String contentType, byte[] raw, JsonObject fields, Map<String, byte[]> files) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) return;
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(raw, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2; // CRLF
                int next = indexOf(raw, sep, start);
                if (next < 0 || start >= raw.length) break;
                int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attr(headers, "name");
                if (name != null) {
                    if (attr(headers, "filename") != null) files.put(name, data);
                    else fields.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attr(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) i = headers.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 3;
            return headers.substring(s, headers.indexOf('"', s));
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
