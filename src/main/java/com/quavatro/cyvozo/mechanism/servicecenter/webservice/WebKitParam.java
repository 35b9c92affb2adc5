/*
 * Serializable bundle describing a web page to open: its url and title, plus type, download,
 * share, live-id and origin fields. The constructors pass the given url through
 * RequestParams.buildUrl. Unless signing is turned off, they then compute UrlHelper.sign over that
 * built url and append the signature with UrlHelper.appendSignature. The setters store values as
 * given, so setUrl bypasses both building and signing.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.webservice;

import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.http.UrlHelper;

import java.io.Serializable;

public class WebKitParam implements Serializable {

    public static final String WEBKIT_PARAMS = "WEBKIT_PARAMS";
    /**
     * A fixed serialization id keeps the same id across changes to the class, so previously
     * serialized instances still match it.
     */
    private static final long serialVersionUID = 4832666586721969078L;
    private String from = "";

    private String url = "";
    private String title = "";
    /**
     * Defaults to TYPE_NORMAL (4). The forward reference compiles because that field is a
     * compile-time constant.
     */
    private int type = TYPE_NORMAL;
    private boolean downCancelAllow = false;
    private String downFileName = "";

    private String share_img = "";
    private String share_title = "";
    private String share_desc = "";

    private String live_id = "";

    public static final int TYPE_NORMAL = 4;


    /**
     * A public field that defaults to true. It has no accessor and toString leaves it out.
     */
    public boolean canLongClick = true;

    /**
     * When isSig is true, the url is rebuilt first and the signature is computed over the rebuilt
     * string. Signing the raw argument would sign a different string from the one stored. When
     * isSig is false, the flag is also passed to RequestParams and the built url is stored
     * unsigned.
     */
    public WebKitParam(String url, boolean isSig) {

        if (isSig) {
            RequestParams params = new RequestParams(url);
            url = params.buildUrl();
            this.url = UrlHelper.appendSignature(url, UrlHelper.sign(url));
        } else {
            RequestParams params = new RequestParams(url, isSig);
            this.url = params.buildUrl();
        }

    }

    /**
     * Takes the same path as the signed branch of the (url, isSig) constructor: build, sign the
     * built url, append the signature.
     */
    public WebKitParam(String url) {

        RequestParams params = new RequestParams(url);
        url = params.buildUrl();
        this.url = UrlHelper.appendSignature(url, UrlHelper.sign(url));
    }

    /**
     * Delegates building and optional signing first, then sets the title. The order of the url and
     * title arguments is the reverse of the (title, url) constructors.
     */
    public WebKitParam(String url, boolean isSig, String title) {
        this(url, isSig);
        this.title = title;
    }

    /**
     * Signs only when mParams.isNeedAtomParams() is true. Otherwise it stores the built url
     * unsigned. The title is set before the url is built.
     */
    public WebKitParam(String mTitle, RequestParams mParams) {
        this.title = mTitle;
        if (mParams.isNeedAtomParams()) {
            String urlStr = mParams.buildUrl();
            this.url = UrlHelper.appendSignature(urlStr, UrlHelper.sign(urlStr));
        } else {
            this.url = mParams.buildUrl();
        }
    }

    /**
     * Chains through the (title, url) constructor to the single-url constructor, so this url is
     * always signed. from is assigned last.
     */
    public WebKitParam(String mTitle, String mUrl, String from) {
        this(mTitle, mUrl);
        this.from = from;
    }

    /**
     * The title comes first and the url second, unlike the (url, isSig, title) form. The url
     * always goes through the signing constructor.
     */
    public WebKitParam(String mTitle, String mUrl) {
        this(mUrl);
        this.title = mTitle;
    }


    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the url exactly as given, with no buildUrl call and no signature.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDownCancelAllow() {
        return downCancelAllow;
    }

    public void setDownCancelAllow(boolean downCancelAllow) {
        this.downCancelAllow = downCancelAllow;
    }

    public String getDownFileName() {
        return downFileName;
    }

    public void setDownFileName(String downFileName) {
        this.downFileName = downFileName;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    public String getLiveId() {
        return live_id;
    }

    /**
     * Writes live_id, which toString does not include.
     */
    public void setLiveId(String live_id) {
        this.live_id = live_id;

    }

    /**
     * Leaves out live_id and canLongClick. It prints from without quotes while the string fields
     * are quoted.
     */
    @Override
    public String toString() {
        return "WebKitParam{" +
                "from=" + from +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", downCancelAllow=" + downCancelAllow +
                ", downFileName='" + downFileName + '\'' +
                ", share_img='" + share_img + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_desc='" + share_desc + '\'' +
                '}';
    }
}
