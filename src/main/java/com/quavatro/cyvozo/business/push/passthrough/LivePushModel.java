/*
 * Records a live-start push by time, notification id and creator id; ordering follows pushTime,
 * while equality and hash follow creatorId alone.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import java.io.Serializable;

public class LivePushModel implements Serializable, Comparable {

    public static final int LIVE_START_ID = 0x7ffff;
    public static final int ID_LENGTH = 10;
    public static final int LIVE_GAPTIME = 60 * 20;

    public long pushTime;
    public int pushNotifyId;
    public int creatorId;

    public LivePushModel(long ct, int pnid, int cid) {
        pushTime = ct;
        pushNotifyId = pnid;
        creatorId = cid;
    }

    @Override
    public int compareTo(Object aThat) {
        // Anything that is not a LivePushModel, null included, compares as equal (0).
        if (null != aThat && aThat instanceof LivePushModel) {
            final LivePushModel that = (LivePushModel) aThat;

            return (int) (this.pushTime - that.pushTime);
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LivePushModel)) {
            return false;
        }
        final LivePushModel that = (LivePushModel) obj;

        // Two pushes from the same creator are equal whatever their times, so a hash set keeps one
        // entry per creator.
        return this.creatorId == that.creatorId;
    }

    @Override
    public int hashCode() {
        return creatorId;
    }
}
