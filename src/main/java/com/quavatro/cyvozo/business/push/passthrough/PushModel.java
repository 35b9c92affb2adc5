/*
 * Carries a pass-through push decoded from JSON, including optional live-room details and alert
 * text, and travels between components as a Serializable object.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;
import java.util.ArrayList;

public class PushModel implements ProguardKeep, Serializable {

    /**
     * Pins the serialization id instead of letting Java derive it from the class shape, so
     * compatible field changes keep serialized instances readable.
     */
    private static final long serialVersionUID = -8268152195856307222L;

    public static final String PUSH_TYPE_LINK = "link";
    public static final String PUSH_TYPE_LINKNEW = "link_new";
    public static final String PUSH_TYPE_VIDEO = "video";
    public static final String PUSH_TYPE_SERVICE = "service";
    public static final String PUSH_TYPE_DIAGNOSIS = "diagnosis";
    public static final String PUSH_TYPE_USER = "user";
    public static final String PUSH_TYPE_MESSAGE = "msg";
    public static final String PUSH_TYPE_POP = "popup";
    public static final String PUSH_TYPE_SDK = "sdk";
    public static final String PUSH_TYPE_TASK = "task";
    public static final String PUSH_TYPE_FEED_NOTIFY = "feed_notify";
    public static final String PUSH_GROUP = "group";
    public static final String PUSH_GROUP_HELPER = "group_helpers";

    public String client_config = "";
    public String cmd = "";
    public String type = "";
    public String abs = "";
    public String link = "";
    public int sys;
    public int badge = 0;
    public String user = "";
    public int timestamp;
    /**
     * Unlike most string fields, taskid has no default and stays null when absent; the task record
     * treats null as never seen.
     */
    public String taskid;
    public int sender;
    public int status;
    @Deprecated
    private String msgid = "";
    @Deprecated
    private String logid = "";
    @Deprecated
    private boolean needack;
    /**
     * process overwrites title, and alert.title when an alert is present, with a fixed display
     * string.
     */
    public String title;
    public String subtitle;
    public String image_url;

    public static final String PUSH_AUTO_LINK_RESULT = "auto_link_result";

    /**
     * Holds an empty list from construction rather than null.
     */
    public ArrayList<String> rand = new ArrayList<>();

    public LiveInfo live_info;
    public Alert alert;
    public String busi_type = "";
    /**
     * Set by dispatch from its channel argument after parsing, overwriting any value read from the
     * JSON.
     */
    public String push_channel;

    /**
     * The nested types implement Serializable as well, because serializing a PushModel also
     * serializes its alert and live_info fields.
     */
    public static class Alert implements ProguardKeep, Serializable {
        public String title;
        public String body;
        public String image;
    }

    public static class LiveInfo implements ProguardKeep, Serializable {
        public String liveid;
        public String nick;
        public String portrait;
        public int gender;
        public String friend_rand_id;
        public int agree;
        public int id;
    }

    /**
     * Lists only a subset of fields; badge, sender, status, live_info, alert and push_channel are
     * left out.
     */
    @Override
    public String toString() {
        return "PushModel{" +
                "client_config='" + client_config + '\'' +
                ", cmd='" + cmd + '\'' +
                ", type='" + type + '\'' +
                ", abs='" + abs + '\'' +
                ", link='" + link + '\'' +
                ", sys=" + sys +
                ", user='" + user + '\'' +
                ", timestamp=" + timestamp +
                ", taskid='" + taskid + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", image_url='" + image_url + '\'' +
                ", rand=" + rand +
                ", busi_type=" + busi_type +
                '}';
    }
}
