package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge message "shareUrl": what the page wants to share, with per-channel variants in shareItems.
 */
public class BridgeModel implements ProguardKeep {
    public String action;
    public Data data;

    public static class Data implements ProguardKeep {
        public String title;
        public String content;
        public String imageUrl;
        /** The shared page. */
        public String url;
        public String targetUrl;
        public ArrayList<String> picUrls;
        public String shareType;
        public List<ShareInfo> shareItems;
    }

    /** The share of one channel (type). */
    public static class ShareInfo implements ProguardKeep {
        public static final String TYPE_WECHAT = "weixin";
        public static final String TYPE_MOMENTS = "weixin_zone";

        public String type;
        public String title;
        public String content;
        public String imageUrl;
        public String url;
    }
}
