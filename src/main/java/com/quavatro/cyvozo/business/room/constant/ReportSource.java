/*
 * Report origins as enum constants, each carrying the fixed string that getSource returns.
 */
package com.quavatro.cyvozo.business.room.constant;

public enum  ReportSource {
    ADMIN("super"),//管理员
    MESSAGE("message"),//消息
    USER_CARD("userCard"),//用户卡片
    USER_PROFILE("userProfile"),//用户资料
    ROOM("room"),//房间内举报
    UNKNOWN("UNKNOWN")
    ;
    private String source;
    ReportSource(String source) {
        this.source = source;
    }
    public String getSource() {
        return source;
    }
}
