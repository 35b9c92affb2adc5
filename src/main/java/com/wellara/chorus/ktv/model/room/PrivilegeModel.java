/*
 * Maps a privilege payload through Gson @SerializedName keys onto nested beans for badges, icons,
 * chat styling, VIP level and auth flags. The top level mixes public fields with private fields
 * behind getters and setters, while the nested beans keep their fields private. There are two
 * HeadLineBean classes: DialogInfoBean.HeadLineBean holds only an icon, while
 * ChatInfoBean.HeadLineBean adds a nobility icon, a type and an icon resource. The top-level
 * head_line and DialogInfoBean's head_line use the first; ChatInfoBean's list uses the second.
 * Every icon value here is an int.
 */
package com.wellara.chorus.ktv.model.room;

import com.google.gson.annotations.SerializedName;
import com.wellara.chorus.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PrivilegeModel extends BaseModel {

        /**
         * Top-level key; ChatInfoBean.HeadLineBean has its own field with the same JSON key, which
         * is filled separately for each of its list items.
         */
        @SerializedName("nobility_icon")
        public int nobility_icon;

    /**
     * The only nested bean here that implements Serializable directly instead of extending
     * BaseModel, and it has no accessors, only a public field.
     */
    @SerializedName("upstart")
    public UpstartBean upstart;

    //个人详情滑动条
    @SerializedName("detail")
    private DetailBean detail;

    //    第一排，贵族尊贵图标
    @SerializedName("dialog_info")
    public DialogInfoBean dialog_info;

    //    第二排
    @SerializedName("head_line")
    private List<DialogInfoBean.HeadLineBean> head_line;

    //第三排
    @SerializedName("badges")
    private List<BadgesBean> badges;

    /**
     * Reachable only through getChat_info; its head_line list uses ChatInfoBean.HeadLineBean, not
     * the type used by the top-level head_line.
     */
    @SerializedName("chat_info")
    private ChatInfoBean chat_info;

    //    聊天尊贵图标 以及第二排图标
    @SerializedName("count_line")
    public CountLineBean count_line;

    /**
     * Reachable only through getAuth_privilege; it holds two int permission flags.
     */
    @SerializedName("auth_privilege")
    private AuthPrivilegeBean auth_privilege;

    /**
     * Getters and setters hand back and replace the stored reference itself, so a caller that
     * changes a returned list or bean changes this model.
     */
    public ChatInfoBean getChat_info() {
        return chat_info;
    }

    public void setChat_info(ChatInfoBean chat_info) {
        this.chat_info = chat_info;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * count_line is also public, so direct field writes and setCount_line update the same value.
     */
    public CountLineBean getCount_line() {
        return count_line;
    }

    public void setCount_line(CountLineBean count_line) {
        this.count_line = count_line;
    }

    public List<DialogInfoBean.HeadLineBean> getHead_line() {
        return head_line;
    }

    public void setHead_line(List<DialogInfoBean.HeadLineBean> head_line) {
        this.head_line = head_line;
    }

    public AuthPrivilegeBean getAuth_privilege() {
        return auth_privilege;
    }

    public void setAuth_privilege(AuthPrivilegeBean auth_privilege) {
        this.auth_privilege = auth_privilege;
    }

    /**
     * dialog_info is public as well, so the accessors and direct field access share one reference.
     */
    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    public List<BadgesBean> getBadges() {
        return badges;
    }

    public void setBadges(List<BadgesBean> badges) {
        this.badges = badges;
    }

    /**
     * Has its own head_line list, separate from PrivilegeModel.head_line even though both hold
     * DialogInfoBean.HeadLineBean items.
     */
    public static class DialogInfoBean extends BaseModel {

        @SerializedName("title")
        public TitleBean title;

        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        /**
         * The getIcon and setIcon accessors read and write title_icon, so the accessor name does
         * not match the JSON key "title_icon".
         */
        public static class TitleBean extends BaseModel {
            @SerializedName("title_icon")
            private int title_icon;
            @SerializedName("user_card_res")
            private int user_card_res;

            public int getIcon() {
                return title_icon;
            }

            public void setIcon(int title_icon) {
                this.title_icon = title_icon;
            }

            public int getUser_card_res() {
                return user_card_res;
            }

            public void setUser_card_res(int user_card_res) {
                this.user_card_res = user_card_res;
            }
        }

        /**
         * Holds only the "icon" key; it shares the class name HeadLineBean with ChatInfoBean's
         * richer item, so imports must pick the intended one.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("icon")
            private int icon;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }
        }
    }

    /**
     * All four values come straight from JSON; a missing int key stays 0 and a missing string key
     * stays null.
     */
    public static class CountLineBean extends BaseModel {
        @SerializedName("count")
        private int count;

        @SerializedName("href")
        private String href;

        @SerializedName("msg")
        private String msg;

        @SerializedName("type")
        private int type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Both flags are plain ints and read as 0 when their keys are absent.
     */
    public static class AuthPrivilegeBean extends BaseModel {
        @SerializedName("chat_auth")
        private int chat_auth;

        @SerializedName("lku_auth")
        private int lku_auth;

        public int getChat_auth() {
            return chat_auth;
        }

        public void setChat_auth(int chat_auth) {
            this.chat_auth = chat_auth;
        }

        public int getLku_auth() {
            return lku_auth;
        }

        public void setLku_auth(int lku_auth) {
            this.lku_auth = lku_auth;
        }
    }

    /**
     * Pairs an icon with an int position taken from the "pos" key.
     */
    public static class BadgesBean extends BaseModel {
        @SerializedName("icon")
        private int icon;

        @SerializedName("pos")
        private int pos;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    /**
     * Wraps a single VipBean under the "vip" key; getVip returns null when that key is absent.
     */
    public static class DetailBean extends BaseModel {
        @SerializedName("vip")
        private VipBean vip;

        public VipBean getVip() {
            return vip;
        }

        public void setVip(VipBean vip) {
            this.vip = vip;
        }

        /**
         * level and name come from the "level" and "name" keys; a missing level reads as 0.
         */
        public static class VipBean extends BaseModel {
            @SerializedName("level")
            private int level;//"level": 尊贵等级
            @SerializedName("name")
            private String name;//"name": "login" 尊贵等级名

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Combines a level cover with its own head_line list of ChatInfoBean.HeadLineBean items.
     */
    public static class ChatInfoBean extends BaseModel {
        @SerializedName("level_cover")
        private LevelCoverBean level_cover;

        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public LevelCoverBean getLevel_cover() {
            return level_cover;
        }

        public void setLevel_cover(LevelCoverBean level_cover) {
            this.level_cover = level_cover;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        /**
         * Holds one int taken from the "icon_left" key.
         */
        public static class LevelCoverBean extends BaseModel {
            @SerializedName("icon_left")
            private int icon_left;

            public int getIcon_left() {
                return icon_left;
            }

            public void setIcon_left(int icon_left) {
                this.icon_left = icon_left;
            }
        }

        /**
         * Adds nobility_icon, type and icon_res on top of the "icon" key that the DialogInfoBean
         * version also reads.
         */
        public static class HeadLineBean extends BaseModel {
            @SerializedName("nobility_icon")
            private int nobility_icon;

            public int getNobility_icon() {
                return nobility_icon;
            }

            public void setNobility_icon(int nobility_icon) {
                this.nobility_icon = nobility_icon;
            }

            /**
             * Declared after the methods above; the order of fields in the class has no effect on
             * Gson's mapping by key.
             */
            @SerializedName("icon")
            private int icon;

            @SerializedName("type")
            private int type;

            @SerializedName("icon_res")
            private int icon_res;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getIcon_res() {
                return icon_res;
            }

            public void setIcon_res(int icon_res) {
                this.icon_res = icon_res;
            }

        }

    }

    /**
     * Its icon is public and has no getter or setter, so callers read upstart.icon directly.
     */
    public static class UpstartBean implements Serializable{

        @SerializedName("icon")
        public int icon;

    }
}
