package com.quavatro.cyvozo.mechanism.config;

/**
 * Client version, channel and licence of this build, see {@link ChannelConfig}.
 */
public class InkeConfig {

    public static String getClientVersion() {
        return ChannelConfig.getClientVersion();
    }

    public static String getChannelCode() {
        return ChannelConfig.getChannelCode();
    }

    public static String getLicenceId() {
        return ChannelConfig.getLicenceId();
    }
}
