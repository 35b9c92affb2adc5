/*
 * Gson model of the connection config response. It holds user-side address strings, per-slot
 * entries that each carry addresses and backup URLs, and integer timeouts. getUaHost and
 * getSaSlotHost turn "host:port" strings into RemoteAddress lists in shuffled order and skip
 * malformed entries. getSaBackupSlotUrl passes the backup URL lists through, keyed by slot. Slots
 * whose lists are empty are left out of both maps, and a null or empty slot list gives an empty
 * immutable map.
 */
package com.quavatro.cyvozo.conn.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.wellara.conn.core.address.RemoteAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnConfig extends BaseModel implements ProguardKeep {

    /**
     * Strings in "host:port" form, turned into addresses by getUaHost.
     */
    @SerializedName("uaip")
    public List<String> uaip;
    /**
     * If two entries share a slot number, the later one overwrites the earlier in both derived
     * maps.
     */
    @SerializedName("slot_saip")
    public List<SaHost> slot_saip;
    /**
     * ConnTimeouts.apply copies these timeouts into preferences and keeps only values from 1 to
     * 99. A field absent from the JSON stays 0 and is ignored there.
     */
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

    /**
     * Example: slot 1 with ["a:1","bad"] maps to [a:1], and slot 2 with only ["bad"] is omitted.
     */
    Map<Integer, List<RemoteAddress>> getSaSlotHost() {
        if (CollectionUtils.isEmpty(slot_saip)) {
            return Collections.emptyMap();
        }

        Map<Integer, List<RemoteAddress>> saHost = new HashMap<>();
        for (SaHost saSlotHost : slot_saip) {
            List<RemoteAddress> addresses = transIpList2RemoteSocketAddrs(saSlotHost.ip);
            if (!CollectionUtils.isEmpty(addresses)) {
                saHost.put(saSlotHost.slot, addresses);
            }
        }

        return saHost;
    }

    /**
     * The map holds each entry's own backup_uri list object, not a new list.
     */
    public Map<Integer, List<String>> getSaBackupSlotUrl(){
        if(CollectionUtils.isEmpty(slot_saip)){
            return Collections.emptyMap();
        }

        Map<Integer, List<String>> backupUrls = new HashMap<>();
        for(SaHost saSlotHost: slot_saip){
            List<String> slotUrls = saSlotHost.backup_uri;
            if(!CollectionUtils.isEmpty(slotUrls)){
                backupUrls.put(saSlotHost.slot, slotUrls);
            }
        }
        return backupUrls;
    }

    public List<RemoteAddress> getUaHost() {
        return transIpList2RemoteSocketAddrs(uaip);
    }

    /**
     * Each call reshuffles the list, so the order of addresses differs from call to call.
     */
    private List<RemoteAddress> transIpList2RemoteSocketAddrs(List<String> ipList) {
        if (CollectionUtils.isEmpty(ipList)) {
            return Collections.emptyList();
        }
        List<RemoteAddress> hosts = new ArrayList<>(ipList.size());
        for (String ip : ipList) {
            RemoteAddress remoteAddress = trans2RemoteSocketAddr(ip);
            if (remoteAddress != null) {
                hosts.add(remoteAddress);
            }
        }
        Collections.shuffle(hosts);
        return hosts;
    }

    /**
     * Any non-empty host and any integer port are accepted, including 0 or negative ports, which
     * AddressStore.parse would reject. "h:443" gives h and 443, "h" gives null, and "h:x" gives
     * null through the caught NumberFormatException.
     */
    private static RemoteAddress trans2RemoteSocketAddr(String ip) {
        String[] segment = ip.split(":");
        if (segment.length != 2) return null;
        try {
            int port = Integer.parseInt(segment[1]);
            String host = segment[0];
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            return new RemoteAddress(host, port);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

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
}
