package com.quavatro.cyvozo.autotrack.monitor.model;

/**
 * One click: on which page, which view (id name, class, text, list position) and when.
 */
public class BehaviorModel {
    public String type = "click";
    public String pageId;
    public String viewId;
    public String viewClass;
    public String viewText;
    public int position = -1;
    public long time;

    @Override
    public String toString() {
        return "BehaviorModel{pageId='" + pageId + "', viewId='" + viewId + "', viewClass='" + viewClass
                + "', viewText='" + viewText + "', position=" + position + ", time=" + time + '}';
    }
}
