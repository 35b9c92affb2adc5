/*
 * Holds one confession entry: its text, a numeric value, a type code and the poster's id, nickname
 * and avatar URL, all set through the constructors and kept in public mutable fields.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ConfessionEntity implements ProguardKeep {

    public ConfessionEntity(int confessionType, int confessionNum, String confessionContent,
            ConfessionUserInfo confessionUserInfo){
        this.confessionContent = confessionContent;
        this.confessionUserInfo = confessionUserInfo;
        this.confessionNum = confessionNum;
        this.confessionType = confessionType;
    }

    public String confessionContent;//告白文案
    public ConfessionUserInfo confessionUserInfo;//告白用户信息
    public int confessionNum;//值
    public int confessionType;


    /**
     * Nested holder for the user shown with a confession, filled by one constructor call.
     */
    public static class ConfessionUserInfo implements ProguardKeep {
        public int uid;
        public String nickname;
        public String userHeadUrl;

        public ConfessionUserInfo(int uid, String nickname, String userHeadUrl) {
            this.uid = uid;
            this.nickname = nickname;
            this.userHeadUrl = userHeadUrl;
        }
    }
}
