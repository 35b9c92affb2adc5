/*
 * Keeps one long TCP connection alive on a single daemon executor thread. connect() tries each
 * address from hosts() in turn, and onConnected() starts a reader thread and writes the login. The
 * login answer sets READY, starts heartbeats and flushes the requests that waited. The reader only
 * parses frames and posts each frame, and its final error, back to the executor, so every field
 * except state is touched on that one thread. A generation counter, raised on every connect, drop
 * and reconnect, makes frames, errors and login answers of an older socket be ignored, and every
 * failure goes through drop().
 */
package com.wellara.conn.core;

import android.util.Log;

import com.wellara.conn.core.address.RemoteAddress;
import com.wellara.conn.core.listener.NewMsgListener;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long TCP connection speaking {@link Frame}s. After start it connects to the first reachable
 * address that {@link #hosts()} gives, logs in (CMD_LOGIN, answered with "err" 0), sends a heartbeat
 * every heartbeat interval and reconnects with a growing delay (1 s, 2 s, 4 s … up to 30 s) whenever
 * the socket fails or stays silent for three heartbeat intervals, until shutdown.
 * <p>
 * Requests made while not logged in wait for the login; every request fails with ERR_TIMEOUT if no
 * answer came within the request timeout. An answer whose "err" is not 0 fails with that code.
 * Frames that answer no request are pushes: they go to the message sink. Callbacks and the sink run
 * on the connection's own thread.
 */
public abstract class Connection {
    private static final String TAG = "Connection";

    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_TIMEOUT = -2;
    public static final int ERR_IO = -3;
    public static final int ERR_SHUTDOWN = -4;

    private static volatile int connectTimeoutMs = 10_000;
    /**
     * Also sets the read timeout: three intervals of silence (90 000 ms by default) make the
     * reader fail and the socket drop.
     */
    private static volatile int heartbeatMs = 30_000;
    private static volatile int requestTimeoutMs = 10_000;
    private static final int RECONNECT_MAX_MS = 30_000;

    /**
     * The sync callback under the name Connection users implement.
     */
    public interface SyncCallback extends com.wellara.conn.core.sync.SyncCallback {
    }

    public interface ResponseCallback {
        void onResponse(JSONObject body);

        void onFail(int code, Throwable error);
    }

    /**
     * connect() moves IDLE to CONNECTING, a successful login moves it to READY, and a failed
     * attempt or a drop moves it back to IDLE; SHUTDOWN is final.
     */
    private static final int IDLE = 0, CONNECTING = 1, READY = 2, SHUTDOWN = 3;

    protected final String name;
    private final UInt64 uid;
    private final NewMsgListener sink;
    private final ScheduledExecutorService executor;

    // Touched only on executor, except state, which is read anywhere.
    private volatile int state = IDLE;
    private Socket socket;
    private DataOutputStream out;
    /**
     * Raised by each onConnected, drop and reconnect; readers, heartbeats and login callbacks keep
     * their own value and give up once it differs.
     */
    private int generation;
    private int attempt;
    /**
     * Starts at 1 and wraps from 0xFFFFFFFF back to 1, so seq 0, which marks pushes, is never
     * given to a request.
     */
    private long nextSeq = 1;
    private final Map<Long, Pending> pending = new HashMap<>();
    /**
     * Requests made while not READY, in arrival order; a drop or reconnect keeps them, and only
     * the next login, their timeout or shutdown removes them.
     */
    private final ArrayDeque<Pending> queued = new ArrayDeque<>();
    private ScheduledFuture<?> heartbeat;

    protected Connection(String name, UInt64 uid, NewMsgListener sink) {
        this.name = name;
        this.uid = uid;
        this.sink = sink;
        // This one thread runs every state change, callback and timer, so the fields above need no
        // locks; as a daemon it does not keep the process alive.
        this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "conn-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Sets the timeouts of all connections; values of 0 or less keep the current one.
     */
    public static void setTimeouts(int connectMs, int heartbeatIntervalMs, int requestMs) {
        if (connectMs > 0) connectTimeoutMs = connectMs;
        if (heartbeatIntervalMs > 0) heartbeatMs = heartbeatIntervalMs;
        if (requestMs > 0) requestTimeoutMs = requestMs;
    }

    /**
     * Asked before every connection attempt; an empty list means wait and ask again.
     */
    protected abstract List<RemoteAddress> hosts();

    protected JSONObject loginBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid.toString());
            body.put("conn", name);
        } catch (JSONException e) {
            // constant keys
        }
        return body;
    }

    protected JSONObject syncBody() {
        return new JSONObject();
    }

    /**
     * Runs on the connection's thread after every successful login.
     */
    protected void onLoggedIn() {
    }

    public UInt64 getUid() {
        return uid;
    }

    public boolean isConnected() {
        return state == READY;
    }

    public boolean isShutdown() {
        return state == SHUTDOWN;
    }

    /**
     * Starts connecting; does nothing while connecting, connected or after shutdown.
     */
    public void start(String reason) {
        Log.i(TAG, name + " start: " + reason);
        run(() -> {
            if (state == IDLE) {
                connect();
            }
        });
    }

    /**
     * Closes the socket for good; waiting and unanswered requests fail with ERR_SHUTDOWN.
     */
    public void shutdown() {
        // After executor.shutdown, run() rejects new tasks, so a later request fails with
        // ERR_SHUTDOWN on the caller's thread and frames still read are not handed on.
        run(() -> {
            state = SHUTDOWN;
            closeSocket();
            failAll(ERR_SHUTDOWN, new IOException("connection shut down"));
            executor.shutdown();
        });
    }

    /**
     * Drops the socket, if any, and connects again at once (after a network change the old socket
     * may be dead without knowing it); does nothing after shutdown.
     */
    public void reconnect(String reason) {
        Log.i(TAG, name + " reconnect: " + reason);
        run(() -> {
            if (state == SHUTDOWN) {
                return;
            }
            generation++;
            closeSocket();
            // Only written requests fail here; queued ones stay and go out after the new login,
            // and attempt restarts so a later failure waits 1 s again.
            for (Pending p : new ArrayList<>(pending.values())) {
                p.fail(ERR_IO, new IOException("reconnecting: " + reason));
            }
            pending.clear();
            attempt = 0;
            connect();
        });
    }

    /**
     * Callable from any thread. The timeout starts when the posted task runs, whether the request
     * is written or queued, so one waiting for login still fails after requestTimeoutMs.
     */
    public void request(UInt16 cmd, JSONObject body, ResponseCallback callback) {
        Pending p = new Pending(cmd, body, callback);
        if (!run(() -> {
            if (state == SHUTDOWN) {
                p.fail(ERR_SHUTDOWN, new IOException("connection shut down"));
                return;
            }
            p.timeout = executor.schedule(() -> onTimeout(p), requestTimeoutMs, TimeUnit.MILLISECONDS);
            if (state == READY) {
                write(p);
            } else {
                queued.add(p);
            }
        })) {
            // The executor has shut down, so this failure, unlike the others, is reported on the
            // caller's thread.
            p.fail(ERR_SHUTDOWN, new IOException("connection shut down"));
        }
    }

    public void sync(com.wellara.conn.core.sync.SyncCallback callback) {
        request(Frame.CMD_SYNC, syncBody(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject body) {
                callback.onSuccess();
            }

            @Override
            public void onFail(int code, Throwable error) {
                callback.onFail(code, error);
            }
        });
    }

    private boolean run(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (java.util.concurrent.RejectedExecutionException e) {
            return false;
        }
    }

    /**
     * Blocks the executor while each address is tried, up to connectTimeoutMs each. A null or
     * empty list, or all addresses failing, returns to IDLE and schedules another try.
     */
    private void connect() {
        state = CONNECTING;
        List<RemoteAddress> hosts = hosts();
        if (hosts != null) {
            for (RemoteAddress address : new ArrayList<>(hosts)) {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(address.host, address.port), connectTimeoutMs);
                    // Each blocking read that waits this long throws, and the reader reports that
                    // as a drop; any incoming frame, a heartbeat answer included, ends the wait.
                    s.setSoTimeout(heartbeatMs * 3);
                    s.setTcpNoDelay(true);
                    onConnected(s, address);
                    return;
                } catch (IOException e) {
                    Log.w(TAG, name + " connect " + address + " failed: " + e);
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        state = IDLE;
        scheduleReconnect();
    }

    private void onConnected(Socket s, RemoteAddress address) throws IOException {
        Log.i(TAG, name + " connected to " + address);
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        final int gen = ++generation;
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    Frame frame = Frame.readFrom(in);
                    run(() -> onFrame(gen, frame));
                }
            } catch (IOException e) {
                // After a drop or reconnect the generation has moved on, so this does nothing;
                // after shutdown the executor rejects it.
                run(() -> drop(gen, e));
            }
        }, "conn-" + name + "-reader");
        reader.setDaemon(true);
        reader.start();
        Pending login = new Pending(Frame.CMD_LOGIN, loginBody(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject body) {
                if (gen != generation) {
                    return;
                }
                state = READY;
                attempt = 0;
                heartbeat = executor.scheduleWithFixedDelay(() -> sendHeartbeat(gen), heartbeatMs, heartbeatMs,
                        TimeUnit.MILLISECONDS);
                // A request made here is posted as a new executor task, so it is written after the
                // queued requests that the loop below flushes.
                onLoggedIn();
                // The state check stops the flush when a write fails, since write then drops the
                // socket and sets IDLE; the rest wait for the next login.
                while (state == READY && !queued.isEmpty()) {
                    write(queued.poll());
                }
            }

            @Override
            public void onFail(int code, Throwable error) {
                Log.w(TAG, name + " login failed: " + code + " " + error);
                // A timeout, a nonzero err and an I/O error all end here: the socket is dropped
                // and a reconnect scheduled.
                drop(gen, error);
            }
        });
        login.timeout = executor.schedule(() -> onTimeout(login), requestTimeoutMs, TimeUnit.MILLISECONDS);
        write(login);
    }

    private void sendHeartbeat(int gen) {
        if (gen == generation && state == READY) {
            // Without a callback the heartbeat is never put in pending, so its answer reaches
            // onFrame unmatched.
            write(new Pending(Frame.CMD_HEARTBEAT, null, null));
        }
    }

    private void write(Pending p) {
        // Example: with nextSeq at 0xFFFFFFFF this frame gets 4294967295 and the next one gets 1.
        long seq = nextSeq;
        nextSeq = nextSeq >= 0xFFFFFFFFL ? 1 : nextSeq + 1;
        p.seq = seq;
        if (p.callback != null) {
            // Registered before writing so that if the write fails, drop below finds it and fails
            // it with ERR_IO.
            pending.put(seq, p);
        }
        try {
            new Frame(p.cmd, seq, uid, p.body).writeTo(out);
        } catch (IOException e) {
            drop(generation, e);
        }
    }

    private void onFrame(int gen, Frame frame) {
        if (gen != generation) {
            return;
        }
        // Seq 0 never matches a request, so pushes skip the lookup; removing the entry lets each
        // request finish at most once here.
        Pending p = frame.seq != 0 ? pending.remove(frame.seq) : null;
        if (p != null) {
            // A missing err counts as 0. Example: body {"err":5} without msg fails the request
            // with code 5 and message "server error 5".
            int err = frame.body.optInt("err", 0);
            if (err != 0) {
                p.fail(err, new IOException(frame.body.optString("msg", "server error " + err)));
            } else {
                p.succeed(frame.body);
            }
            return;
        }
        // Heartbeat answers match nothing in pending and are not passed to the sink.
        if (frame.cmd.equals(Frame.CMD_HEARTBEAT)) {
            return;
        }
        try {
            sink.onNewMsg(frame.body);
        } catch (RuntimeException e) {
            Log.e(TAG, name + " message listener failed", e);
        }
    }

    private void drop(int gen, Throwable error) {
        // Only the first error of the current socket counts; the reader's error after this close
        // carries an old generation and is ignored.
        if (gen != generation || state == SHUTDOWN) {
            return;
        }
        Log.w(TAG, name + " dropped: " + error);
        generation++;
        closeSocket();
        for (Pending p : new ArrayList<>(pending.values())) {
            p.fail(ERR_IO, error);
        }
        pending.clear();
        state = IDLE;
        scheduleReconnect();
    }

    private void scheduleReconnect() {
        // Attempts 0 to 4 wait 1000, 2000, 4000, 8000 and 16 000 ms; from attempt 5 the shift
        // gives 32 000, capped at 30 000. Capping the shift at 5 keeps a large attempt from
        // overflowing it.
        long delay = Math.min(1000L << Math.min(attempt, 5), RECONNECT_MAX_MS);
        attempt++;
        executor.schedule(() -> {
            // Skips the attempt unless the state is still IDLE, e.g. once reconnect() has
            // connected meanwhile or after shutdown.
            if (state == IDLE) {
                connect();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void onTimeout(Pending p) {
        if (p.done) {
            return;
        }
        // Removes the request from whichever list holds it; a queued request still has seq 0,
        // never a key in pending.
        pending.remove(p.seq);
        queued.remove(p);
        // A login that times out fails through its callback, which drops the socket.
        p.fail(ERR_TIMEOUT, new TimeoutException(name + " no answer to cmd " + p.cmd));
    }

    /**
     * Used on shutdown; unlike drop it also fails the queued requests.
     */
    private void failAll(int code, Throwable error) {
        for (Pending p : new ArrayList<>(pending.values())) {
            p.fail(code, error);
        }
        pending.clear();
        while (!queued.isEmpty()) {
            queued.poll().fail(code, error);
        }
    }

    private void closeSocket() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }

    /**
     * One request on the executor: write sets seq, done lets the callback fire at most once, and
     * timeout is the timer cancelled on finishing.
     */
    private static final class Pending {
        final UInt16 cmd;
        final JSONObject body;
        final ResponseCallback callback;
        long seq;
        boolean done;
        ScheduledFuture<?> timeout;

        Pending(UInt16 cmd, JSONObject body, ResponseCallback callback) {
            this.cmd = cmd;
            this.body = body;
            this.callback = callback;
        }

        void succeed(JSONObject body) {
            if (finish()) {
                callback.onResponse(body);
            }
        }

        void fail(int code, Throwable error) {
            if (finish()) {
                callback.onFail(code, error);
            }
        }

        /**
         * True only for the first finish of a request that has a callback; cancel(false) stops the
         * timeout if it has not run yet.
         */
        private boolean finish() {
            if (done || callback == null) {
                return false;
            }
            done = true;
            if (timeout != null) {
                timeout.cancel(false);
            }
            return true;
        }
    }
}
