/*
 * Holds the fields of a notification push decoded from JSON; its string fields start as empty
 * strings rather than null.
 */
package com.quavatro.cyvozo.business.push.notify;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 通知推送的消息模型
 */
public class NotifyPushModel implements ProguardKeep {

    /**
     * 推送任务id
     */
    public String taskid = "";

    /**
     * 推送消息的类型
     */
    public String type = "";

    /**
     * 推送消息的link
     */
    public String link = "";

    /**
     * timestamp
     */
    public long timestamp;

    /**
     * 推送分类
     */
    public String busi_type = "";

    /**
     * True only when link and taskid are non-empty and timestamp is positive; for example, a model
     * with timestamp 0 fails even when it has a link.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(link) && timestamp > 0 && !TextUtils.isEmpty(taskid);
    }

    @Override
    public String toString() {
        return "NotifyPushModel{" +
                "taskid='" + taskid + '\'' +
                ", type='" + type + '\'' +
                ", link='" + link + '\'' +
                ", timestamp=" + timestamp +
                ", busi_type='" + busi_type + '\'' +
                '}';
    }
}
