/*
 * Holds one tab's title, key, id, selection value, offline time and flags as a Serializable value
 * object. Instances are built through the constructor and adjusted through setters. Equality rests
 * on key, title and selection only, and equals and hashCode use the same three fields, so
 * categories behave consistently in sets and maps.
 */
package com.quavatro.cyvozo.mechanism.tabsdk;

import android.text.TextUtils;

import java.io.Serializable;

public class TabCategory implements Serializable {

    public static final int TAB_CITY = 1;

    public static final String TAB_KEY = "TAB_KEY";
    public static final String TAB_TITLE = "TAB_TITLE";
    public static final String TAB_PRELIVE = "TAB_PRELIVE";

    /**
     * Fixed so that serialized instances stay readable across builds whose fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public TabCategory(String tab_title, String tab_key, String tab_id, int selected, long offline_time) {
        this.tab_title = tab_title;
        this.tab_key = tab_key;
        this.tab_id = tab_id;
        this.selected = selected;
        this.offline_time = offline_time;
    }

    private String tab_title;
    private String tab_key;
    private String tab_id;
    private int selected;
    private String icon;
    private long offline_time;
    private boolean use_local = false;//是否使用本地数据
    private boolean isPreLive = false;
    /**
     * A value of 1 matches TAB_CITY.
     */
    private int tab_type;//1：同城

    public String getTab_title() {
        return tab_title;
    }

    public void setTab_title(String tab_title) {
        this.tab_title = tab_title;
    }

    public String getTab_key() {
        return tab_key;
    }

    public void setTab_key(String tab_key) {
        this.tab_key = tab_key;
    }


    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }


    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public long getOffline_time() {
        return offline_time;
    }

    /**
     * Takes an int that is widened into the long field, so an offline time beyond int range can
     * only come in through the constructor.
     */
    public void setOffline_time(int offlineTime) {
        offline_time = offlineTime;
    }


    public boolean isUse_local() {
        return use_local;
    }

    public void setUse_local(boolean use_local) {
        this.use_local = use_local;
    }

    public boolean isPreLive() {
        return isPreLive;
    }

    public void setPreLive(boolean isPreLive) {
        this.isPreLive = isPreLive;
    }

    public int getTabType() {
        return tab_type;
    }

    public void setTabType(int TabType) {
        tab_type = TabType;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof TabCategory)) {
            return false;
        }

        TabCategory category = (TabCategory) obj;
        // An empty or null key or title on this side makes the result false, so such a tab never
        // equals a distinct instance, even one with identical fields. Tab_id, icon, offline_time
        // and the flags play no part in the comparison.
        return
                !TextUtils.isEmpty(tab_key) &&
                        !TextUtils.isEmpty(tab_title) &&
                        tab_key.equals(category.getTab_key()) &&
                        tab_title.equals(category.getTab_title()) &&
                        selected == category.getSelected();

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null counted as 0, so equal tabs always share
        // a hash. For example, a null title and null key with selected 2 gives 31*(31*0+0)+2 = 2.
        int result = tab_title != null ? tab_title.hashCode() : 0;
        result = 31 * result + (tab_key != null ? tab_key.hashCode() : 0);
        result = 31 * result + selected;
        return result;
    }
}
