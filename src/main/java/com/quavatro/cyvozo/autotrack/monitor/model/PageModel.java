package com.quavatro.cyvozo.autotrack.monitor.model;

/**
 * One page visit: the page, the page it was entered from, when it started and how long it stayed.
 */
public class PageModel {
    public String type = "page";
    public String pageId;
    public String refer;
    public long startTime;
    public long stayTime;

    @Override
    public String toString() {
        return "PageModel{pageId='" + pageId + "', refer='" + refer + "', startTime=" + startTime + ", stayTime=" + stayTime + '}';
    }
}
