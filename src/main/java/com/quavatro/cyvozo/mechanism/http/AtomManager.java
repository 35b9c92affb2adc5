package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.atom.DeviceInfoManager;

/**
 * Reads the device atoms (the encoded device id and the OAID) that the common request parameters
 * carry, for consumers outside the HTTP layer such as the tracker.
 */
public class AtomManager {
    private static final AtomManager INSTANCE = new AtomManager();

    private AtomManager() {
    }

    public static AtomManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device id in the same encoded form the requests send as "evid".
     */
    public String getDevi() {
        return DeviceInfoManager.getInstance().getParams().getEncodedDeviceId();
    }

    public String getOaid() {
        return HttpClient.getInstance().getOaid();
    }
}
