/*
 * Contract for one seat view: binding and reading back its AudioLinkInfo, pushing display updates
 * such as emoji, status, link value, position and mode, and receiving a click with a position.
 */
package com.quavatro.cyvozo.business.audio.union.seat;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.render.EmojiEntity;

public interface UnionSeatCallback {

    /**
     * 绑定数据
     */
    void bindLinkInfo(AudioLinkInfo linkInfo);


    /**
     * 获取数据
     */
    AudioLinkInfo getLinkInfo();

    /**
     * 显示emoji表情
     */
    void showEmoji(EmojiEntity entity);

    /**
     * 设置麦位状态
     */
    void setStatus(boolean status);

    /**
     * 设置连麦数值文本
     */
    void setLinkValueText(int linkValue);


    void setSeatPosition(int anchorType);

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    void setSeatMode(int mode);

    void onSeatClicked(int position);
}
