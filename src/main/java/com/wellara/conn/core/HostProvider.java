package com.wellara.conn.core;

import com.wellara.conn.core.address.RemoteAddress;

import java.util.List;

/**
 * Where a connection connects to. A connection asks again before every attempt and tries the
 * addresses in the order given.
 */
public interface HostProvider {
    /**
     * Addresses of the access (UA) servers, which carry the user's own requests.
     */
    List<RemoteAddress> uaHosts();

    /**
     * Addresses of the broadcast (SA) servers of a slot, which carry group broadcasts.
     */
    List<RemoteAddress> saHosts(int slot);
}
