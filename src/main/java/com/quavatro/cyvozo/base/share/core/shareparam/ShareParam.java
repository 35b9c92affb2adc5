/*
 * Base holder of the text part of a share: title, content and target url, each unchecked, possibly
 * null and settable after construction.
 */
package com.quavatro.cyvozo.base.share.core.shareparam;

/**
 * What is shared: a title, a text and the page it links to; subclasses add the image.
 */
public abstract class ShareParam {
    private String title;
    private String content;
    private String targetUrl;

    public ShareParam() {
    }

    public ShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        // Values are inserted as they are, so a null field prints as 'null', e.g.
        // ShareParamImage{title='A', content='null', targetUrl='u'}.
        return getClass().getSimpleName() + "{title='" + title + "', content='" + content + "', targetUrl='" + targetUrl + "'}";
    }
}
