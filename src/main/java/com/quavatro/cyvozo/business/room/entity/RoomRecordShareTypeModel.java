/*
 * Keeps one process-wide record-share type in a lazily created singleton. Callers read and change
 * it through getInstance(). Its value is "weixin_zone" until setShareType is called.
 */
package com.quavatro.cyvozo.business.room.entity;

public class RoomRecordShareTypeModel {
    private static volatile RoomRecordShareTypeModel instance = null;
    private RoomRecordShareTypeModel giftInfoDataCenter;
    private String shareType = "weixin_zone";

    /**
     * Double-checked locking: the volatile field and the second null test inside the lock mean
     * that racing first callers build only one instance.
     */
    public static RoomRecordShareTypeModel getInstance() {
        if (instance == null) {
            synchronized (RoomRecordShareTypeModel.class) {
                if (instance == null) {
                    instance = new RoomRecordShareTypeModel();
                }
            }
        }
        return instance;
    }

    public String getShareType() {
        return shareType;
    }

    /**
     * Replaces the value for every caller that shares the singleton. The value is not checked, so
     * null is stored as given.
     */
    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

}
