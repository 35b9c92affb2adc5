/*
 * Holds the share data read by the QQ, QZone and WeChat sharers. localImage together with a
 * non-empty imagePath selects a local-image share; otherwise title, content, targetUrl and
 * imageUrl form a link share.
 */
package com.quavatro.cyvozo.webkit.share.sharing;

import com.quavatro.cyvozo.common.widget.webkit.bridge.model.BridgeModel;

import java.util.ArrayList;
import java.util.List;

public class ShareModel {

    public boolean localImage = false;

    public String shareType;

    public String imagePath;

    public String title;

    public String picUrl;

    public String imageUrl;

    public ArrayList<String> picUrls;

    public String content;

    public String targetUrl;//被分享的URL

    public List<BridgeModel.ShareInfo> shareItems;

    public ShareModel() {

    }

    /**
     * localImage stays false, so a model built here takes the web-link path unless the flag is set
     * later; imageUrl is the second argument and imagePath the third.
     */
    public ShareModel(final String title, final String imageUrl, String imagePath, final String targetUrl,
                      final String content) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.imagePath = imagePath;
        this.content = content;
    }
}
