/*
 * Listener for seat events keyed by a position index and for link-info updates, one of which also
 * carries the seat's position.
 */
package com.quavatro.cyvozo.business.audio.union.seat;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public interface UnionSeatEventListener {

    /**
     * 麦位事件
     *
     * @param position 座位索引
     */
    void onSeatEvent(int position);

    /**
     * 麦位信息更新
     *
     * @param linkInfo 麦位信息
     */
    void onLinkInfoUpdate(AudioLinkInfo linkInfo);

    void onLinkInfoChanged(AudioLinkInfo info, int position);
}
