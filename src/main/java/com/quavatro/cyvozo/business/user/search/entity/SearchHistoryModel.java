/*
 * One saved search row: owner uid, term, sort time, and an id that saveHistory requires to be
 * nonzero.
 */
package com.quavatro.cyvozo.business.user.search.entity;

public class SearchHistoryModel {
    public int uid;
    public String title;
    /**
     * 来构造时间排序的key
     */
    public long millisecond;
    /**
     * 来构造唯一值
     */
    public long otherId;
}
