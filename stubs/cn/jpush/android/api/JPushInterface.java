/*
 * Stand-in for the JPush SDK (cn.jpush.android, not served): init connects to the push side of the stand-in server on
 * this machine (setting jpush.address, host:port of its long connection; none when unset), which gives the registration
 * ID, and keeps the connection (again 3 s after it is lost, while the setting stays). As the SDK does, it hands the
 * registration ID to the app's JPush receiver (the manifest's receiver of cn.jpush.android.intent.RECEIVE_MESSAGE:
 * onRegister the first time, then onConnected) and each pass-through message the server sends to its onMessage.
 * Frames as the server's long connection reads them: int32 length = 14 + body, uint16 cmd, uint32 seq, uint64 uid,
 * UTF-8 JSON; 7001 {registration_id, package} registers, 7002 {message} is a message (stubs/server/Push.java).
 */
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class JPushInterface {
    private static volatile String registrationId = "";
    private static volatile Connection connection;

    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
        String address = System.getProperty("jpush.address");
        Connection old = connection;
        connection = address == null || address.isEmpty() ? null : new Connection(context.getApplicationContext(), address);
        if (old != null) old.close();
        if (connection != null) connection.start();
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** The connection to the push side, on a thread of its own. */
    private static final class Connection extends Thread {
        private final Context app;
        private final String address;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Socket socket;

        Connection(Context app, String address) {
            super("jpush");
            setDaemon(true);
            this.app = app;
            this.address = address;
        }

        @Override
        public void run() {
            while (connection == this && address.equals(System.getProperty("jpush.address"))) {
                boolean connected = false;
                try (Socket s = new Socket(address.substring(0, address.lastIndexOf(':')), Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)))) {
                    socket = s;
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    write(out, 7001, 1, new JSONObject().put("registration_id", registrationId).put("package", app.getPackageName()));
                    while (true) {
                        int length = in.readInt();
                        int cmd = in.readUnsignedShort();
                        in.readInt(); // seq
                        in.readLong(); // uid
                        byte[] bytes = new byte[length - 14];
                        in.readFully(bytes);
                        JSONObject body = new JSONObject(bytes.length == 0 ? "{}" : new String(bytes, StandardCharsets.UTF_8));
                        if (cmd == 7001) {
                            boolean first = registrationId.isEmpty();
                            registrationId = body.getString("registration_id");
                            if (first) deliver(new Intent().putExtra("cn.jpush.android.REGISTRATION_ID", registrationId));
                            connected = true;
                            deliver(new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
                        } else if (cmd == 7002) {
                            deliver(new Intent().putExtra("cn.jpush.android.MESSAGE", body.getString("message")));
                        }
                    }
                } catch (Exception e) {
                    if (connected) deliver(new Intent().putExtra("cn.jpush.android.CONNECTION_CHANGE", false));
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static void write(DataOutputStream out, int cmd, int seq, JSONObject body) throws IOException {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            out.writeInt(14 + bytes.length);
            out.writeShort(cmd);
            out.writeInt(seq);
            out.writeLong(0);
            out.write(bytes);
            out.flush();
        }

        /** A broadcast to the app's JPush receivers, on the main thread, unless a later init has taken over. */
        private void deliver(Intent intent) {
            intent.setAction("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
            main.post(() -> {
                if (connection != this) return;
                for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    app.sendBroadcast(new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
                }
            });
        }

        void close() {
            interrupt();
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
