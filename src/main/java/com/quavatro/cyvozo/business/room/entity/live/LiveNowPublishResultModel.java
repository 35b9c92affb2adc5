/*
 * Wraps a publish response with two LiveNowPublishModel entries, live and info.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveNowPublishResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public LiveNowPublishModel live;

    public LiveNowPublishModel info;

    /**
     * Logs only live; info is not printed.
     */
    @Override
    public String toString() {
        return "LiveNowPublishResultModel [live=" + live + "]";
    }
}
