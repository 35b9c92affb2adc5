package com.wellara.chorus.ktv.view.room;

import com.wellara.chorus.ktv.entity.room.PublicChatEntity;

import de.greenrobot.event.EventBus;

/**
 * Greets the user in the room's public chat once the chat list is up.
 */
final class ChatterInitTask implements Runnable {
    private final KtvRoomFragment fragment;

    ChatterInitTask(KtvRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.isDetached()) {
            return;
        }
        EventBus.getDefault().post(new PublicChatEntity("sys", "欢迎来到KTV房间，文明聊天，快乐唱歌", null, 0));
    }
}
