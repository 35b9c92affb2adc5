/*
 * Runs the connection against a local socket server. ConnectionManager logs in as user 42 at the
 * address put in a system property, a message sent through SendExecutor gets its answer through
 * the callback, and a frame pushed by the server reaches a NewMsgListener registered on
 * ConnClient. The server thread reads frames with Frame.readFrom, queues each one for the test,
 * echoes the body's text back and pushes command 301 after command 300. The test then expects, in
 * order, the login frame, the echoed answer, the sent frame and the push.
 */
package com.wellara.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellara.conn.core.Frame;
import com.wellara.conn.core.listener.NewMsgListener;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.extend.send.SendCallback;
import com.wellara.conn.extend.send.SendExecutor;
import com.wellara.conn.extend.send.SendRequest;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The access connection logs in to the address of the "wellara.conn.address" setting, gets the
 * answer to a sent message and hands pushed messages to the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        // The connection is stopped before the socket closes, and the property is cleared so a
        // later test does not dial this port.
        ConnectionManager.getInstance().stopUa();
        System.clearProperty(ConnectionManager.ADDRESS_PROPERTY);
        server.close();
    }

    @Test
    public void logsInAnswersAndPushes() throws Exception {
        // Port 0 takes any free port, and the loopback address keeps the server local.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty(ConnectionManager.ADDRESS_PROPERTY, "127.0.0.1:" + server.getLocalPort());
        BlockingQueue<Frame> received = new ArrayBlockingQueue<>(10);
        Thread fakeServer = new Thread(() -> {
            // Closing the server in tearDown makes accept throw, which ends this loop; a failure
            // on one connection is dropped and the next one is accepted.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s, received);
                } catch (Exception ignored) {
                }
            }
        });
        fakeServer.start();
        BlockingQueue<JSONObject> pushed = new ArrayBlockingQueue<>(10);
        NewMsgListener listener = pushed::add;
        ConnClient.getInstance().addMsgListener(listener);
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(10);
        try {
            ConnectionManager.getInstance().startUa(UInt64.of(42), "test");
            new SendExecutor().send(SendRequest.create(UInt16.of(300), new JSONObject().put("text", "hi"))
                    .callback(new SendCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            answers.add(response);
                        }

                        @Override
                        public void onFail(int code, Throwable error) {
                            answers.add(code);
                        }
                    }).build());

            // Five-second polls make a missing frame or answer come back as null and fail the test
            // instead of hanging it.
            Frame login = received.poll(5, TimeUnit.SECONDS);
            assertEquals(Frame.CMD_LOGIN, login.cmd);
            assertEquals("42", login.body.getString("uid"));
            Object answer = answers.poll(5, TimeUnit.SECONDS);
            assertTrue(String.valueOf(answer), answer instanceof JSONObject);
            assertEquals("hi", ((JSONObject) answer).getString("echo"));
            // The second queued frame is the sent message, which carries the logged-in uid.
            assertEquals(42, received.poll(5, TimeUnit.SECONDS).uid.longValue());
            assertEquals("s.m", pushed.poll(5, TimeUnit.SECONDS).getString("ev"));
        } finally {
            // ConnClient is reached through getInstance, so the listener is removed even when an
            // assertion fails.
            ConnClient.getInstance().removeMsgListener(listener);
        }
    }

    /** Answers the frames of one connection; a stray one of an earlier test (another user reconnecting) is turned away. */
    private static void serve(Socket s, BlockingQueue<Frame> received) throws Exception {
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            Frame frame = Frame.readFrom(in);
            // A frame from any other uid ends this connection and closes its socket, leaving
            // accept free for the next one.
            if (frame.uid.longValue() != 42) return;
            received.add(frame);
            JSONObject answer = new JSONObject().put("err", 0).put("echo", frame.body.optString("text"));
            // The answer repeats the request's command and sequence number and echoes its text, so
            // the send of "hi" is answered with echo "hi".
            new Frame(frame.cmd, frame.seq, frame.uid, answer).writeTo(out);
            if (frame.cmd.intValue() == 300) {
                // The push uses sequence 0 and command 301 and follows the answer on the same
                // connection.
                new Frame(UInt16.of(301), 0, frame.uid, new JSONObject().put("ev", "s.m")).writeTo(out);
            }
        }
    }
}
