/*
 * Holds one emoji event as plain public fields: a description with text and image, the sending
 * user, the live id, the target uid, and the resources to play.
 */
package com.quavatro.cyvozo.render;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.req.LinkUserModel;

import java.util.List;

public class EmojiEntity implements ProguardKeep {

    public DescBean desc;
    public LinkUserModel from;
    public String liveId;
    public ResourceBea res;
    public int to_uid;

    public static class ResourceBea implements ProguardKeep {
        /**
         * An ordered list of animation steps, each with its own delay, duration, play type, source
         * type and url; the result below is described separately, with its own duration and types.
         */
        public List<AnimBean> animation;
        public ResultBean result;

        public static class AnimBean implements ProguardKeep {
            public int delay;
            public int duration;
            public String play_type;
            public String source_type;
            public String url;
        }

        public static class ResultBean implements ProguardKeep {
            public int duration;
            public String e_type;
            public String type;
            public String url;
        }
    }

    public static class DescBean implements ProguardKeep {
        public String content;
        public String img;
    }
}
