package com.wellara.chorus.ktv.view.contract;

import com.opensource.svgaplayer.SVGADrawable;
import com.wellara.chorus.ktv.entity.room.AudienceEntity;
import com.wellara.chorus.ktv.entity.room.EffectPlayEntity;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.ktv.entity.room.RoomData;
import com.wellara.chorus.ktv.entity.room.SongChangeEntity;
import com.wellara.chorus.ktv.model.LiveModel;

/**
 * The KTV room screen as its presenter drives it.
 */
public interface KtvRoomView {
    String getRoomId();

    void onRoomReady(LiveModel liveModel);

    void setRoomName(String name);

    /**
     * Who sits on the link seats of the current song.
     */
    void setRoomInfo(KtvLinkInfoEntity entity);

    /**
     * state: 1 prepare, 2 singing, 3 song over, 4 next song prepared.
     */
    void updateLinkStatus(KtvLinkInfoEntity entity, int state);

    void nextSong(KtvLinkInfoEntity entity);

    void setSongCount(SongChangeEntity entity);

    void setAudienceData(AudienceEntity entity);

    void receiveMessage(PublicChatEntity entity);

    /**
     * The lyric lines around the playing position.
     */
    void setMixVolume(String[] lines);

    void clearMixVolume();

    void playEffect(EffectPlayEntity effect, SVGADrawable drawable);

    void handleRoomStatus(RoomData roomData);

    void showToast(String text);

    void resumeLocalPlay();

    void stopLocalPlay();
}
