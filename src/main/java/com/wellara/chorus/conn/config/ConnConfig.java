/*
 * Gson-mapped connection settings: a UA address list, per-slot SA address and backup URI lists,
 * and several integer timeouts. "host:port" strings are turned into shuffled RemoteAddress lists,
 * and malformed entries are dropped. Slot-keyed maps leave out slots that have nothing usable.
 * ConnConfigManager reads these getters after each successful fetch.
 */
package com.wellara.chorus.conn.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnConfig extends BaseModel implements ProguardKeep {

    @SerializedName("uaip")
    public List<String> uaip;
    @SerializedName("slot_saip")
    public List<SaHost> slot_saip;

    @SerializedName("uaconnect_timeout")
    public int uaconnect_timeout;
    @SerializedName("saconnect_timeout")
    public int saconnect_timeout;
    @SerializedName("sa_backup_connect_timeout")
    public int sa_backup_connect_timeout;
    @SerializedName("sa_backup_readtimeout")
    public int sa_backup_readtimeout;
    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;
    @SerializedName("handshake_timeout")
    public int handshake_timeout;
    @SerializedName("ua_login_timeout")
    public int ua_login_timeout;
    @SerializedName("subscribe_timeout")
    public int subscribe_timeout;


    Map<Integer, List<com.wellara.conn.core.address.RemoteAddress>> getSaSlotHost() {
        // A null or empty slot list yields an empty map, which the caller cannot modify.
        if (com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(slot_saip)) {
            return Collections.emptyMap();
        }
        final HashMap<Integer, List<com.wellara.conn.core.address.RemoteAddress>> map = new HashMap<>();
        for (SaHost host : slot_saip) {
            // Each address list is shuffled independently for every slot.
            List<com.wellara.conn.core.address.RemoteAddress> addrs = transIpList2RemoteSocketAddrs(host.ip);
            if (!com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(addrs)) {
                // A slot with no valid address is left out, and a repeated slot number overwrites
                // the earlier entry.
                map.put(host.slot, addrs);
            }
        }
        return map;
    }

    /**
     * 获取slot对应的备用地址
     *
     * @return map
     */
    public Map<Integer, List<String>> getSaBackupSlotUrl() {
        // The backup URIs stay plain strings; they are neither parsed nor shuffled, unlike the ip
        // lists.
        if (com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(slot_saip)) {
            return Collections.emptyMap();
        }
        final HashMap<Integer, List<String>> map = new HashMap<>();
        for (SaHost host : slot_saip) {
            List<String> backupUrl = host.backup_uri;
            if (!com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(backupUrl)) {
                // The map stores the host's own list, not a copy, so changes to one show in the
                // other.
                map.put(host.slot, backupUrl);
            }
        }
        return map;
    }

    public List<com.wellara.conn.core.address.RemoteAddress> getUaHost() {
        // The list is reshuffled on every call, so two calls can return different orders.
        return transIpList2RemoteSocketAddrs(uaip);
    }

    @NonNull
    private List<com.wellara.conn.core.address.RemoteAddress> transIpList2RemoteSocketAddrs(List<String> ipList) {
        if (com.quavatro.cyvozo.base.utils.collection.CollectionUtils.isEmpty(ipList)) {
            return Collections.emptyList();
        }
        List<com.wellara.conn.core.address.RemoteAddress> addrs = new ArrayList<>(ipList.size());
        for (String sip : ipList) {
            com.wellara.conn.core.address.RemoteAddress addr = trans2RemoteSocketAddr(sip);
            if (addr != null) {
                addrs.add(addr);
            }
        }
        // The order is random on every call; for example, [a, b, c] may come back as [c, a, b].
        Collections.shuffle(addrs);
        return addrs;
    }

    private static com.wellara.conn.core.address.RemoteAddress trans2RemoteSocketAddr(String ip) {
        String[] array = ip.split(":");
        if (array.length != 2) {
            return null;
        }
        try {
            // A non-numeric port such as "abc" throws here and is turned into null by the catch.
            int port = Integer.parseInt(array[1]);
            String host = array[0];
            // ":80" splits into "" and "80", so the empty-host check is what rejects it.
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            return new com.wellara.conn.core.address.RemoteAddress(host, port);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

    }

    @NonNull
    @Override
    public String toString() {
        return "ConnConfig{" +
            "uaip=" + uaip +
            ", slot_saip=" + slot_saip +
            ", uaconnect_timeout=" + uaconnect_timeout +
            ", saconnect_timeout=" + saconnect_timeout +
            ", sa_backup_connect_timeout=" + sa_backup_connect_timeout +
            ", sa_backup_readtimeout=" + sa_backup_readtimeout +
            ", heartbeat_interval=" + heartbeat_interval +
            ", handshake_timeout=" + handshake_timeout +
            ", ua_login_timeout=" + ua_login_timeout +
            ", subscribe_timeout=" + subscribe_timeout +
            '}';
    }

    /**
     * One slot's entry: its number, its "host:port" address list and its backup URI list.
     */
    public static class SaHost implements ProguardKeep {

        @SerializedName("slot")
        public int slot;
        @SerializedName("ip")
        public List<String> ip;
        @SerializedName("backup_uri")
        public List<String> backup_uri;

        @Override
        public String toString() {
            return "SaHost{" +
                "slot=" + slot +
                ", ip=" + ip +
                ", backup_uri=" + backup_uri +
                '}';
        }
    }
}
