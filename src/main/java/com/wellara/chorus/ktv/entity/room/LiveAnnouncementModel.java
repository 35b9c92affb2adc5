package com.wellara.chorus.ktv.entity.room;

import com.wellara.chorus.model.BaseModel;

/**
 * 获取公告请求相应data的内容.
 */

public class LiveAnnouncementModel extends BaseModel {

    /**
     * 公告内容.
     */
    public String announcement;

    /**
     * 公告标题.
     */
    public String title;

}
