package com.quavatro.cyvozo.business.audio.club.link;

/**
 * 连麦等需要发送的socket消息;
 */

public interface LinkSender {

    /**
     * The version is sent as given. Implementations do not compare it with any local state.
     */
    public void sendMicTo(int to, long version, int slt);

    /**
     * 接受连麦邀请
     *
     * @param liveId 直播间id
     */
    void acceptApply(long version, String liveId, int slt, int to);


    /**
     * This call carries no version, unlike the slot requests. The stat key alone identifies the
     * command.
     */
    public void muteUser(int mute, String from, int auto);

    /**
     * 退麦 [c.hem]
     */
    public void quitMic(long version, int slt);

    /**
     * 抱人的发给后端请求 [c.hhu]
     */
    public void hugUser(int holdUid, int toSlt, long version);

    /**
     * 申请上麦
     */
    public void applyLink(long version, String tp, String linkId, int toDisSlt);


    /**
     * 发送持续连麦
     *
     * @param liveId 直播间
     */
    public void sendAskKeepAlive(String liveId);

    /**
     * 禁麦
     *
     * @param liveId 直播间id
     * @param userid 被操作者的id
     * @param mute   0:开麦，1:禁麦
     */
    public void sendMute(String liveId, int userid, int mute, int auto);
}
