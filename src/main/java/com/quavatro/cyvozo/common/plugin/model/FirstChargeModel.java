/*
 * Carries a first-charge response: a boolean is_first_charge and a list of gifts. Each gift holds
 * an integer type together with a verify record and a head-frame record. The nested classes are
 * Serializable, so gifts can be carried inside Serializable payloads.
 */
package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;
import java.util.List;

public class FirstChargeModel extends BaseModel {
    public boolean is_first_charge;
    public List<GiftInfo> gifts;

    public static class GiftInfo implements Serializable{
        public int type;

        public VerifyInfo verify;
        public HeadFrameInfo headframe;
    }

    public static class HeadFrameInfo implements Serializable{
        public int avatar_id;
        public String avatar_name;
        public String url;
        public String avatar_tag;
        public int can_have_days;
        public int is_forever;
    }

    public static class VerifyInfo implements Serializable{
        public boolean show;
        public String verifyed_type;
        public String verifyed_url;
        public String verifyed_url_3x;
        public int duration;
        public int verifyed_conf_id;
        public String verify_reason;
    }

}
