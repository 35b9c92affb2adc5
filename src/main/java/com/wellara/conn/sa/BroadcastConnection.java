/*
 * Specialises Connection for broadcast servers. hosts() asks the HostProvider for the servers of
 * the current slot, the login body carries the slot, and sync sends the group and slot. subscribe
 * and unsubscribe send their commands and record whether the connection should stay subscribed;
 * onLoggedIn reads that record after every login to subscribe again. The results of these commands
 * are only logged.
 */
package com.wellara.conn.sa;

import android.util.Log;

import com.wellara.conn.core.Connection;
import com.wellara.conn.core.Frame;
import com.wellara.conn.core.HostProvider;
import com.wellara.conn.core.address.RemoteAddress;
import com.wellara.conn.core.listener.NewMsgListener;
import com.wellara.conn.core.uint.UInt64;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connection to the broadcast servers of one slot that receives the broadcasts of one group
 * (a room). After a reconnect it subscribes again if it was subscribed.
 */
public class BroadcastConnection extends Connection {
    private final HostProvider hosts;
    /**
     * Volatile because callers set these on their own threads while the connection's thread reads
     * them to build bodies and choose hosts.
     */
    private volatile String groupId = "";
    private volatile int slot;
    private volatile boolean subscribed;

    public BroadcastConnection(UInt64 uid, NewMsgListener sink, HostProvider hosts) {
        super("sa", uid, sink);
        this.hosts = hosts;
    }

    /**
     * Takes effect for the next subscribe, unsubscribe and sync; the slot also picks the servers of
     * the next connection attempt.
     */
    public void setGroup(String groupId, int slot) {
        this.groupId = groupId != null ? groupId : "";
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public String getGroupId() {
        return groupId;
    }

    public void subscribe() {
        // Set before sending, so even if this request fails or waits for login, the next login
        // subscribes again.
        subscribed = true;
        request(Frame.CMD_SUBSCRIBE, groupBody(), new LogCallback("subscribe " + groupId));
    }

    public void unsubscribe() {
        subscribed = false;
        request(Frame.CMD_UNSUBSCRIBE, groupBody(), new LogCallback("unsubscribe " + groupId));
    }

    @Override
    protected List<RemoteAddress> hosts() {
        return hosts.saHosts(slot);
    }

    @Override
    protected JSONObject loginBody() {
        JSONObject body = super.loginBody();
        try {
            body.put("slot", slot);
        } catch (JSONException e) {
            // constant key
        }
        return body;
    }

    @Override
    protected JSONObject syncBody() {
        return groupBody();
    }

    @Override
    protected void onLoggedIn() {
        if (subscribed) {
            request(Frame.CMD_SUBSCRIBE, groupBody(), new LogCallback("subscribe again " + groupId));
        }
    }

    private JSONObject groupBody() {
        JSONObject body = new JSONObject();
        try {
            // An unset group is sent as "" and an unset slot as 0.
            body.put("group", groupId);
            body.put("slot", slot);
        } catch (JSONException e) {
            // constant keys
        }
        return body;
    }

    /**
     * For requests whose result no caller waits on: success and failure are only logged.
     */
    private static final class LogCallback implements ResponseCallback {
        private final String what;

        LogCallback(String what) {
            this.what = what;
        }

        @Override
        public void onResponse(JSONObject body) {
            Log.i("BroadcastConnection", what + " ok");
        }

        @Override
        public void onFail(int code, Throwable error) {
            Log.w("BroadcastConnection", what + " failed: " + code + " " + error);
        }
    }
}
