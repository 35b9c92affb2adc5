/*
 * Turns raw network connect and disconnect callbacks into deduplicated events. Connected networks
 * are kept in a map keyed by network handle. The subclass hooks run only on the first connect of a
 * handle and on the disconnect of a handle that is in the map.
 */
package com.ixnefen.transcoder.utils;

import android.util.LongSparseArray;

import com.ixnefen.third_party.NetworkMonitorAutoDetect;
import com.ixnefen.transcoder.PSLog;

public abstract class SimpleNetworkObserver implements NetworkMonitorAutoDetect.Observer {

    private static final String TAG = "AndroidReachability";
    /**
     * Holds one entry per connected handle, with an initial capacity of 4.
     */
    private LongSparseArray<NetworkMonitorAutoDetect.NetworkInformation> mConnectionInfo = new LongSparseArray<>(4);

    @Override
    public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
        PSLog.s(TAG, "onNetworkConnect: " + networkInfo);
        // A repeat connect for a known handle is only logged, and the first stored info for it is
        // kept.
        if (mConnectionInfo.get(networkInfo.handle) == null) {
            mConnectionInfo.put(networkInfo.handle, networkInfo);
            PSLog.s(TAG, "onNetworkConnect new network connected, all networks now: " + mConnectionInfo);
            onNetworkFirstConnect(networkInfo);
        } else {
            PSLog.s(TAG, "onNetworkConnect already connected");
        }
    }

    @Override
    public void onNetworkDisconnect(long networkHandle) {
        NetworkMonitorAutoDetect.NetworkInformation networkInformation = mConnectionInfo.get(networkHandle);
        // A disconnect for an unknown handle is dropped, so the abstract hook never receives null.
        if (networkInformation == null) {
            PSLog.s(TAG, "onNetworkDisconnect " + networkHandle + ", but it's unknown, ignoring");
            return;
        }
        // Removed before the hook runs, so the hook sees the map without it, and a later connect
        // of the same handle counts as a first connect again.
        mConnectionInfo.remove(networkHandle);
        PSLog.s(TAG, "onNetworkDisconnect: " + networkInformation);
        PSLog.s(TAG, "onNetworkDisconnect existing network disconnected, all networks now: " + mConnectionInfo);
        onNetworkDisconnect(networkInformation);
    }

    protected abstract void onNetworkFirstConnect(NetworkMonitorAutoDetect.NetworkInformation info);

    protected abstract void onNetworkDisconnect(NetworkMonitorAutoDetect.NetworkInformation info);
}
