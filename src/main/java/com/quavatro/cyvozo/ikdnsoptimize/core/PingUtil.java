/*
 * Tests whether an IP is reachable by running the system ping command once and timing it. ping
 * rejects addresses that are empty, start with a dash or contain whitespace. It returns -1 on
 * rejection, failure or output without "bytes from "; otherwise it returns the milliseconds from
 * starting the process to its exit.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PingUtil {

    // 返回rtt，-1则失败
    public static int ping(String ipAddress) {
        if (!isPingTarget(ipAddress)) {
            return -1;
        }
        // -c1 sends one packet, -s1 uses a one-byte payload and -W1 waits at most one second for a
        // reply.
        String cmd = String.format(Locale.US, "ping -c1 -s1 -W1 %s", ipAddress);
        int rtt = -1;
        try {
            rtt = execPing(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtt;
    }

    private static int execPing(String cmd) throws Exception {
        Runtime runtime = Runtime.getRuntime();

        final String trimCmd = cmd.trim();
        // The measured time includes starting the process and waiting for it to exit, not only the
        // network round trip.
        long startTime = System.currentTimeMillis();
        Process process = runtime.exec(trimCmd);
        try {
        process.waitFor();
        long endTime = System.currentTimeMillis();

        InputStream in = process.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        String content = sb.toString().toLowerCase(Locale.ROOT).trim();
        boolean isSuccess = isPingReplyValid(content);
        return isSuccess ? (int) (endTime - startTime) : -1;
        } finally {
            // Kills the process if it is still running and closes its input, output and error streams.
            process.destroy();
        }
    }

    private static boolean isPingTarget(String address) {
        // Runtime.exec splits the command on whitespace, so a leading dash would be read as a ping
        // option and embedded whitespace would add extra arguments.
        if (TextUtils.isEmpty(address) || address.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < address.length(); i++) {
            if (Character.isWhitespace(address.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPingReplyValid(String content) {
        boolean hasReply = !TextUtils.isEmpty(content) && content.indexOf("bytes from ") > 0;
        return hasReply;
    }
}
