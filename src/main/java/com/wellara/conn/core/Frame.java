package com.wellara.conn.core;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One unit on the wire of a long connection, big-endian:
 * <pre>
 *   int32  length of what follows (14 + body bytes)
 *   uint16 cmd
 *   uint32 seq   (a request's number; the server answers with the same seq, pushes use 0)
 *   uint64 uid   (the user the connection logged in as)
 *   bytes  body  (UTF-8 JSON object, may be empty)
 * </pre>
 */
public final class Frame {
    public static final UInt16 CMD_LOGIN = UInt16.of(1);
    public static final UInt16 CMD_HEARTBEAT = UInt16.of(2);
    public static final UInt16 CMD_SYNC = UInt16.of(3);
    public static final UInt16 CMD_SUBSCRIBE = UInt16.of(4);
    public static final UInt16 CMD_UNSUBSCRIBE = UInt16.of(5);

    static final int HEADER = 2 + 4 + 8;
    static final int MAX_LENGTH = 4 * 1024 * 1024;

    public final UInt16 cmd;
    public final long seq;
    public final UInt64 uid;
    public final JSONObject body;

    public Frame(UInt16 cmd, long seq, UInt64 uid, JSONObject body) {
        this.cmd = cmd;
        this.seq = seq;
        this.uid = uid;
        this.body = body != null ? body : new JSONObject();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        byte[] bytes = body.length() == 0 ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(HEADER + bytes.length);
        out.writeShort(cmd.intValue());
        out.writeInt((int) seq);
        out.writeLong(uid.longValue());
        out.write(bytes);
        out.flush();
    }

    /**
     * Blocks until a whole frame is read. Throws IOException on a closed stream, a length out of
     * range or a body that is not a JSON object.
     */
    public static Frame readFrom(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < HEADER || length > MAX_LENGTH) {
            throw new IOException("bad frame length " + length);
        }
        UInt16 cmd = UInt16.of(in.readUnsignedShort());
        long seq = in.readInt() & 0xFFFFFFFFL;
        UInt64 uid = UInt64.of(in.readLong());
        byte[] bytes = new byte[length - HEADER];
        in.readFully(bytes);
        JSONObject body;
        try {
            body = bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("frame body is not a JSON object", e);
        }
        return new Frame(cmd, seq, uid, body);
    }

    @Override
    public String toString() {
        return "Frame{cmd=" + cmd + ", seq=" + seq + ", uid=" + uid + ", body=" + body + '}';
    }
}
