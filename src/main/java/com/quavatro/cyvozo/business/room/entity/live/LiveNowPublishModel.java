/*
 * Describes a live the user is publishing: slot, city, creator, id, cover, name, status, stream,
 * publish and share addresses, rotation, room id and extend type. It also prints itself for logs
 * and tells whether extend_type marks an hq room.
 */
package com.quavatro.cyvozo.business.room.entity.live;

public class LiveNowPublishModel {
    public int slot;
    public String city;
    public int creator;
    /**
     * Starts as "" so string use works before the server sends an id.
     */
    public String id = "";
    public String image;
    public String name;
    public int status;
    public int pub_stat;
    public String stream_addr;
    /**
     * Defaults to 1 here, while LiveParcelableParam.optimal defaults to 0.
     */
    public int optimal = 1; // 是否最优
    public String publish_addr;

    public String share_addr;    //分享地址

    public int rotate;        // 画面旋转角度
    public int room_id;
    public String extend_type;

    @Override
    public String toString() {
        return "LiveNowPublishModel{" +
                "slot=" + slot +
                ", city='" + city + '\'' +
                ", creator=" + creator +
                ", id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", pub_stat=" + pub_stat +
                ", stream_addr='" + stream_addr + '\'' +
                ", optimal=" + optimal +
                ", publish_addr='" + publish_addr + '\'' +
                ", share_addr='" + share_addr + '\'' +
                ", rotate=" + rotate +
                ", room_id=" + room_id +
                ", extend_type='" + extend_type + '\'' +
                '}';
    }

    /**
     * Compares without regard to case, with the literal as receiver, so a null extend_type gives
     * false. For example "HQ" and "hq" both give true, and "" gives false.
     */
    public boolean isHqRoom() {
        return "hq".equalsIgnoreCase(extend_type);
    }
}
