package server;

import com.google.gson.JsonObject;

/**
 * Stand-in backend (see {@link Server}), start and config: the domain table that the launcher fetches first, the
 * long connection's addresses (/time/getconfig), the settings' network check (an app config), the start-up reports
 * that the app sends, and the image host's scaled pictures.
 */
final class StartConfig {
    private StartConfig() {
    }

    static void register(Server s) {
        // The domain table: every host key points at this server; no SLB list, so the next fetch asks the same hosts.
        s.route("/api/appconfig/get_raw", req -> {
            if ("network_diagnose_config_android_cj".equals(req.param("key"))) return Server.obj("data", networkCheck(s, req));
            JsonObject table = new JsonObject();
            for (String key : new String[] {"App", "Pay", "H5", "Upload", "live", "Log", "ZegoAudioDomain"}) table.addProperty(key, req.base());
            return Server.obj("code", 0, "message", "", "data", table);
        });
        // The long connection's addresses and timeouts (ConnConfig).
        s.route("/time/getconfig", req -> {
            String address = "127.0.0.1:" + s.connPort;
            JsonObject sa = Server.obj("slot", 0, "ip", Server.arr(java.util.List.of(address)), "backup_uri", new com.google.gson.JsonArray());
            return Server.obj("uaip", Server.arr(java.util.List.of(address)), "slot_saip", Server.arr(java.util.List.of(sa)),
                    "uaconnect_timeout", 10, "saconnect_timeout", 10, "heartbeat_interval", 30, "handshake_timeout", 10,
                    "ua_login_timeout", 10, "subscribe_timeout", 10, "session", 0);
        });
        // The log host: gzipped JSON lines of tracking records; the answer names the events it read (md_eid).
        s.route("/log/upload", req -> {
            java.util.List<String> events = new java.util.ArrayList<>();
            try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(req.raw))) {
                for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                    if (line.isBlank()) continue;
                    JsonObject record = new com.google.gson.JsonParser().parse(line).getAsJsonObject();
                    if (record.has("md_eid")) events.add(record.get("md_eid").getAsString());
                }
            } catch (java.io.IOException | RuntimeException e) {
                events.add("unreadable: " + e.getMessage());
            }
            return Server.obj("size", req.raw.length, "events", Server.arr(events));
        });
        // The image host's scaled copy of a picture: this server's placeholders come back as they are.
        s.route("/imageproxy2/dimgm/scaleImage", req -> {
            String url = req.param("url");
            int colour = url.indexOf("/img?c=");
            return req.bytes(Images.png(colour < 0 ? "" : url.substring(colour + 7)), "image/png");
        });
    }

    /**
     * What the settings' network check runs (NetworkDiagnoseConfig): pings (connections) to this server's two ports,
     * the CPU clock, one download of a picture from this server, and a trace to this machine.
     */
    private static JsonObject networkCheck(Server s, Server.Req req) {
        JsonObject download = Server.obj("url", req.base() + "/img?c=42A5F5", "max_speed", 5000, "max_data_size", 1, "max_duration", 1);
        return Server.obj("ping_list", Server.arr(java.util.List.of("127.0.0.1:" + s.httpPort, "127.0.0.1:" + s.connPort)),
                "ping_times", 4, "ping_interval", 1000, "cpu_freq", 1,
                "http_download_list", Server.arr(java.util.List.of(download)), "trace_route_list", Server.arr(java.util.List.of("127.0.0.1")));
    }
}
