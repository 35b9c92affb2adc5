/*
 * Holds one server endpoint with value equality, so equal host and port compare and hash alike;
 * parse turns "host:port" text into one.
 */
package com.wellara.conn.core.address;

/**
 * Host and port of a long-connection server.
 */
public final class RemoteAddress {
    public final String host;
    public final int port;

    public RemoteAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Parses "host:port"; null for anything else (no colon, empty host, port outside 1..65535).
     */
    public static RemoteAddress parse(String text) {
        if (text == null) {
            return null;
        }
        // The last colon splits host and port: " example:8080 " trims to host "example" and port
        // 8080, and a colon at index 0 or none at all means no host.
        int colon = text.trim().lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        String host = text.trim().substring(0, colon);
        try {
            int port = Integer.parseInt(text.trim().substring(colon + 1));
            // A port of "0", "70000" or a non-number gives null.
            return port > 0 && port <= 0xFFFF ? new RemoteAddress(host, port) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RemoteAddress)) {
            return false;
        }
        RemoteAddress that = (RemoteAddress) o;
        return port == that.port && host.equals(that.host);
    }

    @Override
    public int hashCode() {
        return host.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
