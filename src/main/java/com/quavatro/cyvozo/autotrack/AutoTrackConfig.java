package com.quavatro.cyvozo.autotrack;

/**
 * What the auto-track module sends with each batch and where: the app and user identifiers, the
 * client's version/licence/channel, and the config and upload urls.
 */
public class AutoTrackConfig {
    public String appid;
    public String appToken;
    public String userToken;
    public String biz;
    public String uid;
    public String cv;
    public String lc;
    public String cc;
    public String devi;
    public String smid;
    public String configUrl;
    public String uploadUrl;
    public boolean debuggable;
}
